/*
 * Loads eleven sound clips into a one-stream SoundPool and plays them by small integer keys.
 * create returns null when the SOUND_ON preference is off, so callers must check for null. play
 * must not follow release, because release clears the pool and the key map.
 */
package com.raldato.shoot;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;

import com.yungame.huoxiantuji.yifutongmm.R;

import java.util.HashMap;

public final class SoundManager {
	private SoundPool pool;
	private HashMap<Integer, Integer> soundIds;

	public SoundManager(Context context) {
		soundIds = new HashMap<Integer, Integer>();
		// Only one stream plays at a time from this pool.
		pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

		soundIds.put(1, pool.load(context, R.raw.reload, 1));
		soundIds
				.put(0, pool.load(context, R.raw.click, 1));
		soundIds.put(2, pool.load(context, R.raw.shot_0, 1));
		soundIds.put(3, pool.load(context, R.raw.beat, 1));
		soundIds.put(4, pool.load(context, R.raw.hit, 1));
		soundIds.put(5, pool.load(context, R.raw.cash, 1));
		soundIds.put(6, pool.load(context, R.raw.lock, 1));
		soundIds
				.put(7, pool.load(context, R.raw.shot_2, 1));
		soundIds
				.put(8, pool.load(context, R.raw.shot_4, 1));
		soundIds.put(9, pool.load(context, R.raw.good, 1));
		soundIds.put(10, pool.load(context, R.raw.headshot, 1));
	}

	public static SoundManager create(Context context) {
		if (!PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("SOUND_ON", true)) {
			return null;
		} else
			return new SoundManager(context);
	}

	public final void release() {
		if (pool != null) {
			pool.release();
			pool = null;
			soundIds = null;
		}
	}

	public final void play(int soundId) {
		// Plays at full volume with no loop. A key missing from the map returns null, and unboxing
		// it throws.
		pool.play(soundIds.get(soundId), 1, 1, 1, 0, 1);
	}
}
