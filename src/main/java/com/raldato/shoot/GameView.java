/*
 * Surface view that creates the GameState in its constructor and draws it on a RenderThread while
 * the surface exists. Each surfaceCreated starts a fresh thread. surfaceDestroyed stops it and
 * joins before returning, so the thread never draws on a surface that is gone.
 */
package com.raldato.shoot;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {
	private RenderThread renderThread;

	public GameState gameState;

	public GameView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		gameState = new GameState(context);

		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		renderThread = new RenderThread(holder, gameState);
		renderThread.setRunning(true);
		renderThread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			renderThread.setRunning(false);
			// Blocks the UI thread until the render loop has exited.
			renderThread.join();
			renderThread = null;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
