/*
 * Runs a typing game in which words fall down a frame and the player scores by typing each word
 * exactly before it lands. Keyboard input arrives through a hidden edit text. afterTextChanged
 * first waits for a numeric handshake reply, and after a match it turns each added or removed
 * character into a change of curWord, which findHitWordTask compares against the falling
 * WordChuteView objects. Falling views move between freeTargetsArrayList and
 * inFlightTargetsArrayList: sendInAWord takes one from the free pool and animationEndedCallback
 * returns it and tops up the count in flight as time passes. Three hearts act as lives; when none
 * remain, doGameOver stores the score and opens the score screen. The expected order is onCreate,
 * then a handshake (which runs initPostPackage and enables the button), then a button press, which
 * starts the game.
 */
package com.belderel.game.words;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belderel.firebase.FirebaseEvents;
import com.belderel.logger.MEKBLogger;
import com.belderel.megame.FirstScreenActivity;
import com.belderel.megame.PresentScoreActivity;
import com.belderel.megame.R;
import com.belderel.megame.common.Constants;
import com.belderel.megame.common.ErrorDbAdapter;
import com.belderel.megame.common.SoundManager;

import java.util.ArrayList;
import java.util.Random;

/**
 * The activity is its own listener for each event source: text changes in the edit text, clicks on
 * the start/stop button, touches on the background page and the fade-out of a broken heart.
 */
