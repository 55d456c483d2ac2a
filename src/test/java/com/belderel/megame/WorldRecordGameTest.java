/*
 * Drives the world-record game as a player would: from the level screen, with a chosen phrase, to
 * the play screen, where the keyboard's handshake is answered and keys are typed at fixed
 * intervals. Results are read back from the app's preferences and its score database.
 * RecordingWebView replaces the WebView shadow so the play page's javascript calls can be
 * inspected afterwards. Each test holds one rule: timing and score, renders that run late, a
 * foreign keyboard, a phrase that is too short, and which phrase each level plays.
 */
package com.belderel.megame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class WorldRecordGameTest {
	/**
	 * These are the preferences the screens write their counts and time into, read back here after
	 * play.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// AsyncTasks run inline so database writes are finished by the time they are asserted; one
		// test swaps this out to hold them back.
		ShadowPausedAsyncTask.overrideExecutor(task -> task.run());
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("mekbGamePrefs", 0);
	}

	private WorldRecordLevelActivity levelScreen() {
		return Screens.openLevelScreen(R.id.WorldRecordImageView, WorldRecordLevelActivity.class);
	}

	/** The play screen of the phrase, the keyboard's handshake answered; returns its field. */
	private EditText playScreen(String phrase) {
		WorldRecordLevelActivity levels = levelScreen();
		((EditText) levels.findViewById(R.id.phraseGameEditText)).setText(phrase);
		levels.findViewById(R.id.gotoImageView).performClick();
		return KeyboardApp.answerHandshake(Screens.next(levels, WorldRecordPlayActivity.class), R.id.test_edittext);
	}

	@Test
	public void anEditedPhraseTypedWithTheKeyboardEndsOnTheScoreScreenWithItsTime() {
		WorldRecordLevelActivity levels = levelScreen();
		// the twenty-line box leaves the level buttons and Go on the screen
		View go = levels.findViewById(R.id.gotoImageView);
		int[] at = new int[2];
		go.getLocationInWindow(at);
		// Go is fully on screen when it has a nonzero height and its bottom edge, the top in the
		// window plus the height, is within the decor view's height.
		assertTrue(go.getHeight() > 0 && at[1] + go.getHeight() <= levels.getWindow().getDecorView().getHeight());
		((EditText) levels.findViewById(R.id.phraseGameEditText)).setText("hello world");
		levels.findViewById(R.id.gotoImageView).performClick();
		WorldRecordPlayActivity game = Screens.next(levels, WorldRecordPlayActivity.class);

		EditText field = KeyboardApp.answerHandshake(game, R.id.test_edittext);
		KeyboardApp.type(field, "hello world", 300);

		Intent scoreScreen = shadowOf(game).getNextStartedActivity();
		assertEquals(PresentScoreActivity.class.getName(), scoreScreen.getComponent().getClassName());
		assertEquals(1, prefs.getInt("gameNo", -1));
		// "hello world" has 11 characters, so all 11 strokes are counted and all are correct.
		assertEquals(11, prefs.getInt("ttest_no_of_strokes", 0));
		assertEquals(11, prefs.getInt("ttest_no_of_correct_strokes", 0));
		// the clock starts with the first letter: ten more strokes, 300 ms apart
		assertEquals(3000, prefs.getInt("number_of_milliSeconds", 0));
		// The stored best time for game 1, level 1 is the same 3000 ms.
		assertEquals(3000, Screens.bestScore(game, 1, 1));

		PresentScoreActivity score = PresentScoreTest.scoreScreen(scoreScreen);
		// 3000 ms is shown as "3" seconds with a "00" fraction.
		assertTrue(PresentScoreTest.shows(score, "\"3.<span class='highScoreFractionStyle'>00</span>\", 'scoreStringDiv'"));
		assertTrue(PresentScoreTest.shows(score, "\"Seconds\", 'scoreCaptionDiv'"));
	}

	@Test
	public void rendersLeftBehindByFastTypingShowThePhraseAsItWasAtTheirStroke() {
		EditText field = playScreen("hello world");
		// The executor queues tasks instead of running them, so every render started while typing
		// waits until the last stroke has been typed.
		List<Runnable> behind = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(behind::add);
		// one letter wrong, so the phrase grows by a space with each stroke past its end
		KeyboardApp.type(field, "hello worlxy", 100);
		// The held tasks run in the order they were queued, after typing has ended.
		behind.forEach(Runnable::run);
		KeyboardApp.idle(0);
		RecordingWebView page = Shadow.extract(field.getRootView().findViewById(R.id.test_webview));
		// The last url loaded must end with an underlined space, the padding that the twelfth
		// stroke of an eleven-letter phrase adds.
		assertTrue(page.urls.get(page.urls.size() - 1).endsWith("<span class='ul'> </span><span></span>\")"));
	}

	@Test
	public void aNonLetterFromAnotherKeyboardEndsTheGameWithTheLongestTime() {
		// the app's clock at today's date, as on a phone
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		EditText field = playScreen("hello world");
		// Another input method is made the default before typing begins.
		Settings.Secure.putString(field.getContext().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "other.ime/.Other");
		// Two right letters and then a digit. The asserts expect no correct strokes and the
		// largest int as the time.
		KeyboardApp.type(field, "he1", 100);
		assertEquals(0, prefs.getInt("ttest_no_of_correct_strokes", -1));
		assertEquals(Integer.MAX_VALUE, prefs.getInt("number_of_milliSeconds", 0));
		// The database keeps the same largest-int time as the game's best for game 1, level 1.
		assertEquals(Integer.MAX_VALUE, Screens.bestScore(field.getContext(), 1, 1));
	}

	@Test
	public void aCustomPhraseUnderTenCharactersWarnsAndDoesNotStart() {
		WorldRecordLevelActivity levels = levelScreen();
		((EditText) levels.findViewById(R.id.phraseGameEditText)).setText("too short");
		levels.findViewById(R.id.gotoImageView).performClick();
		// "too short" is nine characters. It raises the alert, starts no screen and leaves the
		// level screen open.
		assertEquals("Short Text!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(shadowOf(levels).getNextStartedActivity());
		assertFalse(levels.isFinishing());
	}

	@Test
	public void theLevel1PhraseIsKeptWhileLevel3PlaysItsFixedPhrase() {
		WorldRecordLevelActivity levels = levelScreen();
		EditText phrase = levels.findViewById(R.id.phraseGameEditText);
		// Level 1 starts out with the first of testStrings.
		assertEquals(WorldRecordLevelActivity.testStrings[0], phrase.getText().toString());
		phrase.setText("my own phrase");

		// A new level screen shows the edited phrase, so the edit outlives the screen it was made
		// on.
		levels = levelScreen();
		phrase = levels.findViewById(R.id.phraseGameEditText);
		assertEquals("my own phrase", phrase.getText().toString());

		// Level 3 ignores the box: it starts with Compete instead of Go, and the stored phrase is
		// QUICK_BROWN_FOX whatever the box holds.
		levels.findViewById(R.id.ImageViewlevel3).performClick();
		phrase.setText("whatever the box shows");
		levels.findViewById(R.id.competeImageView).performClick();
		assertEquals(WorldRecordPlayActivity.class.getName(),
				shadowOf(levels).getNextStartedActivity().getComponent().getClassName());
		assertEquals(WorldRecordLevelActivity.QUICK_BROWN_FOX, prefs.getString("testPhrase", ""));
	}
}
