/*
 * Stand-in for the QQ sign-in SDK: see ShareSDK. showUser signs in the local user of this
 * installed app and reports it to the listener.
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class Platform {
	public static final int ACTION_USER_INFOR = 8;
	private final Context context;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;
	private boolean authorized;
	private boolean sso = true;

	protected Platform(Context context) {
		this.context = context;
	}

	public abstract String getName();

	public boolean isAuthValid() {
		return authorized;
	}

	public void removeAccount(boolean removeCookie) {
		authorized = false;
		db.set("", "", "", "");
	}

	public void SSOSetting(boolean disable) {
		sso = !disable;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public PlatformDb getDb() {
		return db;
	}

	/** Signs in and reports the user; account null means the signed-in user itself. */
	public void showUser(String account) {
		SharedPreferences sp = context.getSharedPreferences("sharesdk_" + getName(), Context.MODE_PRIVATE);
		String userId = sp.getString("userId", null);
		if (userId == null) {
			userId = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("userId", userId).commit();
		}
		String name = getName() + "用户" + userId.substring(0, 6);
		db.set(userId, name, "", "m");
		authorized = true;
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("nickname", name);
		res.put("gender", "男");
		res.put("sso", sso);
		if (listener != null) {
			listener.onComplete(this, ACTION_USER_INFOR, res);
		}
	}
}
