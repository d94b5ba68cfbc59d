/*
 * A custom View that draws a layered game piece, moves itself along timed paths, and records its
 * position in GameView layout params. The setSpot overloads set the layers and the view size.
 * setForegroundDecor and showLittleDot then place further layers inside those bounds, so they must
 * come after setSpot. Motion is set up by one of the move* methods, which chooses a path type,
 * stores start, velocity and end, and snaps the view to the start. Each update call then advances
 * the position by the time since the last call until an end condition sets mFinished. turnToSpot
 * creates a plain replacement spot at the same on-screen point and marks both as turned and
 * inactive.
 */
package com.obdavo.littledot.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.obdavo.littledot.R;

/**
 * Each spot is composed of an optional background decor, the basic pattern,
 * an optional foreground decor and an icon representing the hidden
 * 'little dot'. One can invoke {@link #flip()} to flip the canvas 
 * horizontally.
 * <p>
 * A spot is inactive when marked so or when it is not visible.
 */
public class Spot extends View {

	/**
	 * The face's size is its intrinsic size times this factor times the spot scale.
	 */
	private static final float DEFAULT_LITTLE_DOT_SCALE = 0.4f;
	private static final int BASIC_SPOT = R.drawable.flower_spot;
	private static final int LITTLE_DOT_RES = R.drawable.little_dot_face;
	private static final int MOVE_TYPE_LINEAR = 0;
	private static final int MOVE_TYPE_SINE = 1;
	private static final int MOVE_TYPE_SPEW = 2;
	private static final int MOVE_TYPE_BOUNCE = 3;
	private static final int MOVE_TYPE_ROUND = 4;
	
	private Drawable mDecor;
	private Drawable mSpot;
	private Drawable mDecor2;
	private Drawable mLittleDotFace;
	
	private int mColor = Color.TRANSPARENT;
	/**
	 * Shared scratch rectangle: setSpot, setForegroundDecor, showLittleDot and turnToSpot all
	 * overwrite it.
	 */
	private Rect mBounds = new Rect();
	private float mScale = 1.0f;
	
	/**
	 * Size of the whole piece in pixels. It is used for the layout params and the flip centre.
	 */
	private int mWidth, mHeight;
	
	private boolean mFlipped = false;
	private boolean mTurned = false;
	private boolean mInactive = false;

	private long mMoveDelay;
	private int mLittleDotGravity = Gravity.CENTER;
	private float mLittleDotScale = DEFAULT_LITTLE_DOT_SCALE;
	private int mLittleDotXOffset;
	private int mLittleDotYOffset;
	
	private float mLittleDotAngle = 0.0f;
	private boolean mShowLittleDot;
	
	/**
	 * Create a spot using the associated context.
	 * 
	 * @param context
	 */
	public Spot(Context context) {
		super(context);		
	}

	public void setSpot(Drawable spot, float scale) {
		setSpot(spot, Color.TRANSPARENT, scale);
	}
	/**
	 * Set the basic pattern cell.
	 * @param spot
	 * @param color
	 * @param scale
	 */
	public void setSpot(Drawable spot, int color, float scale) {
		setSpot(null, spot, color, scale);
	}
	
	public void setSpot(Drawable decor, Drawable spot, int color, float scale) {
		setSpot(decor, spot, color, Gravity.CENTER, 0, 0, scale);
	}
	
	/**
	 * Detaches the old drawables' callbacks first, so drawables that are being replaced can no
	 * longer invalidate or schedule on this view.
	 */
	public void setSpot(Drawable decor, Drawable sspot, 
			int color, int gravity, int xoff, int yoff, float scale) {
		if (mSpot != null) {
			mSpot.setCallback(null);
			unscheduleDrawable(mSpot);
		}
		
		if (mDecor != null) {
			mDecor.setCallback(null);
			unscheduleDrawable(mDecor);
		}
		
		if (mDecor2 != null) {
			mDecor2.setCallback(null);
			unscheduleDrawable(mDecor2);
		}

		mDecor = decor;
		mDecor2 = null;
		mColor = color;
		mScale = scale;
		
		Drawable spot = sspot;
		if (color != Color.TRANSPARENT) {
			// Mutating before the colour filter keeps the tint from reaching other users of the
			// same resource drawable.
			spot = sspot.mutate();
			spot.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		}
		mSpot = spot;
		mSpot.setCallback(this);
		
		final int wi = Math.round(spot.getIntrinsicWidth() * scale);
		final int hi = Math.round(spot.getIntrinsicHeight() * scale);
		// With a decor, the view takes the decor's size and the spot is placed inside it by
		// gravity. For example, a 200 × 200 decor and a 100 × 100 centred spot give spot bounds
		// 50,50–150,150.
		if (decor != null) {
			final int width = Math.round(decor.getIntrinsicWidth() * scale);
			final int height = Math.round(decor.getIntrinsicHeight() * scale);
			decor.setBounds(0, 0, width, height);
			decor.setCallback(this);
			Gravity.apply(gravity, wi, hi, decor.getBounds(), 
					xoff, yoff, mBounds);

			spot.setBounds(mBounds.left, mBounds.top, 
					mBounds.right, mBounds.bottom);
			mWidth = width;
			mHeight = height;
		} else {
			spot.setBounds(0, 0, wi, hi);
			mWidth = wi;
			mHeight = hi;
		}
	}
	
