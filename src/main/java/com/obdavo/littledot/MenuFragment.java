/*
 * Shows the level menu: a four-column grid of twelve number tiles and six language buttons.
 * Picking a new language marks its button selected, plays that language's name clip and swaps the
 * number clips in a SoundPool borrowed from HomeActivity. Picking a tile plays its number clip and
 * reports the language and level to the host activity. mLanguage is the state both click listeners
 * share, and it outlives the view, so a rebuilt view reselects the same button. Sounds load in
 * onActivityCreated, once the pool is fetched, and are unloaded in onDestroyView.
 */
package com.obdavo.littledot;

import android.app.Activity;
import android.content.Context;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.obdavo.littledot.util.Options;
import com.obdavo.littledot.util.Options.Language;
import com.obdavo.littledot.util.SoundHelper;

public class MenuFragment extends Fragment implements OnClickListener {
    public static final String TAG = "MenuFragment";
    private static final boolean DEBUG = false;

    /**
     * Tile drawables in grid order: ten single numbers, then the 1-10 tile, then the random tile.
     * The adapter shows one tile per entry, and the spacing code counts rows from this length, so
     * 12 entries in 4 columns give 3 rows.
     */
    private static final int[] LEVELS = {
        R.drawable.menu_number_1,
        R.drawable.menu_number_2,
        R.drawable.menu_number_3,
        R.drawable.menu_number_4,
        R.drawable.menu_number_5,
        R.drawable.menu_number_6,
        R.drawable.menu_number_7,
        R.drawable.menu_number_8,
        R.drawable.menu_number_9,
        R.drawable.menu_number_10,
        R.drawable.menu_number_1_10,
        R.drawable.menu_number_random };

    /**
     * Contract the host activity must meet; onAttach casts the activity to it, so a host that does
     * not implement it fails there with a ClassCastException.
     */
    public interface MenuFragmentListener {
        void onLevelChosen(Language lang, int num);
    }

    private MenuFragmentListener mListener;

    /**
     * Currently highlighted language button. The language listener compares it by identity, so
     * tapping the same button again does not reload sounds.
     */
    private ImageButton mSelLanguageButton;

    /**
     * Comes from the host activity and is null until onActivityCreated; every loader and unloader
     * here skips its work while it is null.
     */
    private SoundPool mSoundPool;
    /**
     * Pool ids of the language-name clips, played on a language tap; an id left at 0 means no
     * clip, and the tap then stays silent.
     */
    private int mEnglishSoundId;
    private int mSpanishSoundId;
    private int mCantoneseSoundId;
    private int mMandarinSoundId;
    private int mJapaneseSoundId;
    private int mKoreanSoundId;

    /**
     * Kept from onCreateView so LevelsAdapter can inflate tiles.
     */
    private LayoutInflater mInflater;

    /**
     * Number clip ids indexed by grid position; all start at 0, which the tile listener treats as
     * no sound.
     */
    private int[] mNumberSoundIds = new int[Options.LEVEL_RANDOM];

    /**
     * A field rather than view state, so the choice lasts as long as the fragment instance, across
     * view rebuilds.
     */
    private Language mLanguage = Language.ENGLISH;

