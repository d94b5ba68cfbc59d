package com.obdavo.littledot;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;

import com.obdavo.littledot.util.Options.Language;

/**
 * Home screen with a Play button that opens the menu and a Parents button that opens the parents
 * screen. Both fragments are stacked over the content and pop themselves with their back buttons.
 */
public class HomeActivity extends FragmentActivity
        implements MenuFragment.MenuFragmentListener, OnClickListener {

    /**
     * Shared with MenuFragment through getSoundPool.
     */
    private SoundPool mSoundPool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        findViewById(R.id.btnPlay).setOnClickListener(this);
        findViewById(R.id.btnParents).setOnClickListener(this);

        mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
    }

    public SoundPool getSoundPool() {
        return mSoundPool;
    }

    @Override
    public void onClick(View v) {
        Fragment frag = (v.getId() == R.id.btnPlay) ? new MenuFragment() : new ParentsFragment();
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, frag).addToBackStack(null).commit();
    }

    @Override
    public void onLevelChosen(Language lang, int num) {
        GameActivity.start(this, lang, num);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSoundPool.release();
        mSoundPool = null;
    }
}
