/*
 * Runs a space-themed scene on the Scene base. Eight clickable stars are laid out once at
 * construction. Ships are placed at random, mostly non-overlapping points, bob up and down on a
 * sine path, and fade in and out. The base class drives the cycle through the overridden hooks:
 * onAddSpot builds and places a ship, morphTurnedSpot swaps a turned spot for a larger ship at the
 * same point, onRemoveSpot fades a ship before forced removal, and hitWrongSpot wiggles it. The
 * fade and blink Animation objects are built in the constructor and shared by every spot and star.
 */
package com.obdavo.littledot.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.obdavo.littledot.R;

public class SpaceScene extends Scene implements View.OnClickListener  {
	
	/**
	 * Backing drawable for every ship; it is passed to setSpot as the decor, so the ship shape is
	 * tinted and centred on it.
	 */
	private static final int SPOT = R.drawable.flower_spot_bg;
	private static final int BG_COLOR = Color.rgb(49, 34, 97);
	/**
	 * One of these colours is picked at random per ship and used as a MULTIPLY tint on the shape.
	 */
	private static final int[] COLORS = {Color.rgb(255, 178, 174), 
		Color.rgb(169, 168, 221), Color.rgb(249, 235, 205), 
		Color.rgb(186, 231, 244)};
	private static final int[] SHAPES = {
		R.drawable.ship_01, R.drawable.ship_02,
		R.drawable.ship_03, R.drawable.ship_04, 
		R.drawable.ship_05
	};

	/**
	 * Range of the sine amplitude before scaling by density and spot scale; for example, density
	 * 2, scale 1 and a pick of 7.5 give 15 px of vertical swing.
	 */
	private static final float VELOCITY_Y_MIN = 5.0f;
	private static final float VELOCITY_Y_MAX = 10.0f;
	
	private static final long FADE_DURATION = 400;
	private static final int ADD_DELAY = 1000;
	/**
	 * In milliseconds: a new ship lives 4500 ms, and a ship morphed from a turned spot lives half
	 * that, 2250 ms.
	 */
	private static final int REMOVE_DELAY = 4500;
	
	/**
	 * Scratch rectangle reused by onAddSpot's placement loop, so no Rect is allocated per try.
	 */
	private Rect mBounds = new Rect();
	private Animation mFadeIn;
	private Animation mFadeOut;
	private Animation mStarBlink;
		
	public SpaceScene(GameView view) {
		super(view);
		
		setBgColor(BG_COLOR);
		setAddDelay(ADD_DELAY);
		setRemoveDelay(REMOVE_DELAY);
		
		mFadeIn = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
		mFadeIn.setDuration(FADE_DURATION);
		// Accelerating fades start slowly and finish quickly over the 400 ms.
		mFadeIn.setInterpolator(new AccelerateInterpolator());
		
		mFadeOut = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);
		mFadeOut.setDuration(FADE_DURATION);
		mFadeOut.setInterpolator(new AccelerateInterpolator());
		
		mStarBlink = AnimationUtils.loadAnimation(mContext, R.anim.blink);
		
