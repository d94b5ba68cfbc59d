package com.obdavo.littledot.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.obdavo.littledot.R;

/*
 * Rain. Colored drops fall from the top of the screen to the bottom,
 * leaving a trail of dots, and fall faster when the wrong one is hit.
 * Tapping the frog leaf makes the frog peek out with a croak.
 */
public class RainScene extends Scene implements View.OnClickListener, Animation.AnimationListener {
	private static final int BG_COLOR = Color.rgb(178, 220, 204);
	private static final int[] COLORS = {
		Color.rgb(65, 190, 238),
		Color.rgb(80, 176, 227),
		Color.rgb(133, 160, 211),
		Color.rgb(128, 211, 237),
		Color.rgb(144, 183, 225),
		Color.rgb(36, 211, 188),
		Color.rgb(81, 217, 139),
	};
	private static final int[] SHAPES = {
		R.drawable.rd_drop01,
		R.drawable.rd_drop02,
		R.drawable.rd_drop03,
		R.drawable.rd_drop04,
		R.drawable.rd_drop05,
	};
	private static final int[] TRAIL_SHAPES = {
		R.drawable.rd_dot01,
		R.drawable.rd_dot02,
		R.drawable.rd_dot03,
		R.drawable.rd_dot04,
		R.drawable.rd_dot05,
		R.drawable.rd_dot06,
	};
	
	private static final float NORMAL_VELOCITY_Y = 170; // Multiply by view's density
	private static final long ADD_DELAY = 750;
	private static final int TRAIL_CREATE_DELAY = 175;
    
   	// Staticviews on Scene
    private StaticView mLeaf1, mFrogLeaf, mLeaf2;
    private Animation mFrogLeafAppear;
    private int mFrogSound;
    
    // Last color used, so that consecutive drops differ
    private int mLastColor;
    
    // Used to ensure the frog leaf isn't triggered again while it animates
    private boolean mFrogLeafShown;
	
    public RainScene(GameView gameView) {
    	super(gameView);

    	setBgColor(BG_COLOR);
    	setAddDelay(ADD_DELAY);
    	
		mFrogSound = load(R.raw.sfx_frog);
    	setBgMusic(R.raw.sfx_rain_loop, 0.5f);
    	
    	init();
    }
	
	private void init() {
		Context context = mContext;
		Resources res = mResources;
		
		// Bottom-left leaf that the frog peeks out from
		int frogLeafPadding = res.getDimensionPixelSize(R.dimen.rain_frog_padding);
		// Padding of the bottom-right leaf
		int leaf2Padding = res.getDimensionPixelSize(R.dimen.rain_leaf_padding);
		
		mFrogLeaf = new StaticView(context);
		mFrogLeaf.setImage(R.drawable.rd_leaf01);
		// The vertical offset is minus half the image height, the same distance the frog animation
		// later raises the leaf.
		mFrogLeaf.setGravity(Gravity.BOTTOM | Gravity.LEFT, frogLeafPadding, -mFrogLeaf.getImageHeight()/2);
		
		mLeaf2 = new StaticView(context);
		mLeaf2.setImage(R.drawable.rd_leaf03);
		mLeaf2.setGravity(Gravity.BOTTOM | Gravity.RIGHT, leaf2Padding, 0);
		
		mLeaf1 = new StaticView(context);
		mLeaf1.setImage(R.drawable.rd_leaf02);
		// Placed right, above the bottom-right leaf
		mLeaf1.setGravity(Gravity.BOTTOM | Gravity.RIGHT, 0, mLeaf2.getImageHeight());

		addStaticToScene(mFrogLeaf);
		addStaticToScene(mLeaf1);
		addStaticToScene(mLeaf2);
		
		// Animate when the tree frog's head peeks out and goes back in
		AnimationSet frogAnimation = new AnimationSet(true);
		// Timeline: rise half the leaf height over 0 to 1 s, hold (fillAfter) until 2 s, then sink
		// back over 2 to 3 s. The two half-height moves cancel out, ending at the original place.
		Animation translate1 = new TranslateAnimation(0, 0, 0, -mFrogLeaf.getImageHeight()/2);
		translate1.setDuration(1000);
		translate1.setFillAfter(true);
		Animation translate2 = new TranslateAnimation(0, 0, 0, mFrogLeaf.getImageHeight()/2);
		translate2.setDuration(1000);
		translate2.setStartOffset(2000);
		translate2.setFillBefore(true);
		frogAnimation.addAnimation(translate1);
		frogAnimation.addAnimation(translate2);
		frogAnimation.setAnimationListener(this);
		mFrogLeafAppear = frogAnimation;

		mFrogLeaf.setOnClickListener(this);
	}
	
	// Event triggers for the frog leaf animation ----------------------------
	
	@Override
	public void onClick(View v) {
		// The guard blocks restarts and repeated croaks until onAnimationEnd clears it, 3 s after
		// the tap.
		if (!mFrogLeafShown) {
			mFrogLeafShown = true;
			mFrogLeaf.startAnimation(mFrogLeafAppear);
			play(mFrogSound);
		}
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		mFrogLeafShown = false;
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
	}
	
