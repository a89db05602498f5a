/*
 * Captures a context, text and duration at creation and builds the toast only when show posts to
 * the main handler, so the view is inflated on the main thread whatever thread called show.
 */
package com.aldemex.eba.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.aldemex.eba.R;
import com.aldemex.eba.application.EbaApplication;

/**
 * 提示框: a toast on layout view_tiptext. It may be created and shown from any thread, with any
 * context (the application's when none is given).
 */
public class TipText {

	private final Context context;
	private final CharSequence text;
	private final int duration;

	private TipText(Context context, CharSequence text, int duration) {
		// A null context falls back to the application context, so a tip can be shown where no
		// activity is at hand.
		this.context = context != null ? context : EbaApplication.getContext();
		this.text = text;
		this.duration = duration;
	}

	public static TipText createTipText(Context context, CharSequence text, int duration) {
		return new TipText(context, text, duration);
	}

	public void show() {
		EbaApplication.mHandler.post(new Runnable() {
			public void run() {
				View view = View.inflate(context, R.layout.view_tiptext, null);
				((TextView) view.findViewById(R.id.tiptext_text)).setText(text);
				Toast toast = new Toast(context);
				toast.setView(view);
				// Any duration above 2000 gives LENGTH_LONG: 3000 shows long, while 2000 or less
				// shows short.
				toast.setDuration(duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, context.getResources()
						.getDimensionPixelSize(R.dimen.tiptext_bottom_margin));
				toast.show();
			}
		});
	}
}
