/*
 * A game scene in which balloons with baskets rise from below the view to above it along a wavy
 * path, under six tappable clouds. A handler loop changes the background color every 20 s:
 * onTransitionIn schedules the first change, each change schedules the next, and onTransitionOut
 * removes those messages and any pending cloud reverts. Tapping a cloud tints it with a random
 * cloud color and schedules a message that clears the tint 5 s later. Each cloud's tag holds its
 * current tint, with -1 meaning untinted.
 */
package com.obdavo.littledot.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;

import com.obdavo.littledot.R;

public class BalloonScene extends Scene implements OnClickListener {

	private static final int[] COLORS = {
		Color.rgb(197, 89, 161),
		Color.rgb(248, 187, 188),
		Color.rgb(243, 134, 54),
		Color.rgb(253, 216, 85),
		Color.rgb(84, 175, 222),
		Color.rgb(238, 84, 87),
	};
	private static final int[] SHAPES = {
		R.drawable.balloon_01,
		R.drawable.balloon_02,
	};
	
	private static final int[] CLOUD_COLORS = {
		Color.rgb(222, 230, 125),
		Color.rgb(217, 189, 219),
		Color.rgb(255, 204, 103),
	};
	
	private static final float VELOCITY_X_MIN = 10f;
	private static final float VELOCITY_X_MAX = 40f;
	/**
	 * Negative vertical speeds move balloons upward, because each path ends at y = -h, above the
	 * top edge.
	 */
	private static final float VELOCITY_Y_MIN = -150f;
	private static final float VELOCITY_Y_MAX = -200f;
	private static final float WAVE = 1f;
	
	private static final int BG_COLORS[] = {
		Color.rgb(175, 223, 228),
		Color.rgb(168, 143, 195),
		Color.rgb(185, 224, 203),
	};
	
	private static final int BG_CHANGE_DELAY = 20 * 1000;
	private static final int BG_TRANSITION_DUR = 1000;
	
	private static final int MESSAGE_BG_CHANGE = 100;
	private static final int MESSAGE_CLOUD_CHANGE = 101;
	
	private static final int CLOUD_REVERT_DELAY = 5 * 1000;
	
	private static final long ADD_DELAY = 1700L;
	
	private int mLastColor;
	private int mBgColorIndex = 0;

	public BalloonScene(GameView gameView) {
		super(gameView);
		setBgColor(BG_COLORS[0]);
		setAddDelay(ADD_DELAY);
		init();
	}
	
	private void init() {
		final Context context = mContext;
		
		StaticView cl1 = new StaticView(context);
		cl1.setImage(R.drawable.cloud_01);
		// mutate() gives each cloud its own drawable state, so tinting one cloud does not tint
		// other clouds loaded from the same resource.
		cl1.setImageDrawable(cl1.getDrawable().mutate());
		cl1.setGravity(Gravity.TOP | Gravity.LEFT, -cl1.getImageWidth() / 2, cl1.getImageHeight());
		
		StaticView cl2 = new StaticView(context);
		cl2.setImage(R.drawable.cloud_01);
		cl2.setImageDrawable(cl2.getDrawable().mutate());
		cl2.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT, cl2.getImageWidth() * 2, 0);
		
		StaticView cl3 = new StaticView(context);
		cl3.setImage(R.drawable.cloud_03);
		cl3.setImageDrawable(cl3.getDrawable().mutate());
		cl3.setGravity(Gravity.BOTTOM | Gravity.LEFT, cl3.getImageWidth() / 2, cl3.getImageHeight() / 2);
		
		StaticView cl4 = new StaticView(context);
		cl4.setImage(R.drawable.cloud_03);
		cl4.setImageDrawable(cl4.getDrawable().mutate());
		cl4.setGravity(Gravity.TOP | Gravity.RIGHT, cl4.getImageWidth() / 2, cl4.getImageHeight() / 2);
		
		StaticView cl5 = new StaticView(context);
		cl5.setImage(R.drawable.cloud_01);
		cl5.setImageDrawable(cl5.getDrawable().mutate());
		cl5.setGravity(Gravity.TOP | Gravity.RIGHT, cl4.getImageWidth() * 2, cl4.getImageHeight());
		
		StaticView cl6 = new StaticView(context);
		cl6.setImage(R.drawable.cloud_02);
		cl6.setImageDrawable(cl6.getDrawable().mutate());
		cl6.setGravity(Gravity.BOTTOM | Gravity.RIGHT, cl6.getImageWidth() / 2, cl6.getImageHeight());
		
		
		addStaticToScene(cl1);
		addStaticToScene(cl2);
		addStaticToScene(cl3);
		addStaticToScene(cl4);
		addStaticToScene(cl5);
		addStaticToScene(cl6);
		
		// initialize the cloud color
		cl1.setTag(-1);
		cl2.setTag(-1);
		cl3.setTag(-1);
		cl4.setTag(-1);
		cl5.setTag(-1);
		cl6.setTag(-1);
		
