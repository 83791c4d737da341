package com.raldato.pay;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.jpay.sdk.JPay;

import java.util.HashMap;

/**
 * The products on sale. Each pay code carries the index that the screens' reward handlers know
 * it by, its price in coins and a title naming what it grants.
 */
public final class PayHelper {
	public static boolean analyticsEnabled = true;

	private static final HashMap<String, Product> PRODUCTS = new HashMap<String, Product>();
	private static String currentProductId;

	private static final class Product {
		final int index;
		final int price;
		final String title;

		Product(int index, int price, String title) {
			this.index = index;
			this.price = price;
			this.title = title;
		}
	}

	private static void add(String id, int index, int price, String title) {
		PRODUCTS.put(id, new Product(index, price, title));
	}

	static {
		add("30000876716301", 8, 800, "100000 exp and 2 of each item");
		add("30000876716302", 9, 800, "100000 exp and 2 of each item");
		add("30000876716303", 10, 400, "60000 exp");
		add("30000876716304", 7, 100, "Bonus pack: 8000 exp and 1 of each item");
		add("30000876716305", 7, 800, "100000 exp and 2 of each item");
		add("30000876716306", 11, 1000, "200000 exp");
		add("30000876716307", 12, 200, "30 heart pills");
		add("30000876716308", 13, 200, "30 bullets");
		add("30000876716309", 14, 200, "30 improved bullets");
		add("30000876716310", 15, 1000, "Special gun");
		add("30000876716311", 16, 200, "8 more rounds and 40000 exp");
		add("30000876716312", 17, 400, "8 more rounds and 100000 exp");
	}

	/** The reward index of a pay code, or -1 for a code that no product has. */
	public static int getProductIndex(String id) {
		Product product = PRODUCTS.get(id);
		return product == null ? -1 : product.index;
	}

	public static int getPriceCoins(String id) {
		Product product = PRODUCTS.get(id);
		return product == null ? 0 : product.price;
	}

	public static String getProductTitle(String id) {
		Product product = PRODUCTS.get(id);
		return product == null ? null : product.title;
	}

	public static String getCurrentProductId() {
		return currentProductId;
	}

	/**
	 * Remembers the product for the result handler and hands the charge to the billing SDK.
	 */
	public static void showPayDialog(Activity activity, String id) {
		currentProductId = id;
		JPay.charge(activity, id, getPriceCoins(id), getProductTitle(id),
				new PayResultHandler(activity));
	}

	/** Reports the first start, then stores UPLOAD_GAME_ACTIVE so it is reported once. */
	public static void reportActivation(Context context) {
		JPay.report(context, "activation", 0);
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("UPLOAD_GAME_ACTIVE", true).commit();
	}

	public static void reportPayment(Context context, int coins) {
		JPay.report(context, "payment", coins);
	}
}
