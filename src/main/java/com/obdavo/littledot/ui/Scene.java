/*
 * Runs one game scene on a GameView by posting messages to the view's handler and handling them in
 * handleMessage, which acts as the scene's state machine. start fades the background and calls
 * onTransitionIn, then posts a transition-in-complete message. That message morphs spots kept from
 * the previous scene and starts a self-repeating add loop, in which each new spot is scheduled to
 * either move or be removed. exit cancels adds, shrinks the remaining spots away, unloads sounds,
 * and polls until only static views and turned spots remain before finishing the transition out.
 * Touches go through hit, which scores spots showing a little dot and turns them into turned spots
 * that the GameView keeps for the next scene.
 */
package com.obdavo.littledot.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.obdavo.littledot.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

/**
 * Subclasses supply the transition, add, wrong-hit and morph hooks; all scheduling here runs
 * through mGameHandler, so spot state changes happen when its messages are handled.
 */
public abstract class Scene {

    /**
     * One generator shared by every scene and by the static random helpers below.
     */
    protected static final Random RANDOM = new Random();

    private static final boolean DEBUG = false;

    private static final int DEFAULT_BG_COLOR = Color.WHITE;
    private static final int DEFAULT_BG_TRANSITION_DUR = 1000;
    private static final int DEFAULT_TRANSITION_IN_DUR = 1000;
    private static final int DEFAULT_TRANSITION_OUT_DUR = 0;

    /**
     * getRandomSpotAngle draws from -15 to 14, because the int getRandomRange excludes its upper
     * bound.
     */
    private static final int DEFAULT_ANGLE_RANGE = 15;
    /**
     * With 4, showFace gives a little dot to exactly one spot in each run of four calls.
     */
    private static final int DEFAULT_SHOW_RANGE = 4;

    /**
     * getRandomScale returns values from 0.8 up to, but not including, 1.1.
     */
    private static final float MIN_SCALE = 0.8f;
    private static final float MAX_SCALE = 1.1f;

    /**
     * Message codes for mGameHandler. ADD, MOVE, REMOVE and FORCE_REMOVE carry the Spot as obj, so
     * the per-spot cancel helpers can drop just that spot's messages.
     */
    protected static final int MESSAGE_EXIT = 0;
    protected static final int MESSAGE_ADD = 1;
    protected static final int MESSAGE_REMOVE = 2;
    protected static final int MESSAGE_MOVE = 3;
    protected static final int MESSAGE_TRANSITION_IN_COMPLETE = 4;
    protected static final int MESSAGE_TRANSITION_OUT_COMPLETE = 5;
    protected static final int MESSAGE_FORCE_REMOVE = 6;

    private static final String TAG = "Scene";

    private final GameView mGameView;
    private final GameView.GameHandler mGameHandler;

    protected final Context mContext;
    protected final Resources mResources;

    /**
     * Copied once at construction, while getRandomX and getRandomY read mGameView.width and height
     * directly.
     */
    protected final int mViewHeight;
    protected final int mViewWidth;
    protected final float mViewDensity;

    private final SoundPool mSoundPool;

    /**
     * Durations and delays in milliseconds. The add and remove delays default to 0, so without
     * setters each add is posted with no delay.
     */
    private int mBgColor = DEFAULT_BG_COLOR;
    private int mBgTransitionDur = DEFAULT_BG_TRANSITION_DUR;
    private int mTransitionInDur = DEFAULT_TRANSITION_IN_DUR;
    private int mTransitionOutDur = DEFAULT_TRANSITION_OUT_DUR;
    private int mSpotAngleRange = DEFAULT_ANGLE_RANGE;
    private boolean mAutoAdd = true;
    private long mAddDelay;
    private long mRemoveDelay;
    private boolean mExiting = false;

    /**
     * -1 means no position has been drawn yet. mSpotCounter counts calls within the current block
     * of mSpotShowRange calls.
     */
    private int mSpotRandom = -1;
    private int mSpotCounter;
    private int mSpotShowRange = DEFAULT_SHOW_RANGE;