 	// Scene transitions -----------------------------------------------------
    
	@Override
	protected void onTransitionIn() {
		mFrogLeaf.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_left));
		mLeaf1.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_right));
		mLeaf2.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom_right));		
	}
	
	@Override
	protected void onTransitionOut() {
		mFrogLeaf.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_left));
		mLeaf1.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_right));
		mLeaf2.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_bottom_right));		
	}
	
	@Override
	protected void onAddSpot(Spot drop) {
		int c = getRandomElement(COLORS);
		// Consecutive drops never share a color. This needs COLORS to hold at least two distinct
		// values.
		while (c == mLastColor) {
			c = getRandomElement(COLORS);
		}
		mLastColor = c;
		float scale = getRandomScale();
		Drawable spot = mResources.getDrawable(getRandomElement(SHAPES));
		drop.setSpot(spot, c, scale);
		drop.setLittleDotAngle(getRandomSpotAngle());
		
		showFace(drop);

		int width = drop.getSpotWidth();
		int height = drop.getSpotHeight();
		int startx = getRandomX(width);
		int endx = startx;

		// Calculate the y-coordinates, needs to be off-screen.
		int viewHeight = mViewHeight;
		// The drop starts one spot height above the top and ends one height below the bottom. For
		// example, height 60 in an 800-pixel view moves it from -60 to 860.
		int starty = -height;
		int endy = viewHeight + height;

		// Larger drops fall faster.
		float velocity = mViewDensity * scale * NORMAL_VELOCITY_Y;

		drop.moveScroll(0, velocity, startx, starty, endx, endy);
		addSpotToScene(drop);
		
		// Start adding trail dots, using the drop as the callback token.
		getHandler().postAtTime(new TrailRunnable(drop), drop, SystemClock.uptimeMillis()+TRAIL_CREATE_DELAY);
	}

	@Override
	protected Spot morphTurnedSpot(Spot spot) {
		Spot drop = new Spot(mContext);

		int c = getRandomElement(COLORS);
		while (c == mLastColor) {
			c = getRandomElement(COLORS);
		}
		mLastColor = c;
		float scale = spot.getScale() * 1.2f;
		Drawable rspot = mResources.getDrawable(getRandomElement(SHAPES));
		drop.setSpot(rspot, c, scale);

		// Again, continue the morphing object down to the bottom of the screen.
		int startx = spot.getCurrX();
		int starty = spot.getCurrY();
		int endx = startx;
		// The replacement falls from where the turned drop is now. Its 1.2x scale also makes it
		// 1.2x faster.
		int endy = mViewHeight + drop.getSpotHeight();
		float velocity = mViewDensity * scale * NORMAL_VELOCITY_Y;

		drop.moveScroll(0, velocity, startx, starty, endx, endy);
		addSpotToScene(drop);
		
		getHandler().postAtTime(new TrailRunnable(drop), drop, SystemClock.uptimeMillis()+TRAIL_CREATE_DELAY);
		
		long dur = crossFade(spot, drop);
		// Hold the new drop still until the cross-fade ends, then let it fall.
		drop.setMoveStartDelay(dur);
		
		return drop;
	}
	
	@Override
	protected void hitWrongSpot(Spot spot) {
		// Speed up the drop since you've missed it!
		spot.setVelocityY(spot.getVelocityY() * 1.25f);
	}
	
	private class TrailRunnable implements Runnable {
		Spot drop;
		
		public TrailRunnable(Spot newDrop) {
			drop = newDrop;
		}
		
		@Override
		public void run() {
			addTrailDot(drop);
			// Reposts itself every 175 ms until callbacks for the drop token are removed.
			getHandler().postAtTime(this, drop, SystemClock.uptimeMillis()+TRAIL_CREATE_DELAY);
		}
	}
	
	// Private functions to create GUI components ----------------------------
	
	/**
	 * Adds a trail dot below the drop at its current position; the dot
	 * fades out and is then removed.
	 * 
	 * @param drop the drop leaving the trail
	 */
	private void addTrailDot(Spot drop) {
		// reuse dots
		Spot dot = recycle();
		// recycle() can return null when no dot is available, so a new one is created.
		if (dot == null) {
			dot = new Spot(mContext);
		}
		dot.setInactive(true);
		Drawable dotShape = mResources.getDrawable(getRandomElement(TRAIL_SHAPES));
		dot.setSpot(dotShape, 1.0f);
		int xpos = drop.getCurrX();
		int ypos = drop.getCurrY();

		dot.setPosition(xpos, ypos);
		// Placed below the drop so the trail is drawn under it.
		addSpotToSceneBelow(dot, drop);
		
		// Fade out after a short delay
		Animation fadeOut = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);
		fadeOut.setStartOffset(550);
		
		dot.startAnimation(fadeOut);
		
		// computeDurationHint includes the 550 ms start offset, so the dot is removed right as its
		// fade ends.
		sendForceRemoveSpotDelayed(dot, fadeOut.computeDurationHint());
	}
}
