/*
 * Shows the tutorial layout with one next button. Tapping it plays sound 0, starts GameActivity
 * and finishes this screen.
 */
package com.raldato.shoot;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.yungame.huoxiantuji.yifutongmm.R;

public class TutorialActivity extends Activity implements View.OnClickListener {
	private SoundManager	sound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.tutorial);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// next is the only view with a listener.
		this.findViewById(R.id.next).setOnClickListener(this);

		sound = SoundManager.create(this);
	}

	@Override
	protected void onDestroy() {
		if (sound != null) {
			sound.release();
			sound = null;
		}
		// Sound is released and nulled before super, so a late click skips playback.
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (sound != null) {
			sound.play(0);
		}

		startActivity(new Intent(this, GameActivity.class));

		// Finishing removes the tutorial, so going back from the game does not return here.
		finish();
	}

}
