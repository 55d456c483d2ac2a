/*
 * Runs a level-picker screen whose chosen level is stored in shared preferences under "gameLevel"
 * plus gameIndex, so "gameLevel2", defaulting to 1. Each selection goes through setGameLevel,
 * which commits the level, loads that level's HTML description into the WebView and animates the
 * level buttons. When the page finishes loading, the client calls finishedLoadingWebView, which
 * passes the stored best score and qualification flag to the page's JavaScript. The play and goto
 * buttons open BaloonsPlayActivity, and any other unmatched click just closes the screen.
 */
package com.belderel.balloons;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belderel.megame.LevelResources;
import com.belderel.megame.R;
import com.belderel.megame.common.Constants;

public class BaloonsLevelActivity extends Activity implements View.OnClickListener,Constants {
	public static final int ENGLISH_SELECTED = 0;
	public static final int SPANISH_SELECTED = 1;
	public static final int FRENCH_SELECTED = 2;
	public static final int ITALIAN_SELECTED = 3;
	public static final int GERMAN_SELECTED = 4;
	public static final int KEYBOARD_SELECTED = -1;
	
	private ImageView gobackImageView;
	private ImageView playImageView;
	private ImageView gotoImageView;
	private int oneThirdSide;
	private int oneFifthSide;
	/**
	 * Level number (1-based) whose button is currently brightened; -1 until the first setGameLevel
	 * call, so that call has no earlier button to dim.
	 */
	private int currentLevelPicked = -1;
	SharedPreferences mekbGamePrefs;
	int currentLetterRushIndex;

	int numberOfSetTexes = 3;
	/**
	 * Forms the preference key suffix and selects this game's data in LevelResources calls.
	 */
	int gameIndex = 2;
	/** Web view for Baloons Web Descriptions */
	WebView levelPickWebView;
	public boolean game_lang_is_kb;
	public int user_lang_index;
	/**
	 * Called when the activity is first created.
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_level);
		mekbGamePrefs = getSharedPreferences("mekbGamePrefs", MODE_PRIVATE);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		levelPickWebView = (WebView)findViewById(R.id.level_pick_webview);
		levelPickWebView.getSettings().setJavaScriptEnabled(true);
		levelPickWebView.getSettings().setAllowFileAccess(false);
		levelPickWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		levelPickWebView.setWebViewClient(new MyWebViewClient());
		setLevelDescirptionWebView();
	
	    initializeButtons();
	}
	/**
	 * Keeps link navigation inside this WebView and triggers score injection after each page load.
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true makes links open in this view instead of an
			// outside browser.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
		    finishedLoadingWebView();
		}

	}	

	@Override
	public void onResume() {
		super.onResume();
		// Refreshed on each resume so changes made on other screens are picked up.
		game_lang_is_kb = mekbGamePrefs
				.getBoolean("game_lang_is_kb", true);
		user_lang_index = mekbGamePrefs.getInt("user_lang_index",
				ENGLISH_SELECTED);


		// Every button first gets the turn-off look; setGameLevel below then brightens the stored
		// level. Fill-after keeps each end state once the animation stops.
		Animation turnOffAnimation = AnimationUtils.loadAnimation(this, R.anim.turnoff);
		for (int idx = 0; idx < imageButtonIdArray.length; idx ++) {
		    View currentView = findViewById(imageButtonIdArray[idx]);
		    currentView.startAnimation(turnOffAnimation);
		    turnOffAnimation.setFillAfter(true);
		}

		int enteredGameLevel = mekbGamePrefs.getInt("gameLevel" + gameIndex, 1);
		setGameLevel(enteredGameLevel);
		}

	/**
	 * Sizes the button rows from the screen width. For example, width 1080 and margin 10 give
	 * oneThirdSide (1080-60)/3 = 340, oneFifthSide (1080-100)/6 = 163, and a level row height of
	 * 163+60 = 223.
	 */
	private void initializeButtons() {
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = wm.getDefaultDisplay(); 
		display.getMetrics(metrics);
		int width = display.getWidth();

		int etchedImageMargin = (int) getResources().getDimension(R.dimen.custom_button_margin);

		oneThirdSide = (width - 6 * etchedImageMargin) / 3;

		oneFifthSide = (width - 10 * etchedImageMargin) / 6;
		int sizePickLevelRow = oneFifthSide + 6 * etchedImageMargin;
		LinearLayout.LayoutParams layoutParams = 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, sizePickLevelRow , 17.0F);
		LinearLayout wrappingLevelButtonLayout = (LinearLayout) findViewById(R.id.llWrappingLevelButtons);
		wrappingLevelButtonLayout.setLayoutParams(layoutParams);

