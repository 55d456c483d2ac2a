/*
 * Builds a one-line brag about the last game from the shared preferences and lets the player edit
 * it before it goes to a web tweet page. onCreate reads the game number, that game's level and the
 * timing and stroke keys, then formats the score in the unit that game's score screen uses.
 * onClick only reads the field's current text, so any edits made in between are what gets sent.
 */
package com.belderel.megame;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belderel.megame.common.Constants;

/**
 * Lets the player edit a text about the game just played and hands it to a web tweet.
 */
public class TweetActivity extends Activity implements Constants, View.OnClickListener {
	public static final String TWEET_URL = "https://twitter.com/intent/tweet?text=";

	private EditText tweetEditText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tweet);
		tweetEditText = (EditText) findViewById(R.id.tweetEditText);
		findViewById(R.id.tweetButton).setOnClickListener(this);

		SharedPreferences mekbGamePrefs = getSharedPreferences("mekbGamePrefs", MODE_PRIVATE);
		int gameNo = mekbGamePrefs.getInt("gameNo", 0);
		// The level key carries the game number, so each game keeps its own current level; level 1
		// is the default.
		int gameLevel = mekbGamePrefs.getInt("gameLevel" + gameNo, 1);
		int milliSeconds = mekbGamePrefs.getInt("number_of_milliSeconds", 1);
		String score;
		// the score as the score screen shows it, in the game's unit
		if (gameNo == SPEED_GAME_NO) {
			// Correct strokes per minute: 100 correct strokes over 60000 ms gives 100 * 60 / 60.0
			// = 100 CPM, shown as "20 (100)" with 5 characters to a word.
			int cpm = (int) (mekbGamePrefs.getInt("ttest_no_of_correct_strokes", 1) * 60 / (milliSeconds / 1000f));
			score = cpm / 5 + " (" + cpm + ")";
		} else if (gameNo == WORLD_RECORD_GAME_NO) {
			// Integer division first drops the last millisecond digit, then division by 100 gives
			// seconds with two decimals: 12345 ms becomes 1234, then 12.34.
			score = Float.toString((milliSeconds / 10) / 100f);
		} else {
			score = Integer.toString(mekbGamePrefs.getInt("total_score" + gameNo + gameLevel, 0));
		}
		// gameNo indexes both arrays from Constants, so it must lie within their bounds.
		tweetEditText.setText("I scored " + score + " " + gameUnitArray[gameNo] + " at level " + gameLevel
				+ " of the " + gameNameArray[gameNo] + " with the MessagEase keyboard!");
	}

	@Override
	public void onClick(View v) {
		Intent tweetIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(TWEET_URL + Uri.encode(tweetEditText.getText().toString())));
		startActivity(tweetIntent);
	}
}
