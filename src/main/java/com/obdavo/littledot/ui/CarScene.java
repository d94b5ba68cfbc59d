/*
 * Runs a scene where randomly shaped cars drive from left to right along one of four lanes, set at
 * 20%, 40%, 60% and 80% of the view height. Cars come from two places: onAddSpot spawns them, and
 * morphTurnedSpot builds them to replace a turned spot. Both build the car the same way: a random
 * body, an untinted wheel drawable, and a mutated wheel copy tinted with a color that is redrawn
 * until the color and body pair is allowed. Both also share mLastLane, so two cars in a row never
 * use the same lane. Three marker views serve as insertion anchors for the upper three lanes, and
 * onMoveSpot advances the wheel drawables' levels on every move step.
 */
package com.obdavo.littledot.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import com.obdavo.littledot.R;

public class CarScene extends Scene {
	/**
	 * Horizontal speed bounds before scaling by mViewDensity and the car's scale; with density 2 a
	 * car's vx falls between 300 and 400.
	 */
	private static final float VELOCITY_X_MIN = 150;
	private static final float VELOCITY_X_MAX = 200;
	/**
	 * Bounds for the vertical speed passed to moveSine, scaled the same way as the horizontal
	 * ones.
	 */
	private static final float VELOCITY_Y_MIN = 1;
	private static final float VELOCITY_Y_MAX = 10;
	private static final int ADD_DELAY = 1400;
	private static final float WAVE = 2f;

	private static final int[] BG_COLORS = { Color.rgb(249, 197, 212),
			Color.rgb(156, 198, 212), Color.rgb(249, 198, 154), };

	private static final int SPOT = R.drawable.wheels_rotate;
	private static final int[] SHAPES = { R.drawable.car01, R.drawable.car02,
			R.drawable.car03, R.drawable.car04, R.drawable.car05,
			R.drawable.car06, R.drawable.car07, R.drawable.car08,
			R.drawable.car09, };
	private final static int[] COLORS = { Color.rgb(255, 255, 255),
			Color.rgb(207, 99, 43), Color.rgb(0, 132, 200),
			Color.rgb(227, 30, 52), Color.rgb(255, 242, 0),
			Color.rgb(124, 194, 74), };

	private StaticView mLane1;
	private StaticView mLane2;
	private StaticView mLane3;
	/**
	 * Lane of the most recent car, shared by onAddSpot and morphTurnedSpot; the initial -1 lets
	 * the first draw pass.
	 */
	private int mLastLane = -1;

	public CarScene(GameView view) {
		super(view);

		setBgColor(getRandomElement(BG_COLORS));

		setAddDelay(ADD_DELAY);

		setBgMusic(R.raw.sfx_cars_loop, 0.25f);

		init();
	}

	private void init() {
		Context context = mContext;

		// Each marker is centered at the negated size of the shared image, so the whole image lies
		// above and left of the view origin; the markers are only used as anchors for
		// addSpotToSceneBelow.
		mLane1 = new StaticView(context);
		mLane1.setImage(R.drawable.flower_spot);
		mLane1.setCenter(-mLane1.getImageWidth(), -mLane1.getImageHeight());

		mLane2 = new StaticView(context);
		mLane2.setImage(R.drawable.flower_spot);
		mLane2.setCenter(-mLane1.getImageWidth(), -mLane1.getImageHeight());

		mLane3 = new StaticView(context);
		mLane3.setImage(R.drawable.flower_spot);
		mLane3.setCenter(-mLane1.getImageWidth(), -mLane1.getImageHeight());

		addStaticToScene(mLane1);
		addStaticToScene(mLane2);
		addStaticToScene(mLane3);
	}

	@Override
	protected void onTransitionIn() {
	}

	@Override
	protected void onTransitionOut() {
	}

