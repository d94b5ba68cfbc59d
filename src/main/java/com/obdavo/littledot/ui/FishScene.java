/*
 * Runs a scene where fish, or about one time in 25 an octopus, swim from left to right along a
 * sine path at a random height, and each leaves a trail of rising bubbles. A trail is a
 * TrailRunnable that keeps reposting itself on the scene's handler with the fish as its token,
 * adding one bubble every 175 to 350 ms. The bubbles are inactive, turned spots that drift up and
 * fade out, and they are force-removed once their animation ends. A wrong tap reverses a fish and
 * sets its exit to the edge it now faces.
 */
package com.obdavo.littledot.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.obdavo.littledot.R;

public class FishScene extends Scene {
	/**
	 * vx is a fixed 200 times density and scale, so fish swim right until a wrong tap reverses
	 * them; vy is drawn between -30 and 30.
	 */
	private static final float VELOCITY_X = 200;
	private static final float VELOCITY_Y = 30;
	private static final float WAVELENGTH = 1f;
	private static final int ADD_DELAY = 1000;
	private static final int BG_COLOR = Color.rgb(255, 248, 189);

	private final static int[] COLORS = { Color.rgb(99, 196, 239),
			Color.rgb(255, 159, 8), Color.rgb(255, 222, 0),
			Color.rgb(245, 85, 99), Color.rgb(198, 219, 72), };

	private static final int[] SHAPES = { R.drawable.fish01, R.drawable.fish02,
			R.drawable.fish03, R.drawable.fish04, R.drawable.fish05, };
	private static final int OCTOPUS = R.drawable.octopus;

	/**
	 * Minimum gap in milliseconds between trail bubbles; each repost delay is drawn between this
	 * value and twice it.
	 */
	private static final int TRAIL_DELAY = 175;

	private int mLastColor;
	private static final int[] BUBBLES = { R.drawable.bubble01,
			R.drawable.bubble02, R.drawable.bubble03, R.drawable.bubble04, };

	public FishScene(GameView view) {
		super(view);

		setBgColor(BG_COLOR);

		setAddDelay(ADD_DELAY);

		setBgMusic(R.raw.sfx_fish_loop, 0.99f);
	}

	@Override
	protected void onTransitionIn() {
	}

	@Override
	protected void onTransitionOut() {
	}

	@Override
	protected void onAddSpot(Spot fish) {
		final float scale = getRandomScale();

		// One value in 25 picks the octopus, which gets color 0 and no dot angle, dot gravity or
		// face.
		boolean octopus = RANDOM.nextInt(25) == 16;

		if (!octopus) {
			int color = getRandomElement(COLORS);

			while (color == mLastColor) {
				color = getRandomElement(COLORS);
			}

			mLastColor = color;

			final Drawable spot = mResources.getDrawable(getRandomElement(SHAPES));

			fish.setSpot(spot, color, scale);
			fish.setLittleDotAngle(getRandomSpotAngle());
			fish.setLittleDotGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT, 5, 0);

			showFace(fish);

		} else {
			final Drawable spot = mResources.getDrawable(OCTOPUS);
			fish.setSpot(spot, 0, scale);
		}

		int startX, startY, finalX, finalY;
		int spotW = fish.getSpotWidth();
		int spotH = fish.getSpotHeight();

		final float vy = mViewDensity * scale
				* getRandomRange(-VELOCITY_Y, VELOCITY_Y);
		final float vx = mViewDensity * scale * VELOCITY_X;

		startX = -spotW;
		// The start and end share this random y, so the path is centered on a single height.
		startY = getRandomY(spotH);

		finalX = mViewWidth + spotW;
		finalY = startY;

		fish.moveSine(vx, vy, startX, startY, finalX, finalY, WAVELENGTH, true);

		addSpotToScene(fish);

