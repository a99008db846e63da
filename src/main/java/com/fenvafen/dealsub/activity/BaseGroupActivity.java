/*
 * Base activity that registers itself with the App on create and unregisters on destroy. It also
 * passes its own resume and pause to every handler in a static list.
 */
package com.fenvafen.dealsub.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.fenvafen.dealsub.other.App;

import java.util.ArrayList;

public class BaseGroupActivity extends Activity {
	/**
	 * Static, so one list is shared by all instances, and the resume and pause of every subclass
	 * reach the same handlers.
	 */
	public static ArrayList<BackPressHandler> mListeners = new ArrayList<BackPressHandler>();
	protected Context mContext = null;
	protected App eimApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		eimApplication = (App) getApplication();
		eimApplication.addActivity(this);
	}

	public interface BackPressHandler {
		public void activityOnResume();

		public void activityOnPause();
	};

	protected void onResume() {
		super.onResume();
		if (mListeners.size() > 0) {
			for (BackPressHandler listener : mListeners) {
				listener.activityOnResume();
			}
		}
	};

	protected void onPause() {
		super.onPause();
		if (mListeners.size() > 0) {
			for (BackPressHandler listener : mListeners) {
				listener.activityOnPause();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 销毁时从App的列表中移除
		eimApplication.removeActivity(this);
	}
}
