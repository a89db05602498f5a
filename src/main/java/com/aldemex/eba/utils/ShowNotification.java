/*
 * Posts a vibrating, auto-cancelling status-bar notification that opens a given Activity class
 * when tapped, and clears all of the app's notifications. The NotificationManager is fetched on
 * first use and reused by both methods.
 */
package com.aldemex.eba.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class ShowNotification<T> {
	
	private NotificationManager manager;
	private ShowNotification mshowNotify;
	private Context mcontext;
	
	public ShowNotification(Context context)
	{
			mcontext=context;
	}
	
	public void show(int drawable,String tickerText,Class<T> next,String contentTitle,String contentText)
	{
		if(manager==null)
		{
			manager = (NotificationManager) mcontext.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		Notification notify = new  Notification(drawable,
                tickerText,
               System.currentTimeMillis());
			notify.flags |= Notification.FLAG_AUTO_CANCEL;
			notify.defaults |= Notification.DEFAULT_VIBRATE;
			// Android reads this pattern as alternating off/on times in milliseconds: wait 0,
			// vibrate 100, pause 200, vibrate 300.
			notify.vibrate = new long[] { 0, 100, 200, 300 };
			
			Intent intent = new Intent(mcontext, next);
			// Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent of this
			// kind.
			PendingIntent pending = PendingIntent.getActivity(mcontext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			notify.setLatestEventInfo(mcontext, contentTitle, contentText, pending);
			// The icon resource ID doubles as the notification ID, so showing again with the same
			// icon replaces the earlier notification.
			manager.notify(drawable ,notify);
	};
	
	public void clearTheNotify()
	{
		if(manager==null)
		{
			manager = (NotificationManager) mcontext.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		// This removes every notification the app has posted, not only ones posted through show.
		manager.cancelAll();
	};

}
