/*
 * Main menu. It routes buttons to level select, store, armory and options, runs a blinking bonus
 * banner on a Handler, plays looping background music between onResume and onPause, and starts
 * payment setup. onCreate stores the instance in the static mActivity, and the static
 * dispatchEvent, dispatchTask and getInstance reach the live menu through it, so they need
 * onCreate to have run first. Exit goes through openExitDialog: a RESULT_OK from ExitActivity
 * finishes the menu, and onDestroy then ends the whole process.
 */
package com.raldato.shoot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import api.plugin.business.PushActivity;
import api.plugin.business.SignUpActivity;

import com.raldato.pay.PayHelper;
import com.raldato.pay.PayManager;
import com.umeng.analytics.MobclickAgent;
import com.yungame.huoxiantuji.yifutongmm.R;

import mm.purchasesdk.Purchase;

public class MenuActivity extends Activity implements View.OnClickListener, View.OnKeyListener {

	private SoundManager sound;
	private MediaPlayer music;
	private Handler handler;
	private Handler idleHandler;
	private String deviceCode;
	/**
	 * Whether BannerBlinkTask blinks the banner. It is set in onCreate before the first task is
	 * posted.
	 */
	private boolean bannerActive;
	public static MenuActivity mActivity;
	
	public static boolean isMM = true;
	public static Purchase purchase;

	/**
	 * Reposts itself every 300 ms even while bannerActive is false, so it never stops.
	 * dispatchTask(7) replaces it with a new instance.
	 */
	private final class BannerBlinkTask implements Runnable {
		/**
		 * Starts true, so the first tick sets full alpha and the next half alpha. The banner
		 * alternates every 300 ms, so a full cycle takes 600 ms.
		 */
		boolean flashOn = true;

		public BannerBlinkTask() {
		}

		@Override
		public final void run() {

			if (bannerActive) {
				if (!flashOn) {
					flashOn = true;
					setBannerState(false, true);
				} else {
					flashOn = false;
					setBannerState(true, true);
				}
			}

			handler.postDelayed(this, 300L);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.menu);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		sound = SoundManager.create(this);
		
		((Button) findViewById(R.id.start)).setOnClickListener(this);
		((Button) findViewById(R.id.store)).setOnClickListener(this);
		((Button) findViewById(R.id.armory)).setOnClickListener(this);
		((Button) findViewById(R.id.options)).setOnClickListener(this);
		((Button) findViewById(R.id.exit)).setOnClickListener(this);
		Button banner = ((Button) findViewById(R.id.banner));
		// When BONUS_USED is set, the banner shows the get_my_bonus_gun drawable instead of the
		// layout's image.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("BONUS_USED", false)) {
			banner.setBackgroundResource(R.drawable.get_my_bonus_gun);
		}
		banner.setOnClickListener(this);
		bannerActive = true;
		mActivity = this;
		handler = new Handler();
		idleHandler = new Handler();
		// Blinking starts 300 ms after creation.
		handler.postDelayed(new BannerBlinkTask(), 300L);

		// Only the VER_UUCUN build adds this button, and its id 10002 is what onClick matches.
		if (Config.version == Config.ShootVersion.VER_UUCUN) {
			// "More games" button in the top right corner
			Button btnM = new Button(this);
			btnM.setOnClickListener(this);
			btnM.setId(10002);
			btnM.setBackgroundResource(R.drawable.uucun_btn_more_style);
			RelativeLayout.LayoutParams btnMlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			btnMlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			btnMlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			((RelativeLayout)findViewById(R.id.layout_menu)).addView(btnM, btnMlp);
		}

		// Activation is reported on each create until UPLOAD_GAME_ACTIVE is true.
		if (!PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("UPLOAD_GAME_ACTIVE", false)) {
			PayHelper.reportActivation(this);
		}
		
