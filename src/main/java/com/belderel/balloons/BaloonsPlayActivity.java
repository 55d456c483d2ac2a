package com.belderel.balloons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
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
import com.belderel.megame.PresentScoreActivity;
import com.belderel.megame.R;
import com.belderel.megame.common.Constants;
import com.belderel.megame.common.ErrorDbAdapter;
import com.belderel.megame.common.SoundManager;

import java.util.ArrayList;
import java.util.Random;

/**
 * The balloon game: balloons carrying letters fall from the sky, and the player types each letter
 * before its balloon lands. Typing only counts after the keyboard has answered with the numeric
 * handshake matching handShakeCode; every balloon that lands breaks a heart, and the game is over
 * when no heart is left.
 */
public class BaloonsPlayActivity extends Activity implements Constants, View.OnTouchListener, TextWatcher,
View.OnClickListener, Animation.AnimationListener {

	private static final String TAG = "this";

	/**
	 * Read by TargetView for the length of its explosion.
	 */
	static int interArrivalTime;

	// the words game's tables, indexed by level - 1
	static final int[] initialTimesArray = { 7000, 6000, 5500, 5500, 5000 };
	/**
	 * These tables and LowerTimeArray are read with gameLevel - 1, so each needs one entry for
	 * every level from 1 to 5.
	 */
	static final int[] dropFactorArray = { 2, 2, 2, 2, 3 };
	static final int[] LowerTimeArray = { 1900, 1800, 1600, 1400, 1200 };

	private SoundManager mSoundManager;
	private SharedPreferences mekbGamePrefs;
	private Vibrator viberationPointer;
	private boolean vibeFlag;
	private int vibelength;

	private EditText test_edittext;
	private Button startStopGameButton;
	private TextView scoreTextView;
	private LinearLayout heartHolderLayout;
	private FrameLayout balloonsHolderFrame;
	private Handler handler;
	private Toast toast;
	private Random mRnd;

	/**
	 * Every balloon sits in exactly one of these lists. sendInABalloon moves it from free to in
	 * flight, and animationEndedCallback moves it back.
	 */
	protected ArrayList<TargetView> inFlightTargetsArrayList = new ArrayList<TargetView>(1);
	protected ArrayList<TargetView> freeTargetsArrayList = new ArrayList<TargetView>(1);

	private int gameIndex = 2;
	private int gameLevel;
	private int gameLanguageIndex;
	private int keyboardLanguageIndex;
	private int displayWidth, displayHeight;
	private float density;

	private boolean isMEKB;
	private long handShakeCode;
	private int bufferLength;
	/**
	 * Gates scoring and new balloons. It is cleared by cleanUpTimer and doGameOver, so callbacks
	 * that arrive after the game has ended only return balloons to the free list.
	 */
	private boolean isBalloonTestInProgress;
	private long testStartTime;
	private int total_score, number_of_strokes, number_of_correct_strokes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_play);
		handler = new Handler();
		mekbGamePrefs = getSharedPreferences("mekbGamePrefs", MODE_PRIVATE);

		test_edittext = (EditText) findViewById(R.id.test_edittext);
		test_edittext.addTextChangedListener(this);
		test_edittext.setPrivateImeOptions("meGame");

		WebView background_webview = (WebView) findViewById(R.id.background_webview);
		background_webview.loadUrl("file:///android_asset/letter_sky.html");
		background_webview.setOnTouchListener(this);

		startStopGameButton = (Button) findViewById(R.id.startStopGameButton);
		startStopGameButton.setOnClickListener(this);
		startStopGameButton.setEnabled(false);
		scoreTextView = (TextView) findViewById(R.id.scoreTextView);
		balloonsHolderFrame = (FrameLayout) findViewById(R.id.balloons_holder);
		heartHolderLayout = (LinearLayout) findViewById(R.id.heartHolder);

		toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP, 0, 150);
		// the same code as the other games: it changes every 1,000,000 ms and stays below 77777
		handShakeCode = (System.currentTimeMillis() / 1000000) % 77777;
		mSoundManager = new SoundManager();
		mSoundManager.initSounds(getBaseContext());
		mRnd = new Random(System.currentTimeMillis());

		// the level indexes the tables as level - 1, so it must be between 1 and 5
		gameLevel = mekbGamePrefs.getInt("gameLevel" + gameIndex, 1);
		SharedPreferences.Editor prefs_editor = mekbGamePrefs.edit();
		prefs_editor.putInt("noOfGamesPlayed", mekbGamePrefs.getInt("noOfGamesPlayed", 0) + 1);
		prefs_editor.commit();

		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mgr != null) {
			mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
		test_edittext.requestFocus();

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		displayWidth = display.getWidth();
		displayHeight = display.getHeight();
		density = metrics.density;
		initHearts();

		viberationPointer = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibeFlag = mekbGamePrefs.getBoolean("vibeFlag", true);
		vibelength = mekbGamePrefs.getInt("vibelength", 100);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing the in-progress flag before finishing stops pending balloon callbacks from
		// sending new balloons.
		cleanUpTimer();
		// Leaving the screen ends the game; the activity is not resumed.
		finish();
	}

	/**
	 * Does nothing without a vibrator or with vibration turned off in the preferences. The length
	 * defaults to 100 ms.
	 */
	public void vibrate() {
		if (viberationPointer != null && vibeFlag) {
			viberationPointer.vibrate(vibelength);
		}
	}

	public void initHearts() {
		// 40 dp in pixels: at density 2.0 each heart is 80 by 80 px.
		int heart_size = (int) (40.0f * density);
		for (int i = 0; i < MAX_NUMBER_OF_HEATS; i++) {
			ImageView imageHeart = (ImageView) getLayoutInflater().inflate(R.layout.heart_image_template, null);
			imageHeart.setLayoutParams(new LinearLayout.LayoutParams(heart_size, heart_size));
			heartHolderLayout.addView(imageHeart);
		}
	}

	/**
	 * Only the first heart in the holder throbs. With none left the game ends.
	 */
	public void startHeartThrob() {
		if (heartHolderLayout.getChildCount() > 0) {
			Animation heartBeatAnim = AnimationUtils.loadAnimation(this, R.anim.throb_anim);
			heartBeatAnim.setRepeatCount(Animation.INFINITE);
			heartHolderLayout.getChildAt(0).startAnimation(heartBeatAnim);
		} else {
			doGameOver();
		}
	}

	/**
	 * Called by a balloon that landed: the first heart fades out and is removed when it is gone.
	 */
	public void breakHeart() {
		vibrate();
		if (heartHolderLayout.getChildCount() > 0) {
			ImageView curImageHeart = (ImageView) heartHolderLayout.getChildAt(0);
			curImageHeart.clearAnimation();
			curImageHeart.setImageResource(R.drawable.heart1);
			Animation fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			fadeOutAnim.setAnimationListener(this);
			fadeOutAnim.setFillAfter(true);
			curImageHeart.startAnimation(fadeOutAnim);
			// After a lost heart, the next arrival interval is set to two seconds.
			interArrivalTime = 2000;
		} else {
			doGameOver();
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only the fade-out started in breakHeart has this listener. The heart is removed in a
		// later handler pass, not inside the animation callback.
		handler.post(delayedRemovalOfHeart);
	}

	private Runnable delayedRemovalOfHeart = new Runnable() {
		@Override
		public void run() {
			// Removes the faded heart. startHeartThrob then throbs the next heart, or ends the
			// game if this was the last one.
			if (heartHolderLayout.getChildCount() > 0) {
				heartHolderLayout.getChildAt(0).clearAnimation();
				heartHolderLayout.removeViewAt(0);
			}
			startHeartThrob();
		}
	};

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	private void startLettersComingDown() {
		MEKBLogger.Companion.getLog().logEvent(FirebaseEvents.EVENT_ON_BALLOON_GAME_STARTS);
		startStopGameButton.setText("Stop");
		testStartTime = System.currentTimeMillis();
		isBalloonTestInProgress = true;
		sendInABalloon();
		startHeartThrob();
	}

	/**
	 * The fall takes the words game's time for the level: shorter as the game goes on, never below
	 * the level's lower time, with a random variation.
	 */
	public void sendInABalloon() {
		// With every balloon already in flight, nothing is sent and the call only logs.
		if (freeTargetsArrayList.isEmpty()) {
			Log.v(TAG, "Ran out of targets");
			return;
		}
		// At level 1 after 100 s, sqrt(100000) is about 316, so the fall takes 7000 - 2 * 316 =
		// 6368 ms.
		double elapsedRoot = Math.sqrt(System.currentTimeMillis() - testStartTime);
		int duration = (int) (initialTimesArray[gameLevel - 1] - dropFactorArray[gameLevel - 1] * elapsedRoot);
		// nextInt(80) gives 0 to 79, so the factor runs from 1.40 down to 0.61. That turns 6368 ms
		// into something between about 3885 and 8915 ms.
		duration = (int) (duration * ((40 - mRnd.nextInt(80)) / 100.0f + 1.0f));
		// The floor applies after the random factor, so no fall at level 1 is shorter than 1900
		// ms.
		duration = Math.max(duration, LowerTimeArray[gameLevel - 1]);

		TargetView targetObject = freeTargetsArrayList.remove(mRnd.nextInt(freeTargetsArrayList.size()));
		inFlightTargetsArrayList.add(targetObject);
		// A balloon joins the frame on its first flight and stays a child afterwards; later
		// flights only restart it.
		if (targetObject.getParent() == null) {
			balloonsHolderFrame.addView(targetObject);
		}
		targetObject.initAndMove(duration, getLetterForLevel(), balloonsHolderFrame.getHeight());
	}

	/**
	 * A letter of a word of the game's language, from the word tier of the level (the words game's
	 * four tiers); upper case at level 5.
	 */
	char getLetterForLevel() {
		// Levels 4 and 5 both read tier index 3, so the fifth tier of the word arrays is never
		// used here. Each tier and each word must be non-empty, since nextInt(0) throws.
		String[] words = languageWordArray[gameLanguageIndex][Math.min(gameLevel - 1, 3)];
		String word = words[mRnd.nextInt(words.length)];
		char letter = word.charAt(mRnd.nextInt(word.length()));
		return gameLevel >= 5 ? Character.toUpperCase(letter) : letter;
	}

	/**
	 * Called by a balloon when its explosion has ended. As in the words game, one more balloon is
	 * kept in play for every (60 - level * 5) seconds of the game.
	 */
	public void animationEndedCallback(TargetView targetObjectQueued) {
		// The balloon goes back to the free list even after the game has ended; only the sending
		// of new balloons stops.
		inFlightTargetsArrayList.remove(targetObjectQueued);
		freeTargetsArrayList.add(targetObjectQueued);
		if (!isBalloonTestInProgress)
			return;
		// At level 2 one balloon is added every 50 s: after 120 s, 120 / 50 + 1 = 3 balloons.
		// Levels 1 to 5 keep the divisor between 55 and 35.
		int numberOfBalloonsInPlay = (int) ((System.currentTimeMillis() - testStartTime) / 1000)
				/ (60 - gameLevel * 5) + 1;
		// Each call moves one balloon out of the free list, so the loop ends once the target is
		// reached or no free balloon is left.
		while (inFlightTargetsArrayList.size() < numberOfBalloonsInPlay && !freeTargetsArrayList.isEmpty()) {
			sendInABalloon();
		}
	}

	/**
	 * Among the balloons in flight that carry the letter and have not exploded, the one furthest
	 * down is hit.
	 */
	void processTypedChar(char typedChar) {
		if (!isBalloonTestInProgress)
			return;
		// Every non-whitespace character counts as a stroke, hit or miss.
		number_of_strokes++;
		TargetView hitBalloon = null;
		for (TargetView targetView : inFlightTargetsArrayList) {
			// Exploded balloons are skipped, so a balloon cannot be hit twice. Because the
			// comparison is strict, when two balloons have travelled equally far the first one in
			// the list wins.
			if (targetView.mChar == typedChar && !targetView.explosionCompleted && (hitBalloon == null
					|| targetView.getDistanceFractionTravelled() > hitBalloon.getDistanceFractionTravelled())) {
				hitBalloon = targetView;
			}
		}
		if (hitBalloon != null) {
			number_of_correct_strokes++;
			hitBalloon.balloonScore = getScore(hitBalloon.getDistanceFractionTravelled());
			hitBalloon.matchedCharInput();
			total_score += hitBalloon.balloonScore;
			scoreTextView.setText(Integer.toString(total_score));
			mSoundManager.playSoundEffectUpdatedVolume(AudioManager.FX_KEY_CLICK);
		}
	}

	/**
	 * The less distance travelled, the more points: 1 to 9 score units.
	 */
	int getScore(float hitFraction) {
		// At 0.25 travelled, (1 - 0.25) * 10 = 7.5 truncates to 7 units. A fraction of 0 gives 10,
		// clamped to 9, and anything past 0.8 gives 1.
		int scoreChunks = (int) ((1 - hitFraction) * 10.0f);
		return Math.min(Math.max(scoreChunks, 1), 9) * SCORE_UNIT;
	}

	void doGameOver() {
		// The flag is cleared first so typed letters and ending explosions add no score and send
		// no balloons while the game winds down.
		isBalloonTestInProgress = false;
		recordScore();
		cleanUpTimer();
		for (TargetView temp : inFlightTargetsArrayList) {
			temp.clearFromScreen();
		}
		// The one-second delay lets the balloons clear before the score screen starts.
		handler.postDelayed(endOfGameCleanUp, 1000);
	}

	private Runnable endOfGameCleanUp = new Runnable() {
		@Override
		public void run() {
			SharedPreferences.Editor prefs_editor = mekbGamePrefs.edit();
			prefs_editor.putInt("gameNo", gameIndex);
			// The key joins game and level with no separator: game 2 at level 3 gives
			// "total_score23".
			prefs_editor.putInt("total_score" + gameIndex + gameLevel, total_score);
			prefs_editor.putInt("ttest_no_of_strokes", number_of_strokes);
			prefs_editor.putInt("ttest_no_of_correct_strokes", number_of_correct_strokes);
			prefs_editor.putInt("number_of_milliSeconds", (int) (System.currentTimeMillis() - testStartTime));
			prefs_editor.commit();
			Intent intent = new Intent(BaloonsPlayActivity.this, PresentScoreActivity.class);
			intent.putExtra("enableTweet", false);
			startActivity(intent);
		}
	};

	void recordScore() {
		// The database is opened and closed for this one insert.
		ErrorDbAdapter errorDbAdapter = new ErrorDbAdapter(this);
		errorDbAdapter.open();
		errorDbAdapter.insertScoreInScoreTable(gameIndex, gameLevel, total_score, System.currentTimeMillis());
		errorDbAdapter.close();
	}

	void cleanUpTimer() {
		isBalloonTestInProgress = false;
		// Also hides the soft keyboard that onCreate forced open.
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mgr != null) {
			mgr.hideSoftInputFromWindow(test_edittext.getWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View v) {
		// The one button starts a game and, while a game runs, leaves for the level screen.
		if (isBalloonTestInProgress) {
			cleanUpTimer();
			startActivity(new Intent(this, BaloonsLevelActivity.class));
			finish();
		} else {
			startLettersComingDown();
		}
	}

	void toastit(String toastString) {
		toast.setText(toastString);
		toast.show();
	}

	@Override
	public void afterTextChanged(Editable s) {
		String typed = s.toString();
		// Until a handshake succeeds, every edit of the field is read as a handshake code.
		if (isMEKB) {
			// One added character is a typed letter; any other change only resyncs the length.
			if (typed.length() == bufferLength + 1) {
				// bufferLength tracks the text length, so the appended character sits at that
				// index. Whitespace grows the length but is never scored.
				char typedChar = typed.charAt(bufferLength);
				bufferLength++;
				if (!Character.isWhitespace(typedChar)) {
					processTypedChar(typedChar);
				}
			} else {
				bufferLength = typed.length();
			}
			return;
		}
		// the keyboard answers with a numeric handshake code carrying its language index
		try {
			// The number is read in fields: 205012345 gives 2 for blankUserSelect, 5 for
			// keyboardLanguageIndex and 12345 as the code, which must equal handShakeCode after %
			// 77777.
			long handShakeValueRead = Long.parseLong(typed);
			SharedPreferences.Editor prefs_editor = mekbGamePrefs.edit();
			prefs_editor.putInt("blankUserSelect" + gameIndex + gameLevel, (int) (handShakeValueRead / 100000000));
			prefs_editor.commit();
			keyboardLanguageIndex = (int) ((handShakeValueRead % 100000000) / 1000000);
			// Non-numeric text and a wrong code both end in the install toast.
			if ((handShakeValueRead % 1000000) % 77777 == handShakeCode) {
				// With a hardware keyboard showing, isMEKB stays false and every later edit is
				// read again as a handshake.
				isMEKB = hasNoHardwareKeyboard();
				// Zeroed before setLanguageIndex clears the field, because the clearing re-enters
				// this method and must only resync the length to 0.
				bufferLength = 0;
				setLanguageIndex();
				initPost();
				return;
			}
			Log.w(TAG, "not mekb");
		} catch (NumberFormatException e) {
			Log.e("log_tag", " error in NumberFormatException " + e.toString());
		}
		toastit("You must install and activate the MessagEase keyboard for this game to work!");
	}

	boolean hasNoHardwareKeyboard() {
		return (getResources().getConfiguration().hardKeyboardHidden
				== android.content.res.Configuration.HARDKEYBOARDHIDDEN_YES);
	}

	public void setLanguageIndex() {
		if (mekbGamePrefs.getBoolean("game_lang_is_kb", true)) {
			// A keyboard index past the map falls back to language 0, as does any index past the
			// word lists.
			gameLanguageIndex = keyboardLanguageIndex < mapLanguageIndexArray.length
					? mapLanguageIndexArray[keyboardLanguageIndex] : 0;
		} else {
			gameLanguageIndex = mekbGamePrefs.getInt("user_lang_index", 0);
		}
		// a keyboard language without word lists falls back to language 0
		if (gameLanguageIndex >= languageWordArray.length) {
			gameLanguageIndex = 0;
		}
		SharedPreferences.Editor prefs_editor = mekbGamePrefs.edit();
		prefs_editor.putInt("gameLanguageIndex", gameLanguageIndex);
		prefs_editor.putInt("keyboardLanguageIndex", keyboardLanguageIndex);
		prefs_editor.commit();
		// The start button is enabled only after a successful handshake has set the language.
		startStopGameButton.setEnabled(true);
		// Clearing removes the handshake digits, so typed letters start from an empty field.
		test_edittext.setText("");
	}

	/**
	 * The balloons are made once, after TargetView knows the field; they move between the free and
	 * in-flight lists rather than being recreated.
	 */
	private void initPost() {
		// The score and stroke counts restart on every successful handshake, not when the start
		// button is pressed.
		total_score = 0;
		number_of_strokes = 0;
		number_of_correct_strokes = 0;
		TargetView.initializeStaticFields(displayWidth, displayHeight);
		// Balloons are created only once; later handshakes reuse those in the free list.
		if (freeTargetsArrayList.isEmpty()) {
			for (int counter = 0; counter < NUMBER_OF_TARGET_OBJECTS; counter++) {
				freeTargetsArrayList.add(new TargetView(this, counter));
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consumes every touch so the background page cannot be scrolled or tapped.
		return true;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
