/*
 * Lets the player pick one of five levels for a typing game, shows that level's text in an edit
 * box beside a per-level HTML description page, and then starts the play screen. The chosen level
 * is stored in shared preferences under "gameLevel" plus gameIndex, and the methods here read it
 * back from there rather than from a field. Every page load ends in onPageFinished, which calls
 * finishedLoadingWebView to pass the best time and the qualifying seconds into the page's script.
 * Levels up to numberOfEditableTexes use text the player can edit, saved as it is typed; higher
 * levels use fixed entries of testStrings.
 */
package com.belderel.megame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belderel.megame.common.Constants;

public class WorldRecordLevelActivity extends Activity implements Constants,
		View.OnClickListener, TextWatcher {

	public static final String LONGER_ALL_ALPHABET = "We promptly judged antique ivory buckles for the next prize. How razorback-jumping frogs can level six piqued gymnasts!";
	public static final String QUICK_BROWN_FOX = "the quick brown fox jumps over the lazy dog";
	public static final String WGR_TEST_PHRASE = "The razor-toothed piranhas of the genera Serrasalmus and Pygocentrus are the most ferocious freshwater fish in the world. In reality they seldom attack a human.";
	/**
	 * Indexed by level minus one, so entries 0 to 4 serve levels 1 to 5; entries 0 and 1 are only
	 * defaults for the editable levels until a "testPhraseUsed" text has been saved for them.
	 */
	public static final String[] testStrings = {
			"a n i h o r t e s q u p c b g d j v l x k m y w f z",
			"a b c d e f g h i j k l m n o p q r s t u v w x y z",
			"the quick brown fox jumps over the lazy dog",
			"We promptly judged antique ivory buckles for the next prize. How razorback-jumping frogs can level six piqued gymnasts!",
			"The razor-toothed piranhas of the genera Serrasalmus and Pygocentrus are the most ferocious freshwater fish in the world. In reality they seldom attack a human." };

	int numberOfSetTexes = 3, numberOfEditableTexes = 2;

	EditText phraseGameEditText;
	WebView levelPickWebView;

	SharedPreferences mekbGamePrefs;

	public boolean game_lang_is_kb;
	public int user_lang_index;

	int oneFifthSide, oneThirdSide;
	
	/**
	 * Set by calculateNeededSeconds and read only when a page finishes loading, so it has to be
	 * updated before the page is reloaded.
	 */
	int secsNeededToQualify ;

	private ImageView gobackImageView, competeImageView, gotoImageView;
	int gameIndex = 1;

	/**
	 * -1 means no button is highlighted yet, so the first call to setGameLevel dims nothing.
	 */
	int currentLevelPicked = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phrase_level);

		phraseGameEditText = (EditText) findViewById(R.id.phraseGameEditText);
		mekbGamePrefs = getSharedPreferences(
				"mekbGamePrefs",
				Activity.MODE_PRIVATE);
		phraseGameEditText.addTextChangedListener(this);

		levelPickWebView = (WebView) findViewById(R.id.level_pick_webview);

		WebSettings webSettings = levelPickWebView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);
		levelPickWebView
				.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		levelPickWebView.setWebViewClient(new MyWebViewClient());
		setLevelDescirptionWebView();

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // hide keyboard when starting activity
		initializeButtons();
		
	}

	@Override
	public void onResume() {
		super.onResume();
		game_lang_is_kb = mekbGamePrefs.getBoolean("game_lang_is_kb", true);
		user_lang_index = mekbGamePrefs.getInt("user_lang_index", 0)			;
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.turnoff);
		// Every level button gets the turnoff animation, and setGameLevel then brightens only the
		// stored level.
		for (int i = 0; i < imageButtonIdArray.length; i++) {
			findViewById(imageButtonIdArray[i]).startAnimation(anim);
			anim.setFillAfter(true); // Needed to keep the result of the animation
		}
		setGameLevel(mekbGamePrefs.getInt("gameLevel" + gameIndex, 1));
	}

	private void setLevelDescirptionWebView() {
		levelPickWebView.loadUrl("file:///android_asset/"
				+ "world_record_game_level"
				+ mekbGamePrefs.getInt("gameLevel" + gameIndex, 1) + ".html");
	}
	
	private void hideKeyboard() {
		 // Hide keyboard after pick 
		InputMethodManager imm = (InputMethodManager)getSystemService(
				INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(phraseGameEditText.getWindowToken(), 0);
	}
	
	void finishedLoadingWebView() {
		// Passes the level's best score, the number of seconds required
		// to qualify and the qualification state to the page's script.

		int level = mekbGamePrefs.getInt("gameLevel"
				+ gameIndex, 1);
		int highScore = LevelResources.getHighestScore(mekbGamePrefs,gameIndex,level);
		
		boolean isQualified = LevelResources.isQualifiedForLevel(mekbGamePrefs, gameIndex, level);

		// Integer division drops the last digit before scaling, e.g. 12345 becomes 1234 and then
		// 12.34.
		float highScoreSeconds = (highScore / 10) / 100.0F;

		// The values are concatenated as Java text, giving a call such as
		// javascript:scoreFastTime(12.34, 34, true).
		levelPickWebView.loadUrl("javascript:scoreFastTime("
				+ highScoreSeconds + ", " + secsNeededToQualify + ", "
				+ isQualified + ")");
	}

	

	private void initializeButtons() {

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		int screenWidth = display.getWidth();

		int buttonMargin = (int) getResources().getDimension(
				R.dimen.custom_button_margin);
		// With a 480 pixel wide screen and a 5 pixel margin: oneThirdSide = (480 - 30) / 3 = 150
		// and oneFifthSide = (480 - 50) / 6 = 71, which makes the level row 71 + 30 = 101 pixels
		// tall.
		oneThirdSide = (screenWidth - (6 * buttonMargin)) / 3;
		oneFifthSide = (screenWidth - (10 * buttonMargin)) / 6;

		int oneFifthHeight = oneFifthSide + 6 * buttonMargin;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, oneFifthHeight, 17);
		LinearLayout llWrappingImageButtons = (LinearLayout) findViewById(R.id.llWrappingLevelButtons);
		llWrappingImageButtons.setLayoutParams(lp); // causes layout update

		gobackImageView = (ImageView) findViewById(R.id.gobackImageView);
		competeImageView = (ImageView) findViewById(R.id.competeImageView);
		gotoImageView = (ImageView) findViewById(R.id.gotoImageView);

		gobackImageView.setOnClickListener(this);
		competeImageView.setOnClickListener(this);
		gotoImageView.setOnClickListener(this);

		createAndAddImagesToButtons();

		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				oneThirdSide, 17);
		llWrappingImageButtons = (LinearLayout) findViewById(R.id.llWrappingImageButtons);
		llWrappingImageButtons.setLayoutParams(lp); // causes layout update

		// The edit box takes a quarter of the display height.
		int editHeight = display.getHeight()/4;
		
		phraseGameEditText.setHeight(editHeight);
	}

	private void createAndAddImagesToButtons() {
		Resources res = getResources();

		// Only the first five ids get images and listeners, one per level; i is passed on as the
		// button's index.
		for (int i = 0; i < 5; i++) {
			ImageView gameButtonsImages = (ImageView) findViewById(imageButtonIdArray[i]);
			gameButtonsImages
					.setImageBitmap(LevelResources.makeBitmap(res, mekbGamePrefs,
							gameIndex, i, oneFifthSide));
			gameButtonsImages.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		int idOfClickedItem = view.getId();

		int foundPos = -1;
		for (int i = 0; i < imageButtonIdArray.length; i++) {
			if (idOfClickedItem == imageButtonIdArray[i]) {
				foundPos = i;
				break;
			}
		}

		// A level button at index foundPos selects level foundPos + 1.
		if (foundPos >= 0) {
			hideKeyboard();
			setGameLevel(foundPos + 1); // this gets the level
		} else if ((idOfClickedItem == R.id.gotoImageView)
				|| (idOfClickedItem == R.id.competeImageView)) {
			// Under 10 characters, both play buttons only show a warning; the return skips finish,
			// so the player stays on this screen.
			if (phraseGameEditText.getText().length() < 10) {
				warnShort();
				return;
			}

			else {
				int level = mekbGamePrefs.getInt("gameLevel"
						+ gameIndex, 1);
				Editor ed = mekbGamePrefs.edit();
				// Editable levels hand over what the player typed, fixed levels their testStrings
				// entry, both under "testPhrase"; commit writes it before the play activity is
				// started.
				if (level <= numberOfEditableTexes) {
					ed.putString("testPhrase", phraseGameEditText.getText()
							.toString());
				} else {
					ed.putString("testPhrase",
							testStrings[level - 1]);
				}

				ed.commit();
				
				Intent goPlay = new Intent(WorldRecordLevelActivity.this,
						WorldRecordPlayActivity.class);
				startActivity(goPlay);
			}

			// Closes this screen once play has been started.
			finish();
		} else {
			// Any other click, including the go-back image, just closes the screen.
			finish();
		}

	}

	public void warnShort() {

		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle("Short Text!");
		alert.setIcon(R.drawable.icon);
		alert.setMessage("Please add more characters to text box.");
		// The OK handler is empty, so the button only dismisses the dialog.
		alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alert.show();
	}

	public void setGameLevel(int level) { // this is the level chosen by the user

		Editor ed = mekbGamePrefs.edit();
		// Committed first because setLevelDescirptionWebView and afterTextChanged read the level
		// back from the preferences.
		ed.putInt("gameLevel" + gameIndex, level);
		ed.commit();
		
		setLevelDescirptionWebView();

		if (level <= numberOfEditableTexes) {
			String phraseUsed = mekbGamePrefs.getString("testPhraseUsed"
					+ (level - 1),
					testStrings[level - 1]);
			// setText fires afterTextChanged, which saves this text again, recalculates the
			// seconds and reloads the page, so a level change can load the page twice.
			phraseGameEditText.setText(phraseUsed);
		} else {
			phraseGameEditText.setText(testStrings[level - 1]);
		}

		// Done after setText so that the length of the new level's text is used.
		calculateNeededSeconds(level);
		
		phraseGameEditText.setEnabled(true);
		
		if (level <= numberOfEditableTexes) {
			phraseGameEditText.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		else {
			// Fixed texts get TYPE_NULL, which stops the soft keyboard from editing them.
			phraseGameEditText.setInputType(InputType.TYPE_NULL);
		}

		phraseGameEditText.setHorizontallyScrolling(false);
		phraseGameEditText.setLines(20);

		for (int i = 0; i < 5; i++) {
			int buttonLevel = i + 1;

			// The new level is brightened and the previous pick dimmed; picking the same level
			// again only brightens it.
			if (buttonLevel == level) {
				Animation anim = AnimationUtils.loadAnimation(this,
						R.anim.brighten);

				anim.setFillAfter(true);
				View imgView = findViewById(imageButtonIdArray[i]);
				imgView.startAnimation(anim);
			} else if (buttonLevel == currentLevelPicked) {
				Animation anim = AnimationUtils.loadAnimation(this,
						R.anim.dim);
				anim.setFillAfter(true);
				View imgView = findViewById(imageButtonIdArray[i]);
				imgView.startAnimation(anim);
			}
		}

		currentLevelPicked = level;
	}
	
	public void calculateNeededSeconds(int level) {
		// Level 5 always needs 120 seconds; otherwise a text under 10 characters needs 0 and
		// longer texts need four fifths of their length, truncated, so 43 characters gives 34.4,
		// stored as 34.
		if (level == 5) {
			secsNeededToQualify = 120;
		} else if (phraseGameEditText.getText().length() < 10) {
			secsNeededToQualify = 0;
		} else {
			secsNeededToQualify = (int) (phraseGameEditText.getText()
					.length() * 4.0F / 5.0F);
		}
	}


	@Override
	public void afterTextChanged(Editable s) {
		int level = mekbGamePrefs.getInt("gameLevel" + gameIndex,
				1);
		if (level <= numberOfEditableTexes) {
			Editor ed = mekbGamePrefs.edit();
			// Level 1 saves under "testPhraseUsed0" and level 2 under "testPhraseUsed1", the same
			// keys setGameLevel reads.
			ed.putString("testPhraseUsed" + (level - 1), s.toString());
			ed.commit();
		}

		calculateNeededSeconds(level);

		// Reloading the page lets finishedLoadingWebView send the new qualifying seconds.
		setLevelDescirptionWebView();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	/*
	 * This will make sure links you click on in the WebView stay
	 * in the WebView.
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			finishedLoadingWebView();
		}

		/**
		 * Every link is loaded in this same WebView, and returning true stops the default
		 * handling.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

	}

	/**
	 * Shows the given text briefly in a short toast.
	 */
	public void toastit(String gameName) {
		Toast toast = Toast.makeText(this, gameName, Toast.LENGTH_SHORT);
		toast.show();

	}

}
