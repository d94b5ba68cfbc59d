/*
 * Hosts one game scene at a time and cycles through ten of them, keeping the score and the target
 * that ends each scene. When the view first gets a size, it starts the first scene and a redraw
 * loop on GameHandler. Every other handler message is forwarded to the current scene. A down touch
 * that the scene reports as a hit is intercepted and passed to the scene's hit, unless a scene
 * change is in progress. Meeting the target blocks touches, tells the listener and exits the
 * scene. onSceneExited then starts the next scene, and onSceneStarted resets the score and reopens
 * touches.
 */
package com.obdavo.littledot.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obdavo.littledot.util.Options;

import java.util.ArrayList;
import java.util.Random;

/**
 * A custom ViewGroup for loading and controlling Scenes.
 */
public class GameView extends ViewGroup {
	private static final String TAG = "GameView";
	private static final boolean DEBUG = false;
	
	private static final int SCENE_COUNT = 10;
	
	private static final int MESSAGE_REFRESH = -1;
	
	private static final Random RANDOM = new Random();
	
	/**
	 * The size fields and bounds are filled in onSizeChanged; until the first size change they
	 * stay 0 and empty.
	 */
	public int width;
	public int height;
	public final float density;
	public final Rect bounds = new Rect();
	
	private int mScore = 0;
	private int mTargetScore = 0;
	private int mTargetScoreIncrement = 0;

	/**
	 * Starts at -1 so the first startNextScene lands on scene 0.
	 */
	private int mSceneCounter = -1;
	private boolean mStarted = false;
	/**
	 * True from the moment the target is met until onSceneStarted; onTouchEvent ignores touches
	 * while it is set.
	 */
	private boolean mInSceneTransition;
	
	private Scene mCurrentScene;
	private ArrayList<Spot> mTurnedSpots = new ArrayList<Spot>();
	
	private SoundPool mSoundPool;
	private boolean mIsPaused = false;
	
	private ScoreChangeListener mScoreChangeListener;

	private GameHandler mHandler = new GameHandler();

