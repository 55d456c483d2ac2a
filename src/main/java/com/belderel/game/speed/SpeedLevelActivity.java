/*
 * Runs the level-pick screen of the speed game: a WebView shows a per-level HTML page from the app
 * assets, and five image buttons, sized from the screen width, each show a bitmap built by
 * LevelResources. The chosen level is kept in shared preferences under "gameLevel" plus the game
 * index. onResume and level-button clicks both go through setGameLevel, which saves the level,
 * reloads the page and brightens the chosen button. When a page finishes loading, the best stored
 * score for the level is sent to a JavaScript function in that page. The go-back, practice and
 * play views all finish the activity; practice and play first start SpeedPlayActivity.
 */
package com.belderel.game.speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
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

public class SpeedLevelActivity extends Activity implements Constants, View.OnClickListener{

	public boolean game_lang_is_kb;

	public  MenuItem menuItemKeyboard, menuItemEnglish,  menuItemFrench, menuItemGerman, menuItemItalian, menuItemSpanish;
	private int currentLetterRushIndex;
	private int oneFifthSide;
	private int oneThirdSide;
	
	private int user_lang_index;
	WebView levelPickWebView ; 

	final float NO_OF_DIP_PER_SCORE_POINT=2.4f;
	private int numberOfSetTexes=3;
	SharedPreferences mekbGamePrefs;

