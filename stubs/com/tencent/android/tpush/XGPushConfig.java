package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the XG push SDK's config (not available): the device token is a random id made
 * once per install and kept in this stand-in's own preferences.
 */
public class XGPushConfig {
	public static void enableDebug(Context context, boolean debug) {
	}

	public static String getToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences("xg_stand_in", Context.MODE_PRIVATE);
		String token = sp.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("token", token).commit();
		}
		return token;
	}
}
