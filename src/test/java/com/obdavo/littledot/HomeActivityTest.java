/*
 * Follows the app from its launcher intent to the home screen. It opens the menu with Play and
 * closes it with back, then opens the parents screen. Each screen is recognised by a view that
 * only it holds.
 */
package com.obdavo.littledot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void launcherStartsHomeWhosePlayAndParentsButtonsOpenTheirScreens() {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest, so this check ties the home activity to being
        // the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        // The level grid belongs to the menu, so it is absent before Play is tapped.
        assertNull(home.findViewById(R.id.levels));

        home.findViewById(R.id.btnPlay).performClick();
        // Fragment commits run later on the main looper, so idling applies the add before the
        // lookup.
        shadowOf(getMainLooper()).idle();
        assertNotNull(home.findViewById(R.id.levels));
        // Pops the back-stack entry that the Play tap pushed, which removes the menu and its grid.
        home.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertNull(home.findViewById(R.id.levels));

        home.findViewById(R.id.btnParents).performClick();
        shadowOf(getMainLooper()).idle();
        // The rate button exists only on the parents screen.
        assertNotNull(home.findViewById(R.id.btnRate));
    }
}