    private OnItemClickListener mLevelClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Levels are 1-based: position 0 reports level 1, and the 1-10 and random tiles at
            // positions 10 and 11 report 11 and 12.
            int num = position+1;
            int soundId = mNumberSoundIds[position];
            // Play arguments: full left and right volume, priority 1, no loop, normal rate.
            if (soundId != 0)
                mSoundPool.play(soundId, 1, 1, 1, 0, 1);
            // The level is reported even when no clip was loaded.
            mListener.onLevelChosen(mLanguage, num);
        }

    };

    private OnClickListener mLanguageClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Stays 0 for a view id the switch does not handle; mLanguage is then unchanged and no
            // clip plays.
            int soundId = 0;
            switch(v.getId()) {
                case R.id.english:
                    mLanguage = Language.ENGLISH;
                    soundId = mEnglishSoundId;
                    break;
                case R.id.spanish:
                    mLanguage = Language.SPANISH;
                    soundId = mSpanishSoundId;
                    break;
                case R.id.cantonese:
                    mLanguage = Language.CANTONESE;
                    soundId = mCantoneseSoundId;
                    break;
                case R.id.mandarin:
                    mLanguage = Language.MANDARIN;
                    soundId = mMandarinSoundId;
                    break;
                case R.id.japanese:
                    mLanguage = Language.JAPANESE;
                    soundId = mJapaneseSoundId;
                    break;
                case R.id.korean:
                    mLanguage = Language.KOREAN;
                    soundId = mKoreanSoundId;
                    break;

            }
            ImageButton oldSel = mSelLanguageButton;
            // Only a change of button moves the highlight and reloads the number clips; tapping
            // the selected language just replays its name.
            if (oldSel != v) {
                if (oldSel != null)
                    oldSel.setSelected(false);

                mSelLanguageButton = (ImageButton)v;
                mSelLanguageButton.setSelected(true);

                // Old ids are released first so the pool does not hold both languages' clips; the
                // load then puts clips for the new mLanguage into the same array.
                unloadNumberSounds();
                loadNumberSounds();
            }
            if (soundId != 0)
                mSoundPool.play(soundId, 1, 1, 1, 0, 1);
        }

    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = (MenuFragmentListener)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        View root = inflater.inflate(R.layout.fragment_menu, container, false);
        // A clickable root consumes touches so they do not pass through to views drawn beneath
        // this fragment.
        root.setBackgroundResource(R.color.hp_bg_color);
        root.setClickable(true);
        root.findViewById(R.id.btnBack).setOnClickListener(this);

        final GridView grid = (GridView)root.findViewById(R.id.levels);
        grid.setAdapter(new LevelsAdapter());
        grid.setOnItemClickListener(mLevelClickListener);

        View english = root.findViewById(R.id.english);
        View spanish = root.findViewById(R.id.spanish);
        View cantonese = root.findViewById(R.id.cantonese);
        View mandarin = root.findViewById(R.id.mandarin);
        View japanese = root.findViewById(R.id.japanese);
        View korean = root.findViewById(R.id.korean);
        english.setOnClickListener(mLanguageClickListener);
        spanish.setOnClickListener(mLanguageClickListener);
        cantonese.setOnClickListener(mLanguageClickListener);
        mandarin.setOnClickListener(mLanguageClickListener);
        japanese.setOnClickListener(mLanguageClickListener);
        korean.setOnClickListener(mLanguageClickListener);

        // Restores the highlight from mLanguage, so returning to the menu keeps the last choice,
        // which defaults to ENGLISH.
        switch(mLanguage) {
            case ENGLISH:
                mSelLanguageButton = (ImageButton)english;
                break;
            case SPANISH:
                mSelLanguageButton = (ImageButton)spanish;
                break;
            case CANTONESE:
                mSelLanguageButton = (ImageButton)cantonese;
                break;
            case MANDARIN:
                mSelLanguageButton = (ImageButton)mandarin;
                break;
            case JAPANESE:
                mSelLanguageButton = (ImageButton)japanese;
                break;
            case KOREAN:
                mSelLanguageButton = (ImageButton)korean;
                break;
        }
        mSelLanguageButton.setSelected(true);

        // try to set the spacing in between items
        grid.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Height is 0 until the grid is measured. This listener is never removed, so it
                // runs on every layout pass, also after the menu is popped, so it reads the grid's
                // resources rather than the detached fragment's.
                final int elHeight = grid.getHeight();
                if (elHeight > 0) {
                    final int cols = 4;
                    final int levels = LEVELS.length;
                    int rows = levels / cols;
                    if (levels % cols > 0)
                        rows++;
                    final int itemHeight = grid.getResources().getDimensionPixelSize(R.dimen.levels_item_height);
                    // Worked example: 12 levels in 4 columns give 3 rows; with a 900 px grid and
                    // 200 px items, 900 - 600 leaves 300 px, so the spacing is 300 / 3 = 100 px.
                    final int totalHeight = elHeight - rows * itemHeight;
                    final int spaceBetweenItems = totalHeight / rows;
                    grid.setVerticalSpacing(spaceBetweenItems);
                }
            }

        });

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be HomeActivity. Loading waits until here because the loaders need the
        // pool, which is only fetched at this point.
        mSoundPool = ((HomeActivity)getActivity()).getSoundPool();

        loadLanguageSounds();
        loadNumberSounds();
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG,"back button pressed");

        // Only the back button is wired to this listener, so any click returns to the previous
        // back stack entry.
        getFragmentManager().popBackStack();
    }

    /**
     * Fills the six name-clip fields from SoundHelper; the ids stay in place until onDestroyView
     * unloads them.
     */
    private void loadLanguageSounds() {
        if (mSoundPool != null) {
            Context context = getActivity();
            SoundPool pool = mSoundPool;
            mEnglishSoundId = SoundHelper.loadLanguage(context, Language.ENGLISH, pool);
            mSpanishSoundId = SoundHelper.loadLanguage(context, Language.SPANISH, pool);
            mCantoneseSoundId = SoundHelper.loadLanguage(context, Language.CANTONESE, pool);
            mMandarinSoundId = SoundHelper.loadLanguage(context, Language.MANDARIN, pool);
            mJapaneseSoundId = SoundHelper.loadLanguage(context, Language.JAPANESE, pool);
            mKoreanSoundId = SoundHelper.loadLanguage(context, Language.KOREAN, pool);
        }
    }

    /**
     * Passes mNumberSoundIds to SoundHelper with the current language; it runs when the view is
     * set up and after each language change.
     */
    private void loadNumberSounds() {
        if (mSoundPool != null) {
            SoundHelper.loadNumbersMenu(getActivity(), mLanguage, mSoundPool, mNumberSoundIds);
        }
    }

    /**
     * Unloaded ids stay in the array. A language change reloads right after, and onDestroyView
     * runs when the menu's view is gone.
     */
    private void unloadNumberSounds() {
        if (mSoundPool != null) {
            final SoundPool pool = mSoundPool;
            final int[] soundIds = mNumberSoundIds;
            for (int i = 0; i < soundIds.length; i++) {
                pool.unload(soundIds[i]);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This visit's sounds leave the shared pool; the next visit loads them again.
        unloadNumberSounds();
        // Name clips are released too; onActivityCreated loads them again when the view is
        // rebuilt.
        if (mSoundPool != null) {
            for (int id : new int[] {mEnglishSoundId, mSpanishSoundId, mCantoneseSoundId,
                    mMandarinSoundId, mJapaneseSoundId, mKoreanSoundId})
                mSoundPool.unload(id);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Serves LEVELS to the grid; getItem returns the drawable resource id and getItemId the
     * position.
     */
    private class LevelsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return LEVELS.length;
        }

        @Override
        public Object getItem(int pos) {
            return LEVELS[pos];
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convert, ViewGroup parent) {
            // Each call inflates a fresh tile and sets the drawable for its position.
            ImageView b = (ImageView)mInflater.inflate(R.layout.menu_number_item, parent, false);
            b.setImageResource(LEVELS[pos]);
            return b;
        }

    }
}
