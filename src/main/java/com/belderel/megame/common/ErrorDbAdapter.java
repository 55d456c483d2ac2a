/*
 * Stores typing statistics and game scores in a local SQLite database with three tables:
 * per-character error and timing rows, per-word speed rows, and score rows. open() must run before
 * any other database call, because it sets mDb and creates the speed and score tables; the error
 * table is created only by the helper's onCreate or by emptyErrorTable. Each typing event goes
 * through createOrUpdateErrorData, directly or through its background wrapper. That method looks
 * up the target/actual character pair and either inserts a new row or folds the new delay into
 * that row's running average. The read methods return cursors already moved to their first row,
 * and close() releases the helper and the database handle.
 */
package com.belderel.megame.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Database access helper for typing error records, speed records and game
 * scores.
 */
public class ErrorDbAdapter {
	public static final String KEY_ROWID = "_id";
	public static final String TARGET_WORD = "target_word";
	public static final String ACTUAL_WORD = "actual_word";
	public static final String TARGET_CHAR = "target_char";
	public static final String ACTUAL_CHAR = "actual_char";
	public static final String SCORE_TABLE = "score_table";
	public static final String GAME_NUMBER = "game_no";
	public static final String GAME_LEVEL = "game_level";
	public static final String TIME_SET = "time_set";
	public static final String SCORE = "score";
	public static final String DELAY = "delay";
	public static final String AVG_DELAY = "avg_delay";
	public static final String FREQUENCY = "frequency";

	private static final String TAG = "this";
	protected static final String DATABASE_NAME = "char_error_data.db";

	protected static final int DATABASE_VERSION = 1;
	public static final String SPEED_TABLE = "speed_table";

	public static final String ERROR_TABLE = "error_table";
	/**
	 * Uses IF NOT EXISTS because open() runs this statement on every open, so an existing speed
	 * table and its rows are kept.
	 */
	private static final String CREATE_SPEED_TABLE = "create table IF NOT EXISTS "
			+ SPEED_TABLE
			+ "( _id integer primary key autoincrement, target_word text not null, actual_word text not null, delay number not null );";
	/**
	 * Has no IF NOT EXISTS, so it is run only from onCreate on a new database file and from
	 * emptyErrorTable right after the table is dropped.
	 */
	private static final String CREATE_ERROR_TABLE = "create table "
			+ ERROR_TABLE
			+ "( _id integer primary key autoincrement, target_char text not null, actual_char text not null, frequency number not null, avg_delay number not null );";
	private static final String DROP_SPEED_TABLE = "DROP TABLE IF EXISTS "
			+ SPEED_TABLE;
	private static final String CREATE_SCORE_TABLE = "create table IF NOT EXISTS "
			+ SCORE_TABLE
			+ "( _id integer primary key autoincrement, game_no number not null, game_level number not null, score number not null, time_set number not null );";

	private Context context;
	protected DatabaseHelper mDbHelper;
	/**
	 * Null until open() runs and again after close(); every query and update method dereferences
	 * it.
	 */
	public SQLiteDatabase mDb;

	public ErrorDbAdapter(Context ctx) {
		this.context = ctx;
		mDbHelper = new DatabaseHelper(context);
	}

