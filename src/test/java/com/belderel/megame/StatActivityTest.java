/*
 * Plays one speed game with stat collection switched on, then opens the stats screen from the
 * first screen and checks each of its lists in turn: words, slow characters and misspellings.
 * Last, reset must empty every list, not just the one being shown.
 */
package com.belderel.megame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.belderel.game.speed.SpeedGameTest;
import com.belderel.languagewordlists.EnglishGameWords;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class StatActivityTest {

	@Test
	public void afterASpeedGameWithStatsOnEachListShowsWhatWasTypedAndResetEmptiesThem() {
		// Each AsyncTask runs on the calling thread, so whatever the game saves is written before
		// the stats screen reads it.
		ShadowPausedAsyncTask.overrideExecutor(task -> task.run());
		// The flag is set before the game is played, so that its strokes are recorded.
		RuntimeEnvironment.getApplication().getSharedPreferences("mekbGamePrefs", 0).edit()
				.putBoolean("game_collect_stats", true).commit();
		// a steady typist: 250 ms a stroke, one of them mistyped; the first stroke, which has no
		// time of its own, gets the mean of the others
		SpeedGameTest.playGame(SpeedGameTest.openGame(2), 11);

		FirstScreenActivity first = Robolectric.buildActivity(FirstScreenActivity.class).setup().get();
		first.findViewById(R.id.statImageView).performClick();
		StatActivity stats = Screens.next(first, StatActivity.class);
		LinearLayout list = stats.findViewById(R.id.statsHolderLinearLayout);
		// Exactly two word rows are expected, and each must come from wordsArray[1].
		assertEquals(2, list.getChildCount());
		for (int i = 0; i < list.getChildCount(); i++) {
			String word = ((TextView) list.getChildAt(i).findViewById(R.id.statIdTextView)).getText().toString();
			int msecPerLetter = Integer.parseInt(((TextView) list.getChildAt(i).findViewById(R.id.statFrequencyTextView))
					.getText().toString());
			assertTrue(word, Arrays.asList(EnglishGameWords.wordsArray[1]).contains(word));
			// Strokes 250 ms apart, with the first given the mean of the others, cannot make any
			// letter average more than 250 ms.
			assertTrue(word + " " + msecPerLetter, msecPerLetter <= 250);
		}

		stats.findViewById(R.id.slow_chars_button).performClick();
		// The slow-characters list must show more than two rows, each holding a single character.
		assertTrue(list.getChildCount() > 2);
		for (int i = 0; i < list.getChildCount(); i++) {
			assertEquals(1, ((TextView) list.getChildAt(i).findViewById(R.id.statIdTextView)).getText().length());
			assertTrue(Integer.parseInt(((TextView) list.getChildAt(i).findViewById(R.id.statFrequencyTextView))
					.getText().toString()) <= 250);
		}

		stats.findViewById(R.id.misspelled_button).performClick();
		// The one mistyped stroke gives one misspelled row with a count of "1".
		assertEquals(1, list.getChildCount());
		assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.statFrequencyTextView)).getText().toString());

		// Reset is checked on the slow-characters and speed lists too, so it must clear every list
		// and not only the one on screen.
		stats.findViewById(R.id.reset_button).performClick();
		assertEquals(0, list.getChildCount());
		stats.findViewById(R.id.slow_chars_button).performClick();
		assertEquals(0, list.getChildCount());
		stats.findViewById(R.id.speed_button).performClick();
		assertEquals(0, list.getChildCount());
	}
}
