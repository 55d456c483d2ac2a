/*
 * Writes rows straight into the score table through ErrorDbAdapter, then opens the progress screen
 * and reads the numbers on its bars. The first test covers best and latest order, bar width and
 * switching games. The second fills the table past eight hundred rows and checks what the screen's
 * purge leaves.
 */
package com.belderel.megame;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belderel.megame.common.ErrorDbAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YourProgressTest {
	private SharedPreferences prefs;
	private ErrorDbAdapter db;

	@Before
	public void setUp() {
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("mekbGamePrefs", 0);
		db = new ErrorDbAdapter(RuntimeEnvironment.getApplication());
		db.open();
	}

	/** The bars' numbers, top to bottom. */
	private static List<String> bars(YourProgressActivity progress) {
		// Each child of the holder is one bar row; its text is read from statBarTextView.
		LinearLayout holder = progress.findViewById(R.id.statsHolderLinearLayout);
		List<String> bars = new ArrayList<String>();
		for (int i = 0; i < holder.getChildCount(); i++) {
			bars.add(((TextView) holder.getChildAt(i).findViewById(R.id.statBarTextView)).getText().toString());
		}
		return bars;
	}

	@Test
	public void level5ScoresShowAsBarsBestInOrderAndLatestByTimePerGame() {
		// Four level-5 speed scores; the level-1 row and the game-1 row must not show among them.
		db.insertScoreInScoreTable(0, 5, 500, 1000);
		db.insertScoreInScoreTable(0, 5, 300, 3000);
		db.insertScoreInScoreTable(0, 5, 400, 2000);
		db.insertScoreInScoreTable(0, 5, 20, 500);
		db.insertScoreInScoreTable(0, 1, 450, 4000);
		db.insertScoreInScoreTable(1, 5, 61234, 5000);
		// With gameNo 0 and progressScoreMode 1 the screen opens on the speed game in best-first
		// order.
		prefs.edit().putInt("gameNo", 0).putInt("progressScoreMode", 1).commit();
		FirstScreenActivity first = Robolectric.buildActivity(FirstScreenActivity.class).setup().get();
		first.findViewById(R.id.YourProgressImageVIew).performClick();
		YourProgressActivity progress = Screens.next(first, YourProgressActivity.class);
		assertEquals("Speed Game", ((TextView) progress.findViewById(R.id.statTitleTextView)).getText().toString());
		// Bars are percentages of the best: 500 gives 100, 400 gives 80 and 300 gives 60. The
		// score of 20 gets no bar.
		assertEquals(List.of("100 (500)", "80 (400)", "60 (300)"), bars(progress));
		LinearLayout longest = progress.findViewById(R.id.statsHolderLinearLayout).findViewById(R.id.stat_bar_warapper_ll);
		// The first bar found, the 500 one, is 85% of the display width.
		assertEquals((int) (progress.displayWidth * 0.85f), longest.getLayoutParams().width);

		progress.findViewById(R.id.latest_button).performClick();
		// Latest order puts the largest fourth argument first: 3000, 2000 and then 1000, which
		// gives 300, 400, 500. Switching also stores mode 0.
		assertEquals(List.of("60 (300)", "80 (400)", "100 (500)"), bars(progress));
		assertEquals(0, prefs.getInt("progressScoreMode", 1));

		progress.findViewById(R.id.wordRecordImageView).performClick();
		// Game 1's 61234 is shown as 61.23 seconds with no percent, and gameNo is stored as 1.
		assertEquals(List.of("61.23"), bars(progress));
		assertEquals(1, prefs.getInt("gameNo", 0));
		progress.findViewById(R.id.wordsImageView).performClick();
		// This game has no level-5 scores, so no bars appear.
		assertEquals(List.of(), bars(progress));
		// a score too short for a bar is not shown, but kept
		Cursor kept = db.fetchBestScores(0, 5, 10);
		// All four level-5 speed rows remain, the unshown 20 among them.
		assertEquals(4, kept.getCount());
		kept.close();
	}

	@Test
	public void overEightHundredScoresThePurgeKeepsOnlyTheShownOnes() {
		// All 850 inserts run in one transaction, so they are committed together.
		db.mDb.beginTransaction();
		for (int i = 1; i <= 850; i++) {
			// Score i has time 851 - i. Scores 751 to 850 (times 1 to 100) are the best 100, and
			// scores 1 to 100 (times 751 to 850) are the latest 100. The two sets do not overlap,
			// which leaves 200 rows.
			db.insertScoreInScoreTable(0, 5, i, 851 - i);
		}
		db.mDb.setTransactionSuccessful();
		db.mDb.endTransaction();
		// Building the progress screen runs the purge; no intent or preferences are needed for it.
		Robolectric.buildActivity(YourProgressActivity.class).setup();
		// the 100 best (the oldest here) and the 100 latest are kept
		assertEquals(200, db.fetchAllScores().getCount());
		assertEquals(100, db.fetchBestScores(0, 5, 100).getCount());
		// The top best row still holds 850, the highest score inserted.
		assertEquals(850, db.fetchBestScores(0, 5, 1).getInt(1));
	}
}
