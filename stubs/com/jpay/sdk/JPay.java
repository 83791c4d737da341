/*
 * Stand-in for the carrier billing SDK, which is not to be had here. It starts, charges and
 * reports as PayHelper and PayManager call it, but bills nobody: every charge answers unpaid, as
 * a pay dialog that the player leaves would, unless a test's own call asks for a paid answer.
 */
package com.jpay.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class JPay {
	public interface IChargeResult {
		void onChargeResult(int retCode, String retMsg);
	}

	private static final String TAG = "JPay";
	private static int testRetCode = 1;

	public static void init(Activity activity) {
		Log.i(TAG, "started for " + activity.getPackageName());
	}

	/** Answers on the main thread after this call returns, as the real pay dialog does. */
	public static void charge(Activity activity, final String payCode, int price, String title,
			final IChargeResult result) {
		Log.i(TAG, "charge " + payCode + " (" + title + ") for " + price);
		final int retCode = testRetCode;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				result.onChargeResult(retCode, retCode == 0 ? "paid " + payCode : "payment cancelled");
			}
		});
	}

	public static void report(Context context, String event, int amount) {
		Log.i(TAG, "report " + event + " " + amount);
	}

	/** For tests only: 0 makes the next charges answer paid, anything else unpaid. */
	public static void setTestAnswer(int retCode) {
		testRetCode = retCode;
	}
}