	/**
	 * Redraws the color until the pair is not one of the excluded combinations. Each shape in
	 * SHAPES is excluded for exactly one color, so five of the six colors always pass and the loop
	 * ends with probability 1. For example, SHAPES[3] is redrawn only when COLORS[2] comes up.
	 */
	private int getNonMatchingColor(int shape) {
		int color = getRandomElement(COLORS);

		while ((color == COLORS[0]
				&& (shape == SHAPES[0] || shape == SHAPES[5]))
				|| (color == COLORS[1]
						&& (shape == SHAPES[1] || shape == SHAPES[8]))
				|| (color == COLORS[2] && shape == SHAPES[3])
				|| (color == COLORS[3]
						&& (shape == SHAPES[2] || shape == SHAPES[7]))
				|| (color == COLORS[4] && shape == SHAPES[4])
				|| (color == COLORS[5] && shape == SHAPES[6])) {
			color = getRandomElement(COLORS);
		}

		return color;
	}

	@Override
	protected void onAddSpot(Spot car) {
		// The body resource decides which colors are allowed; the chosen color tints only the
		// mutated accent wheel, while the plain wheel drawable goes into setSpot together with the
		// color value.
		final int shapeRes = getRandomElement(SHAPES);
		final Drawable shape = mResources.getDrawable(shapeRes);
		Drawable wheels = mResources.getDrawable(SPOT);
		int color = getNonMatchingColor(shapeRes);
		// mutate() gives this drawable its own state, so the MULTIPLY color filter does not spread
		// to other drawables loaded from the same resource, including the untinted wheels above.
		final Drawable accentShape = mResources.getDrawable(SPOT).mutate();
		accentShape.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		final int accentOffsetH = mResources
				.getDimensionPixelSize(R.dimen.car_wheel_offset_right);
		final int accentOffsetV = mResources
				.getDimensionPixelSize(R.dimen.car_wheel_offset_bottom);
		final float scale = 1;

		// The spot and the foreground decor share bottom-center gravity and the same vertical
		// offset but take opposite horizontal offsets, which places the two wheel drawables
		// symmetrically about the center.
		car.setSpot(shape, wheels, color,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -accentOffsetH,
				accentOffsetV, scale);

		car.setForegroundDecor(accentShape,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, accentOffsetH,
				accentOffsetV, scale);

		showFace(car);

		int laneChoice = RANDOM.nextInt(4);

		// never pick the same lane twice in a row
		while (laneChoice == mLastLane) {
			laneChoice = RANDOM.nextInt(4);
		}

		// Stored here so that the next call, from either onAddSpot or morphTurnedSpot, avoids this
		// lane.
		mLastLane = laneChoice;

		int startX, startY, finalX, finalY;
		int spotW = car.getSpotWidth();
		int h = mViewHeight;
		final float vx = mViewDensity * scale
				* getRandomRange(VELOCITY_X_MIN, VELOCITY_X_MAX);
		final float vy = mViewDensity * scale
				* getRandomRange(VELOCITY_Y_MIN, VELOCITY_Y_MAX);

		// The car starts one width left of the view and ends two widths past the right edge, so
		// the whole car crosses before its move finishes.
		startX = -spotW;
		finalX = mViewWidth + spotW * 2;

		StaticView lane = null;
		// With mViewHeight 1000, the lane y values are 200, 400, 600 and 800. Lanes 0 to 2 also
		// pick their marker view; lane 3 leaves lane null.
		switch (laneChoice) {
		case 0:
			startY = finalY = Math.round(h * 0.2f);
			lane = mLane1;
			break;
		case 1:
			startY = finalY = Math.round(h * 0.4f);
			lane = mLane2;
			break;
		case 2:
			startY = finalY = Math.round(h * 0.6f);
			lane = mLane3;
			break;
		// default shares case 3 so startY and finalY are definitely assigned for the compiler;
		// nextInt(4) never produces another value.
		default:
		case 3:
			startY = finalY = Math.round(h * 0.8f);
			break;
		}

		car.moveSine(vx, vy, startX, startY, finalX, finalY, WAVE, true);

		// A car in lanes 0 to 2 is inserted relative to its lane's marker view; lane 3 has no
		// marker, so its car is added at its start position instead.
		if (lane != null) {
			addSpotToSceneBelow(car, lane);
		} else {
			addSpotToScene(car, startX, startY);
		}
	}