		// Runs after the animations exist, because init registers this scene as the stars' click
		// listener and onClick uses mStarBlink.
		init();
	}
	
	/**
	 * Star offsets are fractions of the view size, so the layout scales with it; with a 1000 ×
	 * 2000 view, static1 sits 300 px from the left and 400 px from the top.
	 */
	private void init() {
		final Context ctx = this.mContext;
		final int width = this.mViewWidth;
		final int height = this.mViewHeight;
		
		// top left
		StaticView static1 = new StaticView(ctx);
		static1.setImage(R.drawable.star_02);
		static1.setGravity(Gravity.TOP | Gravity.LEFT, 
				(int) (width * 0.3f), (int) (height * 0.2f));
		
		// middle left
		StaticView static2 = new StaticView(ctx);
		static2.setImage(R.drawable.star_03);
		// The vertical offset is the star's own image height, not a fraction of the view.
		static2.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT, 
				(int) (width * 0.2f),
				static2.getImageHeight());
		
		// bottom left
		StaticView static3 = new StaticView(ctx);
		static3.setImage(R.drawable.star_01);
		static3.setGravity(Gravity.BOTTOM | Gravity.LEFT, 
				(int) (width * 0.1f), (int) (height * 0.2f));
		
		// bottom middle left
		StaticView static4 = new StaticView(ctx);
		static4.setImage(R.drawable.star_02);
		static4.setGravity(Gravity.BOTTOM | Gravity.LEFT, 
				(int) (width * 0.2f), (int) (height * 0.1f));
		
		// top right
		StaticView static5 = new StaticView(ctx);
		static5.setImage(R.drawable.star_03);
		static5.setGravity(Gravity.TOP|Gravity.RIGHT, 
				(int) (width * 0.2f), static5.getImageHeight());
	
		// top right 2
		StaticView static6 = new StaticView(ctx);
		static6.setImage(R.drawable.star_01);
		static6.setGravity(Gravity.TOP|Gravity.RIGHT, 
				(int) (width * 0.3f), 
				static5.getImageHeight()+static6.getImageHeight());
		
		// middle right
		StaticView static7 = new StaticView(ctx);
		static7.setImage(R.drawable.star_03);
		// Centred, then pushed sideways by its own width.
		static7.setGravity(Gravity.CENTER, static7.getImageWidth(), 0);
		
		// bottom right
		StaticView static8 = new StaticView(ctx);
		static8.setImage(R.drawable.star_02);
		static8.setGravity(Gravity.BOTTOM|Gravity.RIGHT, 
				(int) (width * 0.2f), (int) (height * 0.2f));
		
		addStaticToScene(static1);
		addStaticToScene(static2);
		addStaticToScene(static3);
		addStaticToScene(static4);
		addStaticToScene(static5);
		addStaticToScene(static6);
		addStaticToScene(static7);
		addStaticToScene(static8);
		
		static1.setOnClickListener(this);
		static2.setOnClickListener(this);
		static3.setOnClickListener(this);
		static4.setOnClickListener(this);
		static5.setOnClickListener(this);
		static6.setOnClickListener(this);
		static7.setOnClickListener(this);
		static8.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// All stars share the one blink animation instance.
		v.startAnimation(mStarBlink);
	}
	
	@Override
	protected void onTransitionIn() {
		
	}

	@Override
	protected void onTransitionOut() {
		
	}
	
	@Override
	protected void onAddSpot(Spot spaceship) {
		// The shape is drawn as the decor over the SPOT background, so the reported width and
		// height come from that background's scaled size.
		int w, h, x, y;
		
		final float scale = getRandomScale();

		Drawable shape = mResources.getDrawable(getRandomElement(SHAPES));
		Drawable spot = mResources.getDrawable(SPOT);
		int color = getRandomElement(COLORS);
		
		spaceship.setSpot(shape, spot, color, scale); 
		showFace(spaceship);
		
		w = spaceship.getSpotWidth();
		h = spaceship.getSpotHeight();
		final Rect bounds = mBounds;

		// Tries up to 80 random positions. If all of them overlap, the last one tried is used
		// anyway, so overlap is avoided but not guaranteed.
		int counter = 0;
		do {
			x = getRandomX(w);
			y = getRandomY(h);
			bounds.set(x-w/2, y-h/2, x+w/2, y+h/2);
		} while (hasOverlap(bounds) && ++counter < 80);
		
		// Velocity x is 0 and the path is horizontal, so x never changes. y swings around its
		// start by up to vy pixels, with wave 2 giving one full cycle per second.
		final float vy =  mViewDensity * scale * getRandomRange(VELOCITY_Y_MIN, VELOCITY_Y_MAX);
		spaceship.moveSine(0, vy, x, y, x*2, y*2, 2, true);
		addSpotToScene(spaceship, x, y);
		spaceship.startAnimation(mFadeIn);
		
		sendRemoveSpotDelayed(spaceship, REMOVE_DELAY);
	}

	@Override
	protected Spot morphTurnedSpot(Spot old) {
		Spot spot = new Spot(mContext);
		// Grows 20% per morph, e.g. scale 1.0 becomes 1.2.
		final float scale = old.getScale()*1.2f;
		Drawable shape = mResources.getDrawable(getRandomElement(SHAPES));
		Drawable sspot = mResources.getDrawable(SPOT);
		int color = getRandomElement(COLORS);
		
		spot.setSpot(shape, sspot, color, scale);

		int x = old.getCurrX();
		int y = old.getCurrY();
		final float vy =  mViewDensity * scale * getRandomRange(VELOCITY_Y_MIN, VELOCITY_Y_MAX);
		spot.moveSine(0, vy, x, y, x*2, y*2, 2, true);
		addSpotToScene(spot, x, y);
		
		// crossFade's returned delay holds the new ship still until the cross-fade ends.
		long delay = crossFade(old, spot);
		spot.setMoveStartDelay(delay);
		sendRemoveSpotDelayed(spot, REMOVE_DELAY/2);
		
		return spot;
	}
	
	@Override
	protected void onRemoveSpot(Spot spot) {
		spot.startAnimation(mFadeOut);
		// The forced removal is timed to the 400 ms fade, so the ship disappears just as it
		// becomes invisible.
		sendForceRemoveSpotDelayed(spot, mFadeOut.getDuration());
	}
	
	@Override
	protected void hitWrongSpot(Spot spot) {
		// Loads a fresh wiggle each call instead of sharing one instance.
		Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.wiggle);
		spot.startAnimation(anim);
	}

}
