/*
 * Runs a ShareSDK user-info request for one platform. The caller sets a platform name and an
 * OnLoginListener, then calls login. Any valid existing authorization is removed first, then
 * showUser is called. Only callbacks for ACTION_USER_INFOR are turned into messages on a
 * main-looper Handler, so the listener's onLogin, onError or onCancel run on the main thread.
 */
package com.zalneren.chuanyue.thirdpartylogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

public class LoginApi implements Handler.Callback {

	private static final int MSG_AUTH_CANCEL = 1;
	private static final int MSG_AUTH_ERROR = 2;
	private static final int MSG_AUTH_COMPLETE = 3;

	private String platform;
	private OnLoginListener loginListener;
	private Context context;
	private Handler handler;

	public LoginApi() {
		// Bound to the main looper whatever thread constructs this object.
		handler = new Handler(Looper.getMainLooper(), this);
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setOnLoginListener(OnLoginListener login) {
		this.loginListener = login;
	}

	/**
	 * A null platform name, or a name ShareSDK cannot resolve, returns without any listener
	 * callback. With valid authorization, the account is removed and login re-enters; it recurses
	 * until isAuthValid reports false.
	 */
	public void login(Context context) {
		this.context = context.getApplicationContext();
		if (platform == null)
			return;
		ShareSDK.initSDK(context);// 初始化
		Platform plat = ShareSDK.getPlatform(platform);
		if (plat == null)
			return;

		if (plat.isAuthValid()) {
			plat.removeAccount(true);
			login(context);
		} else {
			plat.SSOSetting(false);
			plat.setPlatformActionListener(new PlatformActionListener() {
				public void onError(Platform plat, int action, Throwable t) {
					if (action == Platform.ACTION_USER_INFOR) {
						Message msg = new Message();
						msg.what = MSG_AUTH_ERROR;
						msg.arg2 = action;
						msg.obj = t;
						handler.sendMessage(msg);
					}
					t.printStackTrace();
				}

				public void onComplete(Platform plat, int action,
						HashMap<String, Object> res) {
					if (action == Platform.ACTION_USER_INFOR) {
						Message msg = new Message();
						msg.what = MSG_AUTH_COMPLETE;
						msg.arg2 = action;
						msg.obj = new Object[] { plat.getName(), res };
						handler.sendMessage(msg);
					}
				}

				public void onCancel(Platform plat, int action) {
					if (action == Platform.ACTION_USER_INFOR) {
						Message msg = new Message();
						msg.what = MSG_AUTH_CANCEL;
						msg.arg2 = action;
						msg.obj = plat;
						handler.sendMessage(msg);
					}
				}
			});
			// Passing null requests the authorized user's own profile; replies reach the listener
			// registered above.
			plat.showUser(null);
		}
	}

	@SuppressWarnings("unchecked")
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_AUTH_COMPLETE: {

			Object[] objs = (Object[]) msg.obj;
			String platform = (String) objs[0];
			HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
			if (loginListener != null) {
				loginListener.onLogin(platform, res);
			}
		}
			break;
		case MSG_AUTH_ERROR: {
			Throwable t = (Throwable) msg.obj;
			String text = "caught error: " + t.getMessage();
			loginListener.onError(text);
			t.printStackTrace();

		}
			break;
		case MSG_AUTH_CANCEL: {
			loginListener.onCancel();
		}
			break;
		}
		return false;
	}
}
