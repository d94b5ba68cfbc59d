/*
 * Shows a score button and an optional flag image inside a layout inflated from XML. The child
 * views are looked up in onFinishInflate, so the listener, flag and score setters only work after
 * inflation.
 */
package com.obdavo.littledot.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdavo.littledot.R;

/**
 * Displays the current score on a button and a flag that can be faded in
 * and out.
 */
public class GameScore extends LinearLayout {
	private ImageButton mBtnScore;
	private ImageView mFlagView;
	
	private int mScore = 0;
	private boolean mFlagShown = false;

	public GameScore(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GameScore(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GameScore(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mBtnScore = (ImageButton) findViewById(R.id.btnScore);
		mFlagView = (ImageView) findViewById(R.id.flag);
		// The flag starts hidden, matching mFlagShown's initial false value, so the first
		// setFlagShown(true) fades it in.
		mFlagView.setVisibility(View.INVISIBLE);
	}

	public void setOnScoreClickListener(OnClickListener l) {
		mBtnScore.setOnClickListener(l);
	}
	
	public void setFlagShown(boolean show) {
		// Acting only on a real change keeps repeated calls from restarting the fade animation.
		if (mFlagShown != show) {
			mFlagShown = show;
			if (show) {
				mFlagView.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
				mFlagView.setVisibility(View.VISIBLE);
			} else {
				mFlagView.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
				mFlagView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	public void setFlag(int resId) {
		mFlagView.setImageResource(resId);	
	}
	
	public void setScore(int score) {
		mScore = score;
		// The score itself becomes the button drawable's level, so a score of 3 sets level 3.
		mBtnScore.getDrawable().setLevel(score);
	}
	
	public int getScore() {
		return mScore;
	}
}
