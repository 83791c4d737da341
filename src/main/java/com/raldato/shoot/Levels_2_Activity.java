/*
 * Level-select screen for levels 17 to 23. onCreate enables the buttons up to the saved MAX_LVL
 * and shows each level's saved star count. A level click stores LEVEL and SUB_LEVEL in default
 * shared preferences, then starts the tutorial or the game depending on TUTORIAL_ON. The open_all
 * button unlocks every button on screen and starts the page's first level, and back returns to the
 * previous level page.
 */
package com.raldato.shoot;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.yungame.huoxiantuji.yifutongmm.R;

public class Levels_2_Activity extends Activity implements
		View.OnClickListener {
	/**
	 * Created in onCreate and released in onDestroy; each play is guarded by a null check.
	 */
	private SoundManager sound;
	private Marker session;

	@Override
	public void onClick(View v) {
		if (sound != null) {
			// The click sound plays for every button here, back included.
			sound.play(1);
		}
		boolean doStart = false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		final int vID = v.getId();
		// Button level_n stores LEVEL = n / 3 and SUB_LEVEL = n % 3: level_17 gives 5 and 2,
		// level_20 gives 6 and 2, level_23 gives 7 and 2.
		switch (vID) {
		case R.id.level_17:
			prefsEditor.putInt("LEVEL", 5);
			prefsEditor.putInt("SUB_LEVEL", 2);
			doStart = true;
			break;
		case R.id.level_18:
			prefsEditor.putInt("LEVEL", 6);
			prefsEditor.putInt("SUB_LEVEL", 0);
			doStart = true;
			break;
		case R.id.level_19:
			prefsEditor.putInt("LEVEL", 6);
			prefsEditor.putInt("SUB_LEVEL", 1);
			doStart = true;
			break;
		case R.id.level_20:
			prefsEditor.putInt("LEVEL", 6);
			prefsEditor.putInt("SUB_LEVEL", 2);
			doStart = true;
			break;
		case R.id.level_21:
			prefsEditor.putInt("LEVEL", 7);
			prefsEditor.putInt("SUB_LEVEL", 0);
			doStart = true;
			break;
		case R.id.level_22:
			prefsEditor.putInt("LEVEL", 7);
			prefsEditor.putInt("SUB_LEVEL", 1);
			doStart = true;
			break;
		case R.id.level_23:
			prefsEditor.putInt("LEVEL", 7);
			prefsEditor.putInt("SUB_LEVEL", 2);
			doStart = true;
			break;
		case R.id.open_all:
			Resources res = this.getResources();
			String pkg = this.getPackageName();
			// The unlock touches only the buttons on screen. MAX_LVL is not written here, so a new
			// instance of this screen locks buttons again from MAX_LVL.
			for (int i = 17; i <= 23; i++) {
				Button lvlButton = (Button) findViewById(res.getIdentifier(
						"level_" + i, "id", pkg));
				lvlButton.setEnabled(true);
			}
			// After unlocking, play starts from level 17's values, 5 and 2.
			prefsEditor.putInt("LEVEL", 5);
			prefsEditor.putInt("SUB_LEVEL", 2);

			doStart = true;
			break;
		case R.id.back:
			// Back leaves doStart false, so the editor is never committed and no game starts.
			startActivity(new Intent(this, Levels_1_Activity.class));
			finish();
			break;
		default:
			// Any other clicked view starts play with whatever LEVEL and SUB_LEVEL are already
			// stored.
			doStart = true;
			break;
		}
		if (doStart) {
			// commit writes synchronously, so the values are saved before the next activity is
			// started.
			prefsEditor.commit();
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(this);
			// TUTORIAL_ON defaults to true, so the tutorial opens until the player turns it off in
			// options.
			if (!settings.getBoolean("TUTORIAL_ON", true)) {
				startActivity(new Intent(this, GameActivity.class));
			} else {
				startActivity(new Intent(this, TutorialActivity.class));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.levels_2);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		sound = SoundManager.create(this);
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/octin.ttf");
		TextView lvlTitle = (TextView) findViewById(R.id.lvl_title);
		lvlTitle.setTypeface(font);
		Resources res = this.getResources();
		String pkg = this.getPackageName();
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		int maxLvl = settings.getInt("MAX_LVL", 0);

		// Capped at 23, this page's last level. For example, MAX_LVL 19 leaves 17 to 19 enabled,
		// and 20 to 23 disabled with their stars hidden.
		maxLvl = Math.min(maxLvl, 23);
		for (int i = 17; i <= 23; i++) {
			// Views are found by building names like level_17 and level_17_stars and resolving
			// them with getIdentifier, so the layout must use exactly these ids.
			Button lvlButton = (Button) findViewById(res.getIdentifier("level_"
					+ i, "id", pkg));
			lvlButton.setTypeface(font);
			lvlButton.setOnClickListener(this);
			ImageView stars = (ImageView) findViewById(res.getIdentifier(
					"level_" + i + "_stars", "id", pkg));
			// The star drawable is picked by count: a saved LEVEL_18_STARS of 2 selects star_2,
			// and a level with no entry uses star_0.
			stars.setBackgroundResource(res.getIdentifier("star_" + settings.getInt("LEVEL_" + i + "_STARS", 0),
					"drawable", pkg));
			if (i > maxLvl) {
				lvlButton.setEnabled(false);
				stars.setVisibility(View.INVISIBLE);
			}
		}
		
		findViewById(R.id.open_all).setOnClickListener(this);
		Button back = (Button) findViewById(R.id.back);
		back.setTypeface(font);
		back.setOnClickListener(this);
		
		session = new Marker();
	}

	@Override
	protected void onDestroy() {
		if (sound != null) {
			sound.release();
			sound = null;
		}
		if(session != null) {
			session = null;
		}
		super.onDestroy();
	}
}
