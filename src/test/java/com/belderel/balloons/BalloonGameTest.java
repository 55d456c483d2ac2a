/*
 * Plays the balloon game from its level screen to the score screen on Robolectric's paused clock.
 * The test picks level 5, answers the keyboard handshake and starts the game. It hits the first
 * balloon by typing its letter, then lets time pass until balloons land, take hearts and end the
 * game. It then checks the preferences the game left, the stored best and the level page's score
 * call. The balloons only move because KeyboardApp.idle steps time a frame at a time while the
 * choreographer is paused.
 */
package com.belderel.balloons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ImageView;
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

@RunWith(RobolectricTestRunner.class)
public class BalloonGameTest {
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// frames come at their time, so that balloons fall as the clock moves on
		ShadowChoreographer.setPaused(true);
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("mekbGamePrefs", 0);
	}

	@Test
	public void typedLettersHitBalloonsLandedOnesBreakHeartsAndTheGameEndsOnTheScoreScreen() {
		BaloonsLevelActivity levels = Screens.openLevelScreen(R.id.BaloonsImageView, BaloonsLevelActivity.class);
		levels.findViewById(R.id.ImageViewlevel5).performClick();
		levels.findViewById(R.id.playImageView).performClick();
		BaloonsPlayActivity game = Screens.next(levels, BaloonsPlayActivity.class);

		EditText field = KeyboardApp.answerHandshake(game, R.id.test_edittext);
		game.findViewById(R.id.startStopGameButton).performClick();
		// Half a second after the start, exactly one balloon is in flight, which the next
		// assertion relies on.
		KeyboardApp.idle(500);

		// the player types the letter of the falling balloon, upper case at level 5
		assertEquals(1, game.inFlightTargetsArrayList.size());
		TargetView balloon = game.inFlightTargetsArrayList.get(0);
		assertTrue(Character.isUpperCase(balloon.mChar));
		KeyboardApp.type(field, String.valueOf(balloon.mChar), 100);
		assertTrue(balloon.mWasHit);
		int points = Integer.parseInt(((TextView) game.findViewById(R.id.scoreTextView)).getText().toString());
		assertEquals(balloon.balloonScore, points);
		assertTrue(points > 0);

		// the next balloons land: each breaks a heart, the third ends the game
		LinearLayout hearts = game.findViewById(R.id.heartHolder);
		assertEquals(3, hearts.getChildCount());
		ImageView first = (ImageView) hearts.getChildAt(0);
		assertEquals(R.drawable.heart0, shadowOf(first.getDrawable()).getCreatedFromResId());
		while (hearts.getChildCount() == 3) {
			// Each pass moves the clock one second, until a landed balloon removes a heart.
			KeyboardApp.idle(1000);
		}
		assertEquals(2, hearts.getChildCount());
		// After the loss, the first remaining heart is drawn from heart1 instead of heart0.
		assertEquals(R.drawable.heart1, shadowOf(first.getDrawable()).getCreatedFromResId());
		Intent scoreScreen = Screens.playUntilNextScreen(game);
		assertEquals(PresentScoreActivity.class.getName(), scoreScreen.getComponent().getClassName());
		assertEquals(2, prefs.getInt("gameNo", -1));
		// The key joins game number and level, so game 2 at level 5 gives "total_score25".
		assertEquals(points, prefs.getInt("total_score25", 0));
		// Only the one typed letter counted as a correct stroke.
		assertEquals(1, prefs.getInt("ttest_no_of_correct_strokes", 0));
		assertEquals(points, Screens.bestScore(game, 2, 5));

		// the score screen keeps the best, which the level screen then shows
		Robolectric.buildActivity(PresentScoreActivity.class, scoreScreen).setup();
		levels = Robolectric.buildActivity(BaloonsLevelActivity.class).setup().get();
		// The level page receives the best score and false as its two arguments.
		assertEquals("javascript:scoreLetterRush(" + points + ", false)", Screens.levelPage(levels));
	}
}
