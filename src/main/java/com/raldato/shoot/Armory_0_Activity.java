/*
 * Shop screen where three items (item_0 to item_2) cost 2000 EXP each and item_3 unlocks a special
 * gun. When EXP is short or the gun is still locked, it opens the pay dialog for a product id
 * instead. onCreate publishes the live activity in the static instance and onDestroy clears it.
 * The static entry points handleGameEvent and postStatMessage reach the activity only through that
 * instance and do nothing when it is null. Item counters, GUN and ITEM_3_OPEN live in default
 * SharedPreferences, while EXP is read and changed through PrefsHelper.
 */
package com.raldato.shoot;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.raldato.pay.PayHelper;
import com.yungame.huoxiantuji.yifutongmm.R;

public class Armory_0_Activity extends Activity implements View.OnClickListener {
	private SharedPreferences prefs;
	private long exp;
	private SoundManager sound;
	private Marker helper;
	private boolean specialGunEnabled;
	/**
	 * Static and replaced in each onCreate, so postStatMessage posts to the handler of the newest
	 * screen.
	 */
	private static Handler handler;

	static Armory_0_Activity instance = null;

	/**
	 * Index 10 adds 60000 EXP, 11 adds 200000, and 15 unlocks the gun by persisting ITEM_3_OPEN,
	 * selecting GUN 10 and switching the button art. Any other index is ignored.
	 */
	public static void handleGameEvent(int index) {
		if (instance == null)
			return;

		switch (index) {
		case 10:
			instance.updateExp(60000);
			break;
		case 11:
			instance.updateExp(200000);
			break;
		case 15:
			instance.specialGunEnabled = true;
			SharedPreferences.Editor editor = instance.prefs.edit();
			editor.putBoolean("ITEM_3_OPEN", true);
			editor.putInt("GUN", 10);
			editor.commit();
			instance.findViewById(R.id.item_3).setBackgroundResource(
					R.drawable.item_3_open);

			if (instance.sound != null)
				instance.sound.play(5);
			break;
		default:
			break;
		}
	}

	/**
	 * Applies the delta through PrefsHelper, then re-reads the total so the cached field and the
	 * label match what is stored. A negative delta spends EXP, so 2500 with -2000 leaves 500.
	 */
	private void updateExp(long delta) {
		PrefsHelper.addExp(delta);
		exp = PrefsHelper.getExp();
		TextView textView = (TextView) findViewById(R.id.exp_title);
		textView.setText(getString(R.string.exp_title) + " " + exp);
	}

	public static boolean isRunning() {
		return instance != null;
	}

