/*
 * Plays GameActivity through the Game helper, which starts it from the home activity and steps the
 * main looper frame by frame. The tests tap faces and wrong spots, or raise the score directly to
 * jump scenes. They check the shown score, the target each level sets, scene order, how scenes
 * react to taps, props, the score button, music on pause and resume, and the back button. Each
 * test that starts a further game stops the one before it first.
 */
package com.obdavo.littledot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;

import com.obdavo.littledot.R;
import com.obdavo.littledot.util.Options.Language;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    @Test
    public void childTapsFacesToTheTargetAndTheNextSceneStarts() {
        // Two hits end a scene at level 2, as the steps below show.
        Game game = new Game(Language.SPANISH, 2);
        // The music is already playing once the activity resumes.
        assertTrue(shadowOf(music(game)).isReallyPlaying());
        game.waitForSceneStart();
        assertTrue(game.scene() instanceof FlowerScene);

        // A hit shows score 1, plays the first hit sound and says 1 in the game's language.
        game.tap(game.waitForFace());
        assertEquals(1, game.shownScore());
        assertTrue(game.sounds().wasResourcePlayed(R.raw.sfx_hit_01));
        assertTrue(game.sounds().wasResourcePlayed(R.raw.spanish_1));
        // Copied, because the view's list changes as spots turn and leave.
        List<Spot> turned = new ArrayList<Spot>(game.view.getTurnedSpots());

        game.tap(game.waitForFace());
        assertEquals(2, game.shownScore());
        assertTrue(game.sounds().wasResourcePlayed(R.raw.sfx_hit_02));
        assertTrue(game.sounds().wasResourcePlayed(R.raw.spanish_2));
        // The first turned spot is already kept; index 1 is the spot just tapped.
        turned.addAll(game.view.getTurnedSpots().subList(1, 2));

        game.waitForNextScene();
        assertTrue(game.scene() instanceof RainScene);
        // Reaching the target resets both the shown and the counted score for the new scene.
        assertEquals(0, game.shownScore());
        assertEquals(0, game.view.getScore());
        assertTrue(game.sounds().wasResourcePlayed(R.raw.sfx_scene_transition));
        // The two tapped spots came back as drops of the new scene.
        game.frames(30);
        assertEquals(0, game.view.getTurnedSpotCount());
        for (Spot spot : turned) {
            // -1 means the spot is no longer a child of the game view.
            assertEquals(-1, game.view.indexOfChild(spot));
        }
    }

    @Test
    public void fixedTargetStaysAcrossScenes() {
        Game game = new Game(Language.ENGLISH, 3);
        game.waitForSceneStart();
        // Level 3 keeps a target of three in every scene.
        assertEquals(3, game.view.getTargetScore());
        reachTarget(game);
        assertTrue(game.scene() instanceof RainScene);
        assertEquals(3, game.view.getTargetScore());
    }

    @Test
    public void oneToTenTargetGrowsEachSceneAndStartsOverWithTheScenes() {
        // Level 11 is the one-to-ten level. Starting at scene 8 shows the target follows the
        // scenes played, not the scene index: it is 1 at BalloonScene and 2 at ElephantScene, then
        // back to 1 when the scenes wrap to FlowerScene.
        Game game = new Game(Language.ENGLISH, 11, 8);
        game.waitForSceneStart();
        assertTrue(game.scene() instanceof BalloonScene);
        assertEquals(1, game.view.getTargetScore());
        reachTarget(game);
        assertTrue(game.scene() instanceof ElephantScene);
        assertEquals(2, game.view.getTargetScore());
        reachTarget(game);
        assertTrue(game.scene() instanceof FlowerScene);
        assertEquals(1, game.view.getTargetScore());
    }

    @Test
    public void randomTargetIsDrawnOnceForTheGame() {
        Game game = new Game(Language.ENGLISH, 12);
        game.waitForSceneStart();
        int target = game.view.getTargetScore();
        // Level 12 draws its target from 1 to 10 and keeps it for the next scene.
        assertTrue(target >= 1 && target <= 10);
        reachTarget(game);
        assertTrue(game.scene() instanceof RainScene);
        assertEquals(target, game.view.getTargetScore());
    }

    /** Scores up to the target as hits do, then steps until the next scene has started. */
    private static void reachTarget(Game game) {
        // Skips tapping to reach the target quickly; the loop ends at once if the score already
        // meets the target.
        while (game.view.getScore() < game.view.getTargetScore()) {
            game.view.increaseScore();
        }
        game.waitForNextScene();
    }

    @Test
    public void wrongSpotGetsTheScenesReactionAndNeitherScoresNorCounts() {
        Game game = new Game(Language.ENGLISH, 2);
        game.waitForSceneStart();
        Spot flower = game.waitForSpot(false);
        // The decor's drawable level serves as its turn angle here.
        int angle = flower.getDecor().getLevel();
        game.tap(flower);
        game.frames(5);
        // The flower scene answers a wrong tap by setting the spot's horizontal speed to 20 and
        // turning its decor further.
        assertEquals(20f, flower.getVelocityX(), 0f);
        assertTrue(flower.getDecor().getLevel() > angle);
        assertEquals(0, game.view.getScore());
        assertEquals(0, game.shownScore());
        assertFalse(game.sounds().wasResourcePlayed(R.raw.sfx_hit_01));
        game.tap(game.waitForFace());
        assertEquals(1, game.view.getScore());
        // The wrong tap did not count, so one hit leaves the target of two unmet.
        assertFalse(game.scene().isExiting());
        game.stop();

        // Every other scene but the cars reacts too: a spot speeds up, turns back, falls or wiggles.
        for (int scene : new int[] {1, 2, 3, 4, 6, 7, 8, 9}) {
            game = new Game(Language.ENGLISH, 1, scene);
            game.waitForSceneStart();
            Spot spot = game.waitForSpot(false);
            float vx = spot.getVelocityX();
            float vy = spot.getVelocityY();
            game.tap(spot);
            // Read before any frame runs, because motion in later frames could change the speeds
            // on its own.
            boolean reacted = vx != spot.getVelocityX() || vy != spot.getVelocityY();
            game.frames(1);
            String name = game.scene().getClass().getSimpleName();
            // A reaction is either a changed speed or an animation started on the spot.
            assertTrue(name, reacted || spot.getAnimation() != null);
            assertEquals(name, 0, game.view.getScore());
            game.stop();
        }
    }

    @Test
    public void propsAnswerTaps() {
        // Each returned game is already stopped, but its pool still holds what the taps played.
        Game rain = tapProps(1);
        assertTrue(rain.sounds().wasResourcePlayed(R.raw.sfx_frog));
        Game apple = tapProps(3);
        assertTrue(apple.sounds().wasResourcePlayed(R.raw.sfx_reindeer_bells));
        Game trumpet = tapProps(7);
        assertTrue(trumpet.sounds().wasResourcePlayed(R.raw.sfx_trumpet_toot_1));
        assertTrue(trumpet.sounds().wasResourcePlayed(R.raw.sfx_trumpet_toot_2));
        Game elephant = tapProps(9);
        assertTrue(elephant.sounds().wasResourcePlayed(R.raw.sfx_reindeer_bells));

        Game whale = new Game(Language.ENGLISH, 1, 4);
        whale.waitForSceneStart();
        StaticView prop = props(whale).get(0);
        // The whale scene's prop moves when tapped, which shows as a new layout centre.
        int x = ((GameView.GameLayoutParams) prop.getLayoutParams()).cx;
        whale.tap(prop);
        whale.frames(3);
        assertNotEquals(x, ((GameView.GameLayoutParams) prop.getLayoutParams()).cx);
        whale.stop();

        // In scene 6 every tappable prop gets an animation. In scene 8 every one gets a tag other
        // than -1.
        for (StaticView star : props(tapProps(6))) {
            assertNotNull(star.getAnimation());
        }
        for (StaticView cloud : props(tapProps(8))) {
            assertNotEquals(-1, cloud.getTag());
        }
    }

    /** Starts a game at the scene, taps each prop that takes taps before any spot comes, and stops. */
    private static Game tapProps(int scene) {
        Game game = new Game(Language.ENGLISH, 1, scene);
        game.waitForSceneStart();
        for (StaticView prop : props(game)) {
            game.tap(prop);
            game.frames(3);
        }
        game.stop();
        return game;
    }

    private static List<StaticView> props(Game game) {
        List<StaticView> props = new ArrayList<StaticView>();
        // Read from the scene by reflection. Only statics with a click listener count as props,
        // and a scene without any fails here.
        for (StaticView view : ReflectionHelpers.<List<StaticView>>getField(game.scene(), "mStatics")) {
            if (view.hasOnClickListeners()) {
                props.add(view);
            }
        }
        assertFalse(props.isEmpty());
        return props;
    }

    @Test
    public void scoreButtonShowsTheFlagAndSaysTheScoreAgain() {
        Game game = new Game(Language.KOREAN, 5);
        game.waitForSceneStart();
        game.tap(game.waitForFace());
        // One hit says korean_1 once.
        assertEquals(1, game.sounds().getResourcePlaybacks(R.raw.korean_1).size());
        View flag = game.activity.findViewById(R.id.flag);
        assertEquals(View.INVISIBLE, flag.getVisibility());

        game.activity.findViewById(R.id.btnScore).performClick();
        assertEquals(View.VISIBLE, flag.getVisibility());
        // The score button shows the flag and says the current score again.
        assertEquals(2, game.sounds().getResourcePlaybacks(R.raw.korean_1).size());
        // About 960 ms of game time, at 16 ms a frame, hides the flag again.
        game.frames(60);
        assertEquals(View.INVISIBLE, flag.getVisibility());
    }

    @Test
    public void pauseAndResumeStopAndStartTheMusic() {
        Game game = new Game(Language.ENGLISH, 1);
        game.waitForSceneStart();
        // Calls the lifecycle methods directly instead of moving the activity through its
        // controller.
        ReflectionHelpers.callInstanceMethod(game.activity, "onPause");
        assertFalse(shadowOf(music(game)).isReallyPlaying());
        ReflectionHelpers.callInstanceMethod(game.activity, "onResume");
        assertTrue(shadowOf(music(game)).isReallyPlaying());
    }

    private static MediaPlayer music(Game game) {
        return ReflectionHelpers.getField(game.activity, "mMediaPlayer");
    }

    @Test
    public void backFinishesTheGame() {
        Game game = new Game(Language.ENGLISH, 1);
        game.waitForSceneStart();
        game.activity.findViewById(R.id.btnBack).performClick();
        // The back button finishes the activity.
        assertTrue(game.activity.isFinishing());
    }

    @Test
    public void levelOnePlaysThroughAllTenScenes() {
        Game game = new Game(Language.MANDARIN, 1);
        game.waitForSceneStart();
        List<String> scenes = new ArrayList<String>();
        // Eleven rounds over ten scenes, so the last round proves the order wraps back to
        // FlowerScene.
        for (int i = 0; i < 11; i++) {
            scenes.add(game.scene().getClass().getSimpleName());
            game.playScene();
        }
        assertEquals(Arrays.asList("FlowerScene", "RainScene", "FishScene", "AppleScene", "WhaleScene",
                "CarScene", "SpaceScene", "TrumpetScene", "BalloonScene", "ElephantScene", "FlowerScene"), scenes);
        // Level 1 needs one hit per scene, and each hit says mandarin_1, so eleven scenes give
        // eleven plays.
        assertEquals(11, game.sounds().getResourcePlaybacks(R.raw.mandarin_1).size());
    }
}
