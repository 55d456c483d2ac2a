package com.belderel.megame;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.belderel.megame.common.Constants;

/**
 * Shows the top scores that the score server holds, one web view a game.
 */
public class SeeGlobalScoresActivity extends Activity implements Constants {
	/**
	 * The page of a game's top scores, on the server host of SERVER_POST_URL; the game number
	 * follows.
	 */
	public static final String GLOBAL_SCORES_URL = PresentScoreActivity.SERVER_POST_URL
			.replace("callbackV7.php", "globalScoresV7.php?gameNo=");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.see_global_scores);
		// One view per game, so an NO_OF_GAMES above 4 would index past this array.
		int[] webViewIdArray = { R.id.GlobalScoreWebview0, R.id.GlobalScoreWebview1,
				R.id.GlobalScoreWebview2, R.id.GlobalScoreWebview3 };
		for (int game = 0; game < NO_OF_GAMES; game++) {
			WebView globalScoreWebview = (WebView) findViewById(webViewIdArray[game]);
			// Games are numbered from 0: game 2 loads the base URL ending in "gameNo=2".
			globalScoreWebview.loadUrl(GLOBAL_SCORES_URL + game);
		}
	}
}
