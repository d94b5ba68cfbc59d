/*
 * Each test builds the home activity, opens the menu through Play and keeps a shadow of the
 * activity's sound pool. It then checks what a language or level tap plays, which game it starts,
 * which language stays selected and how the level grid is laid out.
 */
package com.obdavo.littledot;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest {
    private HomeActivity mHome;
    private ShadowSoundPool mSounds;

    private void openMenu() {
        mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
        mHome.findViewById(R.id.btnPlay).performClick();
        shadowOf(getMainLooper()).idle();
        // The menu plays through the pool the activity shares, so this shadow records every clip
        // the menu plays.
        mSounds = shadowOf(mHome.getSoundPool());
    }

    private void tapLevel(int position) {
        GridView levels = (GridView) mHome.findViewById(R.id.levels);
        // Positions are zero-based, and the same number is passed as the item id.
        levels.performItemClick(levels.getChildAt(position), position, position);
    }

    @Test
    public void choosingSpanishAndLevelThreeStartsThatGame() {
        openMenu();
        mHome.findViewById(R.id.spanish).performClick();
        // Position 2 is level 3, as the intent extra below shows.
        tapLevel(2);

        Intent game = shadowOf(mHome).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        // The language travels as the enum constant's name.
        assertEquals("SPANISH", game.getStringExtra("language"));
        assertEquals(3, game.getIntExtra("level", 0));
        // The language tap says the language's name, and the level tap says the level's number in
        // that language only.
        assertTrue(mSounds.wasResourcePlayed(R.raw.spanish_language));
        assertTrue(mSounds.wasResourcePlayed(R.raw.spanish_3));
        assertFalse(mSounds.wasResourcePlayed(R.raw.english_3));
    }

    @Test
    public void onlyTheChosenLanguageShowsSelectedAndANewViewKeepsIt() {
        openMenu();
        View english = mHome.findViewById(R.id.english);
        View korean = mHome.findViewById(R.id.korean);
        // English is selected before any tap.
        assertTrue(english.isSelected());

        korean.performClick();
        assertTrue(korean.isSelected());
        assertFalse(english.isSelected());
        // Tapping the selected language again keeps it selected and says its name again, hence the
        // two playbacks.
        korean.performClick();
        assertTrue(korean.isSelected());
        assertEquals(2, mSounds.getResourcePlaybacks(R.raw.korean_language).size());
        // Position 11, the last of twelve, is the random level and starts level 12.
        tapLevel(11);
        assertTrue(mSounds.wasResourcePlayed(R.raw.korean_random));
        assertEquals(12, shadowOf(mHome).getNextStartedActivity().getIntExtra("level", 0));

        Fragment menu = mHome.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Detaching and attaching rebuilds the fragment's view, so the new view must restore the
        // chosen language itself.
        mHome.getSupportFragmentManager().beginTransaction().detach(menu).attach(menu).commit();
        shadowOf(getMainLooper()).idle();
        assertTrue(mHome.findViewById(R.id.korean).isSelected());
        assertFalse(mHome.findViewById(R.id.english).isSelected());
    }

    @Test
    public void levelsFillTheGridInFourColumnsAndBackShowsHome() {
        openMenu();
        GridView levels = (GridView) mHome.findViewById(R.id.levels);
        assertEquals(12, levels.getAdapter().getCount());
        assertEquals(4, levels.getNumColumns());
        int item = mHome.getResources().getDimensionPixelSize(R.dimen.levels_item_height);
        // Twelve items in four columns make three rows, and the spacing splits the leftover height
        // by three. For example, a height of 600 with items of 150 gives (600 - 450) / 3 = 50.
        assertEquals((levels.getHeight() - 3 * item) / 3, levels.getVerticalSpacing());

        mHome.findViewById(R.id.btnBack).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(mHome.findViewById(R.id.levels));
        // The menu's own back button removes it and shows home again.
        assertTrue(mHome.findViewById(R.id.btnPlay).isShown());
    }
}
