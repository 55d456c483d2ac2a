/*
 * Tests the score screen against a local HTTP score server that the app reaches through the JVM's
 * proxy properties. setUp starts the server and points http.proxyHost and http.proxyPort at it;
 * tearDown clears both and stops it. speedGameEnded writes the keys a finished speed game leaves
 * and returns the screen's intent with tweeting off. scoreScreen builds that screen, signals its
 * page as loaded and waits for the buttons. shows searches every URL the page received for a
 * matching insert call.
 */
package com.belderel.megame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import com.belderel.balloons.BaloonsLevelActivity;
import com.belderel.game.speed.SpeedLevelActivity;
import com.belderel.game.words.WordsLevelActivity;

import com.sun.net.httpserver.HttpServer;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import scoreserver.ScoreServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class PresentScoreTest {
	private SharedPreferences prefs;
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(task -> task.run());
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("mekbGamePrefs", 0);
		// the stand-in score server on this machine, which the app reaches through the proxy settings
		server = ScoreServer.start(0);
		// With a proxy set, plain HTTP requests to any host in this JVM go to the local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
	}

	@After
	public void tearDown() {
		// Clearing the properties keeps later tests from routing through a stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	/** The keys a speed game leaves at its end: 100 correct characters of 110 in a minute. */
	private Intent speedGameEnded(int level) {
		prefs.edit().putString("nickName", "Zed").putInt("gameNo", 0).putInt("gameLevel0", level)
				.putInt("ttest_no_of_strokes", 110).putInt("ttest_no_of_correct_strokes", 100)
				.putInt("number_of_milliSeconds", 60000).commit();
		return new Intent(RuntimeEnvironment.getApplication(), PresentScoreActivity.class).putExtra("enableTweet", false);
	}

	/** The score screen, its page loaded and its buttons enabled after their 3 seconds. */
	public static PresentScoreActivity scoreScreen(Intent intent) {
		PresentScoreActivity score = Robolectric.buildActivity(PresentScoreActivity.class, intent).setup().get();
		WebView page = score.findViewById(R.id.presentScoreInfoWebview);
		// The page finish is sent through the screen's own WebViewClient, since the screen writes
		// its results in response to it.
		shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/present_scores.html");
		KeyboardApp.idle(3000);
		return score;
	}

	/** Whether the page was given the text through its insert(). */
	public static boolean shows(PresentScoreActivity score, String text) {
		RecordingWebView page = Shadow.extract(score.findViewById(R.id.presentScoreInfoWebview));
		// RecordingWebView keeps every loaded URL, so an insert call made before the last load is
		// still found.
		for (String url : page.urls) {
			if (url.startsWith("javascript:insert(") && url.contains(text))
				return true;
		}
		return false;
	}

	/**
	 * Posts another player's level 5 speed score straight to the server and only requires a JSON
	 * reply.
	 */
	private static void post(int wpm) {
		Map<String, String> form = new HashMap<String, String>();
		form.put("userName", "Other" + wpm);
		form.put("gameNo", "0");
		form.put("gameLevel", "5");
		form.put("wpm", Integer.toString(wpm));
		assertNotNull(HttpPostAgent.getJsonResponseOfPost(form, PresentScoreActivity.SERVER_POST_URL));
	}

	@Test
	public void anUploadedLevel5ScoreShowsTheServersPercentAndTheGlobalScoresShowTheNickname() throws Exception {
		post(5);
		post(10);
		post(15);
		PresentScoreActivity score = scoreScreen(speedGameEnded(5));
		// 100 correct characters in one minute is 100 / 5 = 20 words a minute.
		assertTrue(shows(score, "\"20\", 'scoreStringDiv'"));
		assertTrue(score.findViewById(R.id.UploadYourScoreButton).isEnabled());
		score.findViewById(R.id.UploadYourScoreButton).performClick();
		KeyboardApp.idle(100);
		// 3 of the 4 scores of level 5 are below 20 WPM
		assertTrue(shows(score, "<b>Top 25%</b>"));

		score.findViewById(R.id.SeeGlobalScoresButton).performClick();
		SeeGlobalScoresActivity global = Robolectric.buildActivity(SeeGlobalScoresActivity.class,
				shadowOf(score).getNextStartedActivity()).setup().get();
		String speedScores = shadowOf((WebView) global.findViewById(R.id.GlobalScoreWebview0)).getLastLoadedUrl();
		assertTrue(speedScores.startsWith("http://server.example/"));
		String page = new String(new URL(speedScores).openStream().readAllBytes(), StandardCharsets.UTF_8);
		// The higher score is listed first.
		assertTrue(page.indexOf("Zed: 20") < page.indexOf("Other15: 15"));
		assertTrue(page.contains("Zed: 20"));
	}

	@Test
	public void aWorldRecordTimesPercentIsTurnedAroundOnlyWhenTheServerGaveOne() {
		Intent ended = speedGameEnded(5);
		prefs.edit().putInt("gameNo", 1).putInt("gameLevel1", 5).commit();
		PresentScoreActivity score = scoreScreen(ended);
		// A first value of 0 is taken as no answer: a network toast and no upload message. With
		// 100, the world record game shows "Bottom 1%".
		score.processServerData(0, 0);
		assertEquals("Network problem. Please try later.", ShadowToast.getTextOfLatestToast());
		assertFalse(shows(score, "Your score is uploaded"));
		// all the other times were below this one
		score.processServerData(100, 0);
		assertTrue(shows(score, "<b>Bottom 1%</b>"));
	}

	@Test
	public void offlineTheScoreIsSavedAndTheNextLaunchPresentsItWithItsOwnNumbers() {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the upload button offers to save the score instead.
		shadowOf(network).setActiveNetworkInfo(null);
		PresentScoreActivity score = scoreScreen(speedGameEnded(5));
		score.findViewById(R.id.UploadYourScoreButton).performClick();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Save your current Score?", shadowOf(offer).getTitle());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// With zero time, idle still runs the main looper's pending tasks.
		KeyboardApp.idle(0);
		assertTrue(prefs.getBoolean("saved_score_exists", false));

		// a later game at another level leaves other numbers behind
		speedGameEnded(2);
		// These newer values (level 2, 50 correct) must not reach the saved score's screen.
		prefs.edit().putInt("ttest_no_of_correct_strokes", 50).commit();
		FirstScreenActivity first = Robolectric.buildActivity(FirstScreenActivity.class).setup().get();
		// On launch with a saved score, the first screen opens the score screen with
		// comingFromStart and clears the saved flag.
		Intent saved = shadowOf(first).getNextStartedActivity();
		assertTrue(saved.getBooleanExtra("comingFromStart", false));
		assertFalse(prefs.getBoolean("saved_score_exists", true));
		PresentScoreActivity presented = scoreScreen(saved);
		assertTrue(shows(presented, "\"20\", 'scoreStringDiv'"));
		assertTrue(shows(presented, "110 letters, 100 correctly"));
		assertTrue(shows(presented, "This is your score that was saved earlier!"));
		// Presenting the saved score restores its level 5 in the preferences.
		assertEquals(5, prefs.getInt("gameLevel0", 0));

		// a words game's points come back the same way
		Intent wordsGameEnded = speedGameEnded(5);
		// Words game 3 at level 5 uses "total_score35". Its 25000 is saved directly, and the later
		// 800 must not replace it.
		prefs.edit().putInt("gameNo", 3).putInt("gameLevel3", 5).putInt("total_score35", 25000).commit();
		scoreScreen(wordsGameEnded).saveDataNotUploaded();
		prefs.edit().putInt("total_score35", 800).commit();
		first = Robolectric.buildActivity(FirstScreenActivity.class).setup().get();
		assertTrue(shows(scoreScreen(shadowOf(first).getNextStartedActivity()), "\"25000\", 'scoreStringDiv'"));
	}

	@Test
	public void aLevel1ScoreCannotBeUploaded() {
		PresentScoreActivity score = scoreScreen(speedGameEnded(1));
		// At level 1 only the upload button stays off, and the page points to level 5.
		assertFalse(score.findViewById(R.id.UploadYourScoreButton).isEnabled());
		assertTrue(score.findViewById(R.id.PlayAgainButton).isEnabled());
		assertTrue(shows(score, "Championship level (level 5)"));
	}

	@Test
	public void playAgainOpensTheLevelScreenOfTheGamePlayed() {
		// The array index matches gameNo 0 to 3.
		Class<?>[] levelScreens = { SpeedLevelActivity.class, WorldRecordLevelActivity.class,
				BaloonsLevelActivity.class, WordsLevelActivity.class };
		for (int game = 0; game < 4; game++) {
			Intent intent = speedGameEnded(1);
			// gameNo is overwritten after the intent is built, which works because the screen
			// reads the game from the preferences when it is created.
			prefs.edit().putInt("gameNo", game).commit();
			PresentScoreActivity score = scoreScreen(intent);
			score.findViewById(R.id.PlayAgainButton).performClick();
			assertEquals(levelScreens[game].getName(), shadowOf(score).getNextStartedActivity().getComponent().getClassName());
			assertTrue(score.isFinishing());
		}
	}

	@Test
	public void tweetOpensTheTweetScreenWithTheScoreInItsText() {
		PresentScoreActivity score = scoreScreen(speedGameEnded(5));
		score.findViewById(R.id.UploadYourScoreButton).performClick();
		KeyboardApp.idle(100);
		assertTrue(score.findViewById(R.id.TweetButton).isShown());
		score.findViewById(R.id.TweetButton).performClick();
		TweetActivity tweet = Robolectric.buildActivity(TweetActivity.class, shadowOf(score).getNextStartedActivity())
				.setup().get();
		String text = ((EditText) tweet.findViewById(R.id.tweetEditText)).getText().toString();
		// 100 correct characters over 60000 ms give 100 CPM and 20 WPM, in the speed game's unit
		// text.
		assertTrue(text, text.contains("20 (100) WPM (CPM) at level 5 of the Speed Game"));

		tweet.findViewById(R.id.tweetButton).performClick();
		Intent sent = shadowOf(tweet).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sent.getAction());
		// The decoded text parameter equals the field's text, so encoding round-trips it
		// unchanged.
		assertEquals(text, Uri.parse(sent.getDataString()).getQueryParameter("text"));
	}
}
