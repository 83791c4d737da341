package com.raldato.shoot;

import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;

/**
 * a thread used for redrawing the canvas at a certain frames per second(FPS).
 */
public final class RenderThread extends Thread{
	private volatile boolean running;
	private SurfaceHolder holder;
	private GameState game;
	private long lastFrameTime;
	/**
	 * a thread used for redrawing the canvas at a certain frames per second(FPS).
	 * @param holder	used to access the Canvas bitmap
	 * @param game			the one to be drawed in this thread	
	 */
	public RenderThread(SurfaceHolder holder, GameState game) {
		this.holder = holder;
		this.game = game;
	}
	/**
	 * set the running state of this thread
	 * @param r 	if stopped then set it false
	 */
	public final void setRunning(boolean r) {
		this.running = r;
	}
	
	/**
	 * actually, the main business is in GameState#draw(Canvas)
	 */
	@Override
	public final void run() {
		Canvas canvas = null;
		long now;
		boolean updateNeeded;
		while(this.running) {
			now = System.currentTimeMillis();
			updateNeeded = false;
			// A frame is drawn only after more than 32 ms, about 30 per second. In between, the
			// loop spins without sleeping.
			if(now - lastFrameTime > 32) {
				updateNeeded = true;
				lastFrameTime = now;
			}
			
			if(updateNeeded) {
				try {
					canvas = holder.lockCanvas(null);
					// The holder lock is taken before the game lock. Other threads taking both
					// must use the same order or they can deadlock.
					synchronized (holder) {
						//the game state is locked as well while drawing
						synchronized (game) {
							game.draw(canvas);
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
					Log.d("ravel", "ravel----draw thread   Exception  wrong");
				} finally {
					// Posting happens in finally, so the surface is released even when draw
					// throws. lockCanvas can return null, hence the check.
					if(canvas != null) {
						holder.unlockCanvasAndPost(canvas);
					}
				}
			}
		}
	}
}
