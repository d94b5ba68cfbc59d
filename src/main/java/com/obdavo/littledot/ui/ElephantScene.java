/*
 * Runs a scene that spews bubbles from the elephant's position along a gravity arc until they
 * leave the view at the bottom or a side; about one spawn in 25 is a bird instead of a bubble.
 * init builds the static hill, the elephant and a fox placed low against the hill. Tapping the fox
 * plays a sound and starts an up-then-down animation, and mFoxShown blocks new taps until
 * onAnimationEnd clears it. mLastColor is shared by onAddSpot and morphTurnedSpot, so no two
 * bubbles in a row share a color. A wrong tap lowers a bubble's vertical velocity, which pushes it
 * upward.
 */
package com.obdavo.littledot.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.obdavo.littledot.R;

public class ElephantScene extends Scene implements View.OnClickListener,
		Animation.AnimationListener {
	/**
	 * Launch values before scaling by mViewDensity and the bubble's scale: vx is drawn between
	 * -200 and 200, and vy is a fixed -250 working against a downward pull of 150.
	 */
	private static final float VELOCITY_X = 200;
	private static final float VELOCITY_Y = -250;
	private static final float GRAVITY = 150;
	private static final long ADD_DELAY = 1000;
	private static final int BG_COLOR = Color.rgb(241, 255, 161);

	private static final int SHAPE = R.drawable.bubble;
	private final static int[] COLORS = { Color.rgb(242, 209, 10),
			Color.rgb(198, 229, 14), Color.rgb(136, 196, 20),
			Color.rgb(32, 198, 155), Color.rgb(87, 221, 141),
			Color.rgb(244, 187, 59), };

	private static final int BIRD = R.drawable.elephant_bird;
	private static final int[] ELEPHANTS = { R.drawable.elephant_01,
			R.drawable.elephant_02, R.drawable.elephant_03, };

	/**
	 * Starts at 0, which matches no COLORS entry because Color.rgb sets full alpha, so the first
	 * draw is accepted.
	 */
	private int mLastColor;
	private StaticView mLand;
	private StaticView mFox;
	private StaticView mElephant;
	/**
	 * Corner of the elephant view, taken as its center minus half its size in init and used as the
	 * start point of every spewed spot.
	 */
	private int mElephantOriginX;
	private int mElephantOriginY;
	private boolean mFoxShown;
	private Animation mFoxAppear;
	private int mFoxSound;

	public ElephantScene(GameView view) {
		super(view);

		setBgColor(BG_COLOR);

		setAddDelay(ADD_DELAY);

		mFoxSound = load(R.raw.sfx_reindeer_bells);

		init();
	}

	private void init() {
		Context context = mContext;
		Resources res = mResources;
		final int elephantLeftPadding = res
				.getDimensionPixelSize(R.dimen.elephant_padding);
		final int foxLeftPadding = res
				.getDimensionPixelSize(R.dimen.elephant_fox_padding);

		mLand = new StaticView(context);
		mLand.setImage(R.drawable.elephant_hill);
		mLand.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, -1);

		mFox = new StaticView(context);
		mFox.setImage(R.drawable.elephant_fox);

		// Negative half of the hill height plus a dimension; for example, a 200 px hill and a 40
		// px dimension give -60.
		final int foxHiddenBottomPadding = -mLand.getImageHeight() / 2
				+ res.getDimensionPixelSize(R.dimen.elephant_fox_bottom);
		mFox.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
				foxLeftPadding, foxHiddenBottomPadding);

		mElephant = new StaticView(context);
		mElephant.setImage(getRandomElement(ELEPHANTS));
		mElephant.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
				elephantLeftPadding, mLand.getImageHeight() / 2);

		addStaticToScene(mFox);
		addStaticToScene(mLand);
		addStaticToScene(mElephant);

		// Read after the elephant has been added, from the GameLayoutParams it carries at that
		// point.
		GameView.GameLayoutParams lp = (GameView.GameLayoutParams) mElephant
				.getLayoutParams();
		mElephantOriginX = lp.cx - lp.width / 2;
		mElephantOriginY = lp.cy - lp.height / 2;

		AnimationSet foxAppear = new AnimationSet(true);
		// With the -60 example and a 200 px hill, up moves the fox by -160 over 1 s and holds it
		// there; down moves it back by +160 starting at 2 s, so the set lasts 3 s and ends where
		// it began.
		TranslateAnimation up = new TranslateAnimation(0, 0, 0,
				foxHiddenBottomPadding - mLand.getImageHeight() / 2);
		up.setDuration(1000);
		up.setFillAfter(true);
		TranslateAnimation down = new TranslateAnimation(0, 0, 0,
				-(foxHiddenBottomPadding - mLand.getImageHeight() / 2));
		down.setDuration(1000);
		down.setStartOffset(2000);
		up.setFillBefore(true);
		foxAppear.addAnimation(up);
		foxAppear.addAnimation(down);
		// The scene listens itself so that onAnimationEnd can clear mFoxShown.
		foxAppear.setAnimationListener(this);
		mFoxAppear = foxAppear;

		mFox.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Taps are ignored while the animation runs, so neither the sound nor the animation
		// restarts partway through.
		if (!mFoxShown) {
			mFoxShown = true;
			mFox.startAnimation(mFoxAppear);
			play(mFoxSound);
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		mFoxShown = false;
	}

	@Override
	protected void onTransitionIn() {
		Animation animFromTop = AnimationUtils.loadAnimation(mContext,
				R.anim.slide_in_top);
		Animation animFromBottom = AnimationUtils.loadAnimation(mContext,
				R.anim.slide_in_bottom);
		// animFromBottom is a single Animation instance started on both the fox and the hill.
		mElephant.startAnimation(animFromTop);
		mFox.startAnimation(animFromBottom);
		mLand.startAnimation(animFromBottom);
	}

	@Override
	protected void onTransitionOut() {
		mElephant.setVisibility(View.GONE);
		mLand.setVisibility(View.GONE);
		mFox.setVisibility(View.GONE);
		// As on the way in, one slide-out-bottom instance drives both the fox and the hill.
		Animation animUp = AnimationUtils.loadAnimation(mContext,
				R.anim.slide_out_top);
		Animation animDown = AnimationUtils.loadAnimation(mContext,
				R.anim.slide_out_bottom);
		mElephant.startAnimation(animUp);
		mFox.startAnimation(animDown);
		mLand.startAnimation(animDown);
	}

	@Override
	protected void onAddSpot(Spot bubble) {
		final float scale = getRandomScale();

		// Only one of the 25 values matches, so about 4% of spawns are birds; a bird gets color 0
		// and neither a dot angle nor a face.
		boolean bird = RANDOM.nextInt(25) == 16;

		if (!bird) {
			int color = getRandomElement(COLORS);

			// Redraws until the color differs from the previous bubble's; with six colors this
			// ends with probability 1.
			while (color == mLastColor) {
				color = getRandomElement(COLORS);
			}

			mLastColor = color;

			final Drawable spot = mResources.getDrawable(SHAPE);
			bubble.setSpot(spot, color, scale);
			bubble.setLittleDotAngle(getRandomSpotAngle());

			showFace(bubble);

		} else {
			final Drawable spot = mResources.getDrawable(BIRD);
			bubble.setSpot(spot, 0, scale);
		}

		int startX, startY, finalX, finalY;
		int spotW = bubble.getSpotWidth();
		int spotH = bubble.getSpotHeight();

		startX = mElephantOriginX;
		startY = mElephantOriginY;

		// Example: density 2 and scale 1 give vx between -400 and 400, vy of -500 and gravity of
		// 300.
		float vx = mViewDensity * scale
				* getRandomRange(-VELOCITY_X, VELOCITY_X);
		final float vy = mViewDensity * scale * VELOCITY_Y;
		final float g = mViewDensity * scale * GRAVITY;

		// The side a bubble leaves by follows the sign of vx, and every bubble ends one height
		// below the bottom edge.
		finalX = (vx < 0) ? -spotW : mViewWidth + spotW;
		finalY = mViewHeight + spotH;

		bubble.moveSpew(vx, vy, g, startX, startY, finalX, finalY);

		addSpotToScene(bubble);

	}

	@Override
	protected Spot morphTurnedSpot(Spot spot) {
		Spot bubble = new Spot(mContext);

		int color = getRandomElement(COLORS);

		while (color == mLastColor) {
			color = getRandomElement(COLORS);
		}

		// The replacement is 20% larger than the turned spot and starts at its current position.
		float scale = spot.getScale() * 1.2f;
		int startX, startY, finalX, finalY;

		mLastColor = color;

		final Drawable bspot = mResources.getDrawable(SHAPE);
		bubble.setSpot(bspot, color, scale);
		bubble.setLittleDotAngle(getRandomSpotAngle());

		int spotW = bubble.getSpotWidth();
		int spotH = bubble.getSpotHeight();

		startX = spot.getCurrX();
		startY = spot.getCurrY();

		float vx = mViewDensity * scale
				* getRandomRange(-VELOCITY_X, VELOCITY_X);
		final float vy = mViewDensity * scale * VELOCITY_Y;
		final float g = mViewDensity * scale * GRAVITY;

		finalX = (vx < 0) ? -spotW : mViewWidth + spotW;
		finalY = mViewHeight + spotH;

		bubble.moveSpew(vx, vy, g, startX, startY, finalX, finalY);

		addSpotToScene(bubble);

		// The new bubble's motion waits for the duration of the cross-fade.
		long dur = crossFade(spot, bubble);
		bubble.setMoveStartDelay(dur);

		return bubble;
	}

	@Override
	protected void hitWrongSpot(Spot spot) {
		// Subtracts density times GRAVITY without the scale factor; with density 2, vy drops by
		// 300 and the bubble is sent upward faster.
		float vy = spot.getVelocityY() - mViewDensity * GRAVITY;
		spot.setVelocityY(vy);
	}
}