	@SuppressLint("HandlerLeak")
	public class GameHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MESSAGE_REFRESH) {
				// Redraws and then re-posts the same message, so the view is invalidated over and
				// over. This loop is started once, from onSizeChanged.
				invalidate();
				refresh();
			} else if (mCurrentScene != null) {
				mCurrentScene.handleMessage(msg);
			}
		}
		
		protected void refresh() {
			sendEmptyMessage(MESSAGE_REFRESH);
		}
	}
	
	public interface ScoreChangeListener {
		public void onScoreChanged(int score);
		public void onTargetScoreMet(int targetScore);
		public void onSceneStarting();
	}
	
    public GameView(Context context) {
        this(context, null);
    }

    public GameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBackgroundColor(Color.WHITE);
		setClipChildren(false);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density;	
	}
	
	public SoundPool getSoundPool() {
		return mSoundPool;
	}
	
	public void setSoundPool(SoundPool soundPool) {
		mSoundPool = soundPool;
	}
	
	public int getTargetScore() {
		return mTargetScore;
	}
	
	public void setTargetScore(int level) {
		if (level == Options.LEVEL_RANDOM) {
			// Random target
			mTargetScore = RANDOM.nextInt(SCENE_COUNT) + 1;
			mTargetScoreIncrement = 0;
		} else if (level == Options.LEVEL_ONE_TEN) {
			// Target grows by one with each scene
			mTargetScore = 0;
			// A zero target with a step of 1 makes startNextScene raise the target by one before
			// each scene.
			mTargetScoreIncrement = 1;
		} else {
			mTargetScore = level;
			mTargetScoreIncrement = 0;
		}
	}
	
	public int getScore() {
		return mScore;
	}
	
	public void setScoreChangeListener(ScoreChangeListener listener) {
		mScoreChangeListener = listener;
	}
	
	public void resume() {
		// The paused flag makes repeated pause or resume calls take effect only once each.
		if (mCurrentScene != null && mIsPaused) {
			mCurrentScene.resume();
			mIsPaused = false;
		}
	}
	
	public void pause() {
		if (mCurrentScene != null && !mIsPaused) {
			mCurrentScene.pause();
			mIsPaused = true;
		}
	}
	
	// View overrides -------------------------------------------------------
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		width = w;
		height = h;
		bounds.set(0, 0, w, h);
		
		// Only the first size change starts the game; later resizes just update the size fields.
		if (!mStarted) {
			mStarted = true;
			startNextScene();
			mHandler.refresh();
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Centers each child on its (cx, cy) layout position
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			GameLayoutParams lp = (GameLayoutParams) child.getLayoutParams();
			// Each child is centred on (cx, cy): a width of 40 at cx 100 spans 80 to 120.
			child.layout(lp.cx - lp.width/2, lp.cy - lp.height/2, lp.cx + lp.width/2, lp.cy + lp.height/2);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mCurrentScene == null) {
			return false;
		}
		final int action = ev.getActionMasked();
		final float x = ev.getX();
		final float y = ev.getY();

		if (action == MotionEvent.ACTION_DOWN) {
			// Claiming the down event here sends it to onTouchEvent below instead of to the child
			// under the finger.
			if (mCurrentScene.hasHit(x, y)) {
				return true;
			}
		}
		
	    return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mInSceneTransition) {
			final int action = event.getActionMasked();
			final float x = event.getX();
			final float y = event.getY();
	
			if (action == MotionEvent.ACTION_DOWN) {
				mCurrentScene.hit(x, y);
			}
		}
		// Every event is consumed, even while touches are ignored during a transition.
		return true;
	}
	
	// Score management ------------------------------------------------------
	
	/**
	 * Increase the player's score.
	 */
	public void increaseScore() {
		updateScore(mScore + 1);
	}
	
	protected GameHandler getGameHandler() {
		return mHandler;
	}
	
	/**
	 * Turned spots are kept in one list that scenes share, and getTurnedSpots returns that same
	 * list.
	 */
	protected void addTurnedSpot(Spot spot) {
		mTurnedSpots.add(spot);
	}

	protected int getTurnedSpotCount() {
		return mTurnedSpots.size();
	}

	protected ArrayList<Spot> getTurnedSpots() {
		return mTurnedSpots;
	}

	protected void clearTurnedSpots() {
		mTurnedSpots.clear();
	}
	
	private void updateScore(int newScore) {
		mScore = newScore;
		if (mScoreChangeListener != null) {
			mScoreChangeListener.onScoreChanged(mScore);
		}
		// Only an exact match ends the scene; onSceneStarted sets the score back to 0 for the next
		// one.
		if (mScore == mTargetScore) {
			onTargetAchieved();
		}
	}

	private void onTargetAchieved() {
		mInSceneTransition = true;
		if (mScoreChangeListener != null) {
			mScoreChangeListener.onTargetScoreMet(mTargetScore);
		}
		mCurrentScene.exit();
	}
	
	// Scene transition ------------------------------------------------------

	protected void onSceneExited() {
		startNextScene();
	}

	private void startNextScene() {
		// The modulo keeps the counter within 0 to 9, so getScene always hits a case; after scene
		// 9 it wraps to 0.
		mSceneCounter = (mSceneCounter+1) % SCENE_COUNT;
		// Reset the growing target when the scenes start over
		if (mSceneCounter == 0 && mTargetScoreIncrement > 0) {
			mTargetScore = 0;
		}
		mCurrentScene = getScene(mSceneCounter);
		// The step is added before the scene starts, so in the one-to-ten mode scene 0 gets target
		// 1 and scene 9 gets target 10.
		mTargetScore += mTargetScoreIncrement;
		mCurrentScene.start();
		if (mScoreChangeListener != null) {
			mScoreChangeListener.onSceneStarting();
		}
	}

	protected void onSceneStarted() {
		 mScore = 0;
		 mInSceneTransition = false;
	}
	
	private Scene getScene(int sceneNum) {
		Scene scene = null;
		switch (sceneNum) {
			case 0:
				scene = new FlowerScene(this);
				break;
			case 1:
				scene = new RainScene(this);
				break;
		    case 2:
		    	scene = new FishScene(this);
				break;
		    case 3:
		    	scene = new AppleScene(this);
				break;
			case 4:
		    	scene = new WhaleScene(this);
        		break;
			case 5:
		    	scene = new CarScene(this);
		    	break;
			case 6:
		    	scene = new SpaceScene(this);
		    	break;
			case 7:
		    	scene = new TrumpetScene(this);
		    	break;
			case 8:
		    	scene = new BalloonScene(this);
		    	break;
			case 9:
		    	scene = new ElephantScene(this);
				break;
			default:
				break;
		}
		return scene;
	}

	//  Used for the specific LayoutParams defined below-----------------------
	
	/**
	 * LayoutParams for GameView (subclassed ViewGroup.LayoutParams) that
	 * pass through the (cx,cy) coordinates of where to place the child View
	 * that is added using this LayoutParams subclass.
	 */
	public static class GameLayoutParams extends ViewGroup.LayoutParams {
		/**
		 * Centre of the child in this view's coordinates, read by onLayout.
		 */
		public int cx, cy;

		public GameLayoutParams(int w, int h, int x, int y) {
			super(w, h);
			cx = x;
			cy = y;
		}
		
		@Override
		public String toString() {
			return "(" + width + "x" + height + ") @ (" + cx + ", " + cy + ")";
		}
	}
}
