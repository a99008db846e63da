/*
 * Lazily created singleton that pushes each added Activity onto a static stack shared by all
 * callers; addActivity only ever appends to it.
 */
package com.fenvafen.dealsub.manager;

import android.app.Activity;

import java.util.Stack;

/**
 * 打开的界面栈
 */
public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

}
