package com.belderel.megame;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belderel.megame.YourProgressActivity.statType;
import com.belderel.megame.common.Constants;
import com.belderel.megame.common.ErrorDbAdapter;

/**
 * Screen that lists, as horizontal bars, what the speed game recorded with stats collection on:
 * the speed of each word, the slowest characters or the misspelled characters; reset empties the
 * records.
 */
public class StatActivity extends Activity implements Constants
{
	private LinearLayout statsHolderLinearLayout;
	private TextView statTitleTextView;
	private ErrorDbAdapter mDbAdapter;
	public int displayWidth;
	/**
	 * The speed list shows first, before any button is pressed.
	 */
	private statType currentStatType = statType.SPEED_STAT;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stats);
		statsHolderLinearLayout = (LinearLayout) findViewById(R.id.statsHolderLinearLayout);
		statTitleTextView = (TextView) findViewById(R.id.statTitleTextView);
		displayWidth = getWindowManager().getDefaultDisplay().getWidth();

		mDbAdapter = new ErrorDbAdapter(this);
		// The adapter stays open for the life of the activity and is closed in onDestroy.
		mDbAdapter.open();
		showStats();
	}

	public void statButtonClicked(View currentButtonClicked)
	{
		int viewId = currentButtonClicked.getId();
		// Any other button keeps the current type and only redraws it.
		if (viewId == R.id.speed_button)
			currentStatType = statType.SPEED_STAT;
		else if (viewId == R.id.slow_chars_button)
			currentStatType = statType.SLOW_STAT;
		else if (viewId == R.id.misspelled_button)
			currentStatType = statType.MISSPELLED_STAT;
		showStats();
	}

	public void resetButtonClicked(View currentButtonClicked)
	{
		// Empties both tables, whichever list is showing.
		mDbAdapter.emptyErrorTable();
		mDbAdapter.emptySpeedTable();
		showStats();
	}

	public void backButtonClicked(View currentButtonClicked)
	{
		finish();
	}

	/**
	 * Each row is a name (word or character) with a number: the speed table gives the delay per
	 * letter of each word typed, the error table the average delay of each correctly typed
	 * character, or how often each character was mistyped.
	 */
	public void showStats()
	{
		statsHolderLinearLayout.removeAllViews();
		Cursor statCursor;
		// Most cursors hold the name in column 0 and the value in column 1; the speed data has
		// them the other way round.
		int nameColumn = 0, valueColumn = 1;
		switch (currentStatType) {
			case SPEED_STAT:
				statTitleTextView.setText("Word Speed (msec per letter)");
				statCursor = mDbAdapter.fetchSpeedData();
				nameColumn = 1;
				valueColumn = 0;
				break;
			case SLOW_STAT:
				statTitleTextView.setText("Slowest Characters (msec)");
				statCursor = mDbAdapter.fetchSlowChars();
				break;
			default:
				statTitleTextView.setText("Misspelled Characters (times)");
				statCursor = mDbAdapter.fetchMismatchErrors();
				break;
		}

		// the largest value spans 85% of the screen width, as on the progress screen
		int maxValue = 1;
		// maxValue starts at 1, so an empty cursor or all-zero values cannot cause a division by
		// zero.
		if (statCursor.moveToFirst())
		{	do
			{	maxValue = Math.max(maxValue, statCursor.getInt(valueColumn));
			}	while (statCursor.moveToNext());
		}
		// Bar width is value * barScale, so bars are proportional: a value half the largest gets
		// half the longest bar.
		float barScale = displayWidth * PERCENTAGE_MAX_GRAPH / maxValue;

		// The cursor is walked twice: first to find the largest value, then to build one row per
		// record.
		if (statCursor.moveToFirst())
		{	do
			{	int value = statCursor.getInt(valueColumn);
				LinearLayout statItem = (LinearLayout) getLayoutInflater().inflate(R.layout.stat_item_template, null);
				TextView statIdTextView = (TextView) statItem.findViewById(R.id.statIdTextView);
				statIdTextView.setText(statCursor.getString(nameColumn));
				TextView statFrequencyTextView = (TextView) statItem.findViewById(R.id.statFrequencyTextView);
				statFrequencyTextView.setText(Integer.toString(value));
				statFrequencyTextView.setLayoutParams(new LinearLayout.LayoutParams(
						(int) (value * barScale), LinearLayout.LayoutParams.WRAP_CONTENT));
				statsHolderLinearLayout.addView(statItem);
			}	while (statCursor.moveToNext());
		}
		// Closed here, after both passes. The adapter itself stays open until onDestroy.
		statCursor.close();
	}

	@Override
	public void onDestroy()
	{	super.onDestroy();

		// An error while closing the database is only logged, so the activity still finishes.
		try
		{	mDbAdapter.close();
		}
		catch (SQLiteException e)
		{	Log.e("log_tag", "SQLiteException  : " + e.toString());
		}
	}
}