	/**
	 * Positions decor2 by gravity against the background decor, or the spot if there is none, then
	 * grows the size to the union of both areas. For example, a 40 × 40 TOP|RIGHT layer with
	 * offset (-20, -20) on a 100 × 100 base gives bounds 80,-20–120,20 and a new size of 120 ×
	 * 120.
	 */
	public void setForegroundDecor(Drawable decor, int gravity, 
			int xoff, int yoff, float scale) {
		mDecor2 = decor;
		decor.setCallback(this);
		
		final int wi = Math.round(decor.getIntrinsicWidth() * scale);
		final int hi = Math.round(decor.getIntrinsicHeight() * scale);
		
		final Rect bounds = (mDecor != null ? mDecor.getBounds() 
				: mSpot.getBounds());
		Gravity.apply(gravity, wi, hi, bounds, xoff, yoff, mBounds);

		decor.setBounds(mBounds.left, mBounds.top, 
				mBounds.right, mBounds.bottom);
		mBounds.union(bounds);
		mWidth = mBounds.width();
		mHeight = mBounds.height();
	}
	
	public Drawable getDecor() {
		return mDecor;
	}
	
	public Drawable getForegroundDecor() {
		return mDecor2;
	}
	
	public Drawable getSpot() {
		return mSpot;
	}
	
	public float getScale() {
		return mScale;
	}

	public int getSpotWidth() {
		return mWidth;
	}

	public int getSpotHeight() {
		return mHeight;
	}

	/**
	 * Set the mLittleDotGravity to determine the position of the little dot.
	 * @param g
	 * @param xoff
	 * @param yoff
	 */
	public void setLittleDotGravity(int g, int xoff, int yoff) {
		mLittleDotGravity = g;
		mLittleDotXOffset = xoff;
		mLittleDotYOffset = yoff;
	}

	public void setLittleDotScale(float scale) {
		mLittleDotScale = scale;
	}

	/**
	 * Set the rotation of the little dot.
	 * @param ang
	 */
	public void setLittleDotAngle(float ang) {
		mLittleDotAngle = ang;
	}
	
	public float getLittleDotAngle() {
		return mLittleDotAngle;
	}
	
	/**
	 * Display the little dot on top of the basic pattern cell.
	 */
	public void showLittleDot() {
		mShowLittleDot = true;
		
		if (mLittleDotFace == null) {
			final Resources resources = getResources();
			Drawable little = resources.getDrawable(LITTLE_DOT_RES);
			mLittleDotFace = little.mutate();
			mLittleDotFace.setCallback(this);
		}
		Drawable little = mLittleDotFace;
		final int w = Math.round(little.getIntrinsicWidth() * mLittleDotScale * mScale);
		final int h = Math.round(little.getIntrinsicHeight() * mLittleDotScale * mScale);
		
		final Rect bounds = mSpot.getBounds();
		final Rect r = mBounds;
		Gravity.apply(mLittleDotGravity, w, h, bounds, mLittleDotXOffset, mLittleDotYOffset, r);
		little.setBounds(r);

		mLittleDotMidX = r.exactCenterX();
		mLittleDotMidY = r.exactCenterY();
	}
	private float mLittleDotMidX;
	private float mLittleDotMidY;

	/**
	 * Clear the current little dot.
	 */
	public void clearLittleDot() {
		mShowLittleDot = false;
		mLittleDotGravity = Gravity.CENTER;
		mLittleDotXOffset = 0;
		mLittleDotYOffset = 0;
		mLittleDotScale = DEFAULT_LITTLE_DOT_SCALE;
		mLittleDotAngle = 0.0f;
	}

	public boolean hasLittleDot() {
		return mShowLittleDot;
	}
	
