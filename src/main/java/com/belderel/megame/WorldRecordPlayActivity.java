/*
 * Runs a timed typing game: the player types a stored phrase into an edit text while a WebView
 * shows each character coloured as correct, incorrect or current. Typing only counts after the
 * edit text receives a number matching getHandShakeCode, which sets isMEKB and the language index.
 * From then on, afterTextChanged turns each one-character length change into processTestInputChar
 * or processBackSpace. The first character starts a Handler loop that shows elapsed seconds;
 * testIsOver saves the counts and time, records a score row and opens the score screen. Game state
 * is held in static fields, which initAndStartTesting resets.
 */
package com.belderel.megame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belderel.languagewordlists.CyrillicGameWords;
import com.belderel.languagewordlists.EnglishGameWords;
import com.belderel.languagewordlists.FrenchGameWords;
import com.belderel.languagewordlists.GermanGameWords;
import com.belderel.languagewordlists.ItalianGameWords;
import com.belderel.languagewordlists.PersianGameWords;
import com.belderel.languagewordlists.SpanishGameWords;
import com.belderel.megame.common.Constants;
import com.belderel.megame.common.ErrorDbAdapter;
import com.belderel.megame.common.SoundManager;

import java.util.HashSet;
import java.util.Set;

public class WorldRecordPlayActivity extends Activity implements Constants, View.OnTouchListener,  TextWatcher, View.OnClickListener{
	
	private EditText test_edittext;
	private WebView test_webview;
	/**
	 * Length still counted for the end test; it drops by the same offset as the index when leading
	 * words are trimmed, so index == originalTextLength still marks the end.
	 */
	private static int originalTextLength;
	/**
	 * Phrase being typed; its front can be trimmed and its end padded with spaces, so it can
	 * differ from the stored phrase.
	 */
	private StringBuilder ttest_string; 
	private static int ttest_no_of_strokes;				// how many characters were typed to write the phrase
	private static int ttest_no_of_correct_strokes; 	// how many of those strokes were typed without errors
	private static int ttest_string_index=0;			// position of the next character to type
	/**
	 * Positions in ttest_string typed correctly; shifted when the phrase is trimmed and copied by
	 * each renderTask to choose the colour of every typed character.
	 */
	private static Set<Integer> ttestCorrectlyEnteredCharSet;
	private static final String TAG 	= "this";
	private static boolean isMEKB;
	/**
	 * Set once in onCreate; the number the keyboard sends back must reduce to this value modulo
	 * 77777.
	 */
	private static long handShakeCode;
	private Handler handler;
	/**
	 * Edit text length last seen by afterTextChanged; only a change of exactly one character is
	 * scored.
	 */
	private static int bufferLength = 0;
	private SharedPreferences mekbGamePrefs;
	/**
	 * Stays at 20 until completeInitingWebviw estimates it from the screen; sets how far the
	 * player must get before leading words are dropped.
	 */
	private static int numCharsFittingAWebviewLine = 20;
	private static boolean waitingForFirstCharToStartGame = false;
	private static long testStartTime;
	private static boolean timeTestIsInProgress;
	private static final int TIMER_INTERVAL = 100;
	private static int noOfGamesPlayed = 0;
	private static int gameIndex = 1;
	private static boolean vibeFlag;
	private static int vibelength; 
	private static int gameLanguageIndex = 1000;		// This value is set in setLanguageIndex.

	/**
	 * Maps the language number sent in the handshake to a languageWordArray row, e.g. 3 maps to 2
	 * and 13 maps to 5; setLanguageIndex sends numbers past the end to 0.
	 */
	private static	int[] 		mapLanguageIndexArray 	= {0, 1, 0, 2, 0, 3, 4, 4, 0, 0, 6, 0, 0, 5};
	private static String[][][] languageWordArray 	= {  EnglishGameWords.wordsArray, 
														 SpanishGameWords.wordsArray, 
														 FrenchGameWords.wordsArray, 
														 ItalianGameWords.wordsArray,
														 GermanGameWords.wordsArray,
														 CyrillicGameWords.wordsArray,
														 PersianGameWords.wordsArray};

	private static final char PERIOD = '.';
	private static final char SPACE = ' ';
	private InputMethodManager mgr;