		cl1.setOnClickListener(this);
		cl2.setOnClickListener(this);
		cl3.setOnClickListener(this);
		cl4.setOnClickListener(this);
		cl5.setOnClickListener(this);
		cl6.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		changeCloud((StaticView)v);
	}
	
	@Override
	public void handleMessage(Message msg) {
		// MESSAGE_BG_CHANGE re-posts itself, which keeps a 20 s cycle running.
		// MESSAGE_CLOUD_CHANGE carries its cloud in msg.obj.
		switch(msg.what) {
		case MESSAGE_BG_CHANGE:
			changeBackground();
			getHandler().sendEmptyMessageDelayed(MESSAGE_BG_CHANGE, BG_CHANGE_DELAY);
			break;
			
		case MESSAGE_CLOUD_CHANGE:
			revertCloud((StaticView) msg.obj);
			break;
			
		default:
			super.handleMessage(msg);
			break;
		}
	}

	@Override
	protected void onTransitionIn() {
		getHandler().sendEmptyMessageDelayed(MESSAGE_BG_CHANGE, BG_CHANGE_DELAY);
	}

	@Override
	protected void onTransitionOut() {
		getHandler().removeMessages(MESSAGE_BG_CHANGE);
		getHandler().removeMessages(MESSAGE_CLOUD_CHANGE);
	}

	private void changeBackground() {
		// The index wraps, so the colors cycle 0 → 1 → 2 → 0.
		mBgColorIndex = (mBgColorIndex + 1) % BG_COLORS.length;
		setBgTransitionDur(BG_TRANSITION_DUR);
		transitionToBg(BG_COLORS[mBgColorIndex]);
	}
	
	private void changeCloud(StaticView v) {
		Drawable d = v.getDrawable();
		int currColor = (Integer)v.getTag();
		int newColor = 0;
		int c = 0;
		// With three colors, total is 5, so at most five picks are made. After five matches the
		// current color is kept, so an occasional tap leaves the tint unchanged.
		int total = CLOUD_COLORS.length * 2 - 1;
		do {
			newColor = getRandomElement(CLOUD_COLORS);
		} while (newColor == currColor && ++c < total);
		
		d.setColorFilter(newColor, PorterDuff.Mode.MULTIPLY);
		v.setTag(newColor);
		
		// Only this cloud's pending revert is removed, so a second tap restarts its 5 s timer and
		// leaves other clouds' timers alone.
		getHandler().removeMessages(MESSAGE_CLOUD_CHANGE, v);
		getHandler().sendMessageDelayed(Message.obtain(getHandler(), MESSAGE_CLOUD_CHANGE, v), CLOUD_REVERT_DELAY);
	}
	
	private void revertCloud(StaticView v) {
		Drawable d = v.getDrawable();
		// Clearing the filter restores the drawable's own colors, and the -1 tag marks the cloud
		// as untinted again.
		d.clearColorFilter();
		v.setTag(-1);
	}
	
	@Override
	protected void onAddSpot(Spot spot) {
		int color;
		do {
			color = getRandomElement(COLORS);
		} while(color == mLastColor);
		mLastColor = color;
		float scale = getRandomScale();
		
		Drawable out1 = mResources.getDrawable(getRandomElement(SHAPES));
		Drawable out2 = mResources.getDrawable(R.drawable.basket);
		spot.setSpot(out1, color, scale);
		
		// The basket is hung below the balloon at the balloon height plus a dimension offset, and
		// is scaled like the balloon.
		int height = spot.getSpotHeight();
		spot.setForegroundDecor(out2, 
				Gravity.CENTER_HORIZONTAL | Gravity.TOP, 
				0, 
				height + mResources.getDimensionPixelSize(R.dimen.balloon_basket_offset), 
				scale);
		
		spot.setLittleDotAngle(getRandomSpotAngle());
		showFace(spot);
		
		// move it
		int w = spot.getSpotWidth();
		int h = spot.getSpotHeight();
		// The balloon starts one spot height below the bottom edge and ends one height above the
		// top edge, at the same x, so it enters and leaves fully off screen.
		int startX = getRandomX(w);
		int startY = mViewHeight + h;
		int endX = startX;
		int endY = -h;
		
		// Speeds scale with screen density and spot scale; e.g. density 2, scale 0.5 and a base of
		// 30 give vX 30.
		float vX = mViewDensity * scale * getRandomRange(VELOCITY_X_MIN, VELOCITY_X_MAX);
		float vY = mViewDensity * scale * getRandomRange(VELOCITY_Y_MIN, VELOCITY_Y_MAX);
		spot.moveSine(vX, vY, startX, startY, endX, endY, WAVE, false);
		addSpotToScene(spot, startX, startY);
	}
	
	@Override
	protected Spot morphTurnedSpot(Spot from) {
		Spot to = new Spot(mContext);
		
		int color;
		do {
			color = getRandomElement(COLORS);
		} while(color == mLastColor);
		mLastColor = color;
		
		// The replacement keeps the old balloon's scale and starts from its current position.
		float scale = from.getScale();
		Drawable out1 = mResources.getDrawable(getRandomElement(SHAPES));
		Drawable out2 = mResources.getDrawable(R.drawable.basket);
		to.setSpot(out1, color, scale);
		
		to.setForegroundDecor(out2, 
				Gravity.CENTER_HORIZONTAL | Gravity.TOP, 
				0,
				to.getSpotHeight() + mResources.getDimensionPixelSize(R.dimen.balloon_basket_offset),
				scale);
		
		int h = to.getSpotHeight();
		int startX = from.getCurrX();
		int startY = from.getCurrY();
		int endX = startX;
		int endY = -h;
		
		float vX = mViewDensity * scale * getRandomRange(VELOCITY_X_MIN, VELOCITY_X_MAX);
		float vY = mViewDensity * scale * getRandomRange(VELOCITY_Y_MIN, VELOCITY_Y_MAX);
		to.moveSine(vX, vY, startX, startY, endX, endY, WAVE, false);
		
		addSpotToScene(to, startX, startY);
		long dur = crossFade(from, to);
		// Motion waits for the cross-fade to finish, so the new balloon holds still while it fades
		// in over the old one.
		to.setMoveStartDelay(dur);
		return to;
	}
	
	@Override
	protected void hitWrongSpot(Spot spot) {
		// A wrong hit speeds the rise by 25 %; e.g. -160 becomes -200, which is a faster upward
		// speed.
		spot.setVelocityY(spot.getVelocityY() * 1.25f);
	}
}