    /**
     * Mirrors the static views, which occupy the first child slots of mGameView in the same order.
     */
    private ArrayList<StaticView> mStatics = new ArrayList<StaticView>();
    private ArrayList<Spot> mRecycledSpots = new ArrayList<Spot>();

    /**
     * Maps each sample id from load to its latest stream id, or null if it has not been played
     * yet. Only ids in this map are played, stopped or unloaded.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Integer> mSoundIds = new HashMap<Integer, Integer>();

    private int mBgMusicId = -1;
    private float mBgMusicVolume = 1f;
    private MediaPlayer mBgMusic;

    /**
     * Scratch rectangle shared by hasHit, hit and hasOverlap, so they don't allocate one per call.
     */
    private Rect mOutRect = new Rect();

    /**
     * The handler, sound pool and view metrics are fetched once, so the GameView must already have
     * its size when the scene is built.
     */
    public Scene(GameView gameView) {
        mContext = gameView.getContext();
        mResources = gameView.getResources();
        mGameView = gameView;
        mGameHandler = gameView.getGameHandler();
        mViewHeight = gameView.height;
        mViewWidth = gameView.width;
        mViewDensity = gameView.density;
        mSoundPool = gameView.getSoundPool();
    }

    public GameView getGameView() {
        return mGameView;
    }

    public GameView.GameHandler getHandler() {
        return mGameHandler;
    }

    /**
     * Read by start and resume, so this must be set before those calls to take effect.
     */
    public void setBgMusic(int resId, float volume) {
        mBgMusicId = resId;
        mBgMusicVolume = volume;
    }

    public void setBgColor(int color) {
        mBgColor = color;
    }

    public void setBgTransitionDur(int duration) {
        mBgTransitionDur = duration;
    }

    public void setAutoAdd(boolean autoAdd) {
        mAutoAdd = autoAdd;
    }

    public void setAddDelay(long addDelay) {
        mAddDelay = addDelay;
    }

    public void setRemoveDelay(long removeDelay) {
        mRemoveDelay = removeDelay;
    }

    public void setSpotShowRange(int showRange) {
        mSpotShowRange = showRange;
    }

    public boolean isExiting() {
        return mExiting;
    }

    protected abstract void onTransitionIn();

    protected abstract void onTransitionOut();

    protected abstract void onAddSpot(Spot spot);

    protected abstract void hitWrongSpot(Spot spot);

    /**
     * The returned spot is scheduled to move or be removed, like a newly added one; null schedules
     * nothing.
     */
    protected abstract Spot morphTurnedSpot(Spot turnedSpot);

    /**
     * If mTransitionInDur is 0 or less, the complete message is posted without delay.
     */
    public final void start() {
        transitionToBg(mBgColor);
        onTransitionIn();
        if (mTransitionInDur > 0) {
            sendTransitionInCompleteDelayed(mTransitionInDur);
        } else {
            sendTransitionInComplete();
        }

        // Start background music.
        if (mBgMusicId != -1) {
            mBgMusic = loadMusic(mBgMusicId, mBgMusicVolume);
            mBgMusic.start();
        }
    }

    /**
     * The player is released rather than paused, so resume builds a new one and the music starts
     * again from the beginning.
     */
    public final void pause() {
        if (mBgMusic != null) {
            mBgMusic.stop();
            mBgMusic.release();
            mBgMusic = null;
        }
    }

    public final void resume() {
        if (mBgMusicId != -1) {
            mBgMusic = loadMusic(mBgMusicId, mBgMusicVolume);
            mBgMusic.start();
        }
    }

