/*
 * Stand-in for the QQ sign-in SDK (a sign-in service, not rebuilt): it lets the app's QQ login
 * run. The platform "signs in" a local user whose id is made once per installed app and kept in
 * its preferences, so each sign-in gives the same user.
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;

public class ShareSDK {
	private static Context context;
	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();
	private static boolean removeCookie;

	public static void initSDK(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static synchronized Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null && QQ.NAME.equals(name)) {
			platform = new QQ(context);
			platforms.put(name, platform);
		}
		return platform;
	}

	public static Platform getPlatform(Context ctx, String name) {
		initSDK(ctx);
		return getPlatform(name);
	}

	public static void removeCookieOnAuthorize(boolean remove) {
		removeCookie = remove;
	}
}
