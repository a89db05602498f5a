package com.aldemex.eba.utils;

import android.app.Activity;
import android.content.Intent;

import java.util.Stack;

/**
 * 界面管理: the stack of the app's open screens.
 */
public class ScreenManager {

	private static ScreenManager instance;

	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static synchronized ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activityStack.remove(activity);
		activityStack.push(activity);
	}

	/**
	 * Takes the screen off the stack and closes it.
	 */
	public void popActivity(Activity activity) {
		if (activityStack.remove(activity) && !activity.isFinishing()) {
			activity.finish();
		}
	}

	/**
	 * Closes every screen on the stack and the given one.
	 */
	public void exitProgrames(Activity activity) {
		while (!activityStack.isEmpty()) {
			activityStack.pop().finish();
		}
		activity.finish();
	}

	/**
	 * Sends the app to the background by showing the home screen.
	 */
	public void Home(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
