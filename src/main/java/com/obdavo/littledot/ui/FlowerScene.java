/*
 * Runs the flower round of the game. Each added flower gets a random colour, shape and scale, and
 * is placed at a random point chosen to avoid overlapping other flowers. It then grows in with an
 * overshooting scale animation. A wrong hit raises the spot's horizontal velocity, which
 * onMoveSpot adds to the decor drawable's level on each move, so the flower spins faster. On
 * removal the flower shrinks first and is only then forced out. Adds and morphs share mLastColor,
 * so two flowers in a row never get the same colour.
 */
package com.obdavo.littledot.ui;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.obdavo.littledot.R;

/**
 * Flower. Flowers appear at random, non-overlapping positions on a white
 * background and spin faster each time the wrong one is hit.
 */
public class FlowerScene extends Scene {
	private static final int ADD_DELAY = 1000;
	private static final int REMOVE_DELAY = 4500;
	
	private static final int BG_COLOR = Color.WHITE;
	private static final int SPOT = R.drawable.flower_spot;
	
	private static final int[] COLORS = {
		Color.rgb(184, 162, 255),
		Color.rgb(255, 161, 58),
		Color.rgb(171, 194, 252),
		Color.rgb(255, 137, 155),
	};
	private static final int[] SHAPES = {
		R.drawable.flower01_rotate,
		R.drawable.flower02_rotate,
		R.drawable.flower03_rotate,
		R.drawable.flower04_rotate,
		R.drawable.flower05_rotate,
		R.drawable.flower06_rotate,
		R.drawable.flower07_rotate,
	};
	
	private static final int SPIN_INCREMENT = 20;
	
	private Rect mBounds = new Rect();
	private Animation mScaleUp;
	private Animation mScaleDown;

	/**
	 * Colour of the previous flower, whether added or morphed. It starts at 0, which matches none
	 * of COLORS, so the first pick is never retried.
	 */
	private int mLastColor;
	
	public FlowerScene(GameView gameView) {
		super(gameView);

		setBgColor(BG_COLOR);
		setAddDelay(ADD_DELAY);
		setRemoveDelay(REMOVE_DELAY);
		
		mScaleUp = AnimationUtils.loadAnimation(mContext, R.anim.scale_up);
		mScaleUp.setDuration(400);
		mScaleUp.setInterpolator(new OvershootInterpolator(2));
		
		mScaleDown = AnimationUtils.loadAnimation(mContext, R.anim.scale_down);
		mScaleDown.setDuration(300);
		mScaleDown.setInterpolator(new AnticipateInterpolator(1.5f));
		
		setBgMusic(R.raw.sfx_nature_loop, 0.4f);
	}

	@Override
	protected void onTransitionIn() {
	}

	@Override
	protected void onTransitionOut() {
	}
	
	@Override
	protected void onAddSpot(Spot flower) {
		int c = getRandomElement(COLORS);
		while (c == mLastColor) {
			c = getRandomElement(COLORS);
		}
		mLastColor = c;
		float scale = getRandomScale();
		Drawable shape = mResources.getDrawable(getRandomElement(SHAPES));
		Drawable spot = mResources.getDrawable(SPOT);
		flower.setSpot(shape, spot, c, scale);
		flower.setLittleDotAngle(getRandomSpotAngle());
		showFace(flower);
		
		int width = flower.getSpotWidth();
		int height = flower.getSpotHeight();
		int xpos, ypos;
		Rect bounds = mBounds;
		int i = 0;
		// Up to 80 random centres are tried. If all of them overlap, the last one tried is used
		// anyway, so placement always ends.
		do {
			xpos = getRandomX(width);
			ypos = getRandomY(height);
			// The box is centred on (xpos, ypos): for example, a 60x40 spot at (100, 50) gives
			// left 70, top 30, right 130, bottom 70.
			bounds.set(xpos - width / 2, ypos - height / 2, xpos + width / 2, ypos + height / 2);
			i++;
		} while (hasOverlap(bounds) && (i < 80));
		
		addSpotToScene(flower, xpos, ypos);
		flower.startAnimation(mScaleUp);
	}
	
	@Override
	protected Spot morphTurnedSpot(Spot spot) {
		Spot flower = new Spot(mContext);

		int c = getRandomElement(COLORS);
		while (c == mLastColor) {
			c = getRandomElement(COLORS);
		}
		mLastColor = c;
		// The morphed flower is 20% larger than the turned one (scale 0.5 becomes 0.6) and is
		// placed at the turned spot's current position.
		float scale = spot.getScale() * 1.2f;
		Drawable shape = mResources.getDrawable(getRandomElement(SHAPES));
		Drawable fspot = mResources.getDrawable(SPOT);
		flower.setSpot(shape, fspot, c, scale);

		int xpos = spot.getCurrX();
		int ypos = spot.getCurrY();
		addSpotToScene(flower, xpos, ypos);
		
		crossFade(spot, flower);
		return flower;
	}

	@Override
	protected void hitWrongSpot(Spot spot) {
		// Each wrong hit adds 20 to the per-move level step, so a step of 40 becomes 60 and the
		// flower turns faster.
		spot.setVelocityX(spot.getVelocityX() + SPIN_INCREMENT);
		sendMoveSpot(spot);
	}
	
	@Override
	protected boolean onMoveSpot(Spot spot) {
		Drawable flower = spot.getDecor();
		flower.setLevel(flower.getLevel() + (int) spot.getVelocityX());
		return true;
	}
	
	@Override
	protected void onRemoveSpot(Spot spot) {
		spot.startAnimation(mScaleDown);
		// Removal waits for the 300 ms shrink so the animation can finish before the spot leaves
		// the scene.
		sendForceRemoveSpotDelayed(spot, mScaleDown.getDuration());
	}
}
