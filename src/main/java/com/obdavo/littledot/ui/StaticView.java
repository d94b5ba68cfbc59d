/*
 * An ImageView that stores its drawable's intrinsic size and a placement rule (gravity with
 * offsets, or an explicit center) and turns them into GameView.GameLayoutParams. setImage,
 * setScale, setGravity and setCenter only store state; layout changes only when
 * refreshGameLayoutParams runs against a GameView's bounds.
 */
package com.obdavo.littledot.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;

public class StaticView extends ImageView {
	private int mWidth;
	private int mHeight;
	
	private boolean mApplyGravity = false;
	private int mGravity;
	private int mXAdj;
	/**
	 * In center mode these hold the center point itself, not offsets.
	 */
	private int mYAdj;	
	
	/**
	 * Reused on each refresh so no Rect is allocated per call.
	 */
	private Rect mOutRect = new Rect();
	
	public StaticView(Context context) {
		super(context);
	}
	
	public int getImageWidth() {
		return mWidth;
	}
	
	public int getImageHeight() {
		return mHeight;
	}
	
	public void refreshGameLayoutParams(GameView v) {
		int w, h, x, y;
		if (mApplyGravity) {
			final Rect outRect = mOutRect;
			Gravity.apply(mGravity, mWidth, mHeight, v.bounds, mXAdj, mYAdj, outRect);
			w = outRect.width();
			h = outRect.height();
			// The params hold a center, so the gravity result's center is taken rather than its
			// corner.
			x = outRect.centerX();
			y = outRect.centerY();
		}
		else {
			w = mWidth;
			h = mHeight;
			x = mXAdj;
			y = mYAdj;
		}
		
		GameView.GameLayoutParams lp = (GameView.GameLayoutParams) getLayoutParams();
		// The first refresh creates the params; later ones update them in place.
		if (lp == null)
			lp = new GameView.GameLayoutParams(w, h, x, y);
		else {
			lp.width = w;
			lp.height = h;
			lp.cx = x;
			lp.cy = y;
		}
		setLayoutParams(lp);		
	}
	
	public void setImage(int resId) {
		Drawable d = getResources().getDrawable(resId);
		mWidth = d.getIntrinsicWidth();
		mHeight = d.getIntrinsicHeight();
		setImageDrawable(d);
	}
	
	public void setGravity(int gravity, int xAdj, int yAdj) {
		mApplyGravity = true;
		mGravity = gravity;
		mXAdj = xAdj;
		mYAdj = yAdj;
	}
	
	public void setGravity(int gravity) {
		mApplyGravity = true;
		mGravity = gravity;
		mXAdj = 0;
		mYAdj = 0;
	}
	
	public void setCenter(int x, int y) {
		mApplyGravity = false;
		mXAdj = x;
		mYAdj = y;
	}
	
	public void setScale(float scale) {
		// This multiplies the current size, so calls compound (100 at 0.5 twice gives 25), and
		// setImage resets the size.
		mWidth = Math.round(mWidth * scale);
		mHeight = Math.round(mHeight * scale);
	}
}
