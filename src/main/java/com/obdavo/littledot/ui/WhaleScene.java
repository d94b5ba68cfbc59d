package com.obdavo.littledot.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.obdavo.littledot.R;

/**
 * Bubbles spew from the top of the whale in arcs and fall off the bottom. Tapping the whale slides
 * it sideways.
 */
public class WhaleScene extends Scene implements View.OnClickListener, Animation.AnimationListener {
	private static final long ADD_DELAY = 1000; 
	private static final int SHAPE = R.drawable.bubble;
	private static final int OCTOPUS = R.drawable.octopus;
	private static final float VELOCITY_X = 200;
	private static final float VELOCITY_Y = -220;	
	private static final float GRAVITY = 150;
	
	private static final int[] BG_COLORS = new int[] {
    	Color.rgb(255, 227, 37),
    	Color.rgb(254, 227, 140),
    	Color.rgb(255, 215, 136)
    };
	private static final int[] COLORS = new int[] {
    	Color.rgb(255, 255, 255),
    	Color.rgb(251, 170, 25),
    	Color.rgb(242, 120, 164),
    	
    	Color.rgb(240, 83, 82),
    	Color.rgb(227, 30, 52),
    };
	
	private int mLastColor;
	
	private StaticView mSea;
	private StaticView mWhale;
	private int mWhaleOriginX;
	private int mWhaleOriginY;		
	private boolean mWhaleMoving;
	
	public WhaleScene(GameView gameView) {
		super(gameView);
		
		setBgColor(getRandomElement(BG_COLORS));
		setAddDelay(ADD_DELAY);
		setBgMusic(R.raw.sfx_whale_loop, 0.5f); // make background music lower
		
		init();
	}
	
	private void init() {
		final Context ctx = mContext;
		
		mSea = new StaticView(ctx);
		mSea.setImage(R.drawable.sea);
		mSea.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, -1);
		
		mWhale = new StaticView(ctx);
		mWhale.setImage(R.drawable.whale);
		// The sea's image must be loaded first, because the whale sits half the sea's height above
		// the bottom.
		mWhale.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, mSea.getImageHeight()/2);

		addStaticToScene(mWhale);
		addStaticToScene(mSea);
		
		// This must follow addStaticToScene, since it reads the whale's layout params.
		updateWhale();
		mWhale.setOnClickListener(this);
	}
	
	private void updateWhale() {
		final int h = mWhale.getImageHeight();
		final GameView.GameLayoutParams lp = (GameView.GameLayoutParams) mWhale.getLayoutParams();
		final int x = lp.cx;
		final int y = lp.cy;
		
		mWhaleOriginX = x;
		// The spot origin is the whale's top centre.
		mWhaleOriginY = y - h / 2;
	}
	
	@Override
	public void onClick(View v) {
		// Taps are ignored until the 600 ms slide ends and onAnimationEnd clears this flag.
		if (!mWhaleMoving) {
			mWhaleMoving = true;
			
			final int x = ((GameView.GameLayoutParams) mWhale.getLayoutParams()).cx;
			final int y = ((GameView.GameLayoutParams) mWhale.getLayoutParams()).cy;
			
			// move toward the middle, or a random step when already there
			int pos;
			// With a width of 800, x below 200 moves +400, x above 600 moves -400, and anything
			// else takes a random step in -200..199. nextInt needs mViewWidth of at least 2.
			if (x < (mViewWidth * 0.25f))
				pos = mViewWidth / 2;
			else if (x > (mViewWidth * 0.75f))
				pos = -mViewWidth / 2;
			else
				pos = RANDOM.nextInt(mViewWidth / 2) - mViewWidth / 4;			
			
			// The layout jumps at once. The animation below starts at -pos, so the whale is seen
			// sliding from its old place, and fill-before holds that offset until the slide
			// starts.
			mWhale.setCenter(x + pos, y);
			mWhale.refreshGameLayoutParams(getGameView());
			// The origin is refreshed now, so new spots come from the destination even mid-slide.
			updateWhale();
			
			final TranslateAnimation tanim = new TranslateAnimation(-pos, 0, 0, 0);
			tanim.setInterpolator(mContext, android.R.anim.accelerate_decelerate_interpolator);
			tanim.setDuration(600);
			tanim.setFillBefore(true);
			tanim.setAnimationListener(this);
			mWhale.setAnimation(tanim);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		mWhaleMoving = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
	
	@Override
	protected void onTransitionIn() {
		mWhale.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom));
		mSea.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom));
	}
	
	@Override
	protected void onTransitionOut() {
		mWhale.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_bottom));
		mSea.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_bottom));
	}
	
	@Override
	protected void onAddSpot(Spot spot) {
		float scale = getRandomScale();
		boolean isOctopus = (RANDOM.nextInt(25) == 16); // pick one up by chance
		
		if (!isOctopus) {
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
			
			showFace(spot);
		}				
		else {
			Drawable d = mResources.getDrawable(OCTOPUS);
			spot.setSpot(d, 0, scale);
		}
		
		final int w = spot.getSpotWidth();
		final int h = spot.getSpotHeight();		
		final int x = mWhaleOriginX;
		final int y = mWhaleOriginY;		
		
		// scale the velocity based on scale of the spot
		float vx = mViewDensity * scale * getRandomRange(-VELOCITY_X, VELOCITY_X);
		// A fixed upward start with downward gravity gives an arc. All three values scale with
		// density and spot size.
		float vy = mViewDensity * scale * VELOCITY_Y;
		float g = mViewDensity * scale * GRAVITY;
		
		final int xEnd = (vx < 0) ? -w : mViewWidth + w;
		final int yEnd = mViewHeight + h;
		
		spot.moveSpew(vx, vy, g, x, y, xEnd, yEnd);
		addSpotToScene(spot);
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
		float scale = spot.getScale() * 1.2f;
		
		Drawable d = mResources.getDrawable(SHAPE);
		nspot.setSpot(d, color, scale);
		
		final int w = nspot.getSpotWidth();
		final int h = nspot.getSpotHeight();		
		final int x = spot.getCurrX();
		final int y = spot.getCurrY();
		
		float vx = mViewDensity * scale * getRandomRange(-VELOCITY_X, VELOCITY_X);
		// The upward speed is nearly zero, so the morphed bubble mostly drops from where it was.
		float vy = mViewDensity * scale * -1.0f;
		final float g = mViewDensity * scale * GRAVITY;
		
		final int xEnd = (vx < 0) ? -w : mViewWidth + w;
		final int yEnd = mViewHeight + h;
		
		nspot.moveSpew(vx, vy, g, x, y, xEnd, yEnd);
		addSpotToScene(nspot);
		
		long dur = crossFade(spot, nspot);
		nspot.setMoveStartDelay(dur);

		return nspot;
	}
	
	@Override
	protected void hitWrongSpot(Spot spot) {
		final float vy = spot.getVelocityY();
		// This lifts the bubble by one density-scaled GRAVITY step, which, unlike g, is not scaled
		// by spot size.
		spot.setVelocityY(vy - mViewDensity * GRAVITY);
	}	
}
