/*
 * Callbacks for a third-party login: profile on success, registration, cancellation or error text.
 */
package com.zalneren.chuanyue.thirdpartylogin;

import java.util.HashMap;

public interface OnLoginListener {
	public boolean onLogin(String platform, HashMap<String, Object> res);

	public boolean onRegister(UserInfo info);

	public void onCancel();

	public void onError(String error);

}
