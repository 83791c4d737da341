/*
 * Stand-in for the analytics SDK's page, session and event calls, which are not to be had here.
 * It logs each call instead of sending it.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onPageStart(String page) {
		Log.i(TAG, "page start " + page);
	}

	public static void onPageEnd(String page) {
		Log.i(TAG, "page end " + page);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "resume");
	}

	public static void onPause(Context context) {
		Log.i(TAG, "pause");
	}

	public static void onEvent(Context context, String event, Map<String, String> values) {
		Log.i(TAG, "event " + event + " " + values);
	}
}
