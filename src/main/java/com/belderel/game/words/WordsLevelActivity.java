/*
 * Lets the player pick one of five levels for the words game and then start play. onCreate loads
 * the layout, sets up a WebView that shows the description page for the stored level and, when
 * that page finishes loading, passes it the level's best score and whether the player qualifies;
 * it also sizes the two button rows from the display width. onResume reads the language settings,
 * dims every level button and re-applies the stored level. A level is stored under the key
 * "gameLevel" plus gameIndex and drives both the page shown and which button is bright.
 */
package com.belderel.game.words;

import android.app.Activity;
import android.content.Context;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belderel.megame.LevelResources;
import com.belderel.megame.R;
import com.belderel.megame.common.Constants;

public class WordsLevelActivity extends Activity implements Constants, View.OnClickListener
{
	public static final int KEYBOARD_SELECTED =-1;
	public static final int ENGLISH_SELECTED =0;
	public static final int SPANISH_SELECTED = 1;
	public static final int FRENCH_SELECTED = 2;
	public static final int ITALIAN_SELECTED = 3;
	public static final int GERMAN_SELECTED = 4;
	



	int currentLetterRushIndex;
	WebView levelPickWebView;
	int numberOfSetTexes = 3;
	/**
	 * Suffix of every preference key this screen reads or writes, so its level lives under
	 * "gameLevel3".
	 */
	int gameIndex = 3;
	private int oneFifthSide, oneThirdSide;
	private ImageView gobackImageView, gotoImageView, playImageView;


	/**
	 * Holds -1 until a level is set, so the first setGameLevel call finds no previous button to
	 * dim.
	 */
	private int currentLevelPicked = -1;
	SharedPreferences mekbGamePrefs;

