/*
 * A game scene that shows three apple trees side by side, with a reindeer peeking in at the bottom
 * left. Each new spot is an apple tinted from a three-color palette, never the same color as the
 * previous one, placed at random within the trees' span, and grown in. A turned spot becomes a
 * larger apple that is pulled back inside that span if it would stick out. A removed spot falls
 * off the bottom of the view. Tapping the reindeer rings bells and makes it rise and sink back,
 * once per tap cycle.
 */
package com.obdavo.littledot.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.obdavo.littledot.R;

public class AppleScene extends Scene 
implements OnClickListener, AnimationListener {

	private static final long ADD_DELAY = 1500L;
	private static final long REMOVE_DELAY= 7500L;
	
	private static final int SHAPE = R.drawable.apple;
	
	private static final int BG_COLOR = Color.rgb(214, 242, 124);
	private static final int COLORS[] = {
		Color.rgb(214, 64, 29),
		Color.rgb(244, 206, 17),
		Color.rgb(191, 229, 56),
	};
	
	/**
	 * One rectangle is reused for every placement attempt in onAddSpot, so no Rect is allocated
	 * per try.
	 */
	private Rect mBounds = new Rect();
	
	private StaticView mTree1;
	private StaticView mTree2;
	private StaticView mTree3;
	private StaticView mReindeer;
	
	/**
	 * Left edge of the left tree and right edge of the right tree, set in init; spot centers are
	 * kept at least half a spot width inside them.
	 */
	private int mLeftBound;
	private int mRightBound;
	
	private Animation mGrowIn;
	
	private Animation mReindeerAppear;
	/**
	 * True from a tap until the reindeer animation set ends; while true, further taps are ignored.
	 */
	private boolean mReindeerShown;
	private int mReindeerSound;
	
	/**
	 * Starts at 0, which no opaque Color.rgb value equals, so the first color pick is
	 * unrestricted.
	 */
	private int mLastColor;
	
	public AppleScene(GameView gameView) {
		super(gameView);
		
		setAddDelay(ADD_DELAY);
		setRemoveDelay(REMOVE_DELAY);
		
		setBgColor(BG_COLOR);
		
		mGrowIn = AnimationUtils.loadAnimation(mContext, R.anim.scale_up);
		mGrowIn.setDuration(1000);
		mGrowIn.setInterpolator(new DecelerateInterpolator());
		
		mReindeerSound = load(R.raw.sfx_reindeer_bells);
		init();
	}
	
	private void init() {
		Context context = mContext;
		int w = mViewWidth;
		int h = mViewHeight;
		
		mTree2 = new StaticView(context);
		mTree2.setImage(R.drawable.apple_tree_02);
		mTree2.setScale(scale(mTree2.getImageWidth(), mTree2.getImageHeight(), w, h));
		mTree2.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		
		mTree1 = new StaticView(context);
		mTree1.setImage(R.drawable.apple_tree_01);
		mTree1.setScale(scale(mTree1.getImageWidth(), mTree1.getImageHeight(), w, h));
		// The outer trees are offset by the middle tree's image width to the left and right of
		// center.
		mTree1.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -mTree2.getImageWidth(), 0);

		mTree3 = new StaticView(context);
		mTree3.setImage(R.drawable.apple_tree_03);
		mTree3.setScale(scale(mTree3.getImageWidth(), mTree3.getImageHeight(), w, h));
		mTree3.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, mTree2.getImageWidth(), 0);

		mReindeer = new StaticView(context);
		mReindeer.setImage(R.drawable.reindeer);
		
		// Used both as the reindeer's vertical gravity offset and as its rise distance; with a 200
		// px image and a 40 px dimension it is -100 + 40 = -60.
		int reindeerBottom = -mReindeer.getImageHeight() / 2 
				+ mResources.getDimensionPixelSize(R.dimen.apple_reindeer_offset);
		mReindeer.setGravity(Gravity.BOTTOM | Gravity.LEFT, 0, reindeerBottom);

		addStaticToScene(mTree1);
		addStaticToScene(mTree2);
		addStaticToScene(mTree3);
		addStaticToScene(mReindeer);

		// The bounds come from the trees' layout params, which are read only after the trees are
		// added to the scene.
		GameView.GameLayoutParams lp = (GameView.GameLayoutParams) mTree1.getLayoutParams();
		mLeftBound = lp.cx - lp.width / 2;
		
		lp = (GameView.GameLayoutParams) mTree3.getLayoutParams();
		mRightBound = lp.cx + lp.width / 2;
		
		AnimationSet as = new AnimationSet(true);
		// a1 moves the reindeer by reindeerBottom over 1 s and holds there; a2 starts at 2 s and
		// adds the opposite shift, so the net offset is zero at 3 s.
		Animation a1 = new TranslateAnimation(0, 0, 0, reindeerBottom);
		a1.setDuration(1000);
		a1.setFillAfter(true);
		Animation a2 = new TranslateAnimation(0, 0, 0, -reindeerBottom);
		a2.setDuration(1000);
		a2.setStartOffset(2000);
		a1.setFillBefore(true);
		as.addAnimation(a1);
		as.addAnimation(a2);
		as.setAnimationListener(this);

		mReindeerAppear = as;
		
		mReindeer.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (!mReindeerShown) {
			mReindeerShown = true;
			// The sound plays together with the animation, and only when the guard lets the tap
			// through.
			mReindeer.startAnimation(mReindeerAppear);
			play(mReindeerSound);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only the reindeer set has this listener, so this end event reopens the tap guard.
		mReindeerShown = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
	
	@Override
	protected void onTransitionIn() {
		// One Animation instance runs on all four views, so they slide in together.
		Animation a = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom);
		mReindeer.startAnimation(a);
		mTree1.startAnimation(a);
		mTree2.startAnimation(a);
		mTree3.startAnimation(a);
	}

	@Override
	protected void onTransitionOut() {
		Animation a = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_bottom);
		mReindeer.startAnimation(a);
		mTree1.startAnimation(a);
		mTree2.startAnimation(a);
		mTree3.startAnimation(a);
	}
	
	@Override
	protected void onAddSpot(Spot spot) {
		int color;
		// With three colors, this loop retries until the color differs from the last one.
		do {
			color = getRandomElement(COLORS);
		} while(color == mLastColor);
		mLastColor = color;
		
		float scale = getRandomScale();
		Drawable out = mResources.getDrawable(SHAPE);
		spot.setSpot(out, color, scale);
		spot.setLittleDotAngle(getRandomSpotAngle());
		showFace(spot);
		
		int spotWidth = spot.getSpotWidth();
		int spotHeight = spot.getSpotHeight();
		
		int i = 0;
		int j = 0;
		
		Rect bounds = mBounds;
		int leftBound = mLeftBound;
		int rightBound = mRightBound;
		
		// limit the number of placement attempts
		int counter = 0;
		// The x range keeps the whole spot inside the tree span; e.g. bounds 100–700 with width 80
		// gives centers around 140–660. The loop stops after 80 overlapping tries and then keeps
		// the last candidate, even if it overlaps.
		do {
			i = getRandomRange(leftBound + spotWidth / 2, rightBound - spotWidth / 2);
			j = getRandomY(spotHeight);
			bounds.set(i - spotWidth / 2, j - spotHeight / 2,
					    i + spotWidth / 2, j + spotHeight / 2);
		} while (hasOverlap(bounds) && ++counter < 80);
		
		addSpotToScene(spot, i, j);
		spot.startAnimation(mGrowIn);
	}

	@Override
	protected Spot morphTurnedSpot(Spot from) {
		Spot to = new Spot(mContext);
		
		int color;
		do {
			color = getRandomElement(COLORS);
		} while(color == mLastColor);
		mLastColor = color;
		
		// Each turn grows the apple by 20 %, so its width can exceed the room left at the current
		// x.
		float scale = from.getScale() * 1.2f;
		Drawable out = mResources.getDrawable(SHAPE);
		to.setSpot(out, color, scale);
		
		int x = from.getCurrX();
		int y = from.getCurrY();
		int w = to.getSpotWidth();
		int leftBound = mLeftBound;
		int rightBound = mRightBound;
		
		boolean move = false;
		// Only x is clamped: with rightBound 700 and a new width of 120, a spot at x 660 is moved
		// to 640, and the move triggers crossFadeAndMove instead of a plain cross-fade.
		if (x > rightBound - w / 2) {
			x = rightBound - w / 2;
			move = true;
		} else if(x < leftBound + w / 2) {
			x = leftBound + w / 2;
			move = true;
		}
		
		addSpotToScene(to, x, y);
		
		if (move) {
			// need to move the new spot.
			crossFadeAndMove(from, to);
		} else {
			crossFade(from, to);
		}
		
		return to;
	}
	
	@Override
	protected void hitWrongSpot(Spot spot) {
		// A wrong hit cancels the pending timed removal and removes the spot at once.
		cancelRemoveSpot(spot);
		sendRemoveSpot(spot);
	}
	
	@Override
	protected void onRemoveSpot(Spot spot) {
		// Dropping by the full view height takes the spot past the bottom from any on-screen y,
		// and forced removal waits the same 1000 ms.
		Animation a = new TranslateAnimation(0, 0, 0, mViewHeight);
		a.setDuration(1000);
		a.setInterpolator(new AccelerateInterpolator());
		spot.startAnimation(a);
		sendForceRemoveSpotDelayed(spot, a.getDuration());
	}
}