	private TextView scoreTextView;

	private Button stopGameButton;

	private Toast toast;

	private ErrorDbAdapter errorDbAdapter;
	boolean doubleSpaceStarted = false;
	
	Vibrator viberationPointer;

	private SoundManager mSoundManager;
		/**
		 * While a test runs, shows elapsed whole seconds every TIMER_INTERVAL ms (2500 ms after
		 * the start shows 2) and stops re-posting once the index reaches the phrase end or the
		 * flag is cleared.
		 */
		private Runnable repeatLoop = new Runnable(){
			public void run() {
				if(timeTestIsInProgress) {
					int seconds = (int) ((System.currentTimeMillis() - testStartTime) / 1000);
					scoreTextView.setText("" + seconds);
					if (ttest_string_index < ttest_string.length()) {
						handler.postDelayed(this, TIMER_INTERVAL);
					}	
				}
			}
		};

	ImageView trafficLightImageView;

	public static final int ENGLISH_SELECTED = 0;
	public static final int SPANISH_SELECTED = 1;
	public static final int FRENCH_SELECTED	= 2;
	public static final int ITALIAN_SELECTED = 3;
	public static final int GERMAN_SELECTED = 4;
	public static final int CYRILLIC_SELECTED = 5;
	public static final int PERSIAN_SELECTED = 6;

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);

       setContentView(R.layout.phrase_play);
       handler = new Handler();
       mekbGamePrefs = getSharedPreferences("mekbGamePrefs", Context.MODE_PRIVATE);
       trafficLightImageView = (ImageView) findViewById(R.id.trafficLightImageView);
       test_edittext = (EditText) findViewById(R.id.test_edittext);
       test_edittext.addTextChangedListener(this);
       test_edittext.setPrivateImeOptions("meGame");
       
       initializeToast();
       setUpTestWebview();
       stopGameButton = (Button) findViewById(R.id.stopGameButton);
       stopGameButton.setOnClickListener(this);
       
       scoreTextView = (TextView) findViewById(R.id.scoreTextView);
       Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay(); 
       Log.d(TAG, "setGame: displayWidth:" + display.getWidth());
 
       // isMEKB starts false, so afterTextChanged treats all input as a handshake reply until one
       // matches this code.
       handShakeCode = getHandShakeCode();
       isMEKB = false;
       initSounds();
       
       // This first run counts no game because isMEKB is still false; a matching handshake runs it
       // again.
       initAndStartTesting();
       
       //Instantiate vibration interface 
       viberationPointer = (Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);
       // Vibration is on unless the player has saved it off.
       vibeFlag = mekbGamePrefs.getBoolean("vibeFlag", true); 
       
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	// Leaving the screen stops the timer and closes the game, so a game is never resumed.
    	cleanUpTimer();
    	finish();
    }
    
    private void initSounds() {
		mSoundManager = new SoundManager();
		mSoundManager.initSounds(getBaseContext());		
	}

    
    
    public void setUpTestWebview() {
		test_webview = (WebView) findViewById(R.id.test_webview);
		WebSettings wSet = test_webview.getSettings();
		wSet.setSavePassword(false);
		wSet.setSaveFormData(false);
		wSet.setJavaScriptEnabled(true);
		wSet.setAllowFileAccess(false);
		// completeInitingWebviw waits for onPageFinished because it calls scripts on the loaded
		// page.
		test_webview.loadUrl("file:///android_asset/test.html");
		test_webview.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				completeInitingWebviw();
			}
		});
		test_webview.setOnTouchListener(this);
    }
	
    public boolean onTouch(View v, MotionEvent event) {
    	// Consumes every touch so the phrase view cannot be scrolled or tapped.
    	return true;
    }

    public void vibrate() {
    	if(viberationPointer != null && vibeFlag) {
    		vibelength = 100;
    		viberationPointer.vibrate(vibelength);
    	}  	
    }

    public boolean isMessagEaseDefaultKeyboard() {
    	// True when the default input method's id contains BuildConfig.mekbPackage;
    	// processTestInputChar uses it to let non-letters through.
    	return Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD).contains(BuildConfig.mekbPackage);
    }
    
	public void completeInitingWebviw() {
		// Set the size of the font to be use to display the test phrase based on the width of the screen
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		int phraseSideMargins, gameFontSize;
		// Margins and font size grow with screen width, e.g. width 480 gives margins 10 and font
		// 24.
		if (width < 250) {
			phraseSideMargins = 5;
			gameFontSize = 18;
		} else if (width < 500) {
			phraseSideMargins = 10;
			gameFontSize = 24;
		} else if (width < 750) {
			phraseSideMargins = 15;
			gameFontSize = 30;
		} else {
			phraseSideMargins = 20;
			gameFontSize = 36;
		}
		// check if the user has changed the font size
		// load values that were set the last time the user played the game
		int test_font_size_index = mekbGamePrefs.getInt("game_font_size", 3);
		// The saved font size choice is 1-based (default 3, so fontFactor[2]); the int fields
		// truncate after scaling, e.g. 24 times 1.25 gives 30.
		float newfactor = fontFactor[test_font_size_index - 1];

		phraseSideMargins *= newfactor;
		gameFontSize *= newfactor;
		
		test_webview.loadUrl("javascript:setMarginFontSize(" + phraseSideMargins + ", " + gameFontSize + ")");

		// How many characters will fit on a single webview line??
		DisplayMetrics metrics = new DisplayMetrics(); 
		display.getMetrics(metrics); 
		float density = metrics.scaledDensity;
		// The page gets the unscaled values; scaling by scaledDensity here is only for the
		// estimate. For width 1080, factor 1 and density 3: margins 60, font 108, boxable 960,
		// average char 64.8, so 14 characters per line.
		phraseSideMargins *= density;
		gameFontSize *= density;
		int boxableWidth = width-2*phraseSideMargins;
		float vAverageCharWidth = 0.6f * gameFontSize; // scale relative to game font size
		numCharsFittingAWebviewLine = (int) (boxableWidth/vAverageCharWidth);
	}
	
	private void initAndStartTesting() {
		SharedPreferences.Editor mGameSettingsEditor = mekbGamePrefs.edit();
		noOfGamesPlayed = mekbGamePrefs.getInt("noOfGamesPlayed", 0);
		// Counted once a game: this runs on opening and again once the keyboard answers.
		if (isMEKB) mGameSettingsEditor.putInt("noOfGamesPlayed", noOfGamesPlayed + 1);
		mGameSettingsEditor.commit();
		mgr = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		
    	// Forces the soft keyboard up so the player can type at once.
    	if (mgr != null) { mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY); }
    	
		// Clears all per-game state, so every handshake or restart begins a fresh game on the
		// stored phrase.
		bufferLength =0;
		test_edittext.requestFocus();
		test_edittext.setSelection(0, 0);
		
		ttest_no_of_strokes=0;
		ttest_no_of_correct_strokes=0;
		ttest_string_index =0;
		ttestCorrectlyEnteredCharSet = new HashSet<Integer>();
		ttest_string = new StringBuilder("");
		fillTestBufferWithTestPhrase();
		// Draws the phrase with index 0, so the first character is underlined.
		new renderTask().execute(ttest_string.toString());
		
		scoreTextView.setText("");
		// The timer starts at the first typed character, not when the screen opens.
		waitingForFirstCharToStartGame = true;
		timeTestIsInProgress = false;
	}

	
	private void startTheTimer() {
		testStartTime = System.currentTimeMillis();
		timeTestIsInProgress = true;
		handler.postDelayed(repeatLoop, 0);
	}
	
	/**
	 * Code the keyboard must echo back to identify itself
	 * @return
	 */
	private long getHandShakeCode() {
		// currentTimeMillis/1000000 changes about every 16.7 minutes, so the code stays the same
		// within that window; the result lies in 0..77776.
		return ((System.currentTimeMillis()/1000000)%77777);
	}
	
	/**
	 * 
	 * Load the test phrase from the preferences
	 */
	private void fillTestBufferWithTestPhrase() {
		String mTestString = mekbGamePrefs.getString("testPhrase","");
		// A stored phrase under 10 characters, including none, is replaced by this warning, which
		// then becomes the phrase to type.
		if(mTestString.length() < 10) {
			mTestString = "<Test phrase is too short!>";
		}
		originalTextLength = mTestString.length();
		ttest_string.append(mTestString);
	}


    // Handle one typed character
    void processTestInputChar(char currentLetter) {

		// The first character of a game starts the timer before it is scored.
		if(waitingForFirstCharToStartGame) {
			waitingForFirstCharToStartGame = false;
			startTheTimer();
 		} 
		// Typing a non-letter ends the game at once with a 1-stroke, 0-correct score, unless
		// MessagEase is the default IME. Setting testStartTime to 0 makes the recorded time the
		// full epoch milliseconds, which is kept to the largest int.
		if (!Character.isLetter(currentLetter)  && !isMessagEaseDefaultKeyboard()) {
			ttest_no_of_strokes = 1;
			ttest_no_of_correct_strokes = 0;
			testStartTime = 0; // Cancel the Time;
			testIsOver();
		} else {
			ttest_no_of_strokes++;
			char correctLetter;
			try {
				// An index past the phrase end is compared against a space.
				correctLetter = ttest_string.charAt(ttest_string_index);
			} catch (StringIndexOutOfBoundsException e) { 
				e.printStackTrace();
				correctLetter = SPACE;
			}
			if (currentLetter == correctLetter) {
				ttest_no_of_correct_strokes++;
				ttestCorrectlyEnteredCharSet.add(ttest_string_index);
			} else {
				test_webview.loadUrl("javascript:blink()");
			}
			
			// This potentially removes one word from the test once the current characters do not fill a the a full line before the current characters
			if (correctLetter == SPACE && ttest_string_index > 2*numCharsFittingAWebviewLine) {
				// locate a new word break
				int i=1;
				int offset=i;
				// Finds the last space among positions 1 to numCharsFittingAWebviewLine-1 (and
				// below the index); offset stays 1 if none is found. For "the quick brown fox
				// jumps" with 20 per line, the last space is at 19, so offset becomes 20 and "the
				// quick brown fox " is dropped.
				for(i=1; i< numCharsFittingAWebviewLine  && i < ttest_string_index; i++) {
					try {
						if(ttest_string.charAt(i)!=SPACE) {
							continue;
						} 
					} catch (StringIndexOutOfBoundsException e) { 
						e.printStackTrace();
					}
					if(i>=numCharsFittingAWebviewLine) {
						break;
					}
					offset = i;
				}
				offset++;
				// Index, end length and correct set all move down by the same offset so positions
				// still match the trimmed phrase; entries that fall below 0 are dropped.
				ttest_string = new StringBuilder( ttest_string.substring(offset));
				ttest_string_index -= offset;
				originalTextLength -= offset;
				Set<Integer> set = new HashSet<Integer>();
				for(Integer ob:ttestCorrectlyEnteredCharSet) {
					int newVal = ob-offset;
					if(newVal >= 0) {
						set.add(newVal);  	
					}
				}
				ttestCorrectlyEnteredCharSet.clear();
				for(Integer ob:set) {
					int val = ob;
					ttestCorrectlyEnteredCharSet.add(val);  	
				}
			}
			// The index always advances, right or wrong; a wrong character must be backspaced to
			// clear the red light.
			ttest_string_index += 1;
			boolean allStrokesCorrect = isAllStrokesCorrect(); 
			// The game ends only when the end is reached with strokes and correct strokes equal;
			// reaching it with an error keeps the game going.
			boolean endOfText = (ttest_string_index == originalTextLength);
			if ((allStrokesCorrect && endOfText)) {
	    		testIsOver();
			}
			else {
				// expand the phrase
				if (ttest_string_index == ttest_string.length() ) {
					ttest_string.append(" ");
				}
				new renderTask().execute(ttest_string.toString()); 
			} 
		}
	}

	private boolean isAllStrokesCorrect() {
		 boolean isAllStrokesCorrect;
		// Backspace lowers both counts for a correct character, or only strokes for a wrong one,
		// so typing a wrong letter then erasing it makes both 0 again and the light turns green.
		if (ttest_no_of_correct_strokes == ttest_no_of_strokes) {
			isAllStrokesCorrect = true;
		} else {
			isAllStrokesCorrect = false;
		}
		if (isAllStrokesCorrect) {
			trafficLightImageView.setImageResource(R.drawable.traffic_light_green);
		} else {
			trafficLightImageView.setImageResource(R.drawable.traffic_light_red);
		}
		return isAllStrokesCorrect;
	}
	
	
	private void  processBackSpace() {
		if (ttest_string_index  > 0) {
			ttest_string_index--;
			// Only characters recorded as correct take back a correct stroke.
			if(ttestCorrectlyEnteredCharSet.contains(ttest_string_index)) {
				ttestCorrectlyEnteredCharSet.remove(ttest_string_index);
				ttest_no_of_correct_strokes--;
			}
			ttest_no_of_strokes--;
			
			isAllStrokesCorrect();
			
			// Redraws so the erased position is shown as the current character again.
			new renderTask().execute(ttest_string.toString());
		}
	}
	
	
	
	// Do this when the test is over
	void testIsOver() {
		SharedPreferences.Editor mSettingsEditor = mekbGamePrefs.edit();
		
		// Saved under the key the score screen reads; gameIndex is never changed here and stays 1.
		mSettingsEditor.putInt("gameNo", gameIndex);
		mSettingsEditor.putInt("ttest_no_of_strokes", ttest_no_of_strokes);
		mSettingsEditor.putInt("ttest_no_of_correct_strokes", ttest_no_of_correct_strokes);
    	// Elapsed milliseconds, at most the largest int; recordScore computes its own, slightly
    	// later, elapsed value.
    	mSettingsEditor.putInt("number_of_milliSeconds", (int) Math.min(System.currentTimeMillis() - testStartTime, Integer.MAX_VALUE));
		mSettingsEditor.commit();
		// Writes the database row before the timer is stopped and the score screen opens.
		recordScore();
		Intent i = new Intent(this, PresentScoreActivity.class);
		i.putExtra("enableTweet", false);
		cleanUpTimer();
		startActivity(i);
	}
	
	void recordScore() {  					// Record results in the data base
		errorDbAdapter = new ErrorDbAdapter(this);
		errorDbAdapter.open();
		// The level is read per game index (default 1); the last argument is the time the row is
		// written.
		errorDbAdapter.insertScoreInScoreTable(gameIndex, mekbGamePrefs.getInt("gameLevel" + gameIndex, 1), (int) Math.min(System.currentTimeMillis() - testStartTime, Integer.MAX_VALUE), System.currentTimeMillis());
		errorDbAdapter.close();
		Log.w(TAG, " recordScore");
	}
	
	/** 
	 * Stop the timer and hide the soft keyboard
	 */
	void cleanUpTimer() {
		timeTestIsInProgress = false;
		handler.removeCallbacks(repeatLoop);
    	mgr = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
    	// Hides the soft keyboard so it does not stay open on the next screen.
    	if (mgr != null) { mgr.hideSoftInputFromWindow(test_edittext.getWindowToken(), 0); }
	}
	
	@Override
	public void onClick(View v) {
		// The stop button abandons the game without saving a score and returns to the level
		// screen.
		cleanUpTimer();
        Intent i = new Intent(this, WorldRecordLevelActivity.class);
        startActivity(i);
		finish();
	}
	
	void initializeToast() {
		toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		// Shows at the top, 150 pixels down, so the keyboard does not cover it.
		toast.setGravity(Gravity.TOP, 0, 150);
	}

	void toastit(String s) {
		toast.setText(s);
		toast.show();
	}
	

	@Override
	public void afterTextChanged(Editable s) {

		String inputStr = s.toString();

		if (isMEKB) {
			// One character longer is a keystroke at the end of the text, one shorter a backspace.
			if (inputStr.length() == bufferLength + 1) {
				processTestInputChar(inputStr.charAt(bufferLength));
				bufferLength++;
			} else if (inputStr.length() == bufferLength - 1) {
				processBackSpace();
				bufferLength--;
			} else {
				// Any other change, such as a paste or setText, only resyncs the length without
				// scoring.
				bufferLength = inputStr.length();
			}
			return;
		}
		// this long code section attempts to authenticate that the default input keyboard is a MessagEase keyboard
		long handShakeValueRead = 0;
		try {
			// The reply is language * 1000000 + code. With code 1234 and language 3, "3001234"
			// gives 3001234/1000000 = 3 and 3001234 % 1000000 % 77777 = 1234, a match.
			handShakeValueRead = Long.parseLong(inputStr);
			int languageIndex = (int) handShakeValueRead / 1000000;
			long extractedBits = (handShakeValueRead % 1000000) % 77777;
			boolean mekbFound = (extractedBits == handShakeCode);
			if (mekbFound) {
				// isMEKB becomes true only when the hardware keyboard is hidden; otherwise input
				// keeps being read as handshake replies.
				isMEKB = hasNoHardwareKeyboard();
		 		setLanguageIndex(languageIndex);
				test_edittext.setText("");
				initAndStartTesting();
				return;
			} else {
				Log.w(TAG, "not mekb");
			}
		} catch (NumberFormatException e) {
			Log.e("log_tag", " error in NumberFormatException " + e.toString());
		}
		// Reached for any text that is not a matching number.
		toastit("You must install and activate the MessagEase keyboard for this game to work!");
	}

	boolean hasNoHardwareKeyboard() {
		return (getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES);		
	}
	
	public void setLanguageIndex(int languageIndex) {
		// With game_lang_is_kb (default true) the keyboard's number is mapped, e.g. 13 to 5 and 20
		// to 0; otherwise the saved user_lang_index is used. Any result of 7 or more falls back to
		// 0.
		boolean gameLangIsKB = mekbGamePrefs.getBoolean("game_lang_is_kb", true);
		int savedGameLangIndex = mekbGamePrefs.getInt("user_lang_index", 0);
		if (gameLangIsKB) {
			if (languageIndex < mapLanguageIndexArray.length) {
				gameLanguageIndex = mapLanguageIndexArray[languageIndex];
			}else{
				gameLanguageIndex = 0;
			}
		} else {
			gameLanguageIndex = savedGameLangIndex;
		}
		if (gameLanguageIndex >= languageWordArray.length) {
			gameLanguageIndex = 0;
		}
		test_edittext.setText("");
		SharedPreferences.Editor mGameSettingsEditor = mekbGamePrefs.edit();
		mGameSettingsEditor.putInt("gameLanguageIndex", gameLanguageIndex);
		mGameSettingsEditor.commit();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {	
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	
	/**
	 * Builds the phrase markup: each typed character between CORRECT_PRE, INCORRECT_SPACE_PRE or
	 * INCORRECT_PRE and ALL_POST, then the current character with UNDERLINE_PPRE, then the rest in
	 * a span. doInBackground runs off the UI thread and onPostExecute on it.
	 */
	private class renderTask extends AsyncTask<String, Integer, String> {
		// The index and set as they are when the task is made on the UI thread, which goes on
		// changing them; phrase[0] is the phrase at that time.
		private final int index = ttest_string_index;
		private final Set<Integer> correctlyEnteredChars = new HashSet<Integer>(ttestCorrectlyEnteredCharSet);

		@Override
		protected String doInBackground(String... phrase) {
			String mPhrase = phrase[0];
			StringBuilder buff = new StringBuilder();
			for (int i=0 ;i< index;i++) {
				char old_char = mPhrase.charAt(i);
				if (correctlyEnteredChars.contains(i)) {
					buff.append(CORRECT_PRE);
					buff.append(old_char);
				} else {
					if(old_char == SPACE) {
						buff.append(INCORRECT_SPACE_PRE);
					} else {
						buff.append(INCORRECT_PRE);
					}
					buff.append(old_char);
				}
				buff.append(ALL_POST);
			}
			// Needs index < phrase length, which the padding in processTestInputChar keeps.
			buff.append(UNDERLINE_PPRE + mPhrase.charAt(index) + ALL_POST);
			buff.append("<span>" + mPhrase.substring(index+1) + ALL_POST); 
			return buff.toString();
		}

		@Override
		protected void onPostExecute(String buff) {
			// escape the text so it stays inside the JavaScript string literal
			String escaped = buff.replace("\\", "\\\\").replace("\"", "\\\"");
			// Passes the markup to the page's insert function, which replaces the shown phrase.
			test_webview.loadUrl("javascript:insert(\"" + escaped + "\")");
		}
	}


}
