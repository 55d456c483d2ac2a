/*
 * Shows the result of a finished typing game and handles what the player does next. onCreate reads
 * the round's raw counts from the shared preferences file, works out characters and words per
 * minute, updates the stored per-level records and qualification flags, decides whether the score
 * may be uploaded, and builds HTML fragments. Once the bundled score page finishes loading,
 * MyWebViewClient calls fillScoreInfoWebView, which pushes those fragments into the page through
 * its insert function. The buttons stay disabled for three seconds. Uploading runs postDataAsync
 * off the UI thread, and its JSON reply drives processServerData; without a network the score can
 * instead be saved to preferences for a later upload.
 */
package com.belderel.megame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belderel.balloons.BaloonsLevelActivity;
import com.belderel.game.speed.SpeedLevelActivity;
import com.belderel.game.words.WordsLevelActivity;
import com.belderel.megame.common.Constants;
import com.belderel.megame.common.ErrorDbAdapter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PresentScoreActivity extends Activity implements Constants, View.OnClickListener {
    /**
     * Endpoint that postDataAsync posts the fields from fillNameValuePairs to.
     */
    final static public String SERVER_POST_URL = "http://server.example/ME/messagease/callbackV7.php";

    /**
     * Headline for a score that is not a new record, indexed by wpmIndex after setTitleString
     * clamps it to the last entry.
     */
    public static String[] TITLE_STRING_ARRAY = { "Easy Does It!"
												, "Practice, Practice, Practice!"
												, "Getting There!"
												, "You're Improving!"
												, "Nicely Done!"
												, "Wow! Very Nice"
												, "Bravo!"
												, "Awesome!"
												, "Fantastic!"
												, "Outasight"
												, "You're a Champ!"
												};

    /**
     * Longer text for scores that do not qualify for upload, picked in prepareHtmlStrings by the
     * same wpmIndex, which is clamped to the last entry.
     */
    public static final String[] DETAIL_STRING_ARRAY
	= {	"We promise that after a few rounds of playing this game fully, "
    	    + "you will be able to enter full text with ease and at unbelievable speed."
    		
   		, "It truely pays to practice. After a few rounds, you will be able to "
   	    	+ "find the location of all characters automatically and with ease."
   	    
  	    , "You are doing better. Remember, you will improve by practicing."
  	    		+ " So try different levels and continue practicing."
  	    		
  	   , "You are getting better at hitting the right squares without too much thinking about it."
	    + " You are on your way."

	   , "You are almost at a normal typing speed. "
	      			+ "You probably are already faster than using a tiny QWERTY keyboard."
		    + " Keep up the good work!"

	   , "This is impressive! In a short time, you've been able to learn this to type at almost a regular typing speed!"
	   
	   , "Kudos to you for keeping up this practicing. If you continue like this, you'll have to sign up for the champinoship."
	   
	   , "This is a remarkable speed! You already see the benefits of MessagEase. "
	      				+ "But you know that by practicing you can get even faster"

	   , "Your speed is awesome! You probably don't think about where the letters are. They come to you naturally. "
	      				+ "Your practicing is paying off!"
	      				
	   , "You should consider signing up for the MessagEase competition. You must be happy with your speed."

	   , "You've definitely mastered this little keyboard. "
	      				+ "Your perseverance and dedication has made you a whiz at this. Bravo"
	};
	//DETAIL_TEXT_CHAMP array elements have to be in order of gameNo, i.e. 0,1,2,3 .. else problem
	public static final String[] DETAIL_TEXT_CHAMP 
		= { 
	       "If you score more than 15 WPM at the Championship level (level 5), you'll get a chance "
	       + "to participate in MessagEase's Championship Challenge. "
	       + "Besides fame and glory, you may even win some  prizes!"

	       , "You can break the Guiness World Record! To do so you need to correctly type all "
	       		+ "characters of the text at level 5 in a record time! Currently Guiness World record is set at 56 seconds. "
	       		+ "If your time is better than 120 seconds, you will be able to post your score to our server to "
	       		+ "compete with others.Remember you can backspace and correct your mistypes in this game!"
	       
	       ,"If you score more than 20,000 points at the Championship level (level 5) you'll get a chance "
	       + "to participate in MessagEase's Championship Challenge. "
	       + "Besides fame and glory, you may even win some  prizes!"
	       
	       ,"If you score more than 20,000 points at the Championship level (level 5) you'll get a chance "
	       + "to participate in MessagEase's Championship Challenge. "
	       + "Besides fame and glory, you may even win some  prizes!"
	    };
	
	/**
	 * HTML fragments are passed into a double-quoted JavaScript string literal in
	 * fillScoreInfoWebView, so their attributes use single quotes.
	 */
	public static final String DETAIL_TEXT_NORMAL 
			= "<div id='congratsDiv' class='congratsStyle'>Congratulations! </div>"
				+ "Your score qualifies you to participate in our MessagEase Championship Challenge." +
			  " Please click on <b>Upload Your Score</b> button below to post your score.";
	/**
	 * Replaces DETAIL_TEXT_NORMAL when the score qualifies but getAndSaveDeviceID found no ID, so
	 * the text points the user to the Get Device ID label that the button shows in that case.
	 */
	public static final String DETAIL_TEXT_NORMAL_NO_ID 
			= "<div id='congratsDiv' class='congratsStyle'>Congratulations! </div>" +
				"Your score qualifies you to participate in our MessagEase Championship Challenge." +
			  " <div class='detailTextRed'>However, since your Device ID could not be read, your score " +
			  "cannot be uploaded at this time. You can try again by tapping on: <b>Get Device ID</b>.</div";
	
	
	/**
	 * Set once by createUploadData and read by the delayed button enabler, the picture choice and
	 * prepareHtmlStrings.
	 */
	private boolean highScoreUploadQualified = false;
	private String detailTextNormal, detailTextChampionship;
	/**
	 * Set only when getAndSaveDeviceID has to look up a fresh ID; when a cached ID exists it keeps
	 * its default false.
	 */
	private boolean noDeviceId; //this is for highest level upload
	private int userID;
	
	private String titleString;
	private String highScoresubtitle;
	private String scoreString;
	private String scoreCaptionString;
	private String scoreSubtitle;
	
	/**
	 * Shared between setTitleString and prepareHtmlStrings: for the speed and timed games the
	 * value set while choosing the title is reused to choose the detail text.
	 */
	private int wpmIndex;
	private int total_score;
	private int blankUserSelect;
	private int gameNo, gameLevel, gameLanguageIndex, highest_cpm_gameLevel;
	private SharedPreferences mekbGamePrefs;
	
	private boolean tweetingIsEnabled = false;
	
	private String nickName;
	private String oldUDID;
	private String newUDID;
	private int noOfGamesPlayed;
	/**
	 * Result of evelNewRecord, computed before the upload data is built; it selects the record
	 * title and the star picture.
	 */
	private boolean isNewRecord;
	private boolean comingFromStart = false;
	private boolean allStrokesAreCorrect = false;
	//GAME VARIABLES
		private int number_of_strokes, number_of_correct_strokes, number_of_incorrect_strokes;
		private int number_of_milliSeconds;
		private int current_cpm, current_wpm;
		/**
		 * Differences against the stored bests, computed in evelNewRecord and shown to the player
		 * in the subtitle when no record was set.
		 */
		private int shortestTime, diffTime;
		private int highesNumOfCorrectStrokes, diffStrokes;
		private int diffCpm;
	
	private Button UploadYourScoreButton;
	private Button SeeGlobalScoresButton;
	private Button PlayAgainButton;
	private Button DoneButton;
	private Button TweetButton;
	
	LinearLayout tweetButtonLayoutView;
	LinearLayout loadScoreLayoutView;
	
	private WebView scoreInfoWebView;
	private Handler  handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.present_score);
        // All game data, records, the device ID and any saved offline score live in this one
        // private preferences file.
        mekbGamePrefs		= getSharedPreferences("mekbGamePrefs",MODE_PRIVATE);
        
        scoreInfoWebView = (WebView) findViewById(R.id.presentScoreInfoWebview);
        // JavaScript must be on because every value is written into the page through javascript:
        // URLs calling its insert function.
        scoreInfoWebView.getSettings().setJavaScriptEnabled(true);
        scoreInfoWebView.getSettings().setAllowFileAccess(false);
        scoreInfoWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    	scoreInfoWebView.setWebViewClient(new MyWebViewClient());
    	scoreInfoWebView.getSettings().setLoadsImagesAutomatically(true);
    	scoreInfoWebView.setInitialScale(1);
    	scoreInfoWebView.getSettings().setLoadWithOverviewMode(true);
    	scoreInfoWebView.getSettings().setUseWideViewPort(true);
    	scoreInfoWebView.getSettings().setBuiltInZoomControls(false);
    	scoreInfoWebView.getSettings().setDisplayZoomControls(false);
    	scoreInfoWebView.getSettings().setDomStorageEnabled(true);

    	handler				= new Handler();
    	UploadYourScoreButton = (Button) findViewById(R.id.UploadYourScoreButton);
		SeeGlobalScoresButton = (Button) findViewById(R.id.SeeGlobalScoresButton);
		PlayAgainButton = (Button) findViewById(R.id.PlayAgainButton);
		DoneButton = (Button) findViewById(R.id.DoneButton);
		TweetButton = (Button) findViewById(R.id.TweetButton);
		
		tweetButtonLayoutView = (LinearLayout) findViewById(R.id.tweetButtonLayoutView);
		loadScoreLayoutView = (LinearLayout) findViewById(R.id.loadScoreLayoutView);
		
		UploadYourScoreButton.setOnClickListener(this);
		SeeGlobalScoresButton.setOnClickListener(this);
		PlayAgainButton.setOnClickListener(this);
		DoneButton.setOnClickListener(this);
		TweetButton.setOnClickListener(this);
		
		// The Tweet button is left out here, so it stays usable during the delay.
		UploadYourScoreButton.setEnabled(false);
		SeeGlobalScoresButton.setEnabled(false);
		PlayAgainButton.setEnabled(false);
		DoneButton.setEnabled(false);
		
		// Re-enables the buttons after three seconds; Upload only becomes clickable if the score
		// qualified.
		handler.postDelayed(delayedButtonEnabler, 3000);
		
		// getExtras() must be non-null, so every caller has to start this activity with extras.
		comingFromStart = getIntent().getExtras().getBoolean("comingFromStart");
        // Order matters: the stats feed the record check and upload qualification, and both must
        // be done before the page load finishes and fillScoreInfoWebView reads the prepared
        // strings.
        calculateAndSaveStats();
        createUploadData();
		
        scoreInfoWebView.loadUrl("file:///android_asset/present_scores.html");
        if (getIntent().getExtras().getBoolean("enableTweet")) {
        	// finishActivity(1) closes an activity that this one started with request code 1, if
        	// there is one.
        	changeToTwit();
        	finishActivity(1);
        }
        // When enableTweet was set, tweetingIsEnabled is already true here, so this call keeps the
        // tweet layout shown.
        showHideButtons(tweetingIsEnabled);
    }
    //comes in from webview.finishLoading
    void finishedLoadingWebView(){
    	fillScoreInfoWebView();
    }
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A new intent delivered to a running instance does not redo the score setup; it only
        // switches the bottom bar to the tweet layout.
        changeToTwit();

        }
    private Runnable delayedButtonEnabler = new Runnable() {
		   public void run() {
			   UploadYourScoreButton.setEnabled(highScoreUploadQualified);
			   SeeGlobalScoresButton.setEnabled(true);
			   PlayAgainButton.setEnabled(true);
			   DoneButton.setEnabled(true);
		   }
	};
	    
    private void calculateAndSaveStats() {
    	mekbGamePrefs	= getSharedPreferences("mekbGamePrefs",MODE_PRIVATE);
		
		// Per-level keys are built by plain string concatenation, e.g. gameNo 2 and level 5 read
		// "gameLevel2" and then "total_score25".
		gameNo 							= mekbGamePrefs.getInt("gameNo", 0);
		gameLevel 						= mekbGamePrefs.getInt("gameLevel"+gameNo, 1);
		gameLanguageIndex 				= mekbGamePrefs.getInt("gameLanguageIndex", 0);
		// The defaults of 1 keep the percentage and rate divisions away from zero when the keys
		// are missing.
		number_of_strokes 				= mekbGamePrefs.getInt("ttest_no_of_strokes",1);
		number_of_correct_strokes 		= mekbGamePrefs.getInt("ttest_no_of_correct_strokes",1);
		//truncate to whole hundredths of a second:
		number_of_milliSeconds 			= mekbGamePrefs.getInt("number_of_milliSeconds", 1);
		// Example: 60,007 ms becomes 6,000 after integer division by 10 and then 60,000 ms.
		number_of_milliSeconds			=  (number_of_milliSeconds / 10) * 10;
		total_score						= mekbGamePrefs.getInt("total_score" + gameNo + gameLevel, 0);
		blankUserSelect					= mekbGamePrefs.getInt("blankUserSelect" + gameNo + gameLevel, 0);
		Log.v("this", "just received: totalScore + gameNoGameLevelStr: " + total_score);
		Log.v("this", "just the string is : " + total_score + gameNo + gameLevel);
		
		float second_fraction = number_of_milliSeconds / 1000f;
    	// Example: 150 correct strokes in 60,000 ms gives 150 × 60 / 60.0 = 150 characters per
    	// minute, and current_wpm is 150 / 5 = 30.
    	current_cpm 					= (int)(((float)number_of_correct_strokes * 60) / 
    														(second_fraction));
    	current_wpm 					= current_cpm / 5;
    	noOfGamesPlayed 				= mekbGamePrefs.getInt("noOfGamesPlayed", 0);
    	nickName 						= mekbGamePrefs.getString("nickName", "");
    	number_of_incorrect_strokes		= number_of_strokes - number_of_correct_strokes;
       	// Counts only; the record and qualification rules of the timed game depend on this flag.
       	allStrokesAreCorrect		= (number_of_incorrect_strokes==0);
    	// This writes to preferences, so calling it again after a record was saved would compare
    	// against the new stored value.
    	isNewRecord = evelNewRecord();
		Log.v("this", "evelNewRecord returned value isRecord: " + isNewRecord);
    }
    private boolean evelNewRecord(){
    	boolean isRecord = false;
    	SharedPreferences.Editor gamePrefsEditor = mekbGamePrefs.edit();
		Log.v("this", "evelNewRecord gameNo: " + gameNo);
		// Same digits-as-string key suffix that calculateAndSaveStats used, so "total_score" +
		// totalScoreStr reads the same entry.
		String totalScoreStr = Integer.toString(gameNo) + Integer.toString(gameLevel);
		
    	switch ( gameNo){
		case SPEED_GAME_NO:
	    	
			highest_cpm_gameLevel = mekbGamePrefs.getInt("highest_cpm_level" + totalScoreStr, 0);
	    	// The + 1 means the current rate must exceed the stored best by at least 2 to count:
	    	// best 100 and current 101 give 0, not a record; current 102 gives -1, a record. For
	    	// current 90 it gives 11, which setTitleString shows as the characters still needed.
	    	diffCpm = (highest_cpm_gameLevel - current_cpm) + 1;
	    	isRecord =  (diffCpm<0);
	    	if (isRecord)
	    		gamePrefsEditor.putInt("highest_cpm_level" + totalScoreStr, current_cpm);
	    	boolean qualifiedForLevel = (current_cpm>75);
	    	if (qualifiedForLevel)
	    		gamePrefsEditor.putBoolean("isQualifiedForLevel" + totalScoreStr, qualifiedForLevel);
			break;
		case WORLD_RECORD_GAME_NO:
			shortestTime		= mekbGamePrefs.getInt("shortestTime" + totalScoreStr, INITIAL_SHORTEST_TIME_SETTING);
			diffTime = number_of_milliSeconds - shortestTime;
			// A faster time counts only when every stroke was correct. Example: 58,000 ms against
			// a stored 60,000 gives diffTime -2,000.
			isRecord = ((diffTime<0) && allStrokesAreCorrect);
			if (isRecord)
				gamePrefsEditor.putInt("shortestTime" + totalScoreStr, number_of_milliSeconds);
			qualifiedForLevel = ( allStrokesAreCorrect && (current_cpm>75));
	    	if (qualifiedForLevel)
	    		gamePrefsEditor.putBoolean("isQualifiedForLevel" + totalScoreStr, qualifiedForLevel);
			break;
		case BALLOON_GAME_NO:
		case WORDS_GAME_NO:
			// Re-reads the same key calculateAndSaveStats already loaded, then compares it
			// strictly: best 15,000 and total 18,000 give diffStrokes -3,000, a record, while an
			// equal total is not.
			total_score		= mekbGamePrefs.getInt("total_score" + totalScoreStr, 0);
			highesNumOfCorrectStrokes		= mekbGamePrefs.getInt("highestTotal_score" + totalScoreStr, 0);
			diffStrokes = highesNumOfCorrectStrokes - total_score;
			isRecord = (diffStrokes<0);
			Log.v("this", "evelNewRecord total_score: " + total_score);
			Log.v("this", "evelNewRecord highestTotal_score: " + highesNumOfCorrectStrokes);
			Log.v("this", "evelNewRecord diffStrokes: " + diffStrokes);
			Log.v("this", "evelNewRecord isRecord: " + isRecord);
			
			if (isRecord)	
				gamePrefsEditor.putInt("highestTotal_score" + totalScoreStr, total_score);
			qualifiedForLevel = (total_score>20000);
	    	if (qualifiedForLevel)
	    		gamePrefsEditor.putBoolean("isQualifiedForLevel" + totalScoreStr, qualifiedForLevel);
			break;
		}
    	// One commit covers every write of the branch taken; for any other gameNo nothing is
    	// written and false is returned.
    	gamePrefsEditor.commit();
    	return isRecord;
    }
    private void createUploadData() {
    	// Qualification must be known before the device ID lookup, which sets noDeviceId, and both
    	// before prepareHtmlStrings picks the upload text.
    	highScoreUploadQualified = evalHighscoreQualification();
    	if (highScoreUploadQualified){
    		getAndSaveDeviceID();
    	}
		prepareHtmlStrings();
    }
    
    private void setTitleString(){
    	if (isNewRecord){
    		titleString			= "A New Record!";
    		highScoresubtitle	= ("Keep up the awesome work!");
    	}else{
    		if (gameNo == BALLOON_GAME_NO || gameNo == WORDS_GAME_NO){
    			// Example: a points game with 50,000 points gives index 6, and a speed round at 22
    			// WPM gives 22 / 4 = 5.
    			wpmIndex = total_score / 8000;
    		}else{
    			wpmIndex = current_wpm / 4;
    		}
    		if (wpmIndex >= TITLE_STRING_ARRAY.length){
				wpmIndex = TITLE_STRING_ARRAY.length  - 1;
    		}
    		if (wpmIndex  >= TITLE_STRING_ARRAY.length){
				wpmIndex = TITLE_STRING_ARRAY.length;
    		}
    		titleString			= TITLE_STRING_ARRAY[wpmIndex];
    		switch ( gameNo){
    		case SPEED_GAME_NO:			
    			highScoresubtitle	= ("You need " + Integer.toString(diffCpm) + " more chars to beat level "
    					+ gameLevel + "'s high score");
    			break;
    		case WORLD_RECORD_GAME_NO:
    			// The difference in milliseconds is cut to hundredths and shown as seconds, e.g.
    			// diffTime 2,345 gives 234 and then "2.34".
    			String secondsString = Float.toString((diffTime/10)/ 100f);
    			if (allStrokesAreCorrect)
    				highScoresubtitle	= ("You are " + secondsString + " seconds away from beating level " 
    						+ gameLevel + "'s fastest time!");
    			else
    				highScoresubtitle	= ("You need to enter all characters correctly to set a record.");
    			break;
    		case BALLOON_GAME_NO:
    			highScoresubtitle	= ("You need " + Integer.toString(diffStrokes) + " more poins to beat level " 
    					+ gameLevel + "'s high score!");
    			break;
    		case WORDS_GAME_NO:
    			highScoresubtitle	= ("You need " + Integer.toString(diffStrokes) + " more poins to beat level " 
        					+ gameLevel + "'s high score!");
    			break;
    		}
    	}
    	
    	// The big score and its caption are set whether or not a record was set.
    	switch ( gameNo){
		case SPEED_GAME_NO:
			scoreString			= Integer.toString(current_wpm);
			scoreCaptionString	= "Words per Minute";
			break;
		case WORLD_RECORD_GAME_NO:
			scoreString			= shapeMillsecondsForScore(number_of_milliSeconds);
			scoreCaptionString	= "Seconds";
			break;
		case BALLOON_GAME_NO:
			scoreString			= Integer.toString(total_score);
			scoreCaptionString	= "Points";
			break;
		case WORDS_GAME_NO:
			scoreString			= Integer.toString(total_score);
			scoreCaptionString	= "Points";
			break;
		}

    }
    private String shapeMillsecondsForScore(int milliSeconds) {
    	int seconds 	= milliSeconds / 1000;
    	// Example: 61,230 ms gives 61 seconds and fraction 23, shown as "61.23"; 61,050 ms gives
    	// fraction 5, padded to "05".
    	int fraction 	= (milliSeconds % 1000)/10;
    	// fraction is in hundredths of a second, so it always shows two digits
    	return  Integer.toString(seconds)
    				+ ".<span class='highScoreFractionStyle'>" 
    				+ (fraction < 10 ? "0" : "") + Integer.toString(fraction)+"</span>";
	}
    
    private void setScoreSubtitle(){
    	switch ( gameNo){
		case SPEED_GAME_NO:
			if (!allStrokesAreCorrect){
				// Integer percentage rounded down, e.g. 47 correct of 50 strokes gives 94.
				int perCentCorrect = (number_of_correct_strokes * 100 ) / number_of_strokes;
				scoreSubtitle = number_of_strokes + " letters, " 
				 						+ number_of_correct_strokes + " correctly (" +
				 						perCentCorrect + "%)"; 
			}else{
				// With zero strokes and zero correct ones the incorrect count is 0, so the round
				// counts as all correct and this branch reports that nothing was typed.
				if (number_of_strokes > 0){
					scoreSubtitle = number_of_strokes + " letters, (100%) all correctly"; 
				}else{
					scoreSubtitle = "You did not enter any character"; 
				}
			}
			break;
		case WORLD_RECORD_GAME_NO:
			if (!allStrokesAreCorrect){
				int perCentCorrect = (number_of_correct_strokes * 100 ) / number_of_strokes;
				scoreSubtitle = number_of_strokes + " letters, " 
						+ number_of_correct_strokes + " correctly (" +
						perCentCorrect + "%)"; 
			}else{
				if (number_of_strokes > 0){
					scoreSubtitle = number_of_strokes + " letters, (100%) all correctly"; 
				}else{
					scoreSubtitle = "You did not enter any character"; 
				}
			}
			break;
		case BALLOON_GAME_NO:
			scoreSubtitle = "";
			break;
		case WORDS_GAME_NO:
		default:
			scoreSubtitle = "";
			break;
		}
    }
    private void prepareHtmlStrings() {
		// setTitleString must run first because it sets wpmIndex for the speed and timed games;
		// the points games get a finer index here instead.
		setTitleString();
		setScoreSubtitle();
		if ( gameNo == BALLOON_GAME_NO || gameNo == WORDS_GAME_NO){
			// Twice the resolution of the title index, e.g. 18,000 points gives detail index 4
			// while the title index is 2.
			wpmIndex = total_score / 4000;
		}
		if (wpmIndex >= DETAIL_STRING_ARRAY.length - 1){
			wpmIndex = DETAIL_STRING_ARRAY.length - 1;
		}
		detailTextNormal	= DETAIL_STRING_ARRAY[wpmIndex];
		
		// A qualifying score replaces the motivational detail with the upload prompt and leaves
		// the championship text empty.
		if (highScoreUploadQualified){
			if (noDeviceId){
				detailTextNormal = DETAIL_TEXT_NORMAL_NO_ID;
			}else {
				detailTextNormal = DETAIL_TEXT_NORMAL;
			}
			detailTextChampionship	= "";
		}else{
			// Indexed directly by gameNo, so each game number must be a valid position in
			// DETAIL_TEXT_CHAMP.
			detailTextChampionship = DETAIL_TEXT_CHAMP[gameNo];
		}
		// A score reopened from the start screen replaces the championship text with a note that
		// it was saved earlier.
		if(comingFromStart)
			detailTextChampionship = "This is your score that was saved earlier!";

	}
	/**
	 * Links the score page calls up load inside the same WebView, since shouldOverrideUrlLoading
	 * loads them itself and returns true.
	 */
	private class MyWebViewClient extends WebViewClient {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
				}
				
				@Override
				public void onPageFinished(WebView view, String url) {
					finishedLoadingWebView();
				}
			
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			}

    public void fillScoreInfoWebView(){
    	String pictureStr = ""; 
		// The cup for an upload-qualified score takes priority over the star for a new record. The
		// image paths are relative, so they resolve against the bundled page's location.
		if (highScoreUploadQualified){
			pictureStr = "<img src='pix/cup.png'  height='60'/>";
		}else{
			if (isNewRecord){
				pictureStr =  "<img src='pix/star.png'  height='60'/>";
			}else{
				pictureStr = "";
			}
		}
		// Each value ends up inside a double-quoted JavaScript string, so it must not contain
		// double quotes or line breaks.
		scoreInfoWebView.loadUrl("javascript:insert(\"" + titleString + "\", 'titleDiv')");
		
		scoreInfoWebView.loadUrl("javascript:insert(\"" + scoreString + "\", 'scoreStringDiv')"); 
		scoreInfoWebView.loadUrl("javascript:insert(\"" + scoreCaptionString + "\", 'scoreCaptionDiv')");
		scoreInfoWebView.loadUrl("javascript:insert(\"" + scoreSubtitle + "\", 'scoreSubtitleDiv')");
		scoreInfoWebView.loadUrl("javascript:insert(\"" + highScoresubtitle + "\", 'highScoresubtitleDiv')");
		scoreInfoWebView.loadUrl("javascript:insert(\"" + detailTextNormal + "\", 'detailTextNormalDiv')");
		scoreInfoWebView.loadUrl("javascript:insert(\"" + detailTextChampionship + "\", 'detailTextChampionshipDiv')");
		// The same picture is placed on both sides of the title.
		scoreInfoWebView.loadUrl("javascript:insert(\"" + pictureStr + "\", 'leftPictureSpan')");
		scoreInfoWebView.loadUrl("javascript:insert(\"" + pictureStr + "\", 'rightPictureSpan')");
    }
    public void getAndSaveDeviceID(){
		// oldUDID is whatever "storedDeviceID" still holds; processServerData clears that key
		// after a successful upload.
		oldUDID 			= mekbGamePrefs.getString("storedDeviceID", "");
		newUDID = mekbGamePrefs.getString("newDeviceID", "");
		// A cached ID from an earlier round is reused. Otherwise the platform's ANDROID_ID is
		// tried, and Installation.id is used when that is null or empty.
		if (newUDID.length() == 0){
			newUDID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
			if (newUDID == null || newUDID.length() == 0){
				newUDID = Installation.id(this);
			}
			noDeviceId	= (newUDID.length() == 0);
			if (noDeviceId){
				UploadYourScoreButton.setText("Get Device ID");
				toastit("The Device ID is not available.");
			}else{
				UploadYourScoreButton.setText("Upload Your Score");
				SharedPreferences.Editor gamePrefsEditor = mekbGamePrefs.edit();
				// Only a non-empty ID is cached, so a failed lookup is retried the next time, for
				// example from the Get Device ID button in onClick.
				gamePrefsEditor.putString("newDeviceID", newUDID);
				gamePrefsEditor.commit();
			}
		}
		
		if (noDeviceId){
			userID						= 0;
		}else{
			// userID is tied to this round's rates as well as the device ID, so it is recomputed
			// each time the rates are known; it is 0 when no ID exists.
			userID						= HashCodeMaker.makeHashCode(current_wpm, current_cpm, newUDID);
		}
		
    }
    /**
     * Builds the form fields for the upload post; it runs inside doInBackground, so it reads the
     * activity fields from a background thread.
     */
    public Map<String,String> fillNameValuePairs(){
    	Map<String,String> nameValuePairsMap = new HashMap<String,String>();
		nameValuePairsMap.put("userName", nickName);
		nameValuePairsMap.put("userID", Integer.toString(userID));
		nameValuePairsMap.put("UDID", newUDID);
		nameValuePairsMap.put("gameNo", Integer.toString(gameNo));
		nameValuePairsMap.put("gameLevel", Integer.toString(gameLevel));
		nameValuePairsMap.put("gameLanguageIndex", Integer.toString(gameLanguageIndex));
		
		nameValuePairsMap.put("wpm", Integer.toString(current_wpm));
		// Under the key "nocc" the server receives characters per minute; "wpm" carries
		// current_wpm.
		nameValuePairsMap.put("nocc", Integer.toString(current_cpm));
		nameValuePairsMap.put("number_of_milliSeconds", Integer.toString(number_of_milliSeconds));
		nameValuePairsMap.put("total_score", Integer.toString(total_score));
		nameValuePairsMap.put("blankUserSelect", Integer.toString(blankUserSelect));
		nameValuePairsMap.put("freq", Integer.toString(noOfGamesPlayed));
		nameValuePairsMap.put("isPro", "0");
		nameValuePairsMap.put("Device", "1");
		nameValuePairsMap.put("version", BuildConfig.VERSION_NAME);
		nameValuePairsMap.put("oldUDID", oldUDID);
		
		return nameValuePairsMap;
    }
    private class postDataAsync extends AsyncTask<Void, Void, JSONObject>
	{
    	@Override
    	protected JSONObject doInBackground(Void... params) {
			// HttpPostAgent posts the fields and returns the parsed JSON reply, which
			// onPostExecute receives on the UI thread.
			return HttpPostAgent.getJsonResponseOfPost(fillNameValuePairs(), SERVER_POST_URL);
    		
    	}
    	
		@Override
		protected void onPostExecute(JSONObject jobj) {
    		int percent				= 1;
    		int mapEligibleStatus	= 0;
			// A null reply ends the task silently. A reply missing either key, or holding a value
			// of the wrong type, falls to percent 0, which processServerData reports as a network
			// problem.
			if (jobj != null){
				try{
					percent = jobj.getInt("percent");
					mapEligibleStatus = jobj.getInt("mapScoreStatus");
				}catch (NumberFormatException e){
					Log.e("log_tag", "Error in NumberFormatException "+e.toString());
					percent = 0;
					mapEligibleStatus = 0;
				}catch (JSONException e){
					Log.e("log_tag", "Error in JSONException "+e.toString());
					e.printStackTrace();
					percent = 0;
					mapEligibleStatus = 0;
				}
				processServerData(percent, mapEligibleStatus);
			}
		}
    }
    public void processServerData(int percent, int mapEligibleStatus){
    	// Only a percentile from 1 to 100 counts as a successful upload.
    	if (percent > 0 && percent <= 100){
    		//in the timed game a lower score is better, so flip the percentile
    		percent = gameNo == WORLD_RECORD_GAME_NO ? 100 - percent : percent;
    		String percentString;
			// Examples: 30 gives "Bottom 31%"; 80 gives "Top 20%"; 100 gives 0, which is raised to
			// "Top 1%". In the timed game 80 is first flipped to 20 and then gives "Bottom 21%".
			if (percent < 50){
				percentString = "Bottom " + (percent + 1) + "%";
			}else{
				percent = 100 - percent;
				percent = percent > 0 ? percent : 1;
				percentString = "Top " + percent+ "%";
			}
			String message = "Your score is uploaded. compared to all scores received, yours is in the<br><b>" 
					+ percentString + "</b><br>Please tap on <b>See Global Scores</b> to see if you made the top high-score list!";
			// Clears the upload prompt before showing the result text in its own div.
			scoreInfoWebView.loadUrl("javascript:insert(\"" + "" + "\", 'detailTextNormalDiv')");
			scoreInfoWebView.loadUrl("javascript:insert(\"" +message + "\", 'completedTextDiv')");
			scoreInfoWebView.loadUrl("javascript:insert(\"" + "Please Tweet or post to Facebook about MessagEase!" + "\", 'tweetPleaDiv')");
			SharedPreferences.Editor gamePrefsEditor = mekbGamePrefs.edit();
			// Clearing the stored ID makes the next upload send an empty oldUDID.
			gamePrefsEditor.putString("storedDeviceID", "");
			gamePrefsEditor.commit();
			// Only the words game checks the map status, although the map dialog reports the speed
			// game's best score.
			if (gameNo == WORDS_GAME_NO){
				checkMapEligibility(mapEligibleStatus);
			}
			
		}else{
			Log.w("this", "network problem");
			toastit("Network problem. Please try later.");
		}
    }
    public String getConfId(){
    	String confId = mekbGamePrefs.getString("newDeviceID", "");
    	// Returns at most the first four characters of the cached device ID, or the empty string
    	// if none is cached.
    	int maxLength = confId.length() >= 4 ? 4 : confId.length(); 
    	return confId.substring(0, maxLength);
    }
    public int getHighestScoreOfSpeed(){
    	ErrorDbAdapter mDbHelper;
    	mDbHelper = new ErrorDbAdapter(this);
    	mDbHelper.open();
    	// Reads the "score" column of the first row returned and divides it by 5, the same
    	// conversion used for current_wpm, e.g. 150 becomes 30; with no row the result is 0.
    	Cursor highestScoreCursor =  mDbHelper.fetchBestScores(SPEED_GAME_NO, 5,1);
    	int highestScore = 0;
    	if( (highestScoreCursor != null) && highestScoreCursor.moveToFirst() ){
    		int dbStringIndex		= highestScoreCursor.getColumnIndex("score");
    		highestScore 	= highestScoreCursor.getInt(dbStringIndex) / 5;
    	}
    	// The cursor and the database helper are both closed before returning, on every path.
    	if (highestScoreCursor != null)
    		highestScoreCursor.close();
    	mDbHelper.close();
    	return highestScore;
    }
    
    private void checkMapEligibility(int mapExtraInfo){
    	// The dialog appears only for map status 1; any other value does nothing.
    	if (mapExtraInfo == 1){
    		int highestScoreOfSpeed = getHighestScoreOfSpeed();
    		AlertDialog alertDialog;
    		alertDialog = new AlertDialog.Builder(this).create();
    		alertDialog.setTitle("Congratulations!");
    		alertDialog.setMessage("Your highest score of " + highestScoreOfSpeed 
    								+" WPM qualifies you to be placed on this Map! "
    								+ "Please email us your name and the nickname "
    								+ "you used to post your score plus a picture of "
    								+ "yourself (or an avatar), and your coordinates (or "
    								+ "the name of the city nearest you). \n"
    								+ "(Your nickname: " + nickName + " ;your score: " 
    								+ highestScoreOfSpeed
    								+ " & your confirmation number:" + getConfId()  + ")"
    								);
    		alertDialog.setIcon(R.drawable.icon_map);
    		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"Cancel",
    				new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    					}
    				});
    		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,  "Get on Map",
    				new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    					// Choosing Get on Map opens a mail composer. Cancel only closes the
    					// dialog.
    					setupEmail();
    				}
    				});
    		alertDialog.show();
    	}
    	
    }
    private void setupEmail(){
    	final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
    	emailIntent.setType("text/plain");
    	String emailSubject = "MessagEase High Score Map";
    	// The same nickname, best speed score and confirmation number as in the dialog, so they
    	// can be matched to the uploaded score. getHighestScoreOfSpeed queries the database again
    	// here.
    	String emailText = "Your Name:\n" +
    			"City nearest you:\n" +
    			"Please attach your picture:" +
    			"(Your nickname: " + nickName + " ; score: " 
				+ getHighestScoreOfSpeed()
				+ " & your confirmation number:" + getConfId()  + ")";
    	
    	emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
    	emailIntent.putExtra(Intent.EXTRA_TEXT, emailText );
    	emailIntent.setData(Uri.parse("mailto:support@server.example"));
    	// FLAG_ACTIVITY_NEW_TASK opens the mail app in its own task.
    	emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	startActivity(emailIntent);
    }
    void toastit (String message){
    	Toast toast1 = Toast.makeText(this, message, Toast.LENGTH_LONG);
    	// Shown near the top, 200 pixels down, so the bottom buttons stay visible.
    	toast1.setGravity(Gravity.TOP, 0, 200) ;
    	toast1.show();
    }
    public boolean isOnline() {
        ConnectivityManager cm =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return ((netInfo != null) && netInfo.isConnectedOrConnecting());
   }
    public void changeToTwit(){
    	// Sets the flag as well as the views, so the showHideButtons call at the end of onCreate
    	// keeps the tweet layout.
    	tweetingIsEnabled = true;
    	showHideButtons(true);
    }
    /**
     * The two bottom bars are mutually exclusive: exactly one of the score and tweet layouts is
     * visible.
     */
    public void showHideButtons(boolean showTwitToggle){
    	if (showTwitToggle){
    		loadScoreLayoutView.setVisibility(View.GONE);
            tweetButtonLayoutView.setVisibility(View.VISIBLE);
            
    	}else{
    		loadScoreLayoutView.setVisibility(View.VISIBLE);
            tweetButtonLayoutView.setVisibility(View.GONE);
    	}
    }
    public void alertUserToSaveUnsetScores(){
    	AlertDialog alertDialog;
    	alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Save your current Score?");
		alertDialog.setIcon(R.drawable.icon);
		String shouldSaveMessage = "Since you don't seem to have an " +
		"Internet connection, do you want to save your current score so " +
		"that you can upload it later on, when you do have an Internet connection? ";
		mekbGamePrefs = getSharedPreferences("mekbGamePrefs",MODE_PRIVATE);
		// There is a single save slot, so the message warns that saving replaces an existing saved
		// score.
		boolean savedScoreExists = mekbGamePrefs.getBoolean("saved_score_exists", false);
		
		alertDialog.setMessage(shouldSaveMessage + (savedScoreExists ? "By doing so, you erase your previous saved score. " : ""));
		
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						toastit("Data was not saved!");
					}
				});
		
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,  "Yes",
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					saveDataNotUploaded();
				}
				});
		alertDialog.show();
	}
    /**
     * Keeps only the raw counts needed to rebuild the score; rates, the device ID and userID are
     * recomputed when it is uploaded later. Setting saved_score_exists is what makes the overwrite
     * warning appear next time.
     */
    public void saveDataNotUploaded(){
    	SharedPreferences.Editor gamePrefsEditor = mekbGamePrefs.edit();
		gamePrefsEditor.putInt("saved_gameNo", gameNo);
		gamePrefsEditor.putInt("saved_gameLevel", gameLevel);
		gamePrefsEditor.putInt("saved_gameLanguageIndex", gameLanguageIndex);
		gamePrefsEditor.putInt("saved_number_of_strokes", number_of_strokes);
		gamePrefsEditor.putInt("saved_number_of_correct_strokes", number_of_correct_strokes);
		gamePrefsEditor.putInt("saved_number_of_milliSeconds", number_of_milliSeconds);
		gamePrefsEditor.putInt("saved_total_score", total_score);
		gamePrefsEditor.putBoolean("saved_score_exists", true);
		
		gamePrefsEditor.commit();
    	toastit("Score saved!");
    }
	@Override
	public void onClick(View v) {
		// With no device ID the button reads Get Device ID, so the lookup is retried before
		// anything is sent.
		if (v.getId() == R.id.UploadYourScoreButton){
			// With no device ID yet, the button reads Get Device ID: try again first.
			if (noDeviceId) getAndSaveDeviceID();
			if (!isOnline()){
				alertUserToSaveUnsetScores();
			}else{
				toastit("Connecting to the Server...");
				
				new postDataAsync().execute();
			}
			// Runs whether the upload started or the save dialog was shown, so the upload button
			// is hidden after one tap.
			changeToTwit();
		}else if (v.getId() == R.id.TweetButton){
	    	Intent i = new Intent(this, TweetActivity.class);
	    	startActivity(i);
		}else if (v.getId() == R.id.SeeGlobalScoresButton){
			Intent i = new Intent(this, SeeGlobalScoresActivity.class);
	    	startActivity(i);
		}else if (v.getId() == R.id.DoneButton){
			// CLEAR_TOP with SINGLE_TOP brings back the existing first screen and drops the
			// activities above it instead of starting a new one.
			Intent launchFirstActivityOnTopIntent = new Intent(this, FirstScreenActivity.class);
			launchFirstActivityOnTopIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			launchFirstActivityOnTopIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(launchFirstActivityOnTopIntent);
			finish();
		}else if (v.getId() == R.id.PlayAgainButton){
			Intent playAgainIntent = null;
			// Each of the four known game numbers maps to the activity for that game, which is
			// reopened the same way as the first screen.
			switch (gameNo){
			case SPEED_GAME_NO:
				playAgainIntent = new Intent(this, SpeedLevelActivity.class);
				break;
			case WORLD_RECORD_GAME_NO:
				playAgainIntent = new Intent(this, WorldRecordLevelActivity.class);
				break;
			case BALLOON_GAME_NO:
				playAgainIntent = new Intent(this, BaloonsLevelActivity.class);
				break;
			case WORDS_GAME_NO:
				playAgainIntent = new Intent(this, WordsLevelActivity.class);
				break;
			}
			playAgainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			playAgainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(playAgainIntent);
			finish();
		}
	}
	private boolean evalHighscoreQualification(){
		// Only level 5 scores can qualify for upload.
		if (gameLevel != 5)
			return false;
		boolean qualified = false;
		switch (gameNo){
		case SPEED_GAME_NO:
			// 75 characters per minute is 15 WPM by the /5 rule, matching the threshold in
			// DETAIL_TEXT_CHAMP. This test uses >= while evelNewRecord's level flag needs more
			// than 75.
			qualified = (current_cpm >= 75);
			break;
		case WORLD_RECORD_GAME_NO:
			// The timed game needs a flawless round below the limit constant.
			qualified = (allStrokesAreCorrect && number_of_milliSeconds < MAXIMUM_QUALIFYING_TIME_GAME_1_LEVEL_5);
			break;
		case BALLOON_GAME_NO:
		case WORDS_GAME_NO:
			qualified = (total_score >= 20000);
			break;
		}
		return qualified;
	}
	
}
