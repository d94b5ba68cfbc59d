/*
 * Runs one game screen for a chosen language and target level, passed by start as intent extras.
 * onCreate builds the view, loads spoken number clips, hit sounds and a transition sound into one
 * SoundPool, and shares that pool with the game view. The game view reports score changes and
 * scene starts back through the listener callbacks, which update the score display and play
 * sounds. Background music is created in onStart and released in onStop, while onResume and
 * onPause start and pause it, relying on Android calling onStart before onResume and onPause
 * before onStop.
 */
package com.obdavo.littledot;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnSystemUiVisibilityChangeListener;

import com.obdavo.littledot.ui.GameScore;
import com.obdavo.littledot.ui.GameView;
import com.obdavo.littledot.ui.GameView.ScoreChangeListener;
import com.obdavo.littledot.util.Options;
import com.obdavo.littledot.util.Options.Language;
import com.obdavo.littledot.util.SoundHelper;
import com.obdavo.littledot.util.Utils;

public class GameActivity extends Activity 
	implements ScoreChangeListener, View.OnClickListener {
	private static final String TAG = "GameActivity";
	private static final boolean DEBUG = BuildConfig.DEBUG & false;
	
	/**
	 * The language travels as its enum name so onCreate can rebuild it with Language.valueOf; a
	 * null language is rejected here because there would be no name to send.
	 */
	public static final void start(Activity activity, Language l, int target) {
		if (l == null) {
			throw new IllegalArgumentException("Language cannot be null");
		}
		Intent i = new Intent(activity, GameActivity.class);
		i.putExtra("language", l.toString());
		i.putExtra("level", target);
		activity.startActivity(i);
	}
	
	private GameView mGameView;
	private GameScore mGameScore;
	private int[] mSoundIds = new int[Options.LEVEL_ONE_TEN];
	private int[] mHitSoundIds = new int[6];
	private int mTransitionSoundId;
	private int mHitSoundIndex = -1;
	private SoundPool mSoundPool;
	private MediaPlayer mMediaPlayer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);

		mGameView = (GameView) findViewById(R.id.gameView);
		mGameScore = (GameScore) findViewById(R.id.gameScore);
		findViewById(R.id.btnBack).setOnClickListener(this);
		
		Intent i = getIntent();
		String name = i.getStringExtra("language");
		// valueOf throws if the extra is absent or is not a constant name, so this expects the
		// name written by start.
		Language language = Language.valueOf(name);
		// Falls back to the random level when the caller passed no level.
		int level = i.getIntExtra("level", Options.LEVEL_RANDOM);
		mGameView.setTargetScore(level);
		
		setFlag(language);
		
		// Allows two streams at once; spoken numbers play at priority 2 and hit and transition
		// sounds at 1, so a number outranks the effects when a stream must be dropped.
		mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		mGameView.setSoundPool(mSoundPool);
		
		SoundHelper.loadNumbers(this, language, mSoundPool, mSoundIds);
		
		mTransitionSoundId = mSoundPool.load(this, R.raw.sfx_scene_transition, 1);
		
		mHitSoundIds[0] = mSoundPool.load(this, R.raw.sfx_hit_01, 1);
		mHitSoundIds[1] = mSoundPool.load(this, R.raw.sfx_hit_02, 1);
		mHitSoundIds[2] = mSoundPool.load(this, R.raw.sfx_hit_03, 1);
		mHitSoundIds[3] = mSoundPool.load(this, R.raw.sfx_hit_04, 1);
		mHitSoundIds[4] = mSoundPool.load(this, R.raw.sfx_hit_05, 1);
		mHitSoundIds[5] = mSoundPool.load(this, R.raw.sfx_hit_06, 1);
		
		// Starting at -1 makes the first ping advance to index 0.
		mHitSoundIndex = -1;
		
		mGameScore.setOnScoreClickListener(this);
		mGameView.setScoreChangeListener(this);
		if (Utils.hasICS()) {
			setSystemUiListener();
		}
	}
	
	@TargetApi(14)
	private void setSystemUiListener() {
		mGameView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		mGameView.setOnSystemUiVisibilityChangeListener(
				new OnSystemUiVisibilityChangeListener() {
			
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				// re-enter low profile shortly after the system UI comes back
				if ((visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0) {
					mGameView.postDelayed(mLowProfileRunner, 200);
				}
			}
		});
	}
	
	private Runnable mLowProfileRunner = new Runnable() {
		
		@Override
		@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		public void run() {
			mGameView.setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	};
	
	private void setFlag(Language language) {
		// Stays 0 for a language with no case below, and that 0 is passed to setFlag.
		int resId = 0;
		switch (language) {
		case ENGLISH:
			resId = R.drawable.menu_flag_english;
			break;
		case SPANISH:
			resId = R.drawable.menu_flag_spanish;
			break;
		case CANTONESE:
			resId = R.drawable.menu_flag_cantonese;
			break;
		case MANDARIN:
			resId = R.drawable.menu_flag_mandarin;
			break;
		case JAPANESE:
			resId = R.drawable.menu_flag_japanese;
			break;
		case KOREAN:
			resId = R.drawable.menu_flag_korean;
			break;
		}
		mGameScore.setFlag(resId);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			finish();
		} else {
			mGameScore.setFlagShown(true);
			sayScore(mGameScore.getScore());
			// Each click posts its own hide, so after rapid clicks the flag disappears 900 ms
			// after the earliest one.
			v.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mGameScore.setFlagShown(false);
				}
			}, 900);
		}
	}

	@Override
	public void onScoreChanged(int newScore) {
		mGameScore.setScore(newScore);
		// The hit sound is started before the spoken number, so both play together within the
		// pool's two streams.
		ping();
		sayScore(newScore);
	}

	@Override
	public void onTargetScoreMet(int targetScore) {
	}
	
	@Override
	public void onSceneStarting() {
		// Restarts the hit sequence each scene: after hits 0, 1 and 2, the next scene's first hit
		// plays index 0 again.
		mHitSoundIndex = -1;
		mGameScore.setScore(0);
		playTransition();
	}
	
	private void sayScore(int score) {
		// Only scores 0 to 10 are spoken; any other score plays nothing.
		if (mSoundPool != null && mSoundIds != null && score <= 10 && score >= 0) {
			mSoundPool.play(mSoundIds[score], 1f, 1f, 2, 0, 1f);
		}
	}
	
	private void ping() {
		if (mSoundPool != null) {
			// Cycles through the six hits and wraps, for example index 5 becomes (5 + 1) % 6 = 0.
			mHitSoundIndex = (mHitSoundIndex + 1) % mHitSoundIds.length;
			mSoundPool.play(mHitSoundIds[mHitSoundIndex], 0.6f, 0.6f, 1, 0, 1f);
		}
	}
	
	private void playTransition() {
		if (mSoundPool != null) {
			mSoundPool.play(mTransitionSoundId, 0.7f, 0.7f, 1, 0, 1f);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// A new player is made on every start; playback begins only when onResume calls start.
		mMediaPlayer = MediaPlayer.create(this, R.raw.theme_music);
		mMediaPlayer.setLooping(true);
		mMediaPlayer.setVolume(0.4f, 0.4f);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mMediaPlayer.release();
		mMediaPlayer = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGameView.resume();
		mMediaPlayer.start();
		mSoundPool.autoResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mGameView.pause();
		mSoundPool.autoPause();
		mMediaPlayer.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSoundPool.release();
		// Cleared after release so the null checks in sayScore, ping and playTransition skip
		// playback once the activity is destroyed.
		mSoundPool = null;
	}

}