    /**
     * Set first so subclasses can check isExiting. Removing pending ADD messages stops the add
     * loop from creating spots while the others shrink away.
     */
    public final void exit() {
        mExiting = true;

        mGameHandler.removeMessages(MESSAGE_ADD);

        // Time until the last spot's scale-down has finished; the first exit check waits this
        // long.
        long delay = removeSpots();

        // Unload all sounds.
        Iterator<Integer> it = mSoundIds.keySet().iterator();
        // Stops the latest stream for each sample before unloading it.
        while (it.hasNext()) {
            int id = it.next();
            stop(id);
            mSoundPool.unload(id);
        }
        mSoundIds.clear();

        // Stop background music.
        if (mBgMusic != null) {
            mBgMusic.stop();
            mBgMusic.release();
            mBgMusic = null;
        }

        sendExit(delay);
    }

    public void handleMessage(Message message) {

        switch (message.what) {

        case MESSAGE_ADD:
            // The base recycle returns null, so a fresh Spot is built unless a subclass supplies
            // one.
            Spot spot = recycle();
            if (spot == null) {
                spot = new Spot(mContext);
            }

            onAddSpot(spot);
            // Moving spots enter the MOVE loop, which removes them once onMoveSpot returns false.
            // Spots that don't move are removed after mRemoveDelay.
            if (spot.willMove()) {
                sendMoveSpotDelayed(spot, spot.getMoveStartDelay());
            } else {
                sendRemoveSpotDelayed(spot, mRemoveDelay);
            }
            // Reposts itself, so adding keeps going until cancelAddSpot or exit removes the
            // pending message.
            if (mAutoAdd) {
                sendAddSpotDelayed(mAddDelay);
            }
            break;

        case MESSAGE_REMOVE: {
            final Spot removeSpot = (Spot) message.obj;
            // A spot may already be detached, for example after a force removal, when a stale
            // message arrives.
            if (hasSpot(removeSpot)) {
                removeSpot.setInactive(true);
                // Goes through the overridable hook, unlike FORCE_REMOVE, which detaches the spot
                // at once.
                onRemoveSpot(removeSpot);
            }
            break;
        }

        case MESSAGE_FORCE_REMOVE: {
            final Spot removeSpot = (Spot) message.obj;
            if (hasSpot(removeSpot)) {
                removeSpot.setInactive(true);
                removeSpotFromScene(removeSpot);
            }
            break;
        }

        case MESSAGE_MOVE: {
            final Spot moveSpot = (Spot) message.obj;
            if (hasSpot(moveSpot)) {
                // One update step per message. The MOVE message is reposted without delay while
                // update returns true.
                if (onMoveSpot(moveSpot)) {
                    sendMoveSpot(moveSpot);
                } else {
                    sendRemoveSpot(moveSpot);
                }
            }
            break;
        }

        case MESSAGE_EXIT:
            // Wait until only static views and turned spots are left.
            int totalViews = mGameView.getChildCount();
            // Turned spots stay attached across scenes, so they count toward the views allowed to
            // remain.
            int maxViews = mStatics.size() + mGameView.getTurnedSpotCount();

            if (totalViews <= maxViews) {
                onTransitionOut();
                if (mTransitionOutDur > 0) {
                    sendTransitionOutCompleteDelayed(mTransitionOutDur);
                } else {
                    sendTransitionOutComplete();
                }
            } else {
                // Polls every 200 ms until spots still animating out have been detached.
                sendExit(200);
            }
            break;

        case MESSAGE_TRANSITION_IN_COMPLETE:
            // Turned spots are morphed first, and the add loop starts only after the delay that
            // morphSpots computes.
            long delay = morphSpots();
            sendAddSpotDelayed(delay);
            mGameView.onSceneStarted();
            break;

        case MESSAGE_TRANSITION_OUT_COMPLETE:
            // Detaches the static views. Turned spots are left on the GameView for the next scene.
            removeAllStaticViews();
            mRecycledSpots.clear();
            mGameView.onSceneExited();
            break;
        }

    }