	private static final int MIN_MEDAL_CPM=75; // minimum chars per minute to get a medal on level pick 
	private static final int NO_OF_GAME_LEVELS=5;
	private ImageView gobackImageView, practiceImageView, gotoImageView;
	/**
	 * Starts at -1, which matches no button index plus one, so the first setGameLevel call dims
	 * nothing.
	 */
	private int currentLevelPicked=-1;
	/**
	 * Picks which game's preference keys are used; at 0 the level key is "gameLevel0".
	 */
	private int gameIndex=0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wpm_level);
		mekbGamePrefs = getSharedPreferences("mekbGamePrefs", Activity.MODE_PRIVATE);

		levelPickWebView = (WebView) findViewById(R.id.level_pick_webview);
		WebSettings ws = levelPickWebView.getSettings();
		ws.setSavePassword(false);
		ws.setSaveFormData(false);
		ws.setJavaScriptEnabled(true);
		ws.setAllowFileAccess(false);
		levelPickWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		levelPickWebView.setWebViewClient(new MyWebViewClient());
		// Runs before onResume, so the stored level is used, or level 1 if none is saved yet.
		setLevelDescirptionWebView();
		  
		initializeButtons();
		  
	}

	public void onResume(){
		super.onResume();
		game_lang_is_kb=mekbGamePrefs.getBoolean("game_lang_is_kb", true);
		user_lang_index=mekbGamePrefs.getInt("user_lang_index",0);
		// A single Animation instance is shared by every button; fill-after keeps them in the
		// turned-off state until setGameLevel brightens one.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.turnoff);
		for (int i = 0; i < imageButtonIdArray.length; i++){
			View iV = findViewById(imageButtonIdArray[i]);
			iV.startAnimation(animation);
			animation.setFillAfter(true);
		}
		
		// Saves the stored level again and brightens its button over the turned-off state.
		setGameLevel(mekbGamePrefs.getInt("gameLevel"+gameIndex,1));
	}








	/**
	 * Place the image buttons on the layout
	 */
	private void initializeButtons(){
		int buttonWrappingSize;
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		int screenWidth;
		screenWidth = display.getWidth();
		float imageButtonMargin = getResources().getDimension(R.dimen.custom_button_margin);
		int margin = (int) imageButtonMargin;
		// With a screen 720 px wide and a 10 px margin: oneThirdSide = (720 - 60) / 3 = 220,
		// oneFifthSide = (720 - 100) / 6 = 103 after integer division, and buttonWrappingSize =
		// 103 + 60 = 163.
		oneThirdSide = ((screenWidth )- margin * 3*2)/3; // (*6) margins around three buttons
		oneFifthSide = ((screenWidth )- margin *10)/6;  // (*10) margins around five level buttons
		buttonWrappingSize = oneFifthSide + 2 * 3 * margin ;
		
		
		//Size the layout containing the level buttons to include the margins
		LinearLayout.LayoutParams wrappingLLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,buttonWrappingSize, 17.0f);
		LinearLayout levelButtonsWrappingLayout = (LinearLayout)findViewById(R.id.llWrappingLevelButtons);
		levelButtonsWrappingLayout.setLayoutParams(wrappingLLParams);
		gobackImageView = (ImageView) findViewById(R.id.gobackImageView);
		practiceImageView = (ImageView) findViewById(R.id.practiceImageView);
		gotoImageView = (ImageView) findViewById(R.id.gotoImageView);
		gobackImageView.setOnClickListener(this);
		practiceImageView.setOnClickListener(this);
		gotoImageView.setOnClickListener(this);
		createAndAddImagesToButtons();
		//set the outer layout size now that the other dim. are set
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, oneThirdSide, 17.0f);
		LinearLayout llWrappingImageButtons = (LinearLayout) findViewById (R.id.llWrappingImageButtons);			
		llWrappingImageButtons.setLayoutParams(llParams);
		
		
	}

	/**
	 * Add generated images to the level image buttons 
	 */
	private void createAndAddImagesToButtons(){
		Resources myResource = getResources();
		for (int i = 0; i < NO_OF_GAME_LEVELS; i++){
			ImageView imageButton = (ImageView) findViewById(imageButtonIdArray[i]);
			imageButton.setImageBitmap(LevelResources.makeBitmap(myResource,mekbGamePrefs,gameIndex,i, oneFifthSide));
			imageButton.setOnClickListener(this);
		}
	}
	
	public void  setGameLevel(int level){
		 SharedPreferences.Editor ed = mekbGamePrefs.edit();
         ed.putInt("gameLevel"+gameIndex,level);
         // The commit must come before setLevelDescirptionWebView, because that method reads the
         // level back from the preferences.
         ed.commit();
         setLevelDescirptionWebView();
         for (int i = 0; i < NO_OF_GAME_LEVELS; i++){
        	 // Levels are 1-based and button indices 0-based. If the same level is picked again,
        	 // the first branch matches, so its button is brightened rather than dimmed.
        	 if (i + 1 == level){
        		 Animation animation = AnimationUtils.loadAnimation(this, R.anim.brighten);
        		 animation.setFillAfter(true);
        		 findViewById(imageButtonIdArray[i]).startAnimation(animation);
        	 } else if ( i + 1 == currentLevelPicked ){
        		 Animation animation = AnimationUtils.loadAnimation(this, R.anim.dim);
        		 animation.setFillAfter(true);
        		 findViewById(imageButtonIdArray[i]).startAnimation(animation);
        	 }	 
         }
         // Remembered so that the next call can dim this button.
         currentLevelPicked=level;
	}

    void toastit(String text) {
		Toast centeredToast = Toast.makeText(this, text, Toast.LENGTH_LONG);
		centeredToast.setGravity(Gravity.TOP, 0, 150);
		// This call replaces the LENGTH_LONG duration passed to makeText.
		centeredToast.setDuration (20);
		centeredToast.show();
	}
	
	private void setLevelDescirptionWebView(){
			// Level 3, for example, loads speed_game_level3.html.
			levelPickWebView.loadUrl("file:///android_asset/speed_game_level"+mekbGamePrefs.getInt("gameLevel"+gameIndex,1)+".html");
	     }

	private class MyWebViewClient extends WebViewClient {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            // Keeps every link the user follows inside this WebView instead of handing it to
	            // another app.
	            view.loadUrl(url);
	            return true;
	        }
	        public void onPageStarted (WebView view, String url, Bitmap favicon){
	        }

	        public void onPageFinished (WebView view, String url){
	        	finishedLoadingWebView();
	        }

	    }

	    
	void finishedLoadingWebView(){
		int level=mekbGamePrefs.getInt("gameLevel"+gameIndex,1);
		int cpm=LevelResources.getHighestScore(mekbGamePrefs,gameIndex,level);
		// Uses five characters per word with integer division; for example, 230 cpm becomes 46
		// wpm.
		int wpm=cpm/5;
		boolean enableNext = LevelResources.isQualifiedForLevel(mekbGamePrefs,gameIndex,level);
		// Calls scoreWPM in the loaded page. The boolean is written as a bare true or false
		// literal, and the call depends on JavaScript being enabled in onCreate.
		levelPickWebView.loadUrl("javascript:scoreWPM("+wpm+", "+enableNext+")");
	}
		
	// callback method when any of the game level selection buttons or the go back, practice or play buttons is pressed
		public void onClick(View v) {
			int j = -1;
			int viewId = v.getId();
			// Linear search over the level button ids; j stays -1 for the go-back, practice and
			// play views.
			for (int i=0; i< imageButtonIdArray.length; i++) {
				if (viewId == imageButtonIdArray[i]){
					j = i;
					break;
				}
			}
			if (j >= 0) {
					setGameLevel(j+1);
			}  else {
				// Go-back falls through to finish alone, returning to the previous screen.
				if ( viewId == R.id.gotoImageView || viewId == R.id.practiceImageView) {  
					// call the corresponding play Activity
					startActivity(new Intent(this, SpeedPlayActivity.class)); 
				}
				finish();
			}
		}	
}
