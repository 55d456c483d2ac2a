/*
 * Plays the falling-words game at its default level 1 from the level screen to the score screen.
 * The test answers the handshake, starts the game and types the first falling word. It also checks
 * that the word's swing pivots near the top centre of its parachute. It then lets untyped words
 * land until the hearts run out, and checks the stored total, the best score and the level page's
 * score call. AsyncTasks run inline and the choreographer stays paused, so KeyboardApp.idle drives
 * the animations.
 */
package com.belderel.game.words;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belderel.megame.KeyboardApp;
import com.belderel.megame.PresentScoreActivity;
import com.belderel.megame.R;
import com.belderel.megame.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class WordsGameTest {
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(task -> task.run());
		// frames come at their time, so that words fall as the clock moves on
		ShadowChoreographer.setPaused(true);
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("mekbGamePrefs", 0);
	}

	@Test
	public void typedWordsScoreLandedWordsBreakHeartsAndTheGameEndsOnTheScoreScreen() {
		WordsLevelActivity levels = Screens.openLevelScreen(R.id.WordsImageView, WordsLevelActivity.class);
		levels.findViewById(R.id.playImageView).performClick();
		WordsPlayActivity game = Screens.next(levels, WordsPlayActivity.class);

		EditText field = KeyboardApp.answerHandshake(game, R.id.words_test_edittext);
		game.findViewById(R.id.startStopWordsGameButton).performClick();
		KeyboardApp.idle(1000);

		// the player types the falling word
		assertEquals(1, game.inFlightTargetsArrayList.size());
		WordChuteView falling = game.inFlightTargetsArrayList.get(0);
		// it swings about its parachute's top centre: that point stays while the field's corner turns
		Transformation swing = new Transformation();
		for (Animation part : ((AnimationSet) falling.getAnimation()).getAnimations()) {
			if (part instanceof RotateAnimation)
				part.getTransformation(part.getStartTime(), swing);
		}
		// Two points, given as x and y: the pivot at the parachute's top centre (half the tile
		// across, a tenth of the bitmap down), then the view's corner at 0,0.
		float[] spots = { falling.getPaddingLeft() + falling.mTileSide / 2f, falling.getPaddingTop() + falling.mBitmapHeight / 10f, 0, 0 };
		float[] turned = spots.clone();
		swing.getMatrix().mapPoints(turned);
		// The corner started at 0,0, so hypot(turned[2], turned[3]) is how far it moved; the pivot
		// must move less than that.
		assertTrue(Math.hypot(turned[0] - spots[0], turned[1] - spots[1]) < Math.hypot(turned[2], turned[3]));
		// Types the whole word at one character per 100 ms.
		KeyboardApp.type(field, falling.mWord, 100);
		assertTrue(falling.mWasHit);
		int points = Integer.parseInt(((TextView) game.findViewById(R.id.wordsScoreTextView)).getText().toString());
		assertTrue(points > 0);

		// the next words land untyped: each breaks a heart, the third ends the game
		LinearLayout hearts = game.findViewById(R.id.wordsHearttHolder);
		assertEquals(3, hearts.getChildCount());
		while (hearts.getChildCount() == 3) {
			KeyboardApp.idle(1000);
		}
		assertEquals(2, hearts.getChildCount());
		Intent scoreScreen = Screens.playUntilNextScreen(game);
		assertEquals(PresentScoreActivity.class.getName(), scoreScreen.getComponent().getClassName());
		assertEquals(3, prefs.getInt("gameNo", -1));
		// Game 3 at level 1 gives the key "total_score31", which confirms the level screen kept
		// level 1.
		assertEquals(points, prefs.getInt("total_score31", 0));
		assertEquals(points, Screens.bestScore(game, 3, 1));

		// the score screen keeps the best, which the level screen then shows
		Robolectric.buildActivity(PresentScoreActivity.class, scoreScreen).setup();
		levels = Robolectric.buildActivity(WordsLevelActivity.class).setup().get();
		assertEquals("javascript:scoreLetterRush(" + points + ", false)", Screens.levelPage(levels));
	}
}
