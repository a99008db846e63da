/*
 * Reacts only to connectivity-change broadcasts, calling onNetChange on every handler in the
 * static listener list.
 */
package com.fenvafen.dealsub.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;

/**
 * 网络变化广播，通知注册的界面
 */
public class XXBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Public and static, so screens add and remove themselves directly; it must not be modified
	 * from inside onNetChange while the loop is running.
	 */
	public static ArrayList<EventHandler> mListeners = new ArrayList<EventHandler>();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			for (EventHandler handler : mListeners) {
				handler.onNetChange();
			}
		}
	}

	public interface EventHandler {
		void onNetChange();
	}
}