	/**
	 * Restart the animation of the little dot's face.
	 * The little dot drawable must be an animation list.
	 */
	public void animateLittleDot() {
		// The cast requires the face resource to be an AnimationDrawable. Stopping first makes
		// start restart the frames from the beginning.
		if (mShowLittleDot) {
			AnimationDrawable anim = (AnimationDrawable) mLittleDotFace;
			anim.setOneShot(false);
			anim.stop();
			anim.start();
		}
	}
	
	/**
	 * Check if the little dot's face is currently animating.
	 * The little dot drawable must be an animation list.
	 */
	public boolean isAnimatingLittleDot() {
		if (!mShowLittleDot) return false;
		AnimationDrawable anim = (AnimationDrawable) mLittleDotFace;
		return anim.isRunning();
	}

	public boolean hasTurned() {
		return mTurned;
	}
	
	public void setTurned(boolean turned) {
		mTurned = turned;
	}

	/**
	 * Turn this spot into a basic level one.
	 */
	public Spot turnToSpot() {
		// A transparent colour means the spot was never tinted. In that case the colour is sampled
		// from the centre pixel of its bitmap, so mSpot must then be a BitmapDrawable.
		int color = mColor;
		if (mColor == Color.TRANSPARENT) {
			Bitmap bitmap = ((BitmapDrawable) mSpot).getBitmap();
			int x = (int) (bitmap.getWidth() * 0.5f);
			int y = (int) (bitmap.getHeight() * 0.5f);
			color = bitmap.getPixel(x, y);
		}
		Spot spot = new Spot(getContext());
		Drawable sspot = getResources().getDrawable(BASIC_SPOT).mutate();
		spot.setSpot(sspot, color, mScale);
		
		final Rect bounds = mBounds;
		mSpot.copyBounds(bounds);
		
		// Turns the spot's drawable bounds into screen coordinates by shifting them by the current
		// centre minus half the size. For example, centre 200, width 100 and bounds 10–90 give
		// 160–240, so the new spot centres at 200.
		final int currX = mCurrX - mWidth / 2;
		final int currY = mCurrY - mHeight / 2;
		bounds.offset(currX, currY);		

		final int x = bounds.centerX();
		final int y = bounds.centerY();
		spot.setPosition(x, y);
		spot.setTurned(true);
		spot.setInactive(true);
		
		setTurned(true);
		setInactive(true);
		
		return spot;
	}
	
	/**
	 * Horizontally flip the drawing of this spot.
	 */
	public void flip() {
		mFlipped = !mFlipped;
		invalidate();
	}

