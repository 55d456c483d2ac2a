/*
 * Runs a one-minute typing speed game. Words from languageWordArray are shown in a WebView page,
 * and each character typed into an EditText is checked against the next target character; the page
 * is then redrawn with marks for correct, wrong and current characters. Input is first read as a
 * numeric handshake that must match a time-based code. Only after that are the language, word list
 * and counters set up, and the first real keystroke starts the timer. A Handler loop shrinks the
 * progress bar. The game ends when time runs out, on certain non-letter input, or when stop or
 * back is pressed; the score and optional per-character timings are then written through
 * ErrorDbAdapter and the activity finishes, opening PresentScoreActivity only when the game ended
 * by itself.
 */
package com.belderel.game.speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteException;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belderel.firebase.FirebaseEvents;
import com.belderel.logger.MEKBLogger;
import com.belderel.megame.BuildConfig;
import com.belderel.megame.PresentScoreActivity;
import com.belderel.megame.R;
import com.belderel.megame.StatRecord;
import com.belderel.megame.common.Constants;
import com.belderel.megame.common.ErrorDbAdapter;
import com.belderel.megame.common.SoundManager;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * The activity is its own listener for touches on the page, text changes in the edit field and the
 * stop button; languageWordArray, fontFactor, mapLanguageIndexArray and the span markers come from
 * Constants.
 */
