/*
 * Handles the pay SDK's charge result for whatever product PayHelper currently reports as
 * selected, so that selection must still name the product being charged when the callback arrives.
 * A zero code grants the goods: one product id writes EXP and BONUS_USED to default preferences
 * and adds to three item counts, while any other id is passed to EventRouter.dispatchEvent by
 * product index. Both branches then report the price and may log a success analytics event. Any
 * non-zero code shows the SDK message, dispatches the alternate event for the product index and
 * may log a failure event.
 */
package com.raldato.pay;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.jpay.sdk.JPay;
import com.raldato.dispatch.EventRouter;
import com.raldato.shoot.PrefsHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public final class PayResultHandler implements JPay.IChargeResult {
	private Context context;

	public PayResultHandler(Context context) {
		this.context = context;
	}

	@Override
	public final void onChargeResult(int retCode, String retMsg) {
		// Zero is the only code treated as success; every other value takes the failure path.
		if (retCode == 0) {
			Log.i("jdoe", "succeed: " + retMsg);
			grantPurchase(retMsg);
		} else {
			Toast.makeText(context, retMsg, Toast.LENGTH_SHORT).show();
			
			EventRouter.dispatchAlternateEvent(PayHelper.getProductIndex(PayHelper
					.getCurrentProductId()));
			
			if(PayHelper.analyticsEnabled){
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("retMsg", retMsg);
				MobclickAgent.onEvent(context, "YipayFailed", map);
			}
		}
	}

	private void grantPurchase(String msg) {
		if(PayHelper.getCurrentProductId().equals("30000876716304")) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			// A missing EXP reads as 0, so a first grant stores 8000; with 1500 stored it becomes
			// 9500.
			long exp = prefs.getLong("EXP", 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("EXP", exp + 8000);
			editor.putBoolean("BONUS_USED", true);
			editor.commit();

			// Item indices 0, 1 and 2 each gain one.
			for (int i = 0; i < 3; i++) {
				PrefsHelper.addItemCount(i, 1);
			}
			
			Toast.makeText(context.getApplicationContext(),
					"已增加8000金币、1发子弹、1个心率丸、1次子弹改良", Toast.LENGTH_SHORT)
					.show();
		} else {
			EventRouter.dispatchEvent(PayHelper.getProductIndex(PayHelper
					.getCurrentProductId()));
			Toast.makeText(context, "购买成功,祝您愉快!", Toast.LENGTH_SHORT).show();
		}

		// Runs after either grant branch, so every successful charge is reported with its price.
		PayHelper.reportPayment(context, PayHelper
				.getPriceCoins(PayHelper.getCurrentProductId()));
		
		// Analytics is optional and is controlled by the shared PayHelper flag.
		if(PayHelper.analyticsEnabled){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("money", ""+PayHelper
					.getPriceCoins(PayHelper.getCurrentProductId()));
			map.put("title", ""+PayHelper
					.getProductTitle(PayHelper.getCurrentProductId()));
			map.put("retMsg", msg);
			
			MobclickAgent.onEvent(context, "YipaySuccess", map);
		}
	}
}
