package com.obdavo.littledot.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.obdavo.littledot.R;

/**
 * Bubbles shoot upward from the mouse and frog in turn, each one crossing toward the opposite
 * side.
 */
public class TrumpetScene extends Scene implements View.OnClickListener {
	private static final long ADD_DELAY = 300; 
	private static final int SHAPE = R.drawable.trumpet_bubble_new;
	private static final int MUSIC_NOTE = R.drawable.trumpet_musicnote;
	private static final float VELOCITY_X_MIN = 100;
	private static final float VELOCITY_X_MAX = 150;
	private static final float VELOCITY_Y_MIN = -80;
	private static final float VELOCITY_Y_MAX = -200;
	
	private static final int BG_COLOR = Color.rgb(255, 251, 234);
	private static final int[] COLORS = new int[] {
    	Color.rgb(255, 199, 9),
    	Color.rgb(255, 226, 42),
    	Color.rgb(248, 157, 92),
    	
    	Color.rgb(42, 197, 244),
    	Color.rgb(133, 190, 232),
    	Color.rgb(162, 220, 237),
    	
    	Color.rgb(193, 218, 104),
    	Color.rgb(124, 197, 122),
    	Color.rgb(211, 223, 78)
    };
	
	private int mLastColor;
	
	private StaticView mMouse;
	private StaticView mFrog;
	
	private int mMouseOriginX;
	private int mMouseOriginY;
	private int mFrogOriginX;
	private int mFrogOriginY;
	
	private boolean mMouseFirst = true;
	private int mTrumpetSound1;
	private int mTrumpetSound2;
	
	public TrumpetScene(GameView gameView) {
		super(gameView);
		
		setBgColor(BG_COLOR);
		setAddDelay(ADD_DELAY);
		
		mTrumpetSound1 = load(R.raw.sfx_trumpet_toot_1);
		mTrumpetSound2 = load(R.raw.sfx_trumpet_toot_2);
		
		init();
	}
	
	private void init() {
		mMouse = new StaticView(mContext);
		mMouse.setImage(R.drawable.mouse);
		mMouse.setGravity(Gravity.BOTTOM|Gravity.LEFT, 10, 10);

		mFrog = new StaticView(mContext);
		mFrog.setImage(R.drawable.frog);
		mFrog.setGravity(Gravity.BOTTOM|Gravity.RIGHT, 10, 10);
		
		addStaticToScene(mMouse);
		addStaticToScene(mFrog);
		
		int w, h, x, y;
		
		w = mMouse.getImageWidth();
		h = mMouse.getImageHeight();
		// Nothing above sets layout params, so these reads rely on addStaticToScene having placed
		// the views.
		x = ((GameView.GameLayoutParams) mMouse.getLayoutParams()).cx;
		y = ((GameView.GameLayoutParams) mMouse.getLayoutParams()).cy;
		
		// The origin is the mouse's top-right corner: centre (60, 500) with a 100x80 image gives
		// (110, 460). The frog uses its top-left corner.
		mMouseOriginX = x + w / 2;
		mMouseOriginY = y - h / 2;
		
		w = mFrog.getImageWidth();
		h = mFrog.getImageHeight();
		x = ((GameView.GameLayoutParams) mFrog.getLayoutParams()).cx;
		y = ((GameView.GameLayoutParams) mFrog.getLayoutParams()).cy;
		
		mFrogOriginX = x - w / 2;
		mFrogOriginY = y - h / 2;

		mMouse.setOnClickListener(this);
		mFrog.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if (v == mMouse)
			play(mTrumpetSound1);
		else
			play(mTrumpetSound2);
	}
	
