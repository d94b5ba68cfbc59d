package com.obdavo.littledot.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.obdavo.littledot.GameActivity;
import com.obdavo.littledot.HomeActivity;
import com.obdavo.littledot.R;
import com.obdavo.littledot.util.Options.Language;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * GameActivity started as the menu starts it, with its message loop stepped frame by frame: the
 * game's refresh and move messages post themselves again at once, so the looper never idles.
 */
class Game {
    final GameActivity activity;
    final GameView view;

    Game(Language language, int level) {
        this(language, level, 0);
    }

    /** Starts the game at the given scene instead of the first. */
    Game(Language language, int level, int firstScene) {
        // Music longer than any test, so that no looping player completes while one runs.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE / 2, 0));
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GameActivity.start(home, language, level);
        Intent intent = shadowOf(home).getNextStartedActivity();
        activity = Robolectric.buildActivity(GameActivity.class, intent)
                .create().start().postCreate(null).resume().get();
        view = (GameView) activity.findViewById(R.id.gameView);
        ReflectionHelpers.setField(view, "mSceneCounter", firstScene - 1);
        ReflectionHelpers.setField(Activity.class, activity, "mDecor", activity.getWindow().getDecorView());
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "makeVisible");
    }

    void frames(int count) {
        ShadowLooper looper = shadowOf(getMainLooper());
        for (int f = 0; f < count; f++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            // Runs what is due at the frame's time only: a task run on the moving clock may move
            // it on, and the next tasks with it.
            long now = SystemClock.uptimeMillis();
            for (int task = 0; task < 100 && looper.getNextScheduledTaskTime().toMillis() <= now; task++) {
                looper.runOneTask();
            }
        }
    }

    /** Drops the game's pending messages, so that the looper can idle for the next activity. */
    void stop() {
        view.getGameHandler().removeCallbacksAndMessages(null);
    }

    Scene scene() {
        return ReflectionHelpers.getField(view, "mCurrentScene");
    }

    boolean sceneStarted() {
        return scene() != null && !view.getGameHandler().hasMessages(Scene.MESSAGE_TRANSITION_IN_COMPLETE)
                && !(Boolean) ReflectionHelpers.getField(view, "mInSceneTransition");
    }

    void waitForSceneStart() {
        for (int f = 0; f < 200 && !sceneStarted(); f++) {
            frames(1);
        }
    }

    ShadowSoundPool sounds() {
        return shadowOf(view.getSoundPool());
    }

    int shownScore() {
        return ((ImageButton) activity.findViewById(R.id.btnScore)).getDrawable().getLevel();
    }

    /**
     * Steps until an active spot, with or without the face, lies on the screen clear of the other
     * spots, and returns it.
     */
    Spot waitForSpot(boolean face) {
        for (int f = 0; f < 1500; f++) {
            frames(1);
            for (int i = view.getChildCount() - 1; i >= 0; i--) {
                View child = view.getChildAt(i);
                if (child instanceof Spot && ((Spot) child).hasLittleDot() == face && isClear((Spot) child)) {
                    return (Spot) child;
                }
            }
        }
        return null;
    }

    private boolean isClear(Spot spot) {
        Rect r = new Rect();
        spot.getHitRect(r);
        if (spot.isInactive() || spot.hasTurned() || r.isEmpty() || !view.bounds.contains(r.centerX(), r.centerY())) {
            return false;
        }
        int x = r.centerX();
        int y = r.centerY();
        for (int i = 0; i < view.getChildCount(); i++) {
            View other = view.getChildAt(i);
            if (other != spot && other instanceof Spot && !((Spot) other).isInactive()) {
                other.getHitRect(r);
                if (r.contains(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }

    Spot waitForFace() {
        Spot spot = waitForSpot(true);
        assertNotNull("no little dot came in " + scene().getClass().getSimpleName(), spot);
        return spot;
    }

    /** A finger down and up at the centre of the target, dispatched to the game view. */
    void tap(View target) {
        Rect r = new Rect();
        target.getHitRect(r);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0));
    }

    /** Steps until the scene that is playing now has been left and the next one has started. */
    void waitForNextScene() {
        Scene playing = scene();
        for (int f = 0; f < 2000 && scene() == playing; f++) {
            frames(1);
        }
        waitForSceneStart();
    }

    /** Taps faces until the scene's target is met and the next scene has started. */
    void playScene() {
        Scene playing = scene();
        while (!playing.isExiting()) {
            tap(waitForFace());
            frames(1);
        }
        waitForNextScene();
    }
}