	/** 
	 * Draw the decors, the background pattern cell and little dot
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// flip the canvas horizontally around its center
		boolean flipped = mFlipped;
		// Mirrors every layer about the centre of the mWidth × mHeight area.
		if (flipped) {
			canvas.save();
			canvas.scale(-1.0f, 1.0f, mWidth * 0.5f, mHeight * 0.5f);
		}
		
		if (mDecor != null) {
			mDecor.draw(canvas);
		}
		mSpot.draw(canvas);
		
		if (mDecor2 != null) {
			mDecor2.draw(canvas);
		}
		// Rotates only the face, about its own centre as set by showLittleDot.
		if (mShowLittleDot) {
			canvas.save();
			canvas.rotate(mLittleDotAngle, mLittleDotMidX, mLittleDotMidY);
			mLittleDotFace.draw(canvas);
			canvas.restore();
		}
		if (flipped) {
			canvas.restore();
		}
	}
	
	@Override
	protected boolean verifyDrawable(Drawable dr) {
		// Claims every layer this view set itself as callback for, so their invalidations and
		// scheduled frames reach this view.
		return (mSpot == dr 
				|| (mDecor != null && mDecor == dr)
				|| (mDecor2 != null && mDecor2 == dr)
				|| (mLittleDotFace != null && mLittleDotFace == dr)
				|| super.verifyDrawable(dr));
	}
	
	public boolean isInactive() {
		// A spot that is hidden or gone also counts as inactive.
		return mInactive || getVisibility() != View.VISIBLE;
	}
	
	public void setInactive(boolean inactive) {
		mInactive = inactive;
	}
	
	public void setPosition(int x, int y) {
		// Creates the params on first use and afterwards updates them in place. The stored current
		// position is what update's relative steps build on.
		GameView.GameLayoutParams lp = (GameView.GameLayoutParams) getLayoutParams();
		if (lp == null) {
			lp = new GameView.GameLayoutParams(mWidth, mHeight, x, y);
		} else {
			lp.cx = x;
			lp.cy = y;
			lp.width = mWidth;
			lp.height = mHeight;
		}
		setLayoutParams(lp);

		this.mCurrX = x;
		this.mCurrY = y;
	}
	
	private int mStartX, mStartY;
	private int mFinalX, mFinalY;
	private int mCurrX, mCurrY;
	private float mVelocityX, mVelocityY;
	private long mStartTime;
	private long mLastUpdateTime;
	private int mMoveType = MOVE_TYPE_LINEAR;
	private boolean mHorizontal;
	private float mWaveLength;
	private float mGravity;
	private boolean mFinished;
	private boolean mWillMove;
	
	public boolean willMove() {
		return mWillMove;
	}
	
	public long getMoveStartDelay() {
		return mMoveDelay;
	}
	public void setMoveStartDelay(long delay) {
		mMoveDelay = delay;
	}
	
	public void moveScroll(float vx, float vy,
			int startX, int startY, int finalX, int finalY) {
		mMoveType = MOVE_TYPE_LINEAR;
		mWillMove = true;
		reset(startX, startY, vx, vy, finalX, finalY);
		
		setPosition(startX, startY);
	}
	
	public void moveSpew(float vx, float vy, float gy,
			int startX, int startY, int finalX, int finalY) {
		mMoveType = MOVE_TYPE_SPEW;
		mWillMove = true;
		mGravity = gy;
		reset(startX, startY, vx, vy, finalX, finalY);
		
		setPosition(startX, startY);
	}
	
	public void moveBounce(float vx, float vy, float gy,
			int startX, int startY, int finalX, int finalY) {
		mMoveType = MOVE_TYPE_BOUNCE;
		mWillMove = true;
		mGravity = gy;
		reset(startX, startY, vx, vy, finalX, finalY);
		
		setPosition(startX, startY);
	}
	
	/**
	 * wave is the cycle rate: θ = wave · seconds · π, so wave 2 gives one full sine cycle per
	 * second. horizontal chooses which axis moves linearly while the other oscillates around its
	 * start.
	 */
	public void moveSine(float vx, float vy, int startX, int startY,
			int finalX, int finalY, float wave, boolean horizontal) {
		mMoveType = MOVE_TYPE_SINE;
		mWillMove = true;
		mWaveLength = wave;
		mHorizontal = horizontal;
		
		reset(startX, startY, vx, vy, finalX, finalY);
		setPosition(startX, startY);
	}
	
	public void moveRound(float r, float centX, float centY, 
			int startX, int startY, int finalX, int finalY) {
		mMoveType = MOVE_TYPE_ROUND;
		mWillMove = true;
		
		mWaveLength = r;
		// The centre goes into the start fields, which the round path orbits with radius
		// mWaveLength. The view itself is first placed at startX, startY.
		reset((int) centX, (int) centY, 0, 0, finalX, finalY);
		setPosition(startX, startY);
	}

	private void reset(int x, int y, float velocityX, float velocityY,
			int finalX, int finalY) {
		mFinished = false;
		
		mStartX = x;
		mStartY = y;
		
		mVelocityX = velocityX;
		mVelocityY = velocityY;
		
		mFinalX = finalX;
		mFinalY = finalY;
		
		// −1 marks the timestamps as unset so that update fills them in on its first call.
		mStartTime = mLastUpdateTime = -1;
	}
	
	public int getCurrX() {
		return mCurrX;
	}
	
	public int getCurrY() {
		return mCurrY;
	}
	
	public float getVelocityX() {
		return mVelocityX;
	}
	
	public float getVelocityY() {
		return mVelocityY;
	}
	
	public void setVelocityX(float vx) {
		mVelocityX = vx;
	}
	
	public void setVelocityY(float vy) {
		mVelocityY = vy;
	}
	
	public void setFinalX(int x) {
		mFinalX = x;
	}
	
	public void setFinalY(int y) {
		mFinalY = y;
	}
	
	public long timePassed() {
		return AnimationUtils.currentAnimationTimeMillis() - mStartTime;
	}
	
	public long timePassedSince() {
		return AnimationUtils.currentAnimationTimeMillis() - mLastUpdateTime;
	}

