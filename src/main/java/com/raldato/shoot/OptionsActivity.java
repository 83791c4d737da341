/*
 * Options screen with three toggles: sound, vibration and tutorial. Each is kept in a field, a
 * button label and a boolean preference that is committed on every click. Turning sound off
 * releases the click-sound SoundManager after 500 ms through a Timer task that hands the work to
 * the UI thread; turning it on creates one at once. The VER_UUCUN build adds a forum button at
 * runtime with id 10001.
 */
package com.raldato.shoot;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.yungame.huoxiantuji.yifutongmm.R;

import java.util.Timer;
import java.util.TimerTask;

public class OptionsActivity extends Activity implements
		View.OnClickListener {
	private boolean soundOn;
	private boolean vibrationOn;
	private boolean tutorialOn;
	private SoundManager sound;
	private Timer timer = new Timer();

	@Override
	public void onClick(View v) {
		// The click plays before the toggle. Turning sound on is therefore silent when sound is
		// null, while turning it off still plays.
		if (sound != null) {
			sound.play(0);
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		switch (v.getId()) {
			case R.id.sound: {
				Button button = (Button) findViewById(R.id.sound);
				if (!soundOn) {
					soundOn = true;
					button.setText(getString(R.string.sound_on));
					// Created only when absent, so a pending SoundOffTask finds soundOn true and
					// leaves this instance alone.
					if (sound == null) {
						sound = new SoundManager(this);
					}
				} else {
					soundOn = false;
					button.setText(getString(R.string.sound_off));
					// Release is delayed 500 ms so the click just played is not cut off. The
					// release runs on the UI thread, and not if sound is on again by then.
					timer.schedule(new SoundOffTask(), 500L);
				}
				// SOUND_ON is the value MenuActivity checks before starting its music.
				prefsEditor.putBoolean("SOUND_ON", soundOn);
				prefsEditor.commit();
				break;
			}
			case R.id.vibration: {
				Button button = (Button) findViewById(R.id.vibration);
				if (!vibrationOn) {
					vibrationOn = true;
					button.setText(getString(R.string.vibration_on));
				} else {
					vibrationOn = false;
					button.setText(getString(R.string.vibration_off));
				}
				prefsEditor.putBoolean("VIBRO_ON", vibrationOn);
				prefsEditor.commit();
				break;
			}
			case R.id.tutorial: {
				Button button = (Button) findViewById(R.id.tutorial);
				if (!tutorialOn) {
					tutorialOn = true;
					button.setText(getString(R.string.tutorial_on));
				} else {
					tutorialOn = false;
					button.setText(getString(R.string.tutorial_off));
				}
				// TUTORIAL_ON decides whether level select opens the tutorial or the game.
				prefsEditor.putBoolean("TUTORIAL_ON", tutorialOn);
				prefsEditor.commit();
				break;
			}
			case R.id.back: {
				finish();
				break;
			}
			// Matches the id given to the forum button in onCreate.
			case 10001: {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://forum.example/")));
				break;
			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.options);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		sound = SoundManager.create(this);
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		// All three default to true when never saved. When a value is true the layout's label
		// stays; only the off label is set here.
		soundOn = settings.getBoolean("SOUND_ON", true);
		vibrationOn = settings.getBoolean("VIBRO_ON", true);
		tutorialOn = settings.getBoolean("TUTORIAL_ON", true);

		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/octin.ttf");
		Button button = (Button) findViewById(R.id.sound);
		button.setOnClickListener(this);
		button.setTypeface(font);
		if (!soundOn) {
			button.setText(getString(R.string.sound_off));
		}
		button = (Button) findViewById(R.id.vibration);
		button.setOnClickListener(this);
		button.setTypeface(font);
		if (!vibrationOn) {
			button.setText(getString(R.string.vibration_off));
		}
		button = (Button) findViewById(R.id.tutorial);
		button.setOnClickListener(this);
		button.setTypeface(font);
		if (!tutorialOn) {
			button.setText(getString(R.string.tutorial_off));
		}
		((Button) findViewById(R.id.back)).setOnClickListener(this);
		
		if (Config.version == Config.ShootVersion.VER_UUCUN) {
			Button btnBbs = new Button(this);
			btnBbs.setOnClickListener(this);
			btnBbs.setTypeface(font);
			btnBbs.setId(10001);
			// A height of 0 with weight 0.25 sizes the button by weight instead of by content.
			LinearLayout.LayoutParams btnBbslp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 0.25f);
			btnBbslp.setMargins(0, 0, 0, 10);
			btnBbs.setText(R.string.forum_on);
			btnBbs.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28.0f);
			// button still holds the tutorial button here, so the forum label takes its text
			// colors.
			btnBbs.setTextColor(button.getTextColors());
			btnBbs.setGravity(Gravity.LEFT);
			btnBbs.setBackgroundDrawable(null);
			btnBbs.setPadding(0, 0, 0, 0);
			((LinearLayout)findViewById(R.id.layout_btn)).addView(btnBbs, btnBbslp);
		}
	}

	@Override
	protected void onDestroy() {
		if (sound != null) {
			sound.release();
			sound = null;
		}
		// Cancelling the timer drops a pending SoundOffTask, which would otherwise run after the
		// activity is gone.
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Runs on the Timer's background thread and hands the release to the UI thread.
	 */
	final class SoundOffTask extends TimerTask {
		@Override
		public final void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (sound != null && !soundOn) {
						sound.release();
						sound = null;
					}
				}
			});
		}
	}
}
