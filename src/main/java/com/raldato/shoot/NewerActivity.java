/*
 * Shows the gifts_newer layout as a screen that the back key cannot close. onOkClick reports
 * RESULT_OK to the caller and finishes.
 */
package com.raldato.shoot;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.yungame.huoxiantuji.yifutongmm.R;

public class NewerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gifts_newer);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	public void onOkClick(View v) {
		setResult(RESULT_OK);
		finish();
	}
}