    /**
     * Walks children from the top down and counts any visible spot, including inactive ones.
     * Coordinates are truncated to int before the test.
     */
    public boolean hasHit(float x, float y) {
        final GameView parent = mGameView;
        final Rect rect = mOutRect;
        for (int i = parent.getChildCount() - 1; i >= 0; --i) {
            final View child = parent.getChildAt(i);
            if (child instanceof Spot && child.getVisibility() == View.VISIBLE) {
                child.getHitRect(rect);
                if (rect.contains((int) x, (int) y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The loop does not stop at the first match, so every visible, active spot under the point is
     * handled.
     */
    public void hit(float x, float y) {
        final GameView parent = mGameView;
        final Rect rect = mOutRect;
        for (int i = parent.getChildCount() - 1; i >= 0; --i) {
            final View child = parent.getChildAt(i);
            if (child instanceof Spot && child.getVisibility() == View.VISIBLE) {
                Spot spot = (Spot) child;
                if (spot.isInactive()) {
                    continue;
                }
                spot.getHitRect(rect);
                if (rect.contains((int) x, (int) y)) {
                    if (spot.hasLittleDot()) {
                        // A spot whose dot is already animating is skipped, so a repeat touch does
                        // not score twice. The score passed in is the value from before this hit.
                        if (!spot.isAnimatingLittleDot()) {
                            hitLittleDot(spot, mGameView.getScore(), mGameView.getTargetScore());
                            mGameView.increaseScore();
                        }
                    } else {
                        hitWrongSpot(spot);
                    }
                }
            }
        }
    }

    protected void hitLittleDot(Spot littleDot, int score, int targetScore) {
        // Drops any pending move or remove messages for the dot so its old schedule can't
        // interfere with the capture animation.
        cancelAll(littleDot);
        littleDot.animateLittleDot();

        Spot spot = littleDot.turnToSpot();
        int tX = littleDot.getCurrX() - spot.getCurrX();
        int tY = littleDot.getCurrY() - spot.getCurrY();
        // Pivot for the shrink: half the spot size minus the offset to the turned spot. For
        // example, size 40x40 with tX=10 and tY=20 gives a pivot of (10, 0).
        int pX = littleDot.getSpotWidth() / 2 - tX;
        int pY = littleDot.getSpotHeight() / 2 - tY;

        AnimationSet as = new AnimationSet(false);
        Animation a1 = new ScaleAnimation(1, 0, 1, 0, pX, pY);
        a1.setInterpolator(mContext, android.R.anim.decelerate_interpolator);
        a1.setDuration(250);
        as.addAnimation(a1);

        Animation a2 = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
        a2.setInterpolator(mContext, android.R.anim.accelerate_interpolator);
        a2.setStartOffset(100);
        a2.setDuration(250);
        as.addAnimation(a2);

        littleDot.startAnimation(as);
        // 350 ms covers the 100 ms fade offset plus the 250 ms fade, so the dot is detached once
        // it is invisible.
        sendForceRemoveSpotDelayed(littleDot, 350);

        final AnimationSet as2 = new AnimationSet(false);

        a2 = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
        a2.setInterpolator(mContext, android.R.anim.accelerate_interpolator);
        a2.setDuration(250);
        as2.addAnimation(a2);

        a1 = AnimationUtils.loadAnimation(mContext, R.anim.wiggle);
        // The wiggle begins 450 ms in, after the turned spot's 250 ms fade-in.
        a1.setStartOffset(450);
        as2.addAnimation(a1);

        int index = mGameView.indexOfChild(littleDot);
        // Inserted just above the dot in drawing order, so it appears over the fading dot.
        mGameView.addView(spot, index + 1);
        spot.startAnimation(as2);

        // Registers the spot so the exit check counts it and the next scene's morphSpots picks it
        // up.
        mGameView.addTurnedSpot(spot);
    }

    /**
     * Picks one random position per block. For example, with range 4 and a draw of 2, the third
     * call shows the dot; after the fourth call the counter resets and a new position is drawn.
     */
    protected void showFace(Spot spot) {
        if (mSpotRandom == -1) {
            mSpotRandom = RANDOM.nextInt(mSpotShowRange);
        }

        if (mSpotCounter == mSpotRandom) {
            spot.showLittleDot();
        }
        ++mSpotCounter;
        if (mSpotCounter == mSpotShowRange) {
            mSpotCounter = 0;
            mSpotRandom = RANDOM.nextInt(mSpotShowRange);
        }
    }

    /**
     * Turned spots are reactivated and brought to the top before the subclass morphs them. The add
     * delay becomes the largest of mAddDelay and each moving spot's start delay plus 200 ms, e.g.
     * 500 and 800 give 1000.
     */
    private long morphSpots() {
        long addDelay = mAddDelay;

        ArrayList<Spot> turnedSpots = mGameView.getTurnedSpots();
        for (Spot turnedSpot : turnedSpots) {
            turnedSpot.setInactive(false);
            turnedSpot.setTurned(false);
            addSpotToScene(turnedSpot);

            Spot spot = morphTurnedSpot(turnedSpot);
            if (spot != null) {
                if (spot.willMove()) {
                    addDelay = Math.max(addDelay, spot.getMoveStartDelay() + 200L);
                    sendMoveSpotDelayed(spot, spot.getMoveStartDelay());
                } else {
                    sendRemoveSpotDelayed(spot, mRemoveDelay);
                }
            }
        }
        // Cleared so each turned spot is morphed only once.
        mGameView.clearTurnedSpots();
        return addDelay;
    }

    /**
     * Staggers scale-downs: the first starts at 500 ms and each later one 100 ms after the
     * previous, each lasting 150 ms. With three spots, removals happen at 650, 750 and 850 ms and
     * 950 is returned. With none, 650 is returned.
     */
    private long removeSpots() {
        final Context context = mContext;
        final GameView parent = mGameView;
        long timeOffset = 500;

        for (int i = 0, count = parent.getChildCount(); i < count; ++i) {
            View child = parent.getChildAt(i);
            if (child instanceof Spot) {
                Spot spot = (Spot) child;
                // Turned spots stay for the next scene, and inactive spots are already leaving.
                if (!spot.hasTurned() && !spot.isInactive()) {
                    cancelAll(spot);
                    spot.clearAnimation();
                    Animation a = AnimationUtils.loadAnimation(context, R.anim.scale_down);
                    a.setInterpolator(new AnticipateInterpolator(1.5f));
                    a.setDuration(150);
                    a.setStartOffset(timeOffset);
                    spot.startAnimation(a);
                    sendForceRemoveSpotDelayed(spot, timeOffset + 150);
                    timeOffset += 100;
                }
            }
        }
        return timeOffset + 150;
    }

    /**
     * The old spot is force-removed when its 300 ms fade ends; the returned 300 is the length of
     * the swap.
     */
    protected long crossFade(Spot oldSpot, Spot newSpot) {
        Animation a0 = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
        a0.setDuration(300);

        Animation a1 = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
        a1.setDuration(300);
        sendForceRemoveSpotDelayed(oldSpot, 300);

        oldSpot.startAnimation(a1);
        newSpot.startAnimation(a0);

        return 300;
    }

    protected long crossFadeAndMove(Spot oldSpot, Spot newSpot) {
        final int sX = oldSpot.getCurrX();
        final int sY = oldSpot.getCurrY();
        final int eX = newSpot.getCurrX();
        final int eY = newSpot.getCurrY();

        AnimationSet as0 = new AnimationSet(true);
        Animation a0 = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
        a0.setDuration(300);
        as0.addAnimation(a0);

        // Starts the new spot at the old spot's position. setFillBefore holds it there during the
        // 300 ms fade-in, then it slides over 800 ms.
        Animation tAnim = new TranslateAnimation(sX - eX, 0, sY - eY, 0);
        tAnim.setInterpolator(mContext, R.anim.ease_in_out);
        tAnim.setFillBefore(true);
        tAnim.setDuration(800);
        tAnim.setStartOffset(a0.getDuration());
        as0.addAnimation(tAnim);

        Animation a1 = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
        a1.setDuration(300);
        sendForceRemoveSpotDelayed(oldSpot, 300);

        oldSpot.startAnimation(a1);
        newSpot.startAnimation(as0);

        // 300 ms fade plus 800 ms slide gives 1100.
        return as0.computeDurationHint();
    }

    /**
     * The old spot slides to the new spot's position, is held there by fill-after, and then fades
     * out. The new spot starts fading in at 800 ms, and fill-before keeps its starting state until
     * then. The old spot is removed at the end, 1100 ms.
     */
    protected long moveAndCrossFade(Spot oldSpot, Spot newSpot) {
        final int sX = oldSpot.getCurrX();
        final int sY = oldSpot.getCurrY();
        final int eX = newSpot.getCurrX();
        final int eY = newSpot.getCurrY();

        Animation fadeIn = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
        fadeIn.setFillBefore(true);
        fadeIn.setDuration(300);
        fadeIn.setStartOffset(800);

        AnimationSet as0 = new AnimationSet(true);
        Animation tAnimOld = new TranslateAnimation(0, eX - sX, 0, eY - sY);
        tAnimOld.setInterpolator(mContext, R.anim.ease_in_out);
        tAnimOld.setFillAfter(true);
        tAnimOld.setDuration(800);
        as0.addAnimation(tAnimOld);

        Animation a0 = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
        a0.setDuration(300);
        a0.setStartOffset(tAnimOld.getDuration());
        as0.addAnimation(a0);

        sendForceRemoveSpotDelayed(oldSpot, as0.computeDurationHint());
        oldSpot.startAnimation(as0);
        newSpot.startAnimation(fadeIn);

        return as0.computeDurationHint();
    }

    /**
     * When the current background is already a transition, only its end layer is kept, so repeated
     * calls fade from the last colour without nesting transitions.
     */
    protected void transitionToBg(int bgColor) {
        Drawable bg = mGameView.getBackground();
        if (bg instanceof TransitionDrawable) {
            bg = ((TransitionDrawable) bg).getDrawable(1);
        }

        Drawable[] layers = new Drawable[] { bg, new ColorDrawable(bgColor) };
        TransitionDrawable drawable = new TransitionDrawable(layers);
        mGameView.setBackgroundDrawable(drawable);
        drawable.startTransition(mBgTransitionDur);
    }

    /**
     * A spot keeps moving while update returns true.
     */
    protected boolean onMoveSpot(Spot spot) {
        return spot.update();
    }

    protected void onRemoveSpot(Spot spot) {
        removeSpotFromScene(spot);
    }

    private void sendExit(long delay) {
        mGameHandler.sendEmptyMessageDelayed(MESSAGE_EXIT, delay);
    }

    protected final void sendAddSpotDelayed(long delayMillis) {
        mGameHandler.sendEmptyMessageDelayed(MESSAGE_ADD, delayMillis);
    }

    protected final void cancelAddSpot() {
        mGameHandler.removeMessages(MESSAGE_ADD);
    }

    protected final void sendMoveSpot(Spot child) {
        mGameHandler.sendMessage(Message.obtain(mGameHandler, MESSAGE_MOVE, child));
    }

    protected final void sendMoveSpotDelayed(Spot child, long duration) {
        mGameHandler.sendMessageDelayed(Message.obtain(mGameHandler, MESSAGE_MOVE, child), duration);
    }

    protected final void cancelMoveSpot(Spot child) {
        mGameHandler.removeMessages(MESSAGE_MOVE, child);
    }

    protected final void sendRemoveSpot(Spot child) {
        mGameHandler.sendMessage(Message.obtain(mGameHandler, MESSAGE_REMOVE, child));
    }

    protected final void cancelRemoveSpot(Spot child) {
        mGameHandler.removeMessages(MESSAGE_REMOVE, child);
    }

    protected final void sendRemoveSpotDelayed(Spot child, long duration) {
        mGameHandler.sendMessageDelayed(Message.obtain(mGameHandler, MESSAGE_REMOVE, child), duration);
    }

    private final void sendTransitionInComplete() {
        mGameHandler.sendEmptyMessage(MESSAGE_TRANSITION_IN_COMPLETE);
    }

    private final void sendTransitionInCompleteDelayed(long delayMillis) {
        mGameHandler.sendEmptyMessageDelayed(MESSAGE_TRANSITION_IN_COMPLETE, delayMillis);
    }

    private final void sendTransitionOutComplete() {
        mGameHandler.sendEmptyMessage(MESSAGE_TRANSITION_OUT_COMPLETE);
    }

    private final void sendTransitionOutCompleteDelayed(long delayMillis) {
        mGameHandler.sendEmptyMessageDelayed(MESSAGE_TRANSITION_OUT_COMPLETE, delayMillis);
    }

    protected final void sendForceRemoveSpot(Spot child) {
        mGameHandler.sendMessage(Message.obtain(mGameHandler, MESSAGE_FORCE_REMOVE, child));
    }

    protected final void sendForceRemoveSpotDelayed(Spot child, long duration) {
        mGameHandler.sendMessageDelayed(Message.obtain(mGameHandler, MESSAGE_FORCE_REMOVE, child), duration);
    }

    /**
     * Removes every pending message and callback whose token is this spot, across all message
     * codes.
     */
    protected final void cancelAll(Spot child) {
        mGameHandler.removeCallbacksAndMessages(child);
    }

    /**
     * The player loops until pause or exit releases it.
     */
    protected MediaPlayer loadMusic(int resId, float volume) {
        MediaPlayer mp = MediaPlayer.create(mContext, resId);
        mp.setLooping(true);
        mp.setVolume(volume, volume);
        return mp;
    }

    /**
     * Returns -1 when there is no SoundPool. Otherwise the id is registered with no stream, so
     * play and stop accept it.
     */
    protected int load(int resId) {
        int id = -1;
        if (mSoundPool != null) {
            id = mSoundPool.load(mContext, resId, 1);
            mSoundIds.put(id, null);
        }
        return id;
    }

    protected void play(int id) {
        play(id, 1, 0);
    }

    protected void play(int id, float volume) {
        play(id, volume, 0);
    }

    /**
     * Starts after 1000 ms; a loop count of -1 makes SoundPool repeat the stream until it is
     * stopped.
     */
    protected void playLoop(final int id) {
        mGameHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                play(id, 1f, -1);
            }
        }, 1000);
    }

    protected void playLoop(final int id, final float volume) {
        mGameHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                play(id, volume, -1);
            }
        }, 1000);
    }

    protected void play(int id, float volume, int loop) {
        if (mSoundPool != null && mSoundIds.containsKey(id)) {
            // Only the latest stream id is kept, so stop ends only the most recent playback of
            // this sample.
            int streamId = mSoundPool.play(id, volume, volume, 1, loop, 1f);
            mSoundIds.put(id, streamId);
        }
    }

    protected void stop(int id) {
        if (mSoundPool != null && mSoundIds.containsKey(id)) {
            Integer value = mSoundIds.get(id);
            if (value != null) {
                mSoundPool.stop(value);
            }
        }
    }

    /**
     * Hook for supplying a reusable spot; null makes MESSAGE_ADD build a new one.
     */
    protected Spot recycle() {
        return null;
    }

    /**
     * Only active, non-turned spots count as obstacles.
     */
    protected boolean hasOverlap(Rect region) {
        final GameView parent = mGameView;
        final Rect outRect = mOutRect;
        for (int i = 0, count = parent.getChildCount(); i < count; ++i) {
            final View child = parent.getChildAt(i);
            if (child instanceof Spot) {
                if (!((Spot) child).isInactive() && !((Spot) child).hasTurned()) {
                    child.getHitRect(outRect);
                    if (Rect.intersects(outRect, region)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    protected void addStaticToScene(StaticView staticView) {
        staticView.refreshGameLayoutParams(mGameView);
        // Inserted at index mStatics.size(), after the existing statics and below every spot, so
        // the list and the child order stay aligned.
        mGameView.addView(staticView, mStatics.size());
        mStatics.add(staticView);
    }

    protected void addStaticToSceneBelow(StaticView staticView, StaticView target) {
        int index = mGameView.indexOfChild(target);
        staticView.refreshGameLayoutParams(mGameView);
        mGameView.addView(staticView, index);
        // Static views occupy the first child slots, so the view index is also the list index.
        mStatics.add(index, staticView);
    }

    protected void removeStaticFromScene(StaticView staticView) {
        // Removed from both the list and the view to keep the two in step.
        mStatics.remove(staticView);
        mGameView.removeView(staticView);
    }

    protected void removeAllStaticViews() {
        final GameView parent = mGameView;
        for (StaticView staticView : mStatics) {
            parent.removeView(staticView);
        }
    }

    protected void addSpotToScene(final Spot spot) {
        // Removing and re-adding moves the spot to the top of the drawing order.
        mGameView.removeView(spot);
        mGameView.addView(spot);
    }

    protected void addSpotToSceneBelow(final Spot spot, View target) {
        mGameView.removeView(spot);
        int index = mGameView.indexOfChild(target);
        mGameView.addView(spot, index);
    }

    protected void addSpotToScene(final Spot spot, int x, int y) {
        mGameView.removeView(spot);
        spot.setPosition(x, y);
        mGameView.addView(spot);
    }

    protected void removeSpotFromScene(final Spot spot) {
        // Resets the spot's animation, dot and flags, and drops all of its pending messages, so no
        // queued move or remove acts on it after it is detached.
        spot.clearAnimation();
        spot.clearLittleDot();
        spot.setInactive(false);
        spot.setTurned(false);
        mGameHandler.removeCallbacksAndMessages(spot);
        mGameView.removeView(spot);
        mRecycledSpots.add(spot);
    }

    /**
     * Attachment to mGameView is the test for whether a spot is still live in the scene.
     */
    protected boolean hasSpot(Spot spot) {
        return mGameView.indexOfChild(spot) != -1;
    }

    public int getRandomX(int width) {
        int randomWidth = mGameView.width - width;
        // Returns a centre coordinate in [width/2, viewWidth - width/2). For example, a view 1080
        // wide and a width of 200 give 100 to 979. width must be less than the view width, since
        // nextInt needs a positive bound.
        return RANDOM.nextInt(randomWidth) + width / 2;
    }

    public int getRandomY(int height) {
        int randomHeight = mGameView.height - height;
        return RANDOM.nextInt(randomHeight) + height / 2;
    }

    public int getRandomSpotAngle() {
        return getRandomRange(-mSpotAngleRange, mSpotAngleRange);
    }

    public static int getRandomRange(int min, int max) {
        // Covers min up to max-1 and requires max > min.
        return RANDOM.nextInt(max - min) + min;
    }

    public static float getRandomRange(float min, float max) {
        // Returns values from min up to, but not including, max.
        return RANDOM.nextFloat() * (max - min) + min;
    }

    public static float getRandomScale() {
        return RANDOM.nextFloat() * (MAX_SCALE - MIN_SCALE) + MIN_SCALE;
    }

    public static int getRandomElement(int[] array) {
        return array[RANDOM.nextInt(array.length)];
    }

    /**
     * Only when dH exceeds height does this return the smaller fitting ratio; otherwise it returns
     * 1. For example, 400x1000 into 300x800 gives min(0.75, 0.8) = 0.75.
     */
    public static float scale(int dW, int dH, int width, int height) {
        if (dH > height) {
            return Math.min((float) width / dW, (float) height / dH);
        }
        return 1;
    }

}