	/**
	 * Only index 11 acts. It sends what 0 with arg1 10, which StatHandler turns into a pay dialog
	 * for its case 10 product.
	 */
	public static void postStatMessage(int index) {
		if (instance == null)
			return;

		switch (index) {
		case 11:
			Message msg = new Message();
			msg.what = 0;
			msg.arg1 = 10;
			msg.obj = 0;
			handler.sendMessage(msg);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void incrementItemCounter(int index) {
		// A missing counter reads as 1, matching the label onCreate shows, so the first purchase
		// stores 2.
		int counter = prefs.getInt("ITEM_" + index + "_COUNTER", 1);
		counter++;
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt("ITEM_" + index + "_COUNTER", counter);
		ed.commit();
		Resources resources = getResources();
		String packageName = getPackageName();
		((Button) findViewById(resources.getIdentifier("item_" + index, "id",
				packageName))).setText(String.valueOf(counter));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			if (sound != null)
				sound.play(0);
			finish();
			return;
		case R.id.item_0:
			LevelLoader.getDelay(0);

			// Checks the cached exp field, which onCreate and updateExp keep in step with
			// PrefsHelper.
			if (exp >= 2000) {
				if (sound != null)
					sound.play(5);

				updateExp(-2000);
				incrementItemCounter(0);
			} else {
				if (sound != null)
					sound.play(6);
				// All three item buttons fall back to the same product when EXP is short.
				PayHelper.showPayDialog(this, "30000876716306");
			}
			return;
		case R.id.item_1:
			LevelLoader.getDelay(1);

			if (exp >= 2000) {
				if (sound != null)
					sound.play(5);

				updateExp(-2000);
				incrementItemCounter(1);
			} else {
				if (sound != null)
					sound.play(6);
				PayHelper.showPayDialog(this,
						"30000876716306");
			}
			return;
		case R.id.item_2:
			LevelLoader.getDelay(2);

			if (exp >= 2000) {
				if (sound != null)
					sound.play(5);

				updateExp(-2000);
				incrementItemCounter(2);
			} else {
				if (sound != null)
					sound.play(6);
				PayHelper.showPayDialog(this,
								"30000876716306");
			}
			return;
		case R.id.item_3:
			if (sound != null)
				sound.play(1);

			// The unlocked state comes from preferences in onCreate or from handleGameEvent case
			// 15. Once unlocked, tapping stores GUN 10 and closes the shop.
			if (specialGunEnabled) {
				SharedPreferences.Editor ed = prefs.edit();
				ed.putInt("GUN", 10);
				ed.commit();
				finish();
			} else {
				if (sound != null)
					sound.play(6);
				PayHelper.showPayDialog(this, "30000876716310");
			}
			return;
		default:
			return;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.armory_0);
		// Set only after setContentView, so static callers that call findViewById see a built
		// layout.
		instance = this;
		Typeface font = Typeface.createFromAsset(getAssets(),
				"fonts/octin.ttf");
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		sound = SoundManager.create(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		exp = PrefsHelper.getExp();

		Resources resources = getResources();
		handler = new StatHandler();

		String packageName = getPackageName();
		// Only items 0 to 2 have counters and text; item_3 is wired separately below.
		int count = 3;

		for (int i = 0; i < count; i++) {
			Button button = (Button) findViewById(resources.getIdentifier(
					"item_" + i, "id", packageName));
			button.setOnClickListener(this);
			button.setText(String.valueOf(prefs.getInt("ITEM_" + i
					+ "_COUNTER", 1)));
			button.setTypeface(font);
		}

		TextView textView = (TextView) findViewById(R.id.exp_title);
		textView.setText(getString(R.string.exp_title) + " " + exp);
		textView.setTypeface(font);

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.item_3).setOnClickListener(this);

		// Restores the unlock that handleGameEvent case 15 persisted.
		if (prefs.getBoolean("ITEM_3_OPEN", false)) {
			findViewById(R.id.item_3).setBackgroundResource(
					R.drawable.item_3_open);
			specialGunEnabled = true;
		}
	}

	@Override
	protected void onDestroy() {
		if (sound != null) {
			sound.release();
			sound = null;
		}

		if (helper != null) {
			helper = null;
		}

		super.onDestroy();
		// Cleared last, so static callers stop touching this activity once it is destroyed.
		instance = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// Opens the pay dialog for the product selected by arg1
	final class StatHandler extends Handler {
		@Override
		public final void handleMessage(Message message) {
			// Only what 0 is handled. arg1 0 and 8 open the same product, as do 1 and 10, and
			// unlisted values do nothing.
			switch (message.what) {
			case 0:
				switch (message.arg1) {
				case 0:
					PayHelper.showPayDialog(Armory_0_Activity.this, "30000876716301");
					break;

				case 1:
					PayHelper.showPayDialog(Armory_0_Activity.this, "30000876716303");
					break;

				case 7:
					PayHelper.showPayDialog(Armory_0_Activity.this, "30000876716305");
					break;

				case 8:
					PayHelper.showPayDialog(Armory_0_Activity.this, "30000876716301");
					break;

				case 9:
					PayHelper.showPayDialog(Armory_0_Activity.this, "30000876716302");
					break;

				case 10:
					PayHelper.showPayDialog(Armory_0_Activity.this, "30000876716303");
					break;

				case 11:
					PayHelper.showPayDialog(Armory_0_Activity.this, "30000876716306");
					break;

				case 12:
					PayHelper.showPayDialog(Armory_0_Activity.this, "30000876716307");
					break;

				case 13:
					PayHelper.showPayDialog(Armory_0_Activity.this, "30000876716308");
					break;

				case 14:
					PayHelper.showPayDialog(Armory_0_Activity.this, "30000876716309");
					break;

				case 15:
					PayHelper.showPayDialog(Armory_0_Activity.this, "30000876716310");
					break;

				case 16:
					PayHelper.showPayDialog(Armory_0_Activity.this, "30000876716311");
					break;

				case 17:
					PayHelper.showPayDialog(Armory_0_Activity.this, "30000876716312");
					break;

				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	}
}