		gobackImageView = (ImageView) this.findViewById(R.id.gobackImageView);
		playImageView = (ImageView) this.findViewById(R.id.playImageView);
		gotoImageView = (ImageView) this.findViewById(R.id.gotoImageView);

		gobackImageView.setOnClickListener(this);
		playImageView.setOnClickListener(this);
		gotoImageView.setOnClickListener(this);
		// Must follow the oneFifthSide assignment, because the bitmaps are built at that size.
		createAndAddImagesToButtons();
		
		int sizePickImagesRow = oneThirdSide;
		layoutParams = 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, sizePickImagesRow , 17.0F);
		LinearLayout wrappingImageButtonLayout = (LinearLayout) findViewById(R.id.llWrappingImageButtons);
		wrappingImageButtonLayout.setLayoutParams(layoutParams);

	}
	private void createAndAddImagesToButtons() {
		Resources resources = getResources();
		// Five level buttons, one per level 1 to 5; bitmap content comes from LevelResources for
		// this game.
		for (int buttonIdx = 0; buttonIdx < 5; buttonIdx++) {
		    ImageView imageView = (ImageView) findViewById(imageButtonIdArray[buttonIdx]);
		    Bitmap bitmap = LevelResources.makeBitmap(resources, mekbGamePrefs, gameIndex, buttonIdx, oneFifthSide);
		    imageView.setImageBitmap(bitmap);
		    imageView.setOnClickListener(this);
		}
	}

	private void setLevelDescirptionWebView() {
		int level = mekbGamePrefs.getInt("gameLevel" + gameIndex, 1);
		// Loads the local asset for the stored level, for example baloon_game_level3.html for
		// level 3.
		levelPickWebView.loadUrl("file:///android_asset/baloon_game_level" + level + ".html");
	}
	void finishedLoadingWebView() {
		int level = mekbGamePrefs.getInt("gameLevel" + gameIndex, 1);
		int score = LevelResources.getHighestScore(mekbGamePrefs, gameIndex, level);
		boolean is_Winner = LevelResources.isQualifiedForLevel(mekbGamePrefs, gameIndex, level);
		// Runs scoreLetterRush in the loaded page. It must wait for the page to finish, which is
		// why it is called from onPageFinished.
		levelPickWebView.loadUrl("javascript:scoreLetterRush(" + score + ", " + is_Winner + ")");
	}
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		int level = -1;
		int buttonIdx = 0;
		// Maps a level button's view id to its array index; level stays -1 for any view that is
		// not a level button.
		for (; buttonIdx < imageButtonIdArray.length; buttonIdx ++) {
		  if (viewId == imageButtonIdArray[buttonIdx]) {
			level = buttonIdx;
			break;
		  }
		}
		if (level >= 0) {
			// Array index is zero-based while levels start at 1, so the third button (index 2)
			// selects level 3.
			level = level + 1;
			setGameLevel(level);
		} else if (viewId == R.id.playImageView) {
		   	Intent intent = new Intent(BaloonsLevelActivity.this, BaloonsPlayActivity.class);
		  	startActivity(intent);
			finish();
		} else if (viewId == R.id.gotoImageView) {
		   	Intent intent = new Intent(BaloonsLevelActivity.this, BaloonsPlayActivity.class);
		  	startActivity(intent);
			finish();
		} else {
			finish();
		}
	}
	/**
	 * Set level requested
	 */
	public void setGameLevel(int level) {
		SharedPreferences.Editor editor = mekbGamePrefs.edit();
		// commit() writes synchronously, so the following description reload reads the new level.
		editor.putInt("gameLevel" + gameIndex, level);
		editor.commit();
		setLevelDescirptionWebView();
		for (int buttonIdx = 0; buttonIdx < 5; buttonIdx++) {
			int currentLevel = buttonIdx + 1;
			// Brighten the chosen button and dim the previously chosen one. If the same level is
			// picked again, only the brighten branch runs. A level outside 1 to 5 brightens
			// nothing.
			if (currentLevel == level) {
			  Animation animationDim = AnimationUtils.loadAnimation(this, R.anim.brighten);
			  animationDim.setFillAfter(true);
			  View currentView = findViewById(imageButtonIdArray[buttonIdx]);
			  currentView.startAnimation(animationDim);
			} else if (currentLevel == currentLevelPicked) {
			  Animation animationDim = AnimationUtils.loadAnimation(this, R.anim.dim);
			  animationDim.setFillAfter(true);
			  View currentView = findViewById(imageButtonIdArray[buttonIdx]);
			  currentView.startAnimation(animationDim);
			}

		}
		currentLevelPicked = level;
	}
	public void toastit(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
