/*
 * Robolectric tests that put a LockView inside a PlayHavenView on a live activity and drive it
 * with made-up touch events sent straight to the lock. setUp builds the view tree, and touch
 * builds each event with the shared mDownTime. swipeLeft chains such events into one gesture, then
 * runs the main looper 400 ms ahead so delayed work can finish. The tests check the lock's size,
 * that a tap hides it, that a two-finger left swipe takes it off its host while a one-finger swipe
 * does not, and that its finger thread exits.
 */
package com.playhaven.android.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LockViewTest {
    private PlayHavenView mHost;
    private LockView mLock;
    /**
     * Down time shared by every event of one gesture; it must be set before the first touch call
     * of that gesture.
     */
    private long mDownTime;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mHost = new PlayHavenView(activity);
        mLock = new LockView(activity);
        mLock.setParent(mHost);
        mHost.addView(mLock, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        activity.setContentView(mHost);
        // Running queued work lets layout finish, so the tests read laid-out sizes rather than
        // zero.
        shadowOf(getMainLooper()).idle();
    }

    /** Sends an event with one finger, or two side by side, at x. */
    private void touch(int action, int fingers, float x, long time) {
        PointerProperties[] properties = new PointerProperties[fingers];
        PointerCoords[] coords = new PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new PointerProperties();
            properties[i].id = i;
            coords[i] = new PointerCoords();
            coords[i].x = x;
            // Fingers share x and sit 60 px apart vertically, at y 200 and 260, so a two-finger
            // move is purely horizontal.
            coords[i].y = 200 + 60 * i;
        }
        // The trailing arguments are meta state, button state, x and y precision of 1, then
        // device, edge flags, source and flags, all 0.
        mLock.dispatchTouchEvent(MotionEvent.obtain(mDownTime, time, action, fingers, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void swipeLeft(boolean twoFingers) {
        mDownTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 1, 280, mDownTime);
        int fingers = twoFingers ? 2 : 1;
        if (twoFingers) {
            // Shifting 1 into the pointer-index bits marks index 1, the second finger, as the one
            // going down.
            touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 280, mDownTime + 10);
        }
        // Across the gesture, x goes 280, 200, 100, 60 and 40, a 240 px move left within 70 ms.
        touch(MotionEvent.ACTION_MOVE, fingers, 200, mDownTime + 30);
        touch(MotionEvent.ACTION_MOVE, fingers, 100, mDownTime + 50);
        if (twoFingers) {
            touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 60, mDownTime + 60);
        }
        touch(MotionEvent.ACTION_UP, 1, 40, mDownTime + 70);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void fillsItsHostAndATapHidesItWhileATwoFingerLeftSwipeRemovesIt() {
        assertEquals(mHost.getWidth(), mLock.getWidth());
        assertEquals(mHost.getHeight(), mLock.getHeight());
        Bitmap back = ReflectionHelpers.getField(mLock, "mBitmapBack");
        Bitmap icon = ReflectionHelpers.getField(mLock, "mBitmap");
        assertEquals(mLock.getWidth(), back.getWidth());
        assertEquals(mLock.getHeight(), back.getHeight());
        // The icon is expected to be 60% of the lock's width, within 1 px.
        assertEquals(mLock.getWidth() * 0.6, icon.getWidth(), 1);

        mDownTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 1, 160, mDownTime);
        touch(MotionEvent.ACTION_UP, 1, 160, mDownTime + 50);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.GONE, mLock.getVisibility());

        // The lock is made visible again so the swipe starts from the same state as a fresh lock.
        mLock.setVisibility(View.VISIBLE);
        swipeLeft(true);
        assertEquals(-1, mHost.indexOfChild(mLock));
    }

    @Test
    public void wrappedItStillFillsTheRoomItIsGiven() {
        // Swapping to wrap-content params requests a new layout, which the idle below carries out.
        mLock.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        shadowOf(getMainLooper()).idle();
        assertEquals(mHost.getWidth(), mLock.getWidth());
        assertEquals(mHost.getHeight(), mLock.getHeight());
    }

    @Test
    public void itsFingerThreadEndsWhenTheSecondFingerLiftsLast() throws InterruptedException {
        mDownTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 1, 160, mDownTime);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 160, mDownTime + 10);
        // With no index bits, pointer index 0 lifts: finger id 0 goes first and id 1 stays down.
        touch(MotionEvent.ACTION_POINTER_UP, 2, 160, mDownTime + 20);
        // Only the second finger, id 1, is left down.
        PointerProperties second = new PointerProperties();
        second.id = 1;
        PointerCoords at = new PointerCoords();
        at.x = 160;
        at.y = 260;
        mLock.dispatchTouchEvent(MotionEvent.obtain(mDownTime, mDownTime + 30, MotionEvent.ACTION_UP, 1,
                new PointerProperties[] {second}, new PointerCoords[] {at}, 0, 0, 1, 1, 0, 0, 0, 0));
        Thread fingerThread = ReflectionHelpers.getField(mLock, "fingerThread");
        // The bounded wait makes a thread that never ends fail the assertion instead of hanging
        // the test.
        fingerThread.join(2500);
        assertFalse(fingerThread.isAlive());
    }

    @Test
    public void aOneFingerLeftSwipeLeavesIt() {
        swipeLeft(false);
        assertSame(mHost, mLock.getParent());
        assertEquals(View.VISIBLE, mLock.getVisibility());
    }
}
