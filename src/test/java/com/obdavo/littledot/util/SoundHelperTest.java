/*
 * Loads a language's number clips into an id array through SoundHelper, then plays each slot on a
 * pool whose shadow records playbacks by raw resource, which shows which clip landed in which
 * slot. loadNumbers fills eleven slots, for 0 to 10. loadNumbersMenu fills twelve, one per menu
 * option. Both refuse an array of any other length.
 */
package com.obdavo.littledot.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.obdavo.littledot.util.Options.Language;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoundHelperTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final SoundPool mPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);

    /** Plays the sample at the index and checks that it is the named clip. */
    private void assertClip(String name, int[] ids, int index) {
        mPool.play(ids[index], 1, 1, 1, 0, 1);
        // getIdentifier returns 0 when no raw clip has that name, which would fail the count
        // below.
        int clip = mContext.getResources().getIdentifier(name, "raw", mContext.getPackageName());
        // Exactly one playback is expected, so a slot holding the wrong clip leaves this clip at
        // zero.
        assertEquals(name, 1, shadowOf(mPool).getResourcePlaybacks(clip).size());
    }

    @Test
    public void loadNumbersPutsNumberNAtIndexN() {
        // Eleven slots, one for each number from 0 to 10.
        int[] ids = new int[11];
        SoundHelper.loadNumbers(mContext, Language.JAPANESE, mPool, ids);
        for (int n = 0; n <= 10; n++) {
            assertClip("japanese_" + n, ids, n);
        }
    }

    @Test
    public void loadNumbersMenuPutsOptionVAtIndexVMinusOne() {
        int[] ids = new int[12];
        SoundHelper.loadNumbersMenu(mContext, Language.CANTONESE, mPool, ids);
        for (int v = 1; v <= 10; v++) {
            assertClip("cantonese_" + v, ids, v - 1);
        }
        // The one-to-ten and random options sit at their level constant minus one.
        assertClip("cantonese_1_10", ids, Options.LEVEL_ONE_TEN - 1);
        assertClip("cantonese_random", ids, Options.LEVEL_RANDOM - 1);
    }

    @Test
    public void anArrayOfTheWrongLengthIsRefusedBeforeAnythingLoads() {
        int[] ids = new int[12];
        try {
            SoundHelper.loadNumbers(mContext, Language.ENGLISH, mPool, ids);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        ids = new int[11];
        try {
            SoundHelper.loadNumbersMenu(mContext, Language.ENGLISH, mPool, ids);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // The array is still all zeros, so the refusal came before any clip loaded.
        assertArrayEquals(new int[11], ids);
    }
}
