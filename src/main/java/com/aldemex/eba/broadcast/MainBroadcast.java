/*
 * A broadcast receiver whose onReceive has an empty body, so any intent it gets is ignored.
 */
package com.aldemex.eba.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MainBroadcast extends BroadcastReceiver{

	public void onReceive(Context context, Intent intent) {
	}
}