	/**
	 * Update the path of this spot according to the time elapsed from
	 * the previous call.
	 * @return false if the movement had already finished
	 */
	public boolean update() {
		if (mFinished) return false;
		
		// On the first call both timestamps are set to now, so dt is 0 and the spot does not move.
		if (mStartTime == -1) {
			mStartTime = AnimationUtils.currentAnimationTimeMillis();
		}
		if (mLastUpdateTime == -1) {
			mLastUpdateTime = AnimationUtils.currentAnimationTimeMillis();
		}
		// dt is the time in seconds since the previous update. Positions are rounded per step, so
		// very small steps round to no movement.
		int t = (int) (AnimationUtils.currentAnimationTimeMillis() 
				- mLastUpdateTime);
		float dt = t / 1000.0f;

		float vx = mVelocityX;
		float vy = mVelocityY;
		
		float dx;
		float dy;
		float dt2;
		
		switch (mMoveType) {
		case MOVE_TYPE_LINEAR:
			dx = vx * dt;
			dy = vy * dt;
			
			mCurrX += Math.round(dx);
			mCurrY += Math.round(dy);

			// Ends when either axis reaches its target in the direction of travel. The position
			// then snaps to the exact final point.
			boolean finished = ((vx < 0 && mCurrX <= mFinalX)
					|| (vx > 0 && mCurrX >= mFinalX))
					|| ((vy < 0 && mCurrY <= mFinalY)
					|| (vy > 0 && mCurrY >= mFinalY));
			if (finished) {
				mCurrX = mFinalX;
				mCurrY = mFinalY;
				
				mFinished = true;
			}
			break;
		case MOVE_TYPE_SINE:
			// The sine phase uses the total time since start, while the linear axis uses the
			// per-step dt.
			dt2 = (AnimationUtils.currentAnimationTimeMillis() - mStartTime) / 1000.0f;
			final double θ = this.mWaveLength * dt2 * Math.PI;
			if (mHorizontal) {
				dx = vx * dt;
				mCurrX += Math.round(dx);
				dy = (float) Math.sin(θ) * vy;
				mCurrY = mStartY + Math.round(dy);
				
				finished = ((vx < 0 && mCurrX <= mFinalX) 
						|| (vx > 0 && mCurrX >= mFinalX));
				if (finished) {
					mCurrX = mFinalX;
					mCurrY = mFinalY;
					
					mFinished = true;
				}
			} else {
				dx = (float) Math.sin(θ) * vx;
				mCurrX = mStartX + Math.round(dx);
				dy = vy * dt;
				mCurrY += Math.round(dy);
				
				finished = ((vy < 0 && mCurrY <= mFinalY) 
						|| (vy > 0 && mCurrY >= mFinalY));
				if (finished) {
					mCurrX = mFinalX;
					mCurrY = mFinalY;
					
					mFinished = true;
				}
			}
			break;
			
		case MOVE_TYPE_ROUND:
			dt2 = (AnimationUtils.currentAnimationTimeMillis() - mStartTime) / 1000.0f;
			
			// The angle in radians is the elapsed seconds, so a full turn takes about 6.28 s, and
			// the path stops after 3π ≈ 9.42 s. At t = 0 the point is at the centre minus the
			// radius on x.
			dx = (float) Math.cos(dt2);
			mCurrX = mStartX - Math.round(mWaveLength * dx);
			dy = (float) Math.sin(dt2);
			mCurrY = mStartY - Math.round(mWaveLength * dy);
			
			// stop after one and a half turns
			if (dt2 > 3 * Math.PI) {
				mFinished = true;
			}
			break;
			
		case MOVE_TYPE_BOUNCE:
			dx = vx * dt;
			dy = vy * dt;
			mCurrX += Math.round(dx);
			mCurrY += Math.round(dy);
			
			// Gravity changes vertical velocity each step. The velocity is reversed whenever y is
			// at or below the floor line mFinalY.
			mVelocityY += mGravity * dt;
			if (mCurrY >= mFinalY) {
				mVelocityY *= -1;
			}
			
			// Bounce finishes only on the x target, never on y.
			finished = (vx < 0 && mCurrX <= mFinalX) 
				|| (vx > 0 && mCurrX >= mFinalX);
			if (finished) {
				mCurrX = mFinalX;
				mCurrY = mFinalY;
				
				mFinished = true;
			}
			break;
			
		case MOVE_TYPE_SPEW:
			dx = vx * dt;
			dy = vy * dt;
			mCurrX += Math.round(dx);
			mCurrY += Math.round(dy);
			
			mVelocityY += mGravity * dt;
			// Spew finishes when x reaches its target or the spot falls to mFinalY.
			finished = (vx < 0 && mCurrX <= mFinalX) 
				|| (vx > 0 && mCurrX >= mFinalX) || (mCurrY >= mFinalY);
			if (finished) {
				mCurrX = mFinalX;
				mCurrY = mFinalY;
				
				mFinished = true;
			}
			break;
		}
		
		// The timestamp is taken after the step, so the next dt covers only the time since this
		// update.
		mLastUpdateTime = AnimationUtils.currentAnimationTimeMillis();
		setPosition(mCurrX, mCurrY);
		
		return true;
	}
}
