package com.raldato.pay;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.jpay.sdk.JPay;

public final class PayManager {
	/** The SIM operator code (MCC and MNC), which tells the carrier that bills the player. */
	public static String getPaymentType(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getSimOperator();
	}

	public static void initPayments(Activity activity) {
		JPay.init(activity);
	}
}
