/*
 * Draws a full-size overlay, with a stretched background and a centred lock image, and turns
 * gestures into calls on the parent set by setParent. Each touch event records the acting pointer
 * id, updates a finger count and goes to a GestureDetector. A confirmed tap or a rightward fling
 * calls hideLock; a leftward fling calls deactivateLock only while the count reads two. Background
 * threads share pointerId and fingersCount with the UI thread. setParent must run before any
 * gesture.
 */
package com.playhaven.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.playhaven.android.R;

public class LockView extends View {
	private int height;
	private int width;
	private Bitmap mBitmap;
	private Bitmap mBitmapBack;
	private PlayHavenView parent;
	/**
	 * volatile because the UI thread writes these fields and the threads started in
	 * updateFingersCount read or write them.
	 */
	private volatile int pointerId;
	private volatile int fingersCount = 1;
	private Thread fingerThread;

	public LockView(Context context) {
		super(context);
		initLockView();
	}

	public LockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLockView();
	}

	private final void initLockView() {
		mBitmapBack = BitmapFactory.decodeResource(getResources(),
				R.drawable.back);
		mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lock);
	}

	public void setParent(PlayHavenView requester) {
		parent = requester;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		height = measureHeight(heightMeasureSpec);
		width = measureWidth(widthMeasureSpec);
		// The background is stretched to the full view, and the lock is scaled to 60% of the width
		// with its height kept in proportion.
		mBitmapBack = changeSize(mBitmapBack, width, height);
		mBitmap = changeSize(mBitmap, width * 0.6, -1);
		setMeasuredDimension(width, height);
	}

	/**
	 * Takes the parent's size for EXACTLY or AT_MOST, and 0 for UNSPECIFIED.
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
			result = specSize;
		}
		return result;
	}

	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
			result = specSize;
		}
		return result;
	}

	/**
	 * Passing -1 for one side keeps the aspect ratio. For a 200x100 image with newW 600 and newH
	 * -1, newHeight is 600 * 100 / 200 = 300, a scale of 3 on both axes.
	 */
	public final Bitmap changeSize(Bitmap img, double newW, double newH) {
		double newWidth = newW;
		double newHeight = newH;
		if (newW == -1 && newH > -1) {
			newWidth = (newH * img.getWidth()) / img.getHeight();
		}
		if (newW > -1 && newH == -1) {
			newHeight = (newW * img.getHeight()) / img.getWidth();
		}

		int width = img.getWidth();
		int height = img.getHeight();
		// calculate the scale ratio
		double scaleWidth = newWidth / width;
		// Nudging a scale of exactly 1 to 1.001 keeps the matrix from being an identity, so
		// createBitmap makes a new bitmap instead of possibly returning img.
		double scaleHeight = newHeight / height;

		// avoid an exact scale of 1
		if (scaleWidth == 1)
			scaleWidth += 0.001;
		if (scaleHeight == 1)
			scaleHeight += 0.001;

		// create the proper matrix where we store the new dimensions of the
		// canvas
		Matrix matrix = new Matrix();
		matrix.postScale((float) scaleWidth, (float) scaleHeight);

		// recreate the new Bitmap
		Bitmap resizedBitmap = Bitmap.createBitmap(img, 0, 0, width, height,
				matrix, true);

		// draw the resized bitmap onto itself with anti-aliasing
		Canvas canvasResult = new Canvas(resizedBitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvasResult.drawBitmap(resizedBitmap, 0, 0, paint);

		return resizedBitmap;
	}

	private void hide() {
		parent.hideLock(this);
	}

	public void onTouch(final MotionEvent event) {

	}

	public void onSwipeRight() {
		hide();
	}

	public void onSwipeLeft() {
		if (fingersCount > 1) {
			parent.deactivateLock(this);
		}
	}

	public void updateFingersCount() {
		// A pointer id of 1 or more means a touch beyond the first finger.
		if (pointerId >= 1) {
			fingersCount = 2;
		}
        	// Every touch event starts a new thread. While pointerId stays at 1 or more, each
        	// thread sleeps 1.5 s and then resets the count to one, so a reading of two lasts up
        	// to about 1.5 s.
        	fingerThread = new Thread(new Runnable() {
 
        
            /**
             * This method is run within the thread.
             */
            public void run() {
                // run a loop while a secondary pointer is down.
                while (pointerId >= 1) {

                    try {
                        // Pause thread 1.5 seconds.
                      Thread.sleep(1500);
                    } catch (InterruptedException e) {
                    }
     
                   	fingersCount = 1;
    

                }


            }
        });
        // start the thread.
        fingerThread.start();
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int pointerIndex = event.getActionIndex();
		pointerId = event.getPointerId(pointerIndex);
		// Runs before the reset below, so the count also sees the id of the lifting pointer.
		updateFingersCount();
		// No finger is down once the gesture ends, so the finger threads stop looping.
		if (event.getActionMasked() == MotionEvent.ACTION_UP
				|| event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			pointerId = 0;
		}

		// Because onDown returns true, ACTION_DOWN is consumed, and the later events of the
		// gesture keep arriving here.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(mBitmapBack, 0, 0, new Paint());
		// Centres the lock: in a 1000 px wide view with a 600 px lock, x is 500 - 300 = 200.
		canvas.drawBitmap(mBitmap, width / 2 - mBitmap.getWidth() / 2, height
				/ 2 - mBitmap.getHeight() / 2, new Paint());
	}

	private final GestureDetector gestureDetector = new GestureDetector(
			new GestureListener());

	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
		private static final int SWIPE_THRESHOLD = 100;
		private static final int SWIPE_VELOCITY_THRESHOLD = 100;

		@Override
		public boolean onDown(final MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(final MotionEvent e) {
			onTouch(e);
			// Fires only after the detector rules out a double tap.
			hide();
			return true;
		}

		@Override
		public boolean onFling(final MotionEvent e1, final MotionEvent e2,
				final float velocityX, final float velocityY) {
			boolean result = false;
			try {
				final float diffY = e2.getY() - e1.getY();
				final float diffX = e2.getX() - e1.getX();
				// Only mostly horizontal flings count, and distance and speed must both pass 100.
				// For example, dx -150, dy 40 and vx -800 give a left swipe.
				if (Math.abs(diffX) > Math.abs(diffY)) {
					if (Math.abs(diffX) > SWIPE_THRESHOLD
							&& Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
						if (diffX > 0) {
							onSwipeRight();
						} else {
							onSwipeLeft();
						}
					}
				}
			} catch (final Exception exception) {
				exception.printStackTrace();
			}
			return result;
		}
	}

}