	@Override
	protected Spot morphTurnedSpot(Spot spot) {
		// Builds a new car with a fresh random body, color and lane instead of copying the turned
		// spot; unlike onAddSpot, it does not call showFace.
		final Spot car = new Spot(mContext);

		final int shapeRes = getRandomElement(SHAPES);
		final Drawable shape = mResources.getDrawable(shapeRes);
		Drawable wheels = mResources.getDrawable(SPOT);
		int color = getNonMatchingColor(shapeRes);
		final Drawable accentShape = mResources.getDrawable(SPOT).mutate();
		accentShape.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		final int accentOffsetH = mResources
				.getDimensionPixelSize(R.dimen.car_wheel_offset_right);
		final int accentOffsetV = mResources
				.getDimensionPixelSize(R.dimen.car_wheel_offset_bottom);
		final float scale = 1;

		car.setSpot(shape, wheels, color,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -accentOffsetH,
				accentOffsetV, scale);

		car.setForegroundDecor(accentShape,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, accentOffsetH,
				accentOffsetV, scale);

		int laneChoice = RANDOM.nextInt(4);

		// never pick the same lane twice in a row
		while (laneChoice == mLastLane) {
			laneChoice = RANDOM.nextInt(4);
		}

		mLastLane = laneChoice;

		int startX, startY, finalX, finalY;
		int spotW = car.getSpotWidth();
		int h = mViewHeight;
		final float vx = mViewDensity * scale
				* getRandomRange(VELOCITY_X_MIN, VELOCITY_X_MAX);
		final float vy = mViewDensity * scale
				* getRandomRange(VELOCITY_Y_MIN, VELOCITY_Y_MAX);

		// The new car starts at the old spot's current x but at the y of its newly chosen lane.
		startX = spot.getCurrX();
		finalX = mViewWidth + spotW * 2;

		StaticView lane = null;
		switch (laneChoice) {
		case 0:
			startY = finalY = Math.round(h * 0.2f);
			lane = mLane1;
			break;
		case 1:
			startY = finalY = Math.round(h * 0.4f);
			lane = mLane2;
			break;
		case 2:
			startY = finalY = Math.round(h * 0.6f);
			lane = mLane3;
			break;
		default:
		case 3:
			startY = finalY = Math.round(h * 0.8f);
			break;
		}

		car.moveSine(vx, vy, startX, startY, finalX, finalY, WAVE, true);

		if (lane != null) {
			addSpotToSceneBelow(car, lane);
		} else {
			addSpotToScene(car, startX, startY);
		}

		// The new car's own motion is held back by the duration that crossFadeAndMove returns, so
		// it starts moving only once the transition is over.
		long dur = crossFadeAndMove(spot, car);
		car.setMoveStartDelay(dur);

		return car;
	}

	@Override
	protected boolean onMoveSpot(Spot spot) {
		// The spot drawable and the foreground decor each gain 40 level units per move step, which
		// keeps the two wheel animations in step; the dot angle turns by 4 per step.
		final Drawable wheels = spot.getSpot();
		final Drawable accent = spot.getForegroundDecor();
		final int speed = 40;

		wheels.setLevel(wheels.getLevel() + speed);
		accent.setLevel(accent.getLevel() + speed);

		spot.setLittleDotAngle(spot.getLittleDotAngle() + 4);

		return super.onMoveSpot(spot);
	}

	/**
	 * A wrong tap has no effect on a car.
	 */
	@Override
	protected void hitWrongSpot(Spot spot) {

	}
}
