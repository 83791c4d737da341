/*
 * Splash screen that scales a spinning image and a logo to the screen. Two seconds after the
 * window first gets focus, it opens MenuActivity and finishes itself. The spin runs on a Handler
 * loop and the launch on a Timer, and onDestroy stops both.
 */
package com.raldato.shoot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.yungame.huoxiantuji.yifutongmm.R;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

	private Timer timer = new Timer();
	private boolean launched;
	private Handler handler;
	private ImageView splashImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.splash);
		splashImage = (ImageView) findViewById(R.id.splash_c);
		handler = new Handler();
		// setRotation exists only from API 11, so older devices show a still image.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			handler.postDelayed(new SpinRunnable(), 20L);
		}

		float scale = 0.8F;
		Bitmap src = BitmapFactory.decodeResource(getResources(),
				R.drawable.load_flash_c);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Both bitmaps use this factor, taken from the spinning image so that it fills 80% of
		// screen height. At 800 pixels high with a 400-pixel image the factor is 1.6, and the logo
		// is also scaled by 1.6 whatever its own size.
		float factor = (metrics.heightPixels * scale) / src.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(factor, factor);
		Bitmap scaled = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
				src.getHeight(), matrix, true);
		splashImage.setImageBitmap(scaled);

		src = BitmapFactory.decodeResource(getResources(),
				R.drawable.load_logo);
		ImageView logoView = (ImageView) findViewById(R.id.splash_logo);
		scaled = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
				src.getHeight(), matrix, true);
		logoView.setImageBitmap(scaled);
	}

    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Focus can change many times; the flag schedules the launch only once.
		if (!launched) {
			launched = true;
			timer.schedule(new LaunchTask(), 2000L);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	final class LaunchTask extends TimerTask {
		@Override
		public final void run() {
			Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
			startActivity(intent);
			// Finishing removes the splash from the back stack, so back from the menu does not
			// return here.
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the spin loop and any pending launch if the splash closes before the two seconds
		// end.
		handler.removeCallbacksAndMessages(null);
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Rotates by 5 degrees every 20 ms, about 250 degrees per second. It keeps reposting itself
	 * until onDestroy removes it.
	 */
	public final class SpinRunnable implements Runnable {

		float angle = 0;
		
		@Override
		public final void run() {
			angle += 5;
	        splashImage.setRotation(angle);
	        handler.postDelayed(this, 20L);
		}
	}
}