		deviceCode = PayManager.getPaymentType(this);
		PayManager.initPayments(this);
	}
	
	/**
	 * Event 7 falls through into 8, so both add 100000 exp and 2 each of items 0, 1 and 2. Only
	 * event 7 then hides the banner through mActivity. Other values do nothing.
	 */
	public static void dispatchEvent(int ev) {
		switch (ev) {
			case 7: {
			}
			case 8: {
				PrefsHelper.addExp(100000L);
				for (int i = 0; i < 3; i++) {
					PrefsHelper.addItemCount(i, 2);
				}
				if (ev == 7) {
					mActivity.setBannerState(false, false);
				}
			}
			break;
		}
	}
	
	/**
	 * With blink true, the banner is shown and clickable, with alpha 1.0 when on and 0.5 when off.
	 * Alpha is only set above API 10, since setAlpha arrived in API 11. With blink false, on is
	 * ignored and the banner is hidden with its listener removed.
	 */
	private void setBannerState(boolean on, boolean blink) {
		Button banner = ((Button) findViewById(R.id.banner));
		if (blink) {
			banner.setOnClickListener(this);
			banner.setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				if (on) {
					banner.setAlpha(1.0f);
				} else {
					banner.setAlpha(0.5f);
				}
			}
		} else {
			banner.setOnClickListener(null);
			banner.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Task 7 re-arms the banner and restarts the blink task. Task 8 opens the exit dialog.
	 */
	public static void dispatchTask(int task) {
		switch (task) {
			case 7: {
				mActivity.bannerActive = true;
				// Clearing every callback first keeps a single BannerBlinkTask running; otherwise
				// the old and new tasks would both keep reposting and toggling the banner.
				mActivity.handler.removeCallbacksAndMessages(null);
				mActivity.handler.postDelayed(mActivity.new BannerBlinkTask(), 300L);
			}
			break;
			case 8: {
				mActivity.openExitDialog();
			}
		}
	}
	
	private void openExitDialog() {
		Intent i = new Intent();
		i.putExtra("type", 0);
		i.setClass(mActivity, ExitActivity.class);
		// Blinking pauses while the exit dialog is up; dispatchTask(7) turns it back on.
		bannerActive = false;
		// Request code 0 is the one onActivityResult checks.
		mActivity.startActivityForResult(i, 0);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// Back is always consumed, so it never finishes the menu directly. It shows the exit pay
		// dialog when exitPayEnabled is set, otherwise the exit dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (Config.exitPayEnabled) {
				PayHelper.showPayDialog(this, "30000876716301");
			} else {
				openExitDialog();
			}
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

    @Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
			case R.id.start: {
				if (sound != null) {
					sound.play(1);
				}
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(this);
				int maxLvl = settings.getInt("MAX_LVL", 0);
				// maxLvl above 16 opens the page for 17 to 23, above 8 the middle page, otherwise
				// the first. For example, MAX_LVL 17 gives Levels_2, 9 gives Levels_1, and 8 gives
				// Levels_0.
				intent = (maxLvl > 16 ? new Intent(this,
						Levels_2_Activity.class)
						: maxLvl > 8 ? new Intent(this,
								Levels_1_Activity.class) : new Intent(this,
								Levels_0_Activity.class));
				break;
			}
			case R.id.store: {
				if (sound != null) {
					sound.play(0);
				}
				Log.i("menu", "store");
				intent = new Intent(getApplicationContext(),
						Store_0_Activity.class);
				break;
			}
			case R.id.armory: {
				if (sound != null) {
					sound.play(0);
				}
				intent = new Intent(this, Armory_0_Activity.class);
				break;
			}
			case R.id.options: {
				if (sound != null) {
					sound.play(0);
				}
				intent = new Intent(this, OptionsActivity.class);
				break;
			}
			case R.id.exit: {
				if (sound != null) {
					sound.play(0);
				}
				if (Config.exitPayEnabled) {
					PayHelper.showPayDialog(this, "30000876716301");
				} else {
					openExitDialog();
				}
				break;
			}
			case R.id.banner: {
				if (sound != null) {
					sound.play(5);
				}
				// A used bonus offers the repurchase dialog only when bonusRepurchaseEnabled is
				// set; an unused bonus always offers the bonus dialog.
				if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("BONUS_USED", false)) {
					if (Config.bonusRepurchaseEnabled) {
						PayHelper.showPayDialog(this, "30000876716305");
					}
				} else {
					PayHelper.showPayDialog(this, "30000876716304");
				}
				// Every banner click hides the banner and pauses its blinking, whatever the dialog
				// outcome.
				bannerActive = false;
				setBannerState(false, false);
				break;
			}
			case 10002: {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://ads.example/")));
				break;
			}
		}
		// Only start, store, armory and options set an intent; the other cases act directly.
		if (intent != null) {
			startActivity(intent);
		}
	}
	
	@Override
	protected void onResume() {
		// When sign-up is enabled and showIfNeeded returns true, music and sound setup are skipped
		// for this resume.
		if (!Config.signUpEnabled
				|| (Config.signUpEnabled
				&& !SignUpActivity.showIfNeeded(this,
						new SignUpListener()))) {
			// NULL check and music status
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(this);
			boolean musicOn = settings.getBoolean("SOUND_ON", true);
			// Music is created only when none exists and SOUND_ON is true. The null check after
			// create also covers MediaPlayer.create failing and returning null.
			if (music == null) {
				if (musicOn) {
					music = MediaPlayer.create(this, R.raw.back_music);
				}
				if (music != null) {
					music.setLooping(true);
					music.start();
				}
			}
			if (sound != null) {
				sound.release();
				sound = null;
			}
			sound = SoundManager.create(this);
		}
		super.onResume();
		MobclickAgent.onPageStart(MenuActivity.class
				.getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		// Releasing here lets onResume's null check create fresh music when the menu returns.
		if (music != null) {
			music.release();
			music = null;
		}
		super.onPause();
		MobclickAgent.onPageEnd(MenuActivity.class
				.getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Killing the process ends every activity and resets static state such as mActivity and
		// purchase.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 with RESULT_OK comes from the exit dialog; finishing the menu here leads
		// to onDestroy.
		if (requestCode == 0
				&& resultCode == Activity.RESULT_OK) {
			finish();
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * Grants daily sign-in rewards by day id 1 to 7, each with a toast. Odd days add exp of 2000,
	 * 4000, 8000 and 20000; even days add 5 of item 1, 2 and 0 in turn. Other ids are ignored.
	 */
	final class SignUpListener implements SignUpActivity.SignUpCallback {

		@Override
		public final void onSignUpSelected(int id) {
			switch (id) {
			case 1:
				Toast.makeText(MenuActivity.this,
						"\u7b2c\u4e00\u5929\u767b\u9646\uff0c\u5956\u52b1\u91d1\u5e01:2000", Toast.LENGTH_LONG)
						.show();
				PrefsHelper.addExp(2000L);
				break;
			case 2:
				Toast.makeText(MenuActivity.this,
						"\u7b2c\u4e8c\u5929\u767b\u9646\uff0c\u5956\u52b15\u74f6\u5fc3\u7387\u4e38\u3002", Toast.LENGTH_LONG)
						.show();
				PrefsHelper.addItemCount(1, 5);
				break;
			case 3:
				Toast.makeText(MenuActivity.this,
						"\u7b2c\u4e09\u5929\u767b\u9646\uff0c\u5956\u52b1\u91d1\u5e01:4000", Toast.LENGTH_LONG)
						.show();
				PrefsHelper.addExp(4000L);
				break;
			case 4:
				Toast.makeText(MenuActivity.this,
						"\u7b2c\u56db\u5929\u767b\u9646\uff0c\u5956\u52b15\u6b21\u5b50\u5f39\u6539\u826f\u3002", Toast.LENGTH_LONG)
						.show();
				PrefsHelper.addItemCount(2, 5);
				break;
			case 5:
				Toast.makeText(MenuActivity.this,
						"\u7b2c\u4e94\u5929\u767b\u9646\uff0c\u5956\u52b1\u91d1\u5e01:8000", Toast.LENGTH_LONG)
						.show();
				PrefsHelper.addExp(8000L);
				break;
			case 6:
				Toast.makeText(MenuActivity.this,
						"\u7b2c\u516d\u5929\u767b\u9646\uff0c\u5956\u52b15\u53d1\u666e\u901a\u5b50\u5f39\u3002", Toast.LENGTH_LONG)
						.show();
				PrefsHelper.addItemCount(0, 5);
				break;
			case 7:
				Toast.makeText(MenuActivity.this,
						"\u7b2c\u4e03\u5929\u767b\u9646\uff0c\u5956\u52b1\u91d1\u5e01:20000", Toast.LENGTH_LONG)
						.show();
				PrefsHelper.addExp(20000L);
				break;
			}
		}

		@Override
		public final void onFinished() {
			// After sign-up finishes, the push screen opens only if pushEnabled is set.
			if (Config.pushEnabled) {
				PushActivity.launch(MenuActivity.this);
			}
		}
	}
	
	/**
	 * Returns null until the first onCreate has run.
	 */
	public static Context getInstance() {
		return mActivity;
	}
}
