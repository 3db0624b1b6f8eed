/*
 * Stand-in for the SMS verification SDK (an outside service, not rebuilt): it keeps the handlers
 * it is given. No code of the app asks it for a code, so no event is ever raised.
 */
package cn.smssdk;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class SMSSDK {
	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	private static String appKey;

	public static void initSDK(Context context, String key, String secret) {
		appKey = key;
	}

	public static synchronized void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static synchronized void unregisterAllEventHandler() {
		handlers.clear();
	}
}