	@Override
	protected void onTransitionIn() {
		mMouse.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_left));
		mFrog.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_right));
	}
	
	@Override
	protected void onTransitionOut() {
		mMouse.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_left));
		mFrog.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_right));
	}
	
	@Override
	protected void onAddSpot(Spot spot) {
		float scale = getRandomScale();
		// There is a 1 in 25 chance of a music note, which gets no face or dot angle.
		boolean isMusicNote = (RANDOM.nextInt(25) == 16); // pick one up by chance
		
		if (!isMusicNote) {
			// COLORS needs at least two distinct values or the loop below never ends. mLastColor
			// starts at 0, which no opaque Color.rgb value equals.
			int color = getRandomElement(COLORS);
			// ensure the set of colors are arranged by adjacent not the same. make it so 
			// if the generated color is the same as the previous one, then generate one more until
			// different than the last one.
			while (color == mLastColor) {
				color = getRandomElement(COLORS);
			}
			// remember this last color so we can check against the next one
			mLastColor = color;
			
			Drawable d = mResources.getDrawable(SHAPE);
			spot.setSpot(d, color, scale);
			spot.setLittleDotAngle(getRandomSpotAngle());
			spot.setLittleDotGravity(Gravity.BOTTOM|Gravity.LEFT, 5, 0);
			
			showFace(spot);
		}				
		else {
			Drawable d = mResources.getDrawable(MUSIC_NOTE);
			spot.setSpot(d, 0, scale);
		}
		
		final int w = spot.getSpotWidth();
		final int h = spot.getSpotHeight();		
		final int x = mMouseFirst ? mMouseOriginX : mFrogOriginX;
		final int y = mMouseFirst ? mMouseOriginY : mFrogOriginY;
		
		// scale the velocity range based on the scale of the spot
		float vy = mViewDensity * scale * getRandomRange(VELOCITY_Y_MIN, VELOCITY_Y_MAX);
		float vx = mViewDensity * scale * getRandomRange(VELOCITY_X_MIN, VELOCITY_X_MAX);
		if (!mMouseFirst)
			vx *= -1.0f;
		
		// The bubble ends one width past the side edge it heads for, and twice its height above
		// the top.
		final int xEnd = (vx < 0) ? -w : mViewWidth + w;
		final int yEnd = -h*2;
		spot.moveScroll(vx, vy, x, y, xEnd, yEnd);
		addSpotToScene(spot);
		
		// This flag is toggled only here. morphTurnedSpot reads it too, so a morphed bubble heads
		// the way the next new bubble will.
		mMouseFirst = !mMouseFirst;
	}

	@Override
	protected Spot morphTurnedSpot(Spot spot) {
		Spot nspot = new Spot(mContext);
		
		int color = getRandomElement(COLORS);
		// ensure the set of colors are arranged by adjacent not the same. make it so 
		// if the generated color is the same as the previous one, then generate one more until
		// different than the last one.
		while (color == mLastColor) {
			color = getRandomElement(COLORS);
		}
		// remember this last color so we can check against the next one
		mLastColor = color;
		// A morphed bubble is 20% larger, so 0.5 becomes 0.6, and its speed scales with it.
		float scale = spot.getScale() * 1.2f;
		
		Drawable d = mResources.getDrawable(SHAPE);
		nspot.setSpot(d, color, scale);
		nspot.setLittleDotGravity(Gravity.BOTTOM|Gravity.LEFT, 5, 0);
		
		final int w = nspot.getSpotWidth();
		final int h = nspot.getSpotHeight();		
		final int x = spot.getCurrX();
		final int y = spot.getCurrY();
		
		float vy = mViewDensity * scale * getRandomRange(VELOCITY_Y_MIN, VELOCITY_Y_MAX);
		float vx = mViewDensity * scale * getRandomRange(VELOCITY_X_MIN, VELOCITY_X_MAX);
		if (!mMouseFirst)
			vx *= -1.0f;
		
		final int xEnd = (vx < 0) ? -w : mViewWidth + w;
		final int yEnd = -h*2;
		nspot.moveScroll(vx, vy, x, y, xEnd, yEnd);
		addSpotToScene(nspot);
		
		long dur = crossFade(spot, nspot);
		// Movement waits out the cross-fade duration, so the new bubble stays put while the old
		// one fades.
		nspot.setMoveStartDelay(dur);

		return nspot;
	}
	
	@Override
	protected void hitWrongSpot(Spot spot) {
		final float vy = spot.getVelocityY();
		// Upward velocity is negative, so 1.25x makes the bubble rise faster: -160 becomes -200.
		spot.setVelocityY(vy * 1.25f);
	}	
}
