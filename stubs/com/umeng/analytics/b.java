/*
 * Stand-in for the analytics SDK's event call, b.a(context, event, values), which is not to be
 * had here in this form. It logs the event and its values instead of sending them.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class b {
	public static void a(Context context, String event, HashMap<String, String> values) {
		Log.i("MobclickAgent", "event " + event + " " + values);
	}
}
