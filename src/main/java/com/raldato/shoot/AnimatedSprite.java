package com.raldato.shoot;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Frame-animated target that can patrol sideways and be hit once. hitState 0 is live, 1 means hit
 * and 2 means the hit animation is over and the sprite is no longer drawn.
 */
public final class AnimatedSprite {
	private int frameIndex;
	private int x;
	private int y;
	private boolean moving = false;
	private int minX;
	private int maxX;
	private boolean movingBackward;
	SoundManager sound;
	private int frameHeight;
	private int frameWidth;
	// move speed
	private int moveStep;
	// hit the sprite
	private int hitState; // 1: hit; 2: hit animation finished
	private Bitmap[] frames;
	private long lastFrameTime;
	private static final long FRAME_DELAY = 50;
	private long lastMoveTime;
	private static final long MOVE_DELAY = 50;
	
	// hit spot for the body
	private int bodyLeft;
	private int bodyRight;
	private int bodyTop;
	private int bodyBottom;
	
	// hit spot for the second part of the body
	private int partTwoLeft;
	private int partTwoRight;
	private int partTwoTop;
	private int partTwoBottom;
	
	// hit spot for the third part of the body
	private int partThreeLeft;
	private int partThreeRight;
	private int partThreeTop;
	private int partThreeBottom;
	
	// hit spot for the fourth part of the body
	private int partFourLeft;
	private int partFourRight;
	private int partFourTop;
	private int partFourBottom;

	public AnimatedSprite(Bitmap[] frames, int x, int y, SoundManager sound, int moveDistance, boolean fasterMovement) {
		this.frames = frames;
		this.x = x;
		this.y = y;
		this.sound = sound;
		// Frame 0 sets the size used for all hit boxes and movement, so frames must not be empty.
		frameHeight = frames[frameIndex].getHeight();
		frameWidth = frames[frameIndex].getWidth();
		layoutHitBoxes();
		if (moveDistance != 0) {
			moving = true;
			// The step is 10% of the frame width. For example, a width of 120 gives 12, or 18 when
			// faster.
			moveStep = (int) (0.1f * frameWidth);
			if (fasterMovement) {
				moveStep = (int) (1.5 * moveStep);
			}
			// A negative distance patrols [x + distance, x] and starts leftward. A positive one
			// patrols [x, x + distance - width] so the right edge stays inside the distance. For
			// example, x 100, distance 300 and width 120 give maxX 280.
			this.minX = x + moveDistance;
			this.maxX = x;
			if (moveDistance > 0) {
				this.minX = x;
				this.maxX = x + moveDistance - frameWidth;
				this.movingBackward = true;
			}
		}
	}
	
	/**
	 * Boxes are fractions of the frame measured from x,y. They must be rebuilt after every change
	 * of x or hits are tested at the old spot.
	 */
	private void layoutHitBoxes() {
		// body
		bodyLeft = x + (int) (0.08 * frameWidth);
		bodyRight = bodyLeft + (int) (0.82 * frameWidth);
		bodyTop = y + (int) (0.25 * frameHeight);
		bodyBottom = bodyTop + (int) (0.52 * frameHeight);

		// second part of the body
		partTwoLeft = x + (int) (0.24 * frameWidth);
		partTwoRight = partTwoLeft + (int) (0.50 * frameWidth);
		partTwoTop = y + (int) (0.33 * frameHeight);
		partTwoBottom = partTwoTop + (int) (0.35 * frameHeight);

		// third part of the body
		partThreeLeft = x + (int) (0.38 * frameWidth);
		partThreeRight = partThreeLeft + (int) (0.22 * frameWidth);
		partThreeTop = y + (int) (0.43 * frameHeight);
		partThreeBottom = partThreeTop + (int) (0.14 * frameHeight);
	
		// fourth part of the body
		partFourLeft = x + (int) (0.33 * frameWidth);
		partFourRight = partFourLeft + (int) (0.30 * frameWidth);
		partFourTop = y + (int) (0.03 * frameHeight);
		partFourBottom = partFourTop + (int) (0.20 * frameHeight);
	}

	/**
	 * Returns 4, 3, 2, 1 or 0. Part three sits inside part two, which sits inside the body, so the
	 * order decides which overlapping box wins. Once hit, every later touch returns 0.
	 */
	public final int checkHit(int touchX, int touchY) {
		if (hitState == 0) {
			// hitting fourth part of the body
			if (touchX >= partFourLeft && touchX <= partFourRight && touchY >= partFourTop && touchY <= partFourBottom) {
				hitState = 1;
				if (sound != null) {
					sound.play(10);
				}
				return 4;
			}	
		
			// hitting third part of the body
			if (touchX >= partThreeLeft && touchX <= partThreeRight && touchY >= partThreeTop && touchY <= partThreeBottom) {
				hitState = 1;
				if (sound != null) {
					sound.play(9);
				}
				return 3;
			}
			
			// hitting the second part of the body
			if (touchX >= partTwoLeft && touchX <= partTwoRight && touchY >= partTwoTop && touchY <= partTwoBottom) {
				hitState = 1;
				if (sound != null) {
					sound.play(9);
				}
				return 2;
			}
			
			// hitting the body
			if (touchX >= bodyLeft && touchX <= bodyRight && touchY >= bodyTop && touchY <= bodyBottom) {
				hitState = 1;
				if (sound != null) {
					sound.play(9);
				}
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Draw must not be called after this, since frames is null.
	 */
	public final void recycle() {
		if (frames != null) {
			for (Bitmap frame : frames) {
				frame.recycle();
			}
		}
		frames = null;
		if (sound != null) {
			sound.release();
			sound = null;
		}
	}

	public final void draw(Canvas canvas) {
		if (hitState == 2) {
			return;
		}
		long now = System.currentTimeMillis();
		// One frame step after a hit, then state 2 hides the sprite on the next draw.
		if (hitState == 1 && now - lastFrameTime >= FRAME_DELAY) {
			lastFrameTime = now;
			if (1 + frameIndex < frames.length) {
				frameIndex++;
			}
			hitState = 2;
		}
		if (moving && now - lastMoveTime >= MOVE_DELAY) {
			lastMoveTime = now;
			// x may pass minX or maxX by up to one step before turning.
			if (!movingBackward) {
				x -= moveStep;
				if (x < minX) {
					movingBackward = !movingBackward;
				}
				layoutHitBoxes();
			} else {
				x += moveStep;
				if (x > maxX) {
					movingBackward = !movingBackward;
				}
				layoutHitBoxes();
			}
		}
		canvas.drawBitmap(frames[frameIndex], x, y, null);
	}
}
