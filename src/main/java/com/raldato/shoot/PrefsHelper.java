/*
 * Static helpers that read, add to and synchronously commit counters in the default
 * SharedPreferences of MenuActivity.getInstance(). Item counters live under "ITEM_<idx>_COUNTER"
 * and experience under "EXP". A missing item counter reads as 1, so addItemCount(0, 2) on fresh
 * preferences stores 3.
 */
package com.raldato.shoot;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PrefsHelper {
	public static void addItemCount(int itemIdx, int num) {
		int itemCount = PreferenceManager.getDefaultSharedPreferences(MenuActivity.getInstance())
		.getInt("ITEM_" + itemIdx + "_COUNTER", 1);
		itemCount += num; 
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MenuActivity.getInstance()).edit();
		editor.putInt("ITEM_" + itemIdx + "_COUNTER", itemCount);
		editor.commit();
	}
	
	public static long getExp() {
		return PreferenceManager.getDefaultSharedPreferences(MenuActivity.getInstance())
		.getLong("EXP", 0);
	}
	public static void addExp(long num) {
		long exp = getExp();
		exp += num;
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MenuActivity.getInstance()).edit();
		editor.putLong("EXP", exp);
		editor.commit();
	}
}
