package com.umeng.fb;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's user feedback service (no registry serves it). That service opened
 * its own feedback screen talking to a remote server; here there is no such server, so
 * startFeedbackActivity opens nothing and only logs.
 */
public class FeedbackAgent {

	private Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	public void startFeedbackActivity() {
		Log.i("FeedbackAgent", "意见反馈服务不可用 (" + mContext.getClass().getSimpleName() + ")");
	}

}
