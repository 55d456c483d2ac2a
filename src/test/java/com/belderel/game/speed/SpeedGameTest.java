/*
 * Drives the speed typing game through its screens and checks what a finished game leaves behind.
 * openGame goes from the first screen through the level screen to the play screen. shownChar reads
 * the next character to type from the underlined span in the page last loaded into the game's web
 * view. playGame answers the handshake, types the shown characters with one of them wrong, then
 * lets the minute run out. The tests check the preferences, the error database, the score screen,
 * the cap on recorded stats, the handshake gate and the level screen's best and medal.
 */
package com.belderel.game.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.belderel.megame.KeyboardApp;
import com.belderel.megame.LevelResources;
import com.belderel.megame.PresentScoreActivity;
import com.belderel.megame.PresentScoreTest;
import com.belderel.megame.R;
import com.belderel.megame.RecordingWebView;
import com.belderel.megame.Screens;
import com.belderel.megame.common.Constants;
import com.belderel.megame.common.ErrorDbAdapter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class SpeedGameTest {
	/**
	 * Captures exactly one character inside the underline span, which shownChar returns.
	 */
	private static final Pattern UNDERLINED = Pattern.compile("<span class='ul'>(.)</span>");

	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// Every AsyncTask runs at once on the calling thread, so database writes have finished
		// before the assertions read them.
		ShadowPausedAsyncTask.overrideExecutor(task -> task.run());
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("mekbGamePrefs", 0);
	}

	/** From the first screen, with a nickname, to the play screen of the given level. */
	public static SpeedPlayActivity openGame(int level) {
		SpeedLevelActivity levels = Screens.openLevelScreen(R.id.SpeedImageView, SpeedLevelActivity.class);
		// The id array is zero-based, so level 1 clicks its first entry.
		levels.findViewById(Constants.imageButtonIdArray[level - 1]).performClick();
		levels.findViewById(R.id.gotoImageView).performClick();
		return Screens.next(levels, SpeedPlayActivity.class);
	}

	/** The character the page underlines, the next one to type. */
	static char shownChar(SpeedPlayActivity game) {
		Matcher matcher = UNDERLINED.matcher(shadowOf((WebView) game.findViewById(R.id.test_webview)).getLastLoadedUrl());
		assertTrue(matcher.find());
		return matcher.group(1).charAt(0);
	}

	/**
	 * Plays a game as the keyboard app sends it: the handshake, then the shown characters, one of
	 * them mistyped, until the minute is over.
	 */
	public static Intent playGame(SpeedPlayActivity game, int strokes) {
		EditText field = KeyboardApp.answerHandshake(game, R.id.test_edittext);
		for (int i = 0; i < strokes; i++) {
			char target = shownChar(game);
			// Only the fourth stroke (i == 3) is wrong: it sends 'z', or 'y' when 'z' is shown, so
			// it can never match. Sixty strokes therefore give 59 correct ones.
			KeyboardApp.type(field, String.valueOf(i == 3 ? (target == 'z' ? 'y' : 'z') : target), 250);
		}
		// Sixty strokes at 250 ms take 15 seconds, and the extra 61 seconds carries the clock past
		// the one-minute end.
		KeyboardApp.idle(61000);
		return shadowOf(game).getNextStartedActivity();
	}

	@Test
	public void aGamePlayedWithTheKeyboardEndsOnTheScoreScreenWithItsWordsPerMinute() {
		prefs.edit().putBoolean("game_collect_stats", true).commit();
		SpeedPlayActivity game = openGame(2);
		Intent scoreScreen = playGame(game, 60);

		assertTrue(game.isFinishing());
		assertEquals(PresentScoreActivity.class.getName(), scoreScreen.getComponent().getClassName());
		assertEquals(0, prefs.getInt("gameNo", -1));
		assertEquals(60, prefs.getInt("ttest_no_of_strokes", 0));
		assertEquals(59, prefs.getInt("ttest_no_of_correct_strokes", 0));
		// The stored time is the whole minute, not the 15 seconds spent typing.
		assertEquals(60000, prefs.getInt("number_of_milliSeconds", 0));

		ErrorDbAdapter db = new ErrorDbAdapter(game);
		db.open();
		Cursor best = db.fetchBestScores(0, 2, 10);
		// A single best-score row comes back, holding the 59 correct characters.
		assertEquals(1, best.getCount());
		assertEquals(59, best.getInt(best.getColumnIndex("score")));
		assertTrue(db.fetchSlowChars().getCount() > 0);
		// The one mistyped stroke yields exactly one mismatch row.
		assertEquals(1, db.fetchMismatchErrors().getCount());
		assertTrue(db.fetchSpeedData().getCount() > 0);
		db.close();

		PresentScoreActivity score = PresentScoreTest.scoreScreen(scoreScreen);
		// 59 correct characters in a minute: 59 characters a minute, 11 words a minute
		assertTrue(PresentScoreTest.shows(score, "\"11\", 'scoreStringDiv'"));
		assertTrue(PresentScoreTest.shows(score, "\"Words per Minute\", 'scoreCaptionDiv'"));
	}

	@Test
	public void aFastTypistsStatsKeepTheFirst500Strokes() {
		prefs.edit().putBoolean("game_collect_stats", true).commit();
		SpeedPlayActivity game = openGame(2);
		EditText field = KeyboardApp.answerHandshake(game, R.id.test_edittext);
		// 510 strokes at 100 ms take 51 seconds, still inside the minute; the next 10 seconds end
		// the game.
		KeyboardApp.type(field, "a".repeat(510), 100);
		KeyboardApp.idle(10000);
		assertEquals(PresentScoreActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertEquals(510, prefs.getInt("ttest_no_of_strokes", 0));
		// The index points at the last stored record, so adding 1 gives the count: 500 kept out of
		// 510 counted.
		assertEquals(500, game.recordedStatArrayIndex + 1);
	}

	@Test
	public void withoutTheKeyboardsHandshakeTheGameWaitsWithItsWarning() {
		SpeedPlayActivity game = openGame(1);
		KeyboardApp.install(game);
		EditText field = game.findViewById(R.id.test_edittext);
		// "4242" is not the handshake number, so the game only warns.
		field.append("4242");
		assertEquals("You must install and activate the MessagEase keyboard for this game to work!",
				ShadowToast.getTextOfLatestToast());

		// the right code with a hardware keyboard out does not start the game either
		game.getResources().getConfiguration().hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
		// A handshake made with the current time is correct, but with a hardware keyboard out the
		// game still refuses to start.
		field.setText(KeyboardApp.handshake(0));
		ShadowToast.reset();
		field.append("t");
		KeyboardApp.idle(61000);
		assertEquals("You must install and activate the MessagEase keyboard for this game to work!",
				ShadowToast.getTextOfLatestToast());
		// An empty score and an activity still open after 61 seconds show that no game ran.
		assertEquals("", ((TextView) game.findViewById(R.id.scoreTextView)).getText().toString());
		assertFalse(game.isFinishing());
	}

	@Test
	public void theLevelScreenShowsTheStoredBestAndTheMedalOver75CharactersAMinute() {
		// Best CPM keys join game and level: "highest_cpm_level02" is game 0 at level 2. With
		// these values, 80 at level 2 qualifies and 75 at level 3 does not.
		prefs.edit().putInt("gameLevel0", 2).putInt("highest_cpm_level02", 80).putInt("highest_cpm_level03", 75).commit();
		assertTrue(LevelResources.isQualifiedForLevel(prefs, 0, 2));
		assertFalse(LevelResources.isQualifiedForLevel(prefs, 0, 3));

		SpeedLevelActivity levels = Robolectric.buildActivity(SpeedLevelActivity.class).setup().get();
		WebView page = levels.findViewById(R.id.level_pick_webview);
		assertEquals("file:///android_asset/speed_game_level2.html", shadowOf(page).getLastLoadedUrl());
		// 80 CPM is 16 WPM, and true because 80 is over 75.
		assertEquals("javascript:scoreWPM(16, true)", Screens.levelPage(levels));

		levels.findViewById(R.id.ImageViewlevel3).performClick();
		// Picking a level stores it as game 0's current level and loads that level's page. Its 75
		// CPM shows as 15 WPM with false, since 75 is not over 75.
		assertEquals(3, prefs.getInt("gameLevel0", 0));
		assertEquals("file:///android_asset/speed_game_level3.html", shadowOf(page).getLastLoadedUrl());
		assertEquals("javascript:scoreWPM(15, false)", Screens.levelPage(levels));
	}
}