	protected class DatabaseHelper extends SQLiteOpenHelper implements
			Constants {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Only the error table is built here; the speed and score tables are created in open()
			// so that they also appear in a database file that already exists.
			db.execSQL(CREATE_ERROR_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only logs the versions; no table is dropped or altered, so existing data and schema
			// stay as they are.
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", converting to new database");
		}

	}

	/**
	 * Open the database for writing and make sure the speed and score tables
	 * exist.
	 * 
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public void open() throws SQLException {
		// May create the database file, which calls DatabaseHelper.onCreate before the two
		// statements below run.
		mDb = mDbHelper.getWritableDatabase();
		mDb.execSQL(CREATE_SPEED_TABLE);
		mDb.execSQL(CREATE_SCORE_TABLE);
	}

	/**
	 * drops and recreates speed_table
	 */
	public void rebuildSpeedTable() throws SQLException {

		mDb.execSQL(DROP_SPEED_TABLE);
		mDb.execSQL(CREATE_SPEED_TABLE);
	}

	/**
	 * return string concated to itself if string char = '
	 * 
	 * @param aChar
	 *            char passed in
	 */
	public String doubleIfSingleQuote(char aChar) {
		String aString = Character.toString(aChar);
		// The doubled quote is meant for a SQL string literal: a single ' becomes '' so it stays
		// inside the quotes in createOrUpdateErrorData's query.
		if (aChar == '\'') {
			return aString + Character.toString(aChar);
		} else
			return aString;

	}

	/**
	 * The mDbHelper check makes a second call do nothing, because both fields are set to null on
	 * the first call.
	 */
	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();

			mDbHelper = null;
			mDb.close();
			mDb = null;
		}
	}

	/**
	 * The delay is stored as the row's starting average delay, and the row counts as a first
	 * occurrence.
	 */
	public long insertCharErrorData(char targetChar, char actualChar, int delay) {
		ContentValues initialValues = createContentValues(targetChar,
				actualChar, delay, 1);
		return mDb.insert(ERROR_TABLE, null, initialValues);

	}

	public long insertCharSpeedData(String targetWord, String actualWord,
			int delay) {
		ContentValues initialValues = createContentValuesForSpeedTable(
				targetWord, actualWord, delay);
		return mDb.insert(SPEED_TABLE, null, initialValues);

	}

	/**
	 * Returns true only if the WHERE clause on _id matched at least one row; an
	 * IllegalStateException from update is logged and reported as false.
	 */
	public boolean updateCharErrorData(long rowId, int avg_delay, int frequency) {
		ContentValues args = createContentValuesForUpdate(avg_delay, frequency);
		int numRowsAffected = 0;
		try {
			numRowsAffected = mDb.update(ERROR_TABLE, args, KEY_ROWID + "="
					+ Long.toString(rowId), null);
			if (numRowsAffected > 0) {
				return true;
			} else {
				return false;
			}
		} catch (IllegalStateException e) {
			Log.e("log_tag", "SQL IllegalStateException problem: "
					+ e.toString());
			return false;
		}

	}

	public boolean deleteCharErrorData(long rowId) {
		return mDb.delete(ERROR_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public void emptyErrorTable() {
		mDb.execSQL("DROP TABLE IF EXISTS " + ERROR_TABLE);
		mDb.execSQL(CREATE_ERROR_TABLE);
	}

	public void emptySpeedTable() {
		mDb.execSQL(DROP_SPEED_TABLE);
		mDb.execSQL(CREATE_SPEED_TABLE);
	}

	public void createOrUpdateErrorData(char target_char, char actual_char,
			int delay) {
		long rowId;
		int avg_delay;
		int frequency;

		String targetChar_str;
		String actualChar_str;

		targetChar_str = doubleIfSingleQuote(target_char);
		actualChar_str = doubleIfSingleQuote(actual_char);

		Cursor rec = null;
		try {
			// The character pair is put straight into the SQL text as quoted literals, which is
			// why the quote-doubled strings are used here and not the raw chars.
			rec = mDb.rawQuery("SELECT * " + " FROM " + ERROR_TABLE
					+ " WHERE " + TARGET_CHAR + " = '" + targetChar_str
					+ "' AND " + ACTUAL_CHAR + " = '" + actualChar_str + "'"
					+ " ;", null);

			// Only the first matching row is read, even if several rows hold the same pair.
			if (rec.getCount() > 0 && rec.moveToFirst()) {
				rowId = rec.getLong(rec.getColumnIndex(KEY_ROWID));
				frequency = rec.getInt(rec.getColumnIndex(FREQUENCY));
				avg_delay = rec.getInt(rec.getColumnIndex(AVG_DELAY));
				// New average uses integer division, e.g. avg_delay 100, frequency 3, delay 200
				// gives (300 + 200) / 4 = 125 and frequency 4.
				updateCharErrorData(rowId, ((avg_delay * frequency) + delay)
						/ (frequency + 1), frequency + 1);
			} else {
				// Passes the raw chars, not the doubled strings, because ContentValues inserts
				// values without SQL quoting.
				insertCharErrorData(target_char, actual_char, delay);
			}
		} catch (NullPointerException e) {
			Log.w(TAG, "NullPointerException in createOrUpdateErrorData");
			e.printStackTrace();
		} catch (IllegalStateException e) {
			Log.e("log_tag", "SQL IllegalStateException problem: "
					+ e.toString());
		} finally {
			if (rec != null)
				rec.close();
		}
	}

	/**
	 * Create a set of ContentValues based on a char_error record.
	 * 
	 */
	private ContentValues createContentValues(char target_char,
			char actual_char, int avg_delay, int frequency) {
		ContentValues values = new ContentValues();
		values.put(TARGET_CHAR, Character.toString(target_char));
		values.put(ACTUAL_CHAR, Character.toString(actual_char));
		values.put(AVG_DELAY, avg_delay);
		values.put(FREQUENCY, 1);
		return values;
	}

	/**
	 * Create a set of ContentValues based on a speed rec.
	 * 
	 */
	private ContentValues createContentValuesForSpeedTable(String targetWord,
			String actualWord, int delay) {
		ContentValues values = new ContentValues();
		values.put(TARGET_WORD, targetWord);
		values.put(ACTUAL_WORD, actualWord);
		values.put(DELAY, delay);
		return values;
	}

	private ContentValues createContentValuesForUpdate(int avg_delay,
			int frequency) {
		ContentValues values = new ContentValues();
		values.put(AVG_DELAY, avg_delay);
		values.put(FREQUENCY, frequency);
		return values;
	}

	/*
	 * an interface for mismatch-ranked mistakes
	 */
	public Cursor fetchMismatchErrors() throws SQLException {
		// Counts only rows where the typed character differed from the target, sums their
		// frequencies per target character, and lists the most-missed characters first.
		Cursor cursor = mDb.rawQuery("SELECT " + TARGET_CHAR + ",  SUM("
				+ FREQUENCY + ") " + " FROM " + ERROR_TABLE + " WHERE "
				+ TARGET_CHAR + " != " + ACTUAL_CHAR + " GROUP BY "
				+ TARGET_CHAR + " ORDER BY " + "SUM(" + FREQUENCY + ") "
				+ " DESC;", null);
		// Moving to the first row lets callers read it at once; on an empty result moveToFirst
		// returns false and the cursor is still returned.
		if (cursor != null)
			cursor.moveToFirst();
		return cursor;
	}

	/*
	 * an interface for getting most slow chars and their delays
	 */
	public Cursor fetchSlowChars() throws SQLException {
		// Rows where target equals actual hold timings for correctly typed characters, so this
		// lists those characters slowest first.
		Cursor cursor = mDb.rawQuery("SELECT " + TARGET_CHAR + ", " + AVG_DELAY
				+ " FROM " + ERROR_TABLE + " WHERE " + TARGET_CHAR + " = "
				+ ACTUAL_CHAR + " ORDER BY " + AVG_DELAY + " DESC;", null);
		if (cursor != null)
			cursor.moveToFirst();
		return cursor;
	}

	/*
	 * an interface for Speed Data for use by game class.
	 */
	public Cursor fetchSpeedData() throws SQLException {
		// Has no ORDER BY clause, so callers get no guaranteed row order.
		Cursor cursor = mDb.rawQuery("SELECT " + DELAY
				+ ", " + TARGET_WORD + ", " + ACTUAL_WORD + " FROM "
				+ SPEED_TABLE + ";", null);
		if (cursor != null)
			cursor.moveToFirst();
		return cursor;
	}

	public long insertScoreInScoreTable(int game_no, int game_level, int score,
			long time_set) {
		ContentValues initialValues = createContentValuesScoreRecord(game_no,
				game_level, score, time_set);
		return mDb.insert(SCORE_TABLE, null, initialValues);

	}

	/*
	 * best scores for a game number and level
	 */
	public Cursor fetchBestScores(int gameNum, int gameLevel, int recordsRequested) throws SQLException {
		
		String sortType;
		// Game 1 ranks lower scores first; every other game number ranks higher scores first.
		if (gameNum==1){sortType=" ASC ";}//smaller num is better
		else{sortType=" DESC ";}//bigger num is better
		
		// The int arguments are concatenated directly into the SQL; LIMIT caps the number of rows
		// at recordsRequested.
		Cursor cursor = mDb.rawQuery("SELECT "+KEY_ROWID+", "+SCORE+" , "+TIME_SET+" FROM " + SCORE_TABLE + " WHERE " 
				+ GAME_NUMBER +" = "+gameNum +" AND "+GAME_LEVEL +" = "+gameLevel
				+" ORDER BY "+SCORE+sortType+" LIMIT "+recordsRequested + ";", null);
		if (cursor != null)
			cursor.moveToFirst();
		return cursor;
	}// fetchBestScores

	/*
	 * most recent scores for a game number and level
	 */
	public Cursor fetchLatestScores(int gameNum, int gameLevel, int recordsRequested) throws SQLException {
		
		String sortType = " DESC ";
		
		// Same filter as fetchBestScores, but ranked by the largest time_set first, whatever the
		// game number.
		Cursor cursor = mDb.rawQuery("SELECT "+KEY_ROWID+", "+SCORE+" , "+TIME_SET+" FROM " + SCORE_TABLE + " WHERE " 
				+ GAME_NUMBER +" = "+gameNum +" AND "+GAME_LEVEL +" = "+gameLevel
				+" ORDER BY "+TIME_SET+sortType+" LIMIT "+recordsRequested + ";", null);
		if (cursor != null)
			cursor.moveToFirst();
		return cursor;
	}// fetchLatestScores

	
	/*
	 * an interface for listScores
	 */
	public Cursor fetchAllScores() throws SQLException {
		Cursor cursor = mDb.rawQuery("SELECT * " + " FROM " + SCORE_TABLE
				+ ";", null);
		if (cursor != null)
			cursor.moveToFirst();
		return cursor;
	}

	public boolean deleteAScoreRecord(long rowId) {
		// Returns true only when a score row with that _id existed and was removed.
		return mDb.delete(SCORE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Create a set of ContentValues based on a score good or bad.
	 * 
	 */
	private ContentValues createContentValuesScoreRecord(int gameNo,
			int gameLevel, int score, long timeSet) {
		ContentValues values = new ContentValues();
		values.put(GAME_NUMBER, gameNo);
		values.put(GAME_LEVEL, gameLevel);
		values.put(SCORE, score);
		values.put(TIME_SET, timeSet);
		return values;
	}

	/**
	 * Runs createOrUpdateErrorData off the calling thread and returns the task that has already
	 * started; its result is always true because that method swallows its own exceptions.
	 */
	public AsyncTask<Void, Void, Boolean> asyncCreateOrUpdateErrorData(
			final char target_char, final char actual_char, final int delay) {
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				createOrUpdateErrorData(target_char, actual_char, delay);
				return true;
			}
		};
		// The task is started here, so callers must not call execute on the returned task again,
		// since an AsyncTask can run only once.
		task.execute((Void) null);
		return task;
	}
}