	/*********some user profile common to all games********/
	public boolean game_lang_is_kb;
	public int user_lang_index;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.words_level);
	mekbGamePrefs = getSharedPreferences("mekbGamePrefs", MODE_PRIVATE);

	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	levelPickWebView = (WebView)findViewById(R.id.level_pick_webview);


	WebSettings websettings= levelPickWebView.getSettings();
	websettings.setSavePassword(false);
	websettings.setSaveFormData(false);
	websettings.setJavaScriptEnabled(true);
	websettings.setAllowFileAccess(false);
	levelPickWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	// The client's page-finished hook is what sends the score to each loaded description page.
	levelPickWebView.setWebViewClient(new MyWebViewClient());
	setLevelDescirptionWebView();
	initializeButtons();


	}
	private class MyWebViewClient extends WebViewClient
	{
		@Override
		public void  onPageFinished(WebView view, String url)
		{	
			finishedLoadingWebView();
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
		    // Returning true after loading the url here keeps every followed link inside this
		    // WebView.
		    view.loadUrl(url);
		    return true;
	}

	}

	/*restore the stored user settings and level*/
	@Override
	public void onResume() {
	super.onResume();

	game_lang_is_kb = mekbGamePrefs.getBoolean("game_lang_is_kb", true);
	user_lang_index = mekbGamePrefs.getInt("user_lang_index", ENGLISH_SELECTED);

	// Every level button is dimmed first, so the setGameLevel call below brightens only the stored
	// level.
	Animation animation = AnimationUtils.loadAnimation(this, R.anim.turnoff);
	for( int buttonno =0; buttonno < imageButtonIdArray.length; buttonno ++)
	{
		findViewById(imageButtonIdArray[buttonno]).startAnimation(animation);
		animation.setFillAfter(true);
	}
	/**************set the active button according to stored******************/
	setGameLevel(mekbGamePrefs.getInt( "gameLevel" + gameIndex, 1) );
	}
	private void initializeButtons()
	{
	Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	DisplayMetrics metrics = new DisplayMetrics();
	display.getMetrics(metrics);
	int margin =(int)getResources().getDimension(R.dimen.custom_button_margin);

	// Example: width 480 and margin 6 give a square side of (480-60)/6 = 70, a level row of 70+36
	// = 106 and a bottom-row side of (480-36)/3 = 148.
	int  fifthSideSquareBase =  (display.getWidth() - margin*10 ) / 6;
	int oneFifthPlusMargin = fifthSideSquareBase + margin*6;
	oneThirdSide = display.getWidth() - margin*6;
	oneThirdSide = oneThirdSide / 3;
	oneFifthSide = fifthSideSquareBase;


	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
		(
		 LinearLayout.LayoutParams.FILL_PARENT,
		 oneFifthPlusMargin,
			17.0f
		);


	LinearLayout wrappingLL = (LinearLayout)findViewById( R.id.llWrappingLevelButtons);
	wrappingLL.setLayoutParams(params);

	gobackImageView = (ImageView)findViewById(R.id.gobackImageView);
	playImageView = (ImageView)findViewById(R.id.playImageView);
	gotoImageView = (ImageView)findViewById(R.id.gotoImageView);
	gobackImageView.setOnClickListener(this);
	playImageView.setOnClickListener(this);
	gotoImageView.setOnClickListener(this);

	createAndAddImagesToButtons();
	params = new LinearLayout.LayoutParams
		(
		 LinearLayout.LayoutParams.FILL_PARENT,
		 oneThirdSide,
		  17.0f
		);
	wrappingLL = (LinearLayout)findViewById( R.id.llWrappingImageButtons);
	wrappingLL.setLayoutParams(params);

	}
	private void createAndAddImagesToButtons()
	{
	Resources res = getResources(); 


	// Fixed at five level buttons; each bitmap comes from LevelResources at the square side
	// computed in initializeButtons, which must run first.
	for( int buttonno = 0; buttonno < 5; buttonno ++)
	{		
		ImageView imb =	(ImageView)findViewById(imageButtonIdArray[buttonno]);
		imb.setImageBitmap( LevelResources.makeBitmap( res ,mekbGamePrefs, gameIndex, buttonno, oneFifthSide ) );
		imb.setOnClickListener(this);
	}
	}
	private void setLevelDescirptionWebView()
	{
	// The stored level picks the asset page, so level 2 loads words_game_level2.html.
	levelPickWebView.loadUrl( "file:///android_asset/words_game_level" + mekbGamePrefs.getInt( "gameLevel"+gameIndex, 1) + ".html" );
	}
	void finishedLoadingWebView()
	{
		int gameLevelPicked =mekbGamePrefs.getInt( "gameLevel"+gameIndex, 1) ; 
		int highestScore = LevelResources.getHighestScore( mekbGamePrefs, gameIndex, gameLevelPicked );

		boolean isQualified = LevelResources.isQualifiedForLevel(  mekbGamePrefs,   gameIndex,   gameLevelPicked );
		// Runs only after the page has loaded, so the page's scoreLetterRush function exists; it
		// gets a call such as scoreLetterRush(120, true).
		levelPickWebView.loadUrl("javascript:scoreLetterRush(" + highestScore  + ", " 	+ isQualified + ")");

	}
	public void onClick(View v) {

	//click on one of the level buttons.
	int buttonIndex = -1;
	// Maps the clicked view to its position among the level buttons; buttonIndex stays -1 for any
	// other view.
	for (int  i = 0; i < imageButtonIdArray.length; i ++) {			
	if (v.getId() == (imageButtonIdArray[i])) {
	buttonIndex = i;
	break;

	}
	}

	//now we have the index
	if ( buttonIndex !=-1) {
	// Positions start at 0 and levels at 1, so the first button stores level 1.
	buttonIndex++;	
	//now, store and highlight the picked level
	setGameLevel( buttonIndex);

	}
	else{
	// Both the forward and play buttons open the play screen and close this one; any other view,
	// such as the back button, only closes it.
	if (v.getId() == R.id.gotoImageView || v.getId() == R.id.playImageView) {
	startActivity(new Intent(WordsLevelActivity.this, WordsPlayActivity.class));
	finish();
	} else {
	finish();
	}
	}

	}

	public void setGameLevel( int buttonIndex )
	{
	/*store the picked level*/
	SharedPreferences.Editor editor = mekbGamePrefs.edit();
	editor.putInt("gameLevel"+gameIndex, buttonIndex );

	// The level must be stored before the reload below, because setLevelDescirptionWebView reads
	// it back from the preferences.
	editor.commit();

	/* *RE-load the web view of level settings description */
	setLevelDescirptionWebView();

	/* re-color*/
	//brighten the picked button, dim the previously picked one
	for(int index =0; index < 5; index++)
	{
		// Picking the already-bright level again matches this branch first, so that button is
		// brightened again and never dimmed.
		if ( (index + 1) ==buttonIndex )
		{
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.brighten);
			animation.setFillAfter(true);
			findViewById(imageButtonIdArray[index]).startAnimation(animation);

		}		
		else if ( (index +1) == currentLevelPicked)
		{	
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.dim);
			animation.setFillAfter(true);
			findViewById(imageButtonIdArray[index]).startAnimation(animation);
		}
	}
	// Remembered so the next pick knows which button to dim.
	currentLevelPicked = buttonIndex ;
	}
	public void toastit( String str )
	{
	Toast.makeText(this,str, Toast.LENGTH_SHORT).show();
	}
}
