package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the XG push SDK (not available): registering succeeds at once with the device
 * token from XGPushConfig; no messages are ever pushed.
 */
public class XGPushManager {
	public static void registerPush(Context context, XGIOperateCallback callback) {
		callback.onSuccess(XGPushConfig.getToken(context), 0);
	}

	public static void unregisterPush(Context context) {
	}

	public static void onActivityStarted(Activity activity) {
	}

	public static void onActivityStoped(Activity activity) {
	}
}