		// Posts the first trail step right away, using the fish as the token for every post in its
		// trail.
		getHandler().postAtTime(new TrailRunnable(fish), fish,
				SystemClock.uptimeMillis());

	}

	@Override
	protected Spot morphTurnedSpot(Spot spot) {
		Spot fish = new Spot(mContext);

		int color = getRandomElement(COLORS);

		while (color == mLastColor) {
			color = getRandomElement(COLORS);
		}

		mLastColor = color;
		// The replacement is 20% larger and starts at the turned spot's position; no face or dot
		// is set up for it here.
		float scale = spot.getScale() * 1.2f;
		int startX, startY, finalX, finalY;

		final Drawable fspot = mResources.getDrawable(getRandomElement(SHAPES));

		fish.setSpot(fspot, color, scale);

		final float vy = mViewDensity * scale
				* getRandomRange(-VELOCITY_Y, VELOCITY_Y);
		final float vx = mViewDensity * scale * VELOCITY_X;

		startX = spot.getCurrX();
		startY = spot.getCurrY();

		finalX = mViewWidth + fish.getSpotWidth();
		finalY = startY;

		fish.moveSine(vx, vy, startX, startY, finalX, finalY, WAVELENGTH, true);

		addSpotToScene(fish);

		// Its first bubble comes TRAIL_DELAY ms later instead of right away.
		getHandler().postAtTime(new TrailRunnable(fish), fish,
				SystemClock.uptimeMillis() + TRAIL_DELAY);

		long dur = crossFade(spot, fish);
		fish.setMoveStartDelay(dur);

		return fish;
	}

	/**
	 * Adds one bubble at the target's current position, then reposts itself with a fresh random
	 * delay and the same token.
	 */
	private class TrailRunnable implements Runnable {
		Spot spot;

		public TrailRunnable(Spot target) {
			spot = target;
		}

		@Override
		public void run() {
			addBubble(spot);

			getHandler()
					.postAtTime(
							TrailRunnable.this,
							spot,
							SystemClock.uptimeMillis()
									+ getRandomRange(TRAIL_DELAY,
											TRAIL_DELAY * 2));
		}
	}

	@Override
	protected void hitWrongSpot(Spot spot) {
		// Example: a vx of 400 becomes -400, so finalX becomes minus the spot width, off the left
		// edge; flip is then called for the new heading.
		float vx = spot.getVelocityX() * -1;
		spot.setVelocityX(vx);

		spot.setFinalX((vx < 0) ? -spot.getSpotWidth() : mViewWidth
				+ spot.getSpotWidth());

		spot.flip();
	}

	private void addBubble(Spot spot) {
		// Reuses a spot from recycle() when one is available, or builds a new one otherwise.
		Spot bubble = recycle();

		if (bubble == null) {
			bubble = new Spot(mContext);
		}

		bubble.setInactive(true);
		bubble.setTurned(true);

		final Drawable bubbleShape = mResources.getDrawable(getRandomElement(BUBBLES));
		bubble.setSpot(bubbleShape, 1.0f);

		final int x = spot.getCurrX();
		final int y = spot.getCurrY();
		bubble.setPosition(x, y);

		addSpotToSceneBelow(bubble, spot);

		// trans rises over the first 1000 ms and holds its end position; at 1000 ms, fade and
		// trans2 run together for 330 ms, moving the bubble from the first target to the second
		// while it fades out.
		AnimationSet bubbleAnim = new AnimationSet(true);
		final int translateUp = mResources
				.getDimensionPixelSize(R.dimen.fish_translate_up);
		final int translateOver = mResources
				.getDimensionPixelSize(R.dimen.fish_translate_over);
		final int translateUp2 = mResources
				.getDimensionPixelSize(R.dimen.fish_translate_up2);
		final int translateOver2 = mResources
				.getDimensionPixelSize(R.dimen.fish_translate_over2);
		TranslateAnimation trans = new TranslateAnimation(0, translateOver, 0, translateUp);
		AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
		TranslateAnimation trans2 = new TranslateAnimation(translateOver, translateOver2,
				translateUp, translateUp2);

		trans.setFillAfter(true);
		trans.setDuration(1000);

		fade.setFillAfter(true);
		fade.setDuration(330);
		fade.setStartOffset(1000);

		trans2.setFillBefore(true);
		trans2.setFillAfter(true);
		trans2.setDuration(330);
		trans2.setStartOffset(1000);

		bubbleAnim.addAnimation(trans);
		bubbleAnim.addAnimation(fade);
		bubbleAnim.addAnimation(trans2);

		bubble.startAnimation(bubbleAnim);

		// computeDurationHint returns the end of the set, 1000 + 330 = 1330 ms, so the bubble is
		// force-removed just as its fade completes.
		sendForceRemoveSpotDelayed(bubble, bubbleAnim.computeDurationHint());
	}
}
