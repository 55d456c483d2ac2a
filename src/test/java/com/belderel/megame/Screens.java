package com.belderel.megame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;
import android.widget.EditText;

import com.belderel.megame.common.ErrorDbAdapter;

import org.robolectric.Robolectric;

/**
 * A player's way through the app's screens, each created as Android would from the intent that
 * the screen before started.
 */
public final class Screens {

	private Screens() {
	}

	/** From the first screen, with a nickname, to the level screen of the game tapped. */
	public static <T extends Activity> T openLevelScreen(int gameImageView, Class<T> levelScreen) {
		// setup() takes the screen through create, start and resume, so the clicks below reach a
		// live screen.
		FirstScreenActivity first = Robolectric.buildActivity(FirstScreenActivity.class).setup().get();
		((EditText) first.findViewById(R.id.nickNameEditText)).setText("Zed");
		first.findViewById(gameImageView).performClick();
		return next(first, levelScreen);
	}

	/** The screen that the given one started, which must be of the given class. */
	public static <T extends Activity> T next(Activity from, Class<T> started) {
		// Robolectric takes the intent off its queue, so each started screen can be fetched only
		// once; with none started this is null and the next line fails.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(started.getName(), intent.getComponent().getClassName());
		// The new screen is built from the recorded intent, so it reads whatever extras the screen
		// before put in it.
		return Robolectric.buildActivity(started, intent).setup().get();
	}

	/** What a level screen gives its page once the page has loaded: the best score and medal. */
	public static String levelPage(Activity levels) {
		WebView page = levels.findViewById(R.id.level_pick_webview);
		// No page loads under Robolectric, so the finished callback is made by hand; what the
		// client then loads is read back as the last url.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		return shadowOf(page).getLastLoadedUrl();
	}

	/** The best score that the app's database keeps for a game and level. */
	public static int bestScore(Context context, int game, int level) {
		ErrorDbAdapter db = new ErrorDbAdapter(context);
		db.open();
		Cursor best = db.fetchBestScores(game, level, 10);
		int score = best.getInt(best.getColumnIndex("score"));
		best.close();
		db.close();
		return score;
	}

	/** Lets a game run, at most ten minutes, until it starts another screen. */
	public static Intent playUntilNextScreen(Activity game) {
		Intent intent = null;
		// 600 passes of 1000 ms each make the ten minutes; the loop stops at the first started
		// screen and returns null if none came.
		for (int second = 0; second < 600 && intent == null; second++) {
			KeyboardApp.idle(1000);
			intent = shadowOf(game).getNextStartedActivity();
		}
		return intent;
	}
}