public class WordsPlayActivity extends Activity implements Constants, View.OnTouchListener,  TextWatcher,
View.OnClickListener, Animation.AnimationListener{

	private static final String TAG = "this";
	public static float density;

	protected static int interArrivalTime;



	private  SoundManager mSoundManager;
	private SharedPreferences mekbGamePrefs;
	Vibrator  viberationPointer;

	/**
	 * Per-level tables indexed by gameLevel - 1, so they cover levels 1 to 5: starting fall time
	 * in ms, ms removed per square root of elapsed ms, and the floor in ms.
	 */
	static final int[] initialTimesArray = { 7000, 6000, 5500, 5500,
			5000 };
	static final int[] dropFactorArray = { 2, 2, 2, 2, 3 };

	static final int[] LowerTimeArray = { 1900, 1800, 1600, 1400, 1200 };

	protected static int mappedKeyboardIndex = LANGUAGE_NOT_AVAILABLE;

	/**
	 * Replaced by setLanguageIndex, which must run before the start button is enabled, so
	 * sendInAWord never indexes languageWordArray with this starting value.
	 */
	protected static int gameLanguageIndex = 1000;
	protected static int keyboardLanguageIndex;

	private EditText words_test_edittext;
	private Button startStopWordsGameButton;
	private TextView wordsScoreTextView;
	private TextView curWordTextView;
	private LinearLayout wordsHearttHolderLayout;
	private FrameLayout chutesHolderFrame;

	/**
	 * The two lists form one pool of falling views: each view is in exactly one of them, and
	 * sendInAWord and animationEndedCallback move it across.
	 */
	protected ArrayList<WordChuteView> inFlightTargetsArrayList = new ArrayList<WordChuteView>(1);
	protected ArrayList<WordChuteView> freeTargetsArrayList = new ArrayList<WordChuteView>(1);
	protected ArrayList<ImageView> explosionImageViewArrayList = new ArrayList<ImageView>(1);

	private WebView background_webview;
	String curWord;
	private ErrorDbAdapter errorDbAdapter;
	protected static int noOfGamesPlayed;
	protected boolean isPortrait;

	protected static int NumberOfBalloonsInPlay;

	private InputMethodManager mgr;
	/**
	 * True while the typed word is not contained in any falling word; updateCurWordDisplay paints
	 * it red.
	 */
	boolean redFlagCurrentWord = false;
	/**
	 * Fixed game number used in preference keys and in the score table.
	 */
	protected static int gameIndex = 3;
	protected static int gameLevel;

	protected static int frameWidth;
	protected static int frameHeight;
	protected static int displayWidth;
	protected static int displayHeight;

	private Handler handler;

	/**
	 * Chooses the branch in afterTextChanged: false means content is parsed as a handshake reply,
	 * true means it is read as game typing.
	 */
	private static boolean isMEKB;
	private Toast toast;

	protected static long testStartTime;
	private static boolean isWordTestInProgress;
	private long globalHeartThrobDuration = 500;
	protected static long lastTimeCharWasSent;
	protected static int total_score;
	/**
	 * Length of the edit text content already processed; a change of exactly one character either
	 * way counts as a typed letter or a backspace.
	 */
	protected static int bufferLength;
	/**
	 * Must equal the last six digits of the keyboard's reply, taken mod 77777, for the handshake
	 * to succeed.
	 */
	protected static long handShakeCode;

	static Random mRnd;

	protected boolean isLettersOnLeftKB;
	protected boolean wideKbHasLettersOnBothSides = false;
	protected boolean isWideKeyboard;
	protected boolean isSquareLandscapeKB;
	protected boolean isSquarePortraitKB;

	private static boolean vibeFlag;
	protected static int vibelength;
	protected Resources res;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.words_play);
		handler = new Handler();

		words_test_edittext = (EditText) findViewById(R.id.words_test_edittext);
		words_test_edittext.addTextChangedListener(this);
		// Hands the string "meGame" to the input method as private options for this field.
		words_test_edittext.setPrivateImeOptions("meGame");

		setUpTestWebview();

		startStopWordsGameButton =(Button) findViewById(R.id.startStopWordsGameButton);
		startStopWordsGameButton.setOnClickListener(this);
		startStopWordsGameButton.setEnabled(false);
		
		wordsScoreTextView = (TextView) findViewById(R.id.wordsScoreTextView);

		chutesHolderFrame = (FrameLayout) findViewById (R.id.chutes_holder_frame);
		wordsHearttHolderLayout = (LinearLayout) findViewById(R.id.wordsHearttHolder);
		
		curWordTextView = (TextView) findViewById(R.id.curWordTextView);
		curWordTextView.setText("");

		res = getResources();

		// Must follow the findViewById calls, because it focuses the edit text and adds hearts to
		// the holder; the vibration settings below need the preferences it opens.
		this.initsPre();

		viberationPointer = (Vibrator) this
				.getSystemService(Context.VIBRATOR_SERVICE);

		vibeFlag = mekbGamePrefs.getBoolean("vibeFlag", true);
		vibelength = mekbGamePrefs.getInt("vibelength", 100);
	}

	/**
	 * Leaving the screen hides the keyboard and finishes the activity, so any game in progress
	 * ends without a score screen.
	 */
	@Override
	public void onPause() {
		super.onPause();
		cleanUpTimer();
		finish();

	}

	private void initsPre() {
		mekbGamePrefs = getSharedPreferences("mekbGamePrefs", MODE_PRIVATE);
		initializeToast();
		
		handShakeCode = getHandShakeCode();
		isMEKB = false;

		initSounds();

		mRnd = new Random(System.currentTimeMillis());
	

		// With gameIndex 3 the key is "gameLevel3", defaulting to 1; the value indexes the
		// five-entry level tables, so it must stay between 1 and 5.
		gameLevel = mekbGamePrefs.getInt("gameLevel" + gameIndex, 1);

		SharedPreferences.Editor prefs_editor = mekbGamePrefs.edit();
		// Counts each creation of this screen, not each finished game.
		noOfGamesPlayed = mekbGamePrefs.getInt("noOfGamesPlayed", 0);
		prefs_editor.putInt("noOfGamesPlayed", noOfGamesPlayed + 1);
		prefs_editor.commit();

		mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mgr != null) {
			// Forces the soft keyboard open so the handshake reply and the typing can reach the
			// edit text.
			mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
		words_test_edittext.requestFocus();

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		final DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Pixel size of the whole display, later passed to WordChuteView.initializeStaticFields.
		displayWidth = display.getWidth();
		displayHeight = display.getHeight();

		density = metrics.density;
		
		initHearts();
		
	}

	/**
	 * Vibrates only if a vibrator service exists and the "vibeFlag" preference is on, for
	 * "vibelength" ms (default 100).
	 */
	public void vibrate() {

		if (viberationPointer != null && vibeFlag) {
			viberationPointer.vibrate(vibelength);
		}
	}
	
	/**
	 * Loads a local page as a backdrop with file access off; the touch listener set here consumes
	 * every touch on it.
	 */
	public void setUpTestWebview() {
		background_webview = (WebView) findViewById(R.id.background_webview);
		WebSettings webSettings = background_webview.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);
		background_webview.loadUrl("file:///android_asset/letter_sky.html");
		background_webview.setOnTouchListener(this);
		background_webview
		.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	}

	private void initSounds() {
		mSoundManager = new SoundManager();
		mSoundManager.initSounds(getBaseContext());

	}
	
	/**
	 * Adds three hearts, one per life, each 40 dp square: at density 2.0 that is 80 px.
	 */
	public void initHearts(){
		int heart_size = (int) (40.0f*density);
		FrameLayout.LayoutParams heartParams = new FrameLayout.LayoutParams(
				heart_size, heart_size, Gravity.CENTER);

		for (int i = 0; i < 3; i++) {
			ImageView imageHeart = (ImageView) getLayoutInflater().inflate(
					R.layout.heart_image_template, null);
			imageHeart.setLayoutParams(heartParams);
			wordsHearttHolderLayout .addView(imageHeart);
		}
	}

	/**
	 * Only the first heart throbs, repeating every 500 ms. Runs at game start and after each heart
	 * is removed, so an empty holder means every life is gone.
	 */
	public void startHeartThrob() {
		if(wordsHearttHolderLayout.getChildCount() > 0) {
			Animation heartBeatAnim = AnimationUtils.loadAnimation(this,
					R.anim.throb_anim);
						heartBeatAnim.setRepeatCount(Animation.INFINITE);
			ImageView curImageHeart = (ImageView) wordsHearttHolderLayout.getChildAt(0);
			heartBeatAnim.setDuration(this.globalHeartThrobDuration);
			curImageHeart.startAnimation(heartBeatAnim);
		} else {
			doGameOver();
		}
	}
		
	/**
	 * The fade-out is the only animation given this activity as its listener, so onAnimationEnd
	 * runs only here. Fill-after keeps the heart invisible until delayedRemovalOfHeart removes it.
	 * The typed word is cleared too.
	 */
	public void breakHeart() {
		vibrate();
		if(wordsHearttHolderLayout.getChildCount() > 0) {
		ImageView curImageHeart = (ImageView) wordsHearttHolderLayout.getChildAt(0);
		curImageHeart.clearAnimation();
		curImageHeart.setImageResource((R.drawable.heart1));
		Animation fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		fadeOutAnim.setAnimationListener(this);
		fadeOutAnim.setFillAfter(true);
		curImageHeart.startAnimation(fadeOutAnim);
		interArrivalTime = 2000;
		clearWord();
		} else {
			doGameOver();
		}
	}
	

	/**
	 * Resets the score and builds the view pools. After a handshake it runs twice, once directly
	 * and once from delayedInitialization, so each pool is built only when it is empty.
	 */
	private void initPost() { 

		Log.v(TAG, "WordChuteView starting initPost *************");

		mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mgr != null) {
			mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY); 
		}

		words_test_edittext.requestFocus();
		words_test_edittext.setSelection(0,0);
		
		total_score=0;
		isWordTestInProgress = false;

		frameWidth = chutesHolderFrame.getWidth();
		frameHeight = chutesHolderFrame.getHeight();
		Log.v(TAG, "WordChuteView in initPost, about to initializeStaticFields");
		Log.v(TAG, "WordChuteView in initPost, frameWidth:"+ frameWidth);
		Log.v(TAG, "WordChuteView in initPost, frameHeight:"+ frameHeight);

		
		// WordChuteView is given the display size, not the frame size read above.
		WordChuteView.initializeStaticFields(displayWidth, displayHeight);

		int maxNumberOfViewsInPlay = NUMBER_OF_TARGET_OBJECTS;
		if (freeTargetsArrayList.isEmpty()) {
			for (int counter = 0; counter < maxNumberOfViewsInPlay; counter++) {
				WordChuteView temp = new WordChuteView(this, counter);
				freeTargetsArrayList.add(temp);
			}
		} else {
			Log.v(TAG, "WordChuteView initPost freeTargetsArrayList is not: empty");
			Log.v(TAG, "WordChuteView initPost freeTargetsArrayList" + freeTargetsArrayList.size());
		}

		FrameLayout.LayoutParams explosionAnimParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);

		if (explosionImageViewArrayList.isEmpty()) {
			// Explosion views go into the frame at once, while chute views are added lazily by
			// sendInAWord.
			for (int counter = 0; counter < NUMBER_OF_EXPLOSIVE_OBJECTS; counter++) {
				ImageView explosionImageView = new ImageView(this);
				explosionImageViewArrayList.add(explosionImageView);
				chutesHolderFrame.addView(explosionImageView);
				explosionImageView.setLayoutParams(explosionAnimParams);
			}
		}
	}
	
	/**
	 * testStartTime is set before the first word is sent because the fall time depends on elapsed
	 * time; the first word sees sqrt(0) = 0.
	 */
	private void startLettersComingDown() {	
		MEKBLogger.Companion.getLog().logEvent(FirebaseEvents.EVENT_ON_WORDS_GAME_STARTS);
		startStopWordsGameButton.setText("Stop");
		testStartTime = System.currentTimeMillis();
		isWordTestInProgress = true;
		sendInAWord();
		NumberOfBalloonsInPlay = 1;
		startHeartThrob();
	}

	/**
	 * Changes only once every 1,000,000 ms, and the mod keeps it between 0 and 76,776.
	 */
	private long getHandShakeCode() {
		return ((System.currentTimeMillis()/1000000)%77777);
	}

	/**
	 * Example at level 1, 10,000 ms in: sqrt gives 100, 7000 - 2*100 = 6800, a +10% variation
	 * gives 7480, above the 1900 floor. For a four-letter word the fall takes 7480 * sqrt(4) =
	 * 14,960 ms; words shorter than 3 letters are scaled as if they had 3. When the free pool is
	 * empty, nothing is sent.
	 */
	public void sendInAWord() {
		if (!freeTargetsArrayList.isEmpty()) {
			lastTimeCharWasSent = System.currentTimeMillis();
			int calcdDuration = calcDurationOrInterArrivalTime(
					Math.sqrt(lastTimeCharWasSent - testStartTime),
					initialTimesArray[gameLevel - 1],
					dropFactorArray[gameLevel - 1],
					LowerTimeArray[gameLevel - 1]);

			WordChuteView targetObject = freeTargetsArrayList
					.remove(mRnd.nextInt(freeTargetsArrayList.size()));
			inFlightTargetsArrayList.add(targetObject);

			// A reused view keeps its parent, so only a view's first use adds it to the frame.
			if (targetObject.getParent() == null) {
				chutesHolderFrame.addView(targetObject);
			}

			// Levels 4 and 5 both draw from word list 3; level 5 then alters the word.
			int languageIndex = gameLevel - 1;
			if (languageIndex >= 4) {
				languageIndex = 3;
			}
			int totalWordLength ;
			String currWordToSend;
			// Repeats the random draw until a word no longer than WORD_LENGTH_LIMIT comes up.
			do {
				totalWordLength  = languageWordArray[gameLanguageIndex][languageIndex].length;
				currWordToSend  = languageWordArray[gameLanguageIndex][languageIndex][mRnd.nextInt(totalWordLength)];
			}while(currWordToSend.length() > WORD_LENGTH_LIMIT);
			if (gameLevel >= 5) {
				currWordToSend = getWordForLevel5( currWordToSend);
			}
			try {
				targetObject.initAndMove((long) (calcdDuration*Math.sqrt(Math.max(currWordToSend.length(), 3))),
						currWordToSend, chutesHolderFrame.getHeight());

			} catch (NullPointerException e) {
				Log.e("log_tag", "NullPointerException: " + e.toString());
			}
		} else {
			Log.v(TAG, "Ran out of targets");
		}

		

	}



	/**
	 * nextInt(10) > 5 holds for 6 to 9, a 40% chance, giving a capitalized word. Otherwise a word
	 * under five letters gets, again with 40% chance, one of the first five PUNCTUATIONS
	 * characters. So "cat" becomes "Cat" 40% of the time and "cat" plus a mark 24% of the time,
	 * and the player must type the case and punctuation exactly.
	 */
	public static String getWordForLevel5(String currWordToSend){
		if (mRnd.nextInt(10) > 5) {
			currWordToSend = capitalize(currWordToSend);
		} else {
			if (currWordToSend.length() < 5) {
				if (mRnd.nextInt(10) > 5) {
					int randIndex = mRnd.nextInt(5);
					currWordToSend += PUNCTUATIONS.substring(
							randIndex,
							randIndex+1);
				}
			}
		}
		return currWordToSend;
	}

	/**
	 * "hELLO" becomes "Hello"; an empty word is returned unchanged.
	 */
	public static String capitalize(String currWordToSend) {
		if(currWordToSend.length() == 0) return currWordToSend;
		return currWordToSend.substring(0, 1).toUpperCase() + currWordToSend.substring(1).toLowerCase();
	}



	/**
	 * disttraveled is the square root of elapsed ms. Example at level 5 after 1,000,000 ms: 5000 -
	 * 3*1000 = 2000, and a -30% variation gives 1400. The result never falls below lowertime (1200
	 * at level 5).
	 */
	private int calcDurationOrInterArrivalTime(double disttraveled,
			int initialtime, int dropfactor, int lowertime) {

		int retVal = (int) (initialtime - dropfactor * disttraveled);
		// random variation of -39% to +40%
		int variation = 40 - mRnd.nextInt(80);
		retVal = (int) (retVal * (variation / 100.0f + 1.0f));
		if (retVal >= lowertime) {
			return retVal;
		} else {
			return lowertime;
		}
	}

	/**
	 * Runs after every added or removed letter and repaints at once with the previous flag; the
	 * search result repaints again when it arrives.
	 */
	void processCurWord() {
		updateCurWordDisplay();
		// Set before the search; the task, once done, clears it if curWord is part of any falling
		// word, so the display turns red only for input that cannot lead to a word.
		redFlagCurrentWord = true;
		new findHitWordTask().execute();
	}


	/**
	 * Among views whose word equals the typed word and that are not yet hit, the one farthest down
	 * wins. Any other word that contains the typed word clears the red flag. An exact match does
	 * not clear it, but a scored hit empties curWord, which turns the display white.
	 */
	private class findHitWordTask extends AsyncTask<Void, Void, WordChuteView> {
		// Taken on the UI thread, which alone changes the falling words and the typed word.
		private final ArrayList<WordChuteView> inFlightTargets = new ArrayList<WordChuteView>(inFlightTargetsArrayList);
		private final String typedWord = curWord;
		private boolean redFlag = true;

		@Override
		protected WordChuteView doInBackground(Void... arg0) {
			WordChuteView hitWordView = null;
				float hitFraction = 0.0f;
				for (WordChuteView wordChuteView_i : inFlightTargets) {
					if (wordChuteView_i.mWord.equals(typedWord)) {
						// The best fraction starts at 0, so a view that has not moved at all
						// cannot be hit.
						if (wordChuteView_i.getDistanceFractionTravelled() > hitFraction) {
							if (!wordChuteView_i.mWasHit) {
								hitFraction = wordChuteView_i.getDistanceFractionTravelled();
								final int wordScore = wordChuteView_i.mWord.length();
								// The score is stored on the view here and added to the total on
								// the UI thread in onPostExecute.
								wordChuteView_i.chuteScore = getScore(hitFraction, wordScore );
								hitWordView = wordChuteView_i;
							}
						}
					} else {
						if (wordChuteView_i.mWord.contains(typedWord)) {
							redFlag = false;
						}
					}
				}
			return hitWordView;
		}
		
		@Override
		protected void onPostExecute( WordChuteView hitWordView){
				redFlagCurrentWord = redFlag;
				// An earlier search may have scored the same view since this one ran.
				if (hitWordView != null && !hitWordView.mWasHit) {
				
					hitWordView.matchedWordInput(hitWordView.chuteScore);
					total_score += hitWordView.chuteScore;
					
					// A hit after more than 90% of the fall is worth 0, so the shown score does
					// not change.
					if(total_score > 0){
						wordsScoreTextView.setText( Integer.toString(total_score));
					}
					// Emptying curWord ends the word; the edit text keeps its content, so
					// bufferLength still matches it.
					curWord = "";
				}
				updateCurWordDisplay();
		}
	}



	/**
	 * An empty word is always white and resets the flag, so red never carries over to the next
	 * word.
	 */
	public void updateCurWordDisplay() {
		if (redFlagCurrentWord && curWord.length() > 0) {
			curWordTextView.setTextColor(Color.RED);
		} else {
			curWordTextView.setTextColor(Color.WHITE);
			redFlagCurrentWord = false;
		}
		curWordTextView.setText(curWord);

	}



	/**
	 * Example: a three-letter word hit at fraction 0.75 gives (1 - 0.75) * 10 = 2.5, so 2 chunks,
	 * and 3 * 2 * 100 = 600. A fraction of 0 would give 10 chunks and is capped at 9, so a hit is
	 * worth at most 900 per letter.
	 */
	private int getScore(float hitFraction, int wordScore) {
		// the less distance travelled, the more points (0..9 chunks)
		int scoreChunks = (int) ((1 - hitFraction) * 10.0f);
		if(scoreChunks >= 10) {
			scoreChunks = 9;
		} else if(scoreChunks < 0){
			scoreChunks = 0;
		}
		wordScore= (wordScore*scoreChunks*100);
		
		return wordScore;
	}
		
	/**
	 * Returns a finished view to the free pool, then sets the target count to elapsed seconds /
	 * (60 - 5 * level) + 1. At level 2 after 120 s: 120 / 50 = 2, plus 1 gives 3, and words are
	 * sent until three are in flight.
	 */
	public void animationEndedCallback(WordChuteView targetObjectQueued){
		
			inFlightTargetsArrayList.remove(targetObjectQueued);
			freeTargetsArrayList.add(targetObjectQueued);
			NumberOfBalloonsInPlay = (int) ((System
					.currentTimeMillis() - testStartTime )/ 1000);
			final int baseInterCharTime = (60-gameLevel*5);
			NumberOfBalloonsInPlay/=baseInterCharTime;
			NumberOfBalloonsInPlay++;
			while(inFlightTargetsArrayList.size() < NumberOfBalloonsInPlay){
				sendInAWord();
			}

	}

	/**
	 * The flag is cleared first so further letters are ignored. The score is recorded at once, and
	 * after 1000 ms endOfGameCleanUp writes the results and opens the score screen.
	 */
	void doGameOver() {
		isWordTestInProgress = false;
		recordScore();
		cleanUpTimer();
		
		for(WordChuteView temp : inFlightTargetsArrayList){
			temp.clearFromScreen();
		}
		
		this.handler.postDelayed(endOfGameCleanUp, 1000);
	}
	
	private Runnable endOfGameCleanUp = new Runnable(){

		@Override
		public void run() {
			SharedPreferences.Editor prefs_editor;
			prefs_editor = mekbGamePrefs.edit();
			prefs_editor.putInt("gameNo", gameIndex);
			// At level 2 the suffix is "32", so the score is stored as "total_score32".
			String score_key = Integer.toString(gameIndex)+Integer.toString(gameLevel);
			prefs_editor.putInt("total_score"+score_key, total_score);
			prefs_editor.putInt("gameLevel"+score_key, gameIndex);
			// Elapsed game time in ms, cast to int.
			prefs_editor.putInt("number_of_milliSeconds", (int) (System.currentTimeMillis() - testStartTime) );
			prefs_editor.commit();
			startPresentScore();
			
		}};

	/**
	 * Opens, writes and closes the database on each call. The level comes from the same preference
	 * key that initsPre loaded into gameLevel.
	 */
	void recordScore() {
		errorDbAdapter = new ErrorDbAdapter(this);
		errorDbAdapter.open();
		long curTime = System.currentTimeMillis();

		int prefsGameLevel = mekbGamePrefs.getInt("gameLevel" + gameIndex, 1);
		errorDbAdapter.insertScoreInScoreTable(gameIndex, prefsGameLevel , total_score, curTime);
		errorDbAdapter.close();
		Log.w("this", " recordScore");
	}
	
	/**
	 * This activity is not finished here; onPause finishes it once the score screen covers it.
	 */
	private void startPresentScore(){
		Intent intent = new Intent(this, PresentScoreActivity.class);
		intent.putExtra("enableTweet", false);
		cleanUpTimer();
		startActivity(intent);					
	}
	
	/**
	 * Stops letters from being accepted and hides the soft keyboard; no timer is involved.
	 */
	void cleanUpTimer() {
		isWordTestInProgress = false;
		mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mgr != null) {
			mgr.hideSoftInputFromWindow(words_test_edittext.getWindowToken(), 0);
		}
	}

	/**
	 * During a game the button stops play and opens the level screen. Otherwise it checks the
	 * keyboard mapping first; the button is enabled only after setLanguageIndex has run.
	 */
	@Override
	public void onClick(View v) {
		if(isWordTestInProgress){
			cleanUpTimer();
			Intent intent = new Intent(this, WordsLevelActivity.class);
			startActivity(intent);					
			finish();
		} else {
			// LANGUAGE_NOT_AVAILABLE is the initial value and marks a keyboard with no supported
			// mapping. It is replaced only when setLanguageIndex finds the keyboard language in
			// mapLanguageIndexArray.
			if (mappedKeyboardIndex == LANGUAGE_NOT_AVAILABLE) {
				final String keyboardLangName = mapLanguageStringArray[ keyboardLanguageIndex];
				final String dialogTitle = "Letters for " + keyboardLangName + " is unavailable!", 
						dialogMsg = "Your current keyboard, set to " + keyboardLangName + 
						", is not supported by MessagEase Game at this time. Please press and hold on the hand button "
								+ " or go back to 'Select a Game' screen and press the menu button to "
								+ "select a different language or keyboard setting.";
				warnUser(dialogTitle, dialogMsg);
			} else if (((mappedKeyboardIndex == CYRILLIC_SELECTED)
					&&(!(gameLanguageIndex == CYRILLIC_SELECTED)))) { 
				final String language_name = mapLanguageStringArray[gameLanguageIndex];
				final String warning = "Russian Keyboard with " + language_name + "!";
				final String russian_msg = "Your current keyboard is set to Russian. however you have selected "
											+ language_name +  " as your game language! Please press and hold on the hand button "
											+ " or go back to 'Select a Game' screen and press the menu button to "
											+ "select a compatible language and keyboard setting.";
				warnUser(warning, russian_msg);
			} else {
				startLettersComingDown();
			}
		}
	}

	
	/**
	 * The dialog's only button returns to the first screen and finishes this one.
	 */
	public void warnUser(String dialogTitle, String dialogMsg) {
		final AlertDialog warnDialog = new AlertDialog.Builder(this)
		.create();

		warnDialog.setTitle(dialogTitle);
		warnDialog.setIcon(R.drawable.icon);
		warnDialog.setMessage(dialogMsg);
		warnDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						goBackToSelectAGameScreen();
					}
				});
		warnDialog.show();
	}
	
	void goBackToSelectAGameScreen() {
		Intent intent = new Intent(this, FirstScreenActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Brings an existing first screen to the top and clears the activities above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	/**
	 * One Toast, reused by toastit, shown at the top 150 px down.
	 */
	void initializeToast(){
	toast = Toast.makeText(this, "", Toast.LENGTH_LONG); 
	toast.setGravity(Gravity.TOP, 0, 150); 

}
	
	void toastit(String toastString) {
		toast.setText(toastString);
		toast.show();
	}
	
	/**
	 * Clears only the typed word; the edit text content stays, so bufferLength stays in step with
	 * it.
	 */
	public void curWordClicked(View view) { 
		clearWord();
	}
	
	void clearWord() {
		curWord="";
		updateCurWordDisplay();
	}

	/**
	 * Example in play mode: with "ab" processed, bufferLength is 2; typing c makes the length 3,
	 * so index 2 ('c') is read. Any change other than one character more or less, such as a paste
	 * or setText(""), only resyncs bufferLength. Whitespace is ignored except '\n', which clears
	 * the word.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		String currentWords = s.toString();
		if(isMEKB) {
			
			if( currentWords.length() == bufferLength+1){
				char currentCharacter = currentWords.charAt(bufferLength);
				bufferLength++;
				if(Character.isWhitespace(currentCharacter)){
					
					if(currentCharacter=='\n'){
						clearWord();
					}
				}else{
					processAddingLetter(currentCharacter);
				}
			}else
				if(currentWords.length() == bufferLength-1){
					bufferLength--;
					processBackSpace();
				}else {
					bufferLength = currentWords.length();
					
				}
		}else {

			// the keyboard answers with a numeric handshake code carrying its language index
			try {
				long handShakeValueRead = Long.parseLong(currentWords);
				// Example reply 305012345: 3 goes to blankUserSelect, (305012345 % 100000000) /
				// 1000000 = 5 becomes keyboardLanguageIndex, and 012345 % 77777 = 12345 must equal
				// handShakeCode.
				int	blankUserSelect = (int) handShakeValueRead / 100000000;

				SharedPreferences.Editor prefs_editor;
				prefs_editor = mekbGamePrefs.edit();
				prefs_editor.putInt("blankUserSelect" + gameIndex + gameLevel, blankUserSelect);
				prefs_editor.commit();

				keyboardLanguageIndex = (int) ((handShakeValueRead%100000000)/1000000);

				long handShakeDigits = (handShakeValueRead%1000000);
				long extractedBits = handShakeDigits % 77777;
	
				if (extractedBits == handShakeCode) {
					// Play mode starts only when no hardware keyboard is in use; otherwise isMEKB
					// stays false and later input is again parsed as a handshake.
					isMEKB = hasNoHardwareKeyboard();
					// isMEKB is already set here, so the afterTextChanged call that setText causes
					// takes the play branch and only resets bufferLength.
					words_test_edittext.setText("");
					// The posted run repeats initPostPackage after this callback returns; the
					// empty-pool checks in initPost keep the pools from doubling.
					handler.postDelayed(delayedInitialization, 0);
					bufferLength = 0;
					curWord = "";
					updateCurWordDisplay();
					initPostPackage();
					return;
				}
					Log.w("this", "not mekb");
				
				}
			 catch (NumberFormatException e) {
				 Log.e("log_tag", " error in NumberFormatException "+e.toString());
			 }

			
			// Reached on a code mismatch or on content that is not a number, such as ordinary
			// typing before a handshake.
			toastit("You must install and activate the MessagEase keyboard for this game to work!"); 	    	
		}
	}


	/**
	 * Ignored outside a game or when nothing is typed; bufferLength has already moved either way.
	 */
	void processBackSpace() {
		if (isWordTestInProgress && curWord.length() > 0) {
			curWord = curWord.substring(0, curWord.length() - 1);
			processCurWord();
		}
		
	}
	
	void processAddingLetter(char addChar) {
		if (isWordTestInProgress) {
			curWord += Character.toString(addChar);
			processCurWord();
		}
	}
	
	/**
	 * True only when the configuration reports the hardware keyboard as hidden.
	 */
	boolean hasNoHardwareKeyboard() {
		return (this.getResources().getConfiguration().hardKeyboardHidden 
				== android.content.res.Configuration.HARDKEYBOARDHIDDEN_YES);
	}
	
	public void initPostPackage() {
		setLanguageIndex();
		initPost();		
	}
	
	/**
	 * The keyboard index is mapped only when it is inside mapLanguageIndexArray. When it is
	 * outside, mappedKeyboardIndex keeps its old value (at first LANGUAGE_NOT_AVAILABLE, so
	 * onClick warns), and a keyboard-driven game language falls back to 0. Enabling the button at
	 * the end is what allows a game to start.
	 */
	public void setLanguageIndex() {
		
		boolean isGameLangFromKeyboard = mekbGamePrefs.getBoolean( "game_lang_is_kb", true );
		int userSel = mekbGamePrefs.getInt( "user_lang_index", 0 );
		
		Log.v(TAG, "onClick: game_lang_is_kb:"+ isGameLangFromKeyboard);
		
		if(keyboardLanguageIndex < mapLanguageIndexArray.length){
			mappedKeyboardIndex = mapLanguageIndexArray[keyboardLanguageIndex];
		}
		
		if (isGameLangFromKeyboard) {
			if(keyboardLanguageIndex < mapLanguageIndexArray.length){
				gameLanguageIndex = mapLanguageIndexArray[keyboardLanguageIndex];
			}else{
				gameLanguageIndex = 0;
			}
		}else{
			gameLanguageIndex = userSel;
		}
		
		// Keeps a user choice or a mapped value inside the word lists.
		if(gameLanguageIndex >= languageWordArray.length){
			gameLanguageIndex = 0;
		}
	
		Log.v(TAG, "gameLanguageIndex: "+gameLanguageIndex);
		SharedPreferences.Editor prefs_editor;
		prefs_editor = mekbGamePrefs.edit();

		prefs_editor.putInt("gameLanguageIndex", gameLanguageIndex);
		prefs_editor.putInt("keyboardLanguageIndex", keyboardLanguageIndex);
		prefs_editor.commit();	
		Log.v(TAG, "gameLanguageIndex again: "+gameLanguageIndex);
		startStopWordsGameButton.setEnabled(true);
		// Clears the reply from the field; the resulting afterTextChanged only resyncs
		// bufferLength.
		words_test_edittext.setText("");
	}
	
	private Runnable delayedInitialization = new Runnable(){

		@Override
		public void run() {
			initPostPackage();
		}};
		
	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Removal runs on a later handler message rather than inside the animation callback.
		handler.postDelayed(delayedRemovalOfHeart, 0);

	}

	/**
	 * Removes the faded first heart. startHeartThrob then makes the next heart throb, or ends the
	 * game if that was the last heart.
	 */
	private Runnable delayedRemovalOfHeart = new Runnable(){

		@Override
		public void run() {
			if(wordsHearttHolderLayout.getChildCount() > 0){
				ImageView curImageHeart = (ImageView) wordsHearttHolderLayout.getChildAt(0);
				curImageHeart.clearAnimation();
				wordsHearttHolderLayout.removeViewAt(0);
			}
			startHeartThrob();
		}};
	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consuming every touch keeps the background page from scrolling or reacting.
		return true;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

}