public class SpeedPlayActivity extends Activity implements Constants,
		OnTouchListener, TextWatcher, OnClickListener {

	/**
	 * With fewer games played than this, at levels 0 to 2, words are taken in list order instead
	 * of at random.
	 */
	private static final int THRESHOULD_NO_OF_GAMES_FOR_BIGINNERS = 6;
	private static final float FIVE_PERCENT = 0.05f;
	AsyncTask<Void, Void, Boolean> at;
	private Handler handler;
	/**
	 * Game length in seconds; both the timer and the stored number_of_milliSeconds derive from it.
	 */
	private static final int NO_OF_SECONDS_TEST_TIME = 1 * 60;
	/**
	 * Capacity of recordedStatArray; strokes past this many are not recorded.
	 */
	static final int NumberOfRecordsToDb = 500;
	private SoundManager mSoundManager;
	private Toast toast;

	private ProgressBar timerProgressBar;
	private Button stopGameButton;
	private TextView scoreTextView;
	private EditText test_edittext;
	private WebView test_webview;
	/**
	 * checkAndFillTheTestString appends words until the text is at least this long.
	 */
	private static final int MIN_NUMBER_OF_CHARS_IN_DISPLAY = 60;
	/**
	 * Recomputed from screen and font size in completeInitingWebviw; this default holds until the
	 * page finishes loading.
	 */
	private int kME_TTEST_MAX_CHAR_PER_LINE = 20;
	private static final int TIMER_INTERVAL = 100;
	private static final int PROGRESS_GREEN = 0;
	private static final int PROGRESS_YELLOW = 1;
	private static final int PROGRESS_RED = 2;
	/**
	 * The bar runs from 600 at the start down to 0 when the minute is up, so each unit is 100 ms.
	 */
	private static final int PROGRESSBAR_MAX = 600;

	private int progressColorIndex;

	private boolean timeTestIsInProgress = false;
	private boolean game_collect_stats;
	private boolean startPresentScoreActivityFlag = false;

	private SharedPreferences mekbGamePrefs;
	private InputMethodManager mgr;

	private int notRepeatingIndex = 0;
	private int notRepeatingIndexArray[];
	private Random mRnd;
	private int gameIndex = 0;
	private final char SPACE = ' ';
	private final char PERIOD = '.';
	private int ttest_no_of_strokes;
	private int ttest_no_of_correct_strokes;
	/**
	 * Expected tail of the handshake number typed through the keyboard; set once in onCreate.
	 */
	private long handShakeCode = 0;
	private boolean isMEKB;
	/**
	 * Starts out of range, so no words are drawn until setLanguageIndex picks a real language.
	 */
	private int gameLanguageIndex = 1000;
	private int noOfGamesPlayed;
	private int gameLevel;
	private StringBuilder ttest_string;
	/**
	 * Position of the current target character in ttest_string; it restarts at 0 when a line
	 * wraps.
	 */
	private int ttest_string_index;
	/**
	 * Word index last appended, so that random picks never repeat a word twice in a row; the value
	 * -1 makes beginner order start at word 0.
	 */
	private int index_previous_word;
	/**
	 * True right after a space was typed where a period was expected.
	 */
	private boolean doubleSpaceStarted = false;
	private boolean waitingForFirstCharToStartGame;
	private long testStartTime;
	private long charEnteredPreviousTime;
	/**
	 * Length of the field's text after the last handled change; a change that adds exactly one
	 * character past it counts as a keystroke.
	 */
	private int bufferLength;
	private ErrorDbAdapter errorDbAdapter;
	/**
	 * Indexes into ttest_string that were typed correctly on the current line; renderTask reads a
	 * copy of it.
	 */
	private Set<Integer> ttestCorrectlyEnteredCharSet;
	public StatRecord [] recordedStatArray;
	/**
	 * Index of the last filled slot of recordedStatArray; -1 means no slot is filled.
	 */
	int recordedStatArrayIndex = -1;

	/**
	 * The handshake code must exist before initAndStartTesting, since keyboard input is compared
	 * against it. isMEKB starts false, so the first text is read as a handshake.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wpm_play);
		handler = new Handler();
		recordedStatArray = new StatRecord[NumberOfRecordsToDb];
		mekbGamePrefs = getSharedPreferences("mekbGamePrefs", MODE_PRIVATE);
		test_edittext = (EditText) findViewById(R.id.test_edittext);
		test_edittext.addTextChangedListener(this);
		test_edittext.setPrivateImeOptions("meGame");
		initializeToast();
		setUpTestWebview();
		timerProgressBar = (ProgressBar) findViewById(R.id.timerProgressbar);
		timerProgressBar.setMax(PROGRESSBAR_MAX);
		stopGameButton = (Button) findViewById(R.id.StopGameButton);
		stopGameButton.setOnClickListener(this);
		scoreTextView = (TextView) findViewById(R.id.scoreTextView);
		handShakeCode = getHandShakeCode();
		isMEKB=false;
		initSounds();
		initAndStartTesting();
	}

	/**
	 * Closes the stats database opened by recordStats; exceptions raised while closing are logged
	 * and then ignored.
	 */
	public void onPause() {
		super.onPause();
		if (errorDbAdapter != null) {
			try {
				errorDbAdapter.close();
			} catch (SQLiteException e) {
				Log.w("this", "SQLiteException in final action ");
				e.printStackTrace();

			} catch (NullPointerException e) {
				Log.w("this", "NullPointerException in final action ");
				e.printStackTrace();

			}
		}
	}

	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs only when stats collection is on and more than 10 strokes were made. Every record goes
	 * to createOrUpdateErrorData, and non-space targets are also grouped into words. At each space
	 * target the word is inserted with its mean delay per character: "cat" with 200, 300 and 400
	 * ms gives 900/3 = 300. A word with no space target after it is not inserted. All writes share
	 * one transaction.
	 */
	private void recordStats() {
		if (game_collect_stats && ttest_no_of_strokes>10) {
			errorDbAdapter = new ErrorDbAdapter(SpeedPlayActivity.this);
			errorDbAdapter.open();
			errorDbAdapter.rebuildSpeedTable();

			errorDbAdapter.mDb.beginTransaction();
			fixFirstLetterDelay();
			StringBuilder currentWordTargetSb=new StringBuilder("");
			StringBuilder currentWordEnteredSb = new StringBuilder("");
			int totalWordDelay=0;
			for (int i = 0; i <= recordedStatArrayIndex; i++) {
				errorDbAdapter.createOrUpdateErrorData(recordedStatArray[i].target_char,
						recordedStatArray[i].char_entered, recordedStatArray[i].delay);

				if(recordedStatArray[i].target_char == SPACE){

					// Consecutive spaces give an empty word, which is skipped, so the division
					// below never has a zero length.
					if(currentWordTargetSb.length()>0){
						errorDbAdapter.insertCharSpeedData(currentWordTargetSb.toString(),currentWordEnteredSb.toString(), (totalWordDelay/(currentWordTargetSb.length())));
					}
					currentWordTargetSb= new StringBuilder("");
					currentWordEnteredSb= new StringBuilder("");
					totalWordDelay=0;
				}else{
					currentWordTargetSb.append(Character.toString(recordedStatArray[i].target_char));
					currentWordEnteredSb.append(Character.toString(recordedStatArray[i].char_entered));
					totalWordDelay+=recordedStatArray[i].delay;
				}
			}
			errorDbAdapter.mDb.setTransactionSuccessful();
			errorDbAdapter.mDb.endTransaction();
		}
	}

	/**
	 * Sums the delays of all kept records, and the integer division truncates: delays of 111, 200
	 * and 300 give 611/3 = 203 for record 0.
	 */
	private void fixFirstLetterDelay() {
		Log.w("this","entered");
		int totalDelay=0;
		Log.w("this","entered 0");

		for(int i=0;i<= recordedStatArrayIndex;i++){
			totalDelay += recordedStatArray[i].delay;
		}
		Log.w("this","entered 3");

		// The first stroke has no real interval, so it gets the mean of all recorded delays.
		recordedStatArray[0].setDelay(totalDelay / (recordedStatArrayIndex + 1));
		Log.w("this","exited");

	}

	private void initSounds() {
		mSoundManager = new SoundManager();
		mSoundManager.initSounds(getBaseContext());
	}

	/**
	 * Loads the game page from app assets with JavaScript on, because the page is driven through
	 * javascript: URLs. Sizing waits for onPageFinished so that setMarginFontSize exists on the
	 * page before it is called.
	 */
	public void setUpTestWebview() {
		test_webview = (WebView) findViewById(R.id.test_webview);
		WebSettings webSettings = test_webview.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);
		test_webview.loadUrl("file:///android_asset/test.html");

		test_webview.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				completeInitingWebviw();

			}
		});
		// Touches on the page go to onTouch, which consumes them.
		test_webview.setOnTouchListener(this);
	}
	/**
	 * True when the system's default input method id contains BuildConfig.mekbPackage. Decides
	 * whether non-letter input ends the game at once.
	 */
	public boolean isMessagEaseDefaultKeyboard() {
		String defaultKeyboard = Settings.Secure.getString(
				getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
		return defaultKeyboard.contains(BuildConfig.mekbPackage);
	}

	/**
	 * Picks margins and font size from the screen width in pixels and multiplies both by the
	 * fontFactor entry for the saved font setting (default 3, so fontFactor[2]). It sends them to
	 * the page, then estimates how many characters fit on a line. With a factor of 1 and
	 * scaledDensity 2, width 480 gives margin 10 and font 24, scaled to 20 and 48, so 440 pixels
	 * over 28.8 per character gives 15 characters.
	 */
	public void completeInitingWebviw() {
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int screenWidth = size.x;
		int phraseSideMargins;
		int gameFontSize;

		if (screenWidth < 250) {
			phraseSideMargins = 5;
			gameFontSize = 18;
		} else if (screenWidth < 500) {
			phraseSideMargins = 10;
			gameFontSize = 24;
		} else if (screenWidth < 750) {
			phraseSideMargins = 15;
			gameFontSize = 30;
		} else {
			phraseSideMargins = 20;
			gameFontSize = 36;
		}
		int fontSizeNo = mekbGamePrefs.getInt("game_font_size",
		        3);
		phraseSideMargins *= fontFactor[fontSizeNo - 1];
		gameFontSize *= fontFactor[fontSizeNo -1];
		test_webview.loadUrl("javascript:setMarginFontSize(" + phraseSideMargins + ", "
				+ gameFontSize + ")");
		final DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		final float scale = metrics.scaledDensity;
		// The page receives the unscaled values; only the character estimate below uses them
		// multiplied by scaledDensity.
		phraseSideMargins = (int) (phraseSideMargins * scale);
		gameFontSize = (int) (gameFontSize * scale);
		int no_of_pixels_per_line = size.x - (2 * phraseSideMargins);
		// a character is on average about 0.6 of the font size wide
		float no_of_pixels_per_char = gameFontSize * 0.6f;
		kME_TTEST_MAX_CHAR_PER_LINE = (int) (no_of_pixels_per_line / no_of_pixels_per_char);
	}

	/**
	 * Resets all per-game state and forces the soft keyboard open so keystrokes reach the edit
	 * field. Words are chosen and drawn only when gameLanguageIndex is in range, which
	 * setLanguageIndex ensures after a matching handshake.
	 */
	private void initAndStartTesting() {
		Editor e = mekbGamePrefs.edit();
		game_collect_stats = mekbGamePrefs.getBoolean("game_collect_stats",
				false);
		noOfGamesPlayed = mekbGamePrefs.getInt("noOfGamesPlayed", 0);
		// Counted once a game: this runs on opening and again once the keyboard answers.
		if (isMEKB) e.putInt("noOfGamesPlayed", noOfGamesPlayed + 1);
		e.commit();
		mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mgr != null)
			mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					InputMethodManager.HIDE_IMPLICIT_ONLY);
		
		bufferLength = 0;
		test_edittext.requestFocus();
		test_edittext.setSelection(0, 0);
		ttest_no_of_strokes = 0;
		ttest_no_of_correct_strokes = 0;
		ttest_string_index = 0;

		index_previous_word = -1;

		recordedStatArrayIndex = -1;
		ttestCorrectlyEnteredCharSet = new HashSet<Integer>();
		ttest_string = new StringBuilder("");
		if (gameLanguageIndex < languageWordArray.length) {
			// Levels are saved 1-based per game and used 0-based here; recordScore adds the 1
			// back.
			gameLevel = mekbGamePrefs.getInt("gameLevel" + gameIndex, 1) - 1;
			mRnd = new Random(System.currentTimeMillis());
			fillNotRepeatArray();
			checkAndFillTheTestString();
			new renderTask().execute(ttest_string.toString());
		}
		scoreTextView.setText("");
		progressColorIndex = PROGRESS_GREEN;
		timerProgressBar.setProgress(PROGRESSBAR_MAX);
		// The timer does not start here; the first processed keystroke starts it.
		waitingForFirstCharToStartGame = true;
		timeTestIsInProgress = false;

	}

	/**
	 * Only level 4 uses this shuffled order of all word indexes. Each step swaps position i with a
	 * random later position j in i+1..size-1, so no index stays in its starting slot when size is
	 * above 1.
	 */
	private void fillNotRepeatArray() {

		if (gameLevel == 4) {
			int size = languageWordArray[gameLanguageIndex][gameLevel].length;
			notRepeatingIndexArray = new int[size];
			for (int i = 0; i < size; i++) {
				notRepeatingIndexArray[i] = i;
			}
			for (int i = 0; i < size - 1; i++) {
				int j = mRnd.nextInt(size - i - 1) + i + 1;
				int t = notRepeatingIndexArray[j];
				notRepeatingIndexArray[j] = notRepeatingIndexArray[i];
				notRepeatingIndexArray[i] = t;
			}
		}
	}

	/**
	 * Logs the start event and stamps testStartTime, which also serves as the baseline for
	 * keystroke intervals. It then runs repeatLoop at once.
	 */
	private void startTheTimer() {
		MEKBLogger.Companion.getLog().logEvent(FirebaseEvents.EVENT_ON_SPEED_GAME_STARTS);

		timerProgressBar.setProgress(PROGRESSBAR_MAX);
		testStartTime = System.currentTimeMillis();
		timeTestIsInProgress = true;
		handler.postDelayed(repeatLoop, 0);
	}

	/**
	 * Runs every 100 ms while the test is on. Progress is 600 times the remaining time over 60000
	 * ms, so 6000 ms elapsed gives 540. progressColorIndex turns yellow below 540 and red below
	 * 30, which is the last 3 seconds. Once the remaining time is not positive, the loop calls
	 * testIsOver instead of rescheduling.
	 */
	private Runnable repeatLoop = new Runnable() {
		public void run() {
			if (timeTestIsInProgress) {
				long timeMilliSeconds = NO_OF_SECONDS_TEST_TIME * 1000
						- (System.currentTimeMillis() - testStartTime);

				timerProgressBar
						.setProgress((int) (PROGRESSBAR_MAX * timeMilliSeconds / (NO_OF_SECONDS_TEST_TIME * 1000)));

				if (timerProgressBar.getProgress() < 540.0
						&& progressColorIndex == PROGRESS_GREEN) {
					progressColorIndex = PROGRESS_YELLOW;
				}
				if (timerProgressBar.getProgress() < (PROGRESSBAR_MAX * FIVE_PERCENT)
						&& progressColorIndex == PROGRESS_YELLOW) {
					progressColorIndex = PROGRESS_RED;
				}
				if ( timeMilliSeconds > 0) {
					 handler.postDelayed(this, TIMER_INTERVAL);
				} else {
					testIsOver();
				}
			}
		}

	};

	/**
	 * Dividing milliseconds by 1000000 makes the code change once every 1000 seconds. The modulo
	 * keeps it below 77777, the same modulo applied to the handshake digits.
	 */
	private long getHandShakeCode() {
		return ((System.currentTimeMillis() / 1000000) % 77777);
	}

	/**
	 * Appends a word plus a space until the text reaches 60 characters. Beginners get words in
	 * list order, wrapping at the end; level 4 steps through notRepeatingIndexArray; any other
	 * case draws random indexes until one differs from the last word.
	 */
	private void checkAndFillTheTestString() {
		int index = index_previous_word;

		while (ttest_string.length() < MIN_NUMBER_OF_CHARS_IN_DISPLAY) {

			if (noOfGamesPlayed < THRESHOULD_NO_OF_GAMES_FOR_BIGINNERS
					&& gameLevel <= 2) {
				index = (index_previous_word + 1)
						% (languageWordArray[gameLanguageIndex][gameLevel].length);
			} else if (gameLevel == 4) {
				notRepeatingIndex = (notRepeatingIndex + 1)
						% (notRepeatingIndexArray.length);
				index = notRepeatingIndexArray[notRepeatingIndex];
			} else {
				while (index == index_previous_word) {
					index = mRnd.nextInt(languageWordArray[gameLanguageIndex][gameLevel].length);
				}
			}
			ttest_string.append(languageWordArray[gameLanguageIndex][gameLevel][index]
					+ " ");
			index_previous_word = index;

		}

	}

	/**
	 * Returning true consumes every touch on the page view, so the page itself does not handle
	 * touches.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {

		return true;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Before verification, the whole text is parsed as a number. For 205001234 with handshake code
	 * 1234, the digits above the eighth give blankUserSelect 2, the next two give language 5, and
	 * the last six, 001234, taken mod 77777 equal the code. After verification, only a change that
	 * appends exactly one character is scored; deletions and multi-character changes just resync
	 * bufferLength.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		String tstring = s.toString();
		if(isMEKB){
			if (tstring.length() == bufferLength + 1) {
				char c = tstring.charAt(bufferLength);
				processTestInputChar(c);
				bufferLength++;
			} else {
				bufferLength = s.length();
			}
		}else{
			// until the keyboard is verified, the field receives a numeric handshake code
			try {
				long longVal = Long.parseLong(tstring);
				int blankUserSelect = (int) longVal / 100000000;
				Editor e  = mekbGamePrefs.edit();
				e.putInt("blankUserSelect" + gameIndex + gameLevel, blankUserSelect);
				e.commit();
				int languageIndex = (int) (longVal % 100000000 / 1000000);
				// On a match, isMEKB becomes true only when no hardware keyboard is exposed;
				// otherwise input keeps being read as a handshake. Returning here skips the
				// warning toast.
				if ((longVal % 1000000) % 77777 == handShakeCode) {
					isMEKB = hasNoHardwareKeyboard();
					setLanguageIndex(languageIndex);
					initAndStartTesting();
					
					return;
				}
			} catch (NumberFormatException nfe) {
				Log.e("log_tag", " error in NumberFormatException "
						+ nfe.toString());
			}
			toastit("You must install and activate the MessagEase keyboard for this game to work!");
		}
	}
	/**
	 * HARDKEYBOARDHIDDEN_YES means no hardware keyboard is currently exposed.
	 */
	boolean hasNoHardwareKeyboard() {
		Configuration config = getResources().getConfiguration();
		return (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES);
	}

	/**
	 * Builds HTML spans on a background thread: cp marks correct characters, is and ip mark wrong
	 * spaces and wrong letters, and ul marks the current character. It reads copies of the
	 * activity's index and set, taken when the task is made on the UI thread, and the result is
	 * sent to the page's insert() function.
	 */
	private class renderTask extends AsyncTask<String, Integer, String> {
		private final int index = ttest_string_index;
		private final Set<Integer> correctlyEnteredChars = new HashSet<Integer>(ttestCorrectlyEnteredCharSet);

		@Override
		protected String doInBackground(String... params) {
			final String inputSt = params[0];
			StringBuilder sb = new StringBuilder();

			for (int i = 0; i < index; i++) {
				char ch = inputSt.charAt(i);

				if (correctlyEnteredChars.contains(i)) {
					sb.append(CORRECT_PRE);
					sb.append(ch);
				} else {
					if (ch == SPACE) {
						sb.append(INCORRECT_SPACE_PRE);
					} else {
						sb.append(INCORRECT_PRE);
					}

					sb.append(ch);
				}
				sb.append(ALL_POST);
			}

			// The current character is underlined and the rest of the text goes in one plain span.
			// This needs index below the text length, which processTestInputChar keeps by
			// advancing only while index + 1 is in range.
			sb.append(UNDERLINE_PPRE).append(inputSt.charAt(index)).append(ALL_POST);
			sb.append("<span>").append(inputSt.substring(index+1)).append(ALL_POST);

			return sb.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			test_webview.loadUrl("javascript:insert(\"" + result + "\")");
		}
	
	}

	/**
	 * In keyboard mode the handshake language is mapped through mapLanguageIndexArray; otherwise
	 * the user's saved choice is used. Any result past languageWordArray falls back to 0 and is
	 * saved. Clearing the field fires afterTextChanged again, which only resets bufferLength once
	 * isMEKB is true.
	 */
	public void setLanguageIndex(int languageIndex) {

		boolean kbMode = mekbGamePrefs.getBoolean("game_lang_is_kb",
				true);
		int userSelectedLanguageIndex = mekbGamePrefs
				.getInt("user_lang_index", 0);
		if (kbMode) {
			// languageIndex comes from the handshake digits. Out-of-range values fall back to
			// language 0.
			if (languageIndex < mapLanguageIndexArray.length) {
				gameLanguageIndex = mapLanguageIndexArray[languageIndex];

			} else {
				gameLanguageIndex = 0;
			}
		} else {
			gameLanguageIndex = userSelectedLanguageIndex;
		}
		if (gameLanguageIndex >= languageWordArray.length) {
			gameLanguageIndex = 0;
		}
		
		test_edittext.setText("");
		Editor e  = mekbGamePrefs.edit();
		e.putInt("gameLanguageIndex", gameLanguageIndex);
		e.commit();
	}

	/**
	 * On non-letter input, the game ends if the mekb keyboard is not the default. If it is the
	 * default, the game ends only after more than 70 correct strokes with total strokes over three
	 * times that number. Otherwise the method times the keystroke, scores it, may record a stat,
	 * wraps the line if needed, advances and redraws.
	 */
	void processTestInputChar(char character) {
		int timeDifference;
		if (!Character.isLetter(character)) {
			if (!isMessagEaseDefaultKeyboard()) {
				testIsOver();
				return;
			} else {

				if (ttest_no_of_correct_strokes>70 && ttest_no_of_strokes > ttest_no_of_correct_strokes * 3) {
					testIsOver();
					return;
				}
			}
		}
		if (waitingForFirstCharToStartGame) {
			waitingForFirstCharToStartGame = false;
			startTheTimer();
			// The first keystroke starts the clock and gets interval 0; later keystrokes are
			// measured from the previous one.
			charEnteredPreviousTime = testStartTime;
			timeDifference = 0;
		} else {
			final long tempTime = System.currentTimeMillis();
			timeDifference = (int) (tempTime - charEnteredPreviousTime);
			charEnteredPreviousTime = tempTime;
		}
		ttest_no_of_strokes++;
		char targetLetter = ttest_string.charAt(ttest_string_index);

		if (character == targetLetter) {
			ttest_no_of_correct_strokes++;
			ttestCorrectlyEnteredCharSet.add(ttest_string_index);
			// A space typed for a period, followed by a matching space, counts as two correct
			// strokes and also marks the period slot.
			if(targetLetter == SPACE && doubleSpaceStarted ){
				ttest_no_of_correct_strokes++;
				ttestCorrectlyEnteredCharSet.add(ttest_string_index-1);
			}
		}
		boolean dsp = false;
		if (character == SPACE && targetLetter == PERIOD) {
			dsp = true;

		}
		doubleSpaceStarted = dsp;

		// A wrong key makes the page blink, except a space typed where a period was expected.
		if (character != targetLetter && !dsp) {
			test_webview.loadUrl("javascript:blink()");
		}

		// During a double space, or once NumberOfRecordsToDb are kept, no record is written. A zero
		// interval, which only the first stroke has, is stored as 111 ms.
		if (game_collect_stats && !doubleSpaceStarted && recordedStatArrayIndex + 1 < NumberOfRecordsToDb) {
			if (timeDifference == 0) {
				timeDifference = 111;
			}

			recordedStatArray[++recordedStatArrayIndex] = new StatRecord(
					targetLetter, character, timeDifference);
		}

		// At a space target, len counts this space plus the next word, so " hello" gives 6. At
		// index 15 on a 20-character line, 21 exceeds the limit: the text through this space is
		// dropped and the index becomes -1, so the step below lands on 0. Words are then refilled,
		// and the correct marks are cleared because their positions no longer apply.
		if (targetLetter == SPACE) {
			int len=1;
			while(ttest_string_index + len < ttest_string.length() && ttest_string.charAt(ttest_string_index + len) != SPACE){
				len += 1;
			}
			if (ttest_string_index + len > kME_TTEST_MAX_CHAR_PER_LINE) {
				ttest_string = new StringBuilder(ttest_string
						.substring(ttest_string_index + 1));
				ttest_string_index = -1;
				checkAndFillTheTestString();
				ttestCorrectlyEnteredCharSet.clear();
			}
		}
		// Keeps the index inside the text so that renderTask can read the character there.
		if(ttest_string_index + 1 < ttest_string.length()){
			ttest_string_index++;
		}
		
		if (ttest_no_of_correct_strokes > 0) {
			scoreTextView.setText(Integer.toString(ttest_no_of_correct_strokes));
		}
		new renderTask().execute(ttest_string.toString());
	}

	/**
	 * Saves the correct stroke count as this game's score, with its 1-based level and the current
	 * time.
	 */
	void recordScore() {
		errorDbAdapter = new ErrorDbAdapter(SpeedPlayActivity.this);
		errorDbAdapter.open();
		errorDbAdapter.insertScoreInScoreTable(gameIndex, gameLevel + 1,
				ttest_no_of_correct_strokes, System.currentTimeMillis());
		errorDbAdapter.close();
		
		Log.w("this", " recordScore gameIndex: "+gameIndex);
	}

	/**
	 * Stores the counts and the test length in preferences and flags the score screen to open once
	 * cleanup finishes.
	 */
	void testIsOver() {
		Editor editor = mekbGamePrefs.edit();
		editor.putInt("gameNo", gameIndex);
		editor.putInt("ttest_no_of_strokes", ttest_no_of_strokes);
		editor.putInt("ttest_no_of_correct_strokes", ttest_no_of_correct_strokes);
		editor.putInt("number_of_milliSeconds", NO_OF_SECONDS_TEST_TIME * 1000);
		editor.commit();
		startPresentScoreActivityFlag = true;
		cleanUpTimer();
	}
	

	/**
	 * The stop button ends the game without opening the score screen; the score is still recorded.
	 */
	@Override
	public void onClick(View v) {
		startPresentScoreActivityFlag = false;
		cleanUpTimer();
	}

	@Override
	public void onBackPressed() {
		cleanUpTimer();
		finish();
		super.onBackPressed();
	}

	/**
	 * Every ending path passes through here. Clearing the flag and removing the pending post stop
	 * repeatLoop from calling testIsOver again. The keyboard is then hidden, score and stats are
	 * written, and the activity closes.
	 */
	void cleanUpTimer() {
		timeTestIsInProgress = false;
		handler.removeCallbacks(repeatLoop);
		mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mgr != null)
			mgr.hideSoftInputFromWindow(test_edittext.getWindowToken(), 0);
		recordScore();
		recordStats();
		finalActions();
	}

	/**
	 * Opens PresentScoreActivity only after testIsOver set the flag; the activity finishes in
	 * every case.
	 */
	void finalActions() {
		if (startPresentScoreActivityFlag) {
			Intent intent = new Intent(this, PresentScoreActivity.class);
			intent.putExtra("enableTweet", false);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * A single toast, placed near the top, is reused by toastit for each warning.
	 */
	void initializeToast() {
		toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP, 0, 150);

	}

	void toastit(String s) {
		toast.setText(s);
		toast.show();

	}

}
