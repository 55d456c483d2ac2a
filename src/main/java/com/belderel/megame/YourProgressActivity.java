/*
 * Shows the stored scores of one game as a list of horizontal bars. A game icon picks the game and
 * a latest/best button picks the mode, and both choices are saved in the "mekbGamePrefs"
 * preferences. onCreate finds the views, opens the score database adapter, sizes and lights the
 * icons from the saved choices, draws the list and then trims surplus records. Each click handler
 * changes gameNo or progressScoreMode, writes it back and calls showScores, which rebuilds the
 * whole list through getScoreCursor, getBgSourceIdAndSetTitles and getBarScale. The adapter stays
 * open from onCreate until onDestroy.
 */
package com.belderel.megame;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belderel.megame.common.Constants;
import com.belderel.megame.common.ErrorDbAdapter;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Implements Constants so the game numbers, score modes and limits are used without qualification.
 */
public class YourProgressActivity extends Activity implements Constants 
{
	public enum statType
	{	SPEED_STAT, SLOW_STAT, MISSPELLED_STAT};
	
	
	private LinearLayout statsHolderLinearLayout;
	/**
	 * Indexed by game number: speed 0, world record 1, balloon 2, words 3. Inside this class it
	 * hides the Constants array of level image ids that has the same name.
	 */
	public static int[] imageButtonIdArray = {
										R.id.speedImageView, R.id.wordRecordImageView, R.id.balloonsImageView, R.id.wordsImageView};

	
	private TextView statTitleTextView;
	private TextView statSubTitleTextView;
	private ErrorDbAdapter mDbAdapter;
	/**
	 * Set in initializeButtons and read by getBarScale, so the bars can only be scaled after the
	 * icons have been sized.
	 */
	public int displayWidth;
	private ImageView speedImageView;
	private ImageView wordRecordImageView;
	private ImageView gobackImageView;
	private Button latest_button;
	private Button best_button;
	private ImageView balloonsImageView;
	private ImageView wordsImageView;
	private SharedPreferences mekbGamePrefs;
	private String newUDID;
	private int gameNo;
	private int progressScoreMode;

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.your_progress);
        mekbGamePrefs = getSharedPreferences("mekbGamePrefs", MODE_PRIVATE);

        latest_button = (Button) findViewById(R.id.latest_button);
        best_button = (Button) findViewById(R.id.best_button);
        
        gobackImageView = (ImageView) findViewById(R.id.gobackImageView);
        balloonsImageView = (ImageView) findViewById(R.id.balloonsImageView);
        wordsImageView = (ImageView) findViewById(R.id.wordsImageView);

        speedImageView = (ImageView) findViewById(R.id.speedImageView);
        wordRecordImageView = (ImageView) findViewById(R.id.wordRecordImageView);
        
        statsHolderLinearLayout = (LinearLayout) findViewById(R.id.statsHolderLinearLayout);

        statTitleTextView = (TextView) findViewById(R.id.statTitleTextView);
        statSubTitleTextView = (TextView) findViewById(R.id.statSubTitleTextView);
        
    	mDbAdapter = new ErrorDbAdapter(this);
        mDbAdapter.open();
        
        // Must run before showScores because it loads gameNo and progressScoreMode from
        // preferences and sets displayWidth, and the list depends on all three.
        initializeButtons();
        showScores();
        
        // Runs after the list is drawn, and it keeps every row that the best and latest queries
        // return, so no shown bar loses its record.
        purgeExtraScores();
    }    

    
    // keeps only the records that appear in some game's best or latest list
    private void purgeExtraScores()
    {	Cursor allScoreCursor = mDbAdapter.fetchAllScores();
    	// Purging happens only when the table holds more than 800 rows. The kept set is the union
    	// of the best and latest query results for every game, and every other row is deleted.
    	if( allScoreCursor.getCount() > 800)
    	{	
	    	Set<Long> idsOfTopScoresForAllGames = new HashSet<Long>(); 
	    	for( int game=0; game < NO_OF_GAMES; game++)
	    	{	for( int sortMode = 0; sortMode < 2; sortMode++)
	    		{	Cursor topScoresCursor;
	    			if( sortMode == 0)
	    				topScoresCursor = mDbAdapter.fetchBestScores(game, 5, LIMIT_ON_SCORES_DISPLAYED);
	    			else
						topScoresCursor = mDbAdapter.fetchLatestScores(game, 5, LIMIT_ON_SCORES_DISPLAYED);
					if (topScoresCursor.moveToFirst()) 
					{   do 
						{	long scoreID = topScoresCursor.getInt(0);
							idsOfTopScoresForAllGames.add(scoreID);
						}	while (topScoresCursor.moveToNext());
					}
					topScoresCursor.close();
				}
			}
	    	
			if (allScoreCursor.moveToFirst()) 
			{   do 
				{	long scoreID = allScoreCursor.getInt(0);
					if( !idsOfTopScoresForAllGames.contains(scoreID))
					{	mDbAdapter.deleteAScoreRecord(scoreID);
					}
				}	while (allScoreCursor.moveToNext());
			}
        }
        // The cursor is closed on both paths, whether or not the row count triggered a purge.
        allScoreCursor.close();
    
	}    

	private void initializeButtons()
	{	
		// resizing buttons according to screen size
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		displayWidth = display.getWidth();

		int marginAllAround = (int) getResources().getDimension(R.dimen.custom_button_margin);
		int sizeTen = 10;
		// Splits the width among 4 icons and their margins. With a width of 1080 and a margin of
		// 10, the result is (1080 - 80) / 4 + 10 = 260.
		int stretchyEdgeLength = ((displayWidth  - marginAllAround * 8 )/ 4) + marginAllAround; //4 icons in a row
		
		// This single params object is shared by all five views: width 10, height
		// stretchyEdgeLength and weight 17, so the LinearLayout hands out the spare width by
		// weight.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(sizeTen, stretchyEdgeLength, 17);
		
		gobackImageView.setLayoutParams(lp);
		balloonsImageView.setLayoutParams(lp);
		wordsImageView.setLayoutParams(lp);
		
		speedImageView.setLayoutParams(lp);
		wordRecordImageView.setLayoutParams(lp);
		
		// now set up buttons

		newUDID = mekbGamePrefs.getString("newDeviceID", "");
		gameNo = mekbGamePrefs.getInt( "gameNo", 0);
		progressScoreMode = mekbGamePrefs.getInt( "progressScoreMode", 0);

		// Every icon is first dimmed and then only the saved game is brightened. Because
		// setFillAfter is used in dimOrBrightenIcon, each icon keeps its end state.
		for( int i=0; i < imageButtonIdArray.length; i++)
			dimOrBrightenIcon( i, R.anim.turnoff);
		
		dimOrBrightenIcon( gameNo, R.anim.brighten);
		
		enableModeButton();		
	}
	
	
	/**
	 * The gameNo parameter indexes imageButtonIdArray, so it must be 0 to 3.
	 */
	public void dimOrBrightenIcon(int gameNo, int dimAnimationId) 
	{	final Animation animTurnOff = AnimationUtils.loadAnimation(this, dimAnimationId);
		animTurnOff.setFillAfter(true);
		View iconView = findViewById(imageButtonIdArray[gameNo]);
		iconView.startAnimation( animTurnOff);
	}	

	
	
	/**
	 * Returns null when progressScoreMode matches neither mode constant.
	 */
	public Cursor getScoreCursor()
	{	Cursor scoreCursor = null;
		
		switch( progressScoreMode)
		{	case PROGRESS_SCORE_MODE_LATEST:
				scoreCursor = mDbAdapter.fetchLatestScores( gameNo, 5, LIMIT_ON_SCORES_DISPLAYED);
				break;
			case PROGRESS_SCORE_MODE_BEST:
				scoreCursor = mDbAdapter.fetchBestScores( gameNo, 5, LIMIT_ON_SCORES_DISPLAYED);
				break;
		}
		
		return scoreCursor;
	} 
	
	 
	public int getBgSourceIdAndSetTitles( boolean hasScore)
	{
		int bgId = 0;

		int color = 0;
		
		// Combines game and mode into one key. For example, balloon best gives 2 * 10 + 1 = 21. If
		// nothing matches, bgId stays 0.
		switch( gameNo * 10 + progressScoreMode)
		{
			case SPEED_GAME_NO * 10 + PROGRESS_SCORE_MODE_BEST:
				bgId = R.layout.bg_progress_speed_best;
				break;
			case SPEED_GAME_NO * 10 + PROGRESS_SCORE_MODE_LATEST:
				bgId = R.layout.bg_progress_speed_latest;
				break;
			case WORLD_RECORD_GAME_NO * 10 + PROGRESS_SCORE_MODE_BEST:
				bgId = R.layout.bg_progress_world_best;
				break;
			case WORLD_RECORD_GAME_NO * 10 + PROGRESS_SCORE_MODE_LATEST:
				bgId = R.layout.bg_progress_world_latest;
				break;
			case BALLOON_GAME_NO * 10 + PROGRESS_SCORE_MODE_BEST:
				bgId = R.layout.bg_progress_balloon_best;
				break;
			case BALLOON_GAME_NO * 10 + PROGRESS_SCORE_MODE_LATEST:
				bgId = R.layout.bg_progress_balloon_latest;
				break;
			case WORDS_GAME_NO * 10 + PROGRESS_SCORE_MODE_BEST:
				bgId = R.layout.bg_progress_words_best;
				break;
			case WORDS_GAME_NO * 10 + PROGRESS_SCORE_MODE_LATEST:
				bgId = R.layout.bg_progress_words_latest;
				break;
		}

		// This colour is applied to the title only. The subtitle below is always white.
		switch( gameNo)
		{	case SPEED_GAME_NO: 
				color = getResources().getColor( R.color.speed_bar_top);
				break;
			case WORLD_RECORD_GAME_NO: 
				color = getResources().getColor( R.color.world_bar_top);
				break;
			case BALLOON_GAME_NO: 
				color = getResources().getColor( R.color.balloon_bar_top);
				break;
			case WORDS_GAME_NO: 
				color = getResources().getColor( R.color.words_bar_top);
				break;
		}
		
		statTitleTextView.setText(gameNameArray[gameNo]);
		statTitleTextView.setTextColor(color);
		statSubTitleTextView.setText(gameUnitArray[gameNo]);
		statSubTitleTextView.setTextColor(getResources().getColor(R.color.white));
		
		return bgId;
	}

	public float getBarScale( Cursor scoreCursor)
	{
		// Starting at 1 keeps the divisor above zero when the cursor is empty or every score is 0.
		int maxScore = 1;
		
		if (scoreCursor.moveToFirst()) 
        {   do 
        	{	int score = scoreCursor.getInt(scoreCursor.getColumnIndex("score"));
        		
				if( maxScore < score)	
					maxScore = score;
			}  while (scoreCursor.moveToNext());
        }

		// With a width of 1080 and a highest score of 459, the scale is 1080 * 0.85 / 459 = 2.0,
		// so the top score fills 85% of the width.
		float barScale =  displayWidth * PERCENTAGE_MAX_GRAPH/ maxScore;
		
		return barScale;
	}
	
	
	public void showScores()
	{	statsHolderLinearLayout.removeAllViews();
        
		Cursor scoreCursor = getScoreCursor();
		
		boolean hasScore = scoreCursor.getCount() > 0;
		int bgId = getBgSourceIdAndSetTitles( hasScore);
		
		if( scoreCursor != null)
		{	float barScale = getBarScale( scoreCursor);
			 if (scoreCursor.moveToFirst()) 
		        {   do 
		        	{	
		        		int score = scoreCursor.getInt(scoreCursor.getColumnIndex("score"));
		 				// With the scale of 2.0 from the example above, a score of 20 gives a
		 				// 40-pixel bar, which is skipped.
		 				int barSize = (int) (score * barScale);
		 				// Rows whose bar would be under 50 pixels are hidden; they stay in the
		 				// database.
		 				if( barSize < 50)
		 					continue;
		 				else
		 				{	String scoreNumString= "";
				    		switch( gameNo)
				    		{
				    			case SPEED_GAME_NO:
				    				// The stored value is characters per minute, shown as words
				    				// per minute (divided by 5) followed by the raw value. For
				    				// example, 213 is shown as "42 (213)".
				    				scoreNumString =  Integer.toString(score/5)  + " (" + Integer.toString(score) + ")" ;
				    				break;
				    			case WORLD_RECORD_GAME_NO:
				    				// The integer division runs first. For example, 12345 becomes
				    				// 1234, which is shown as 12.34.
				    				float seconds = (score / 10) / 100f;
				    				scoreNumString =  Float.toString(seconds);
				    				break;
				    			case BALLOON_GAME_NO:
				    				scoreNumString =   Integer.toString(score);
				    				break;
				    			case WORDS_GAME_NO:
				    				scoreNumString =  Integer.toString(score);
				    				break;
				    		}
			
							// Read as epoch milliseconds, which is how Date interprets the value
							// below.
							long unixTimeSet = scoreCursor.getLong(scoreCursor.getColumnIndex("time_set"));
							
				    		java.text.DateFormat format1 = DateFormat.getMediumDateFormat(this);
				    		java.text.DateFormat format2 = DateFormat.getTimeFormat(this);
				    		String dateString = format1.format(new Date(unixTimeSet)) + " - " + format2.format(new Date(unixTimeSet));
				    		
				    	  	// A new row is inflated for each score with no parent, and then added
				    	  	// to statsHolderLinearLayout further down.
				    	  	FrameLayout scoreLinearLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.score_item_template,null);
			
			 				TextView statCharTextView = (TextView) scoreLinearLayout.findViewById( R.id.statCharTextView);  
			 				statCharTextView.setText( dateString);	
			 				TextView statBarTextView = (TextView) scoreLinearLayout.findViewById( R.id.statBarTextView);  
			 				statBarTextView.setText( scoreNumString);	
			 				
			 				LinearLayout statBarWarapperLinearLayout = (LinearLayout) scoreLinearLayout.findViewById( R.id.stat_bar_warapper_ll);
			 				
							// The bar's width is set to barSize in pixels, so the highest score
							// spans PERCENTAGE_MAX_GRAPH of the display width.
							statBarWarapperLinearLayout.setLayoutParams( new LinearLayout.LayoutParams( barSize, LinearLayout.LayoutParams.WRAP_CONTENT));

			 				statBarWarapperLinearLayout.setBackgroundResource(bgId);
			 				
			 				statsHolderLinearLayout.addView( scoreLinearLayout);
			    		}
		        	}  while (scoreCursor.moveToNext());
		        	
		        }
			 scoreCursor.close();
		}
	}


	public void backButtonClicked( View currentButtonClicked)
	{
		if ( currentButtonClicked.getId() ==  R.id.gobackImageView) 
			finish();
	}

	public void modeButtonClicked( View currentButtonClicked)
	{
		int viewId = currentButtonClicked.getId();
		Log.w(TAG,"statButtonClicked and: ");

		if( viewId == R.id.latest_button)
			progressScoreMode = PROGRESS_SCORE_MODE_LATEST;
		else
		if( viewId == R.id.best_button)
			progressScoreMode = PROGRESS_SCORE_MODE_BEST;
		
		SharedPreferences.Editor editor = mekbGamePrefs.edit();
		editor.putInt( "progressScoreMode", progressScoreMode);
		// commit writes synchronously. When the id matches neither button, the unchanged mode is
		// still written and the list is still redrawn.
		editor.commit();

		enableModeButton();
		
		showScores();
	}
	
	public void enableModeButton()
	{	latest_button.setEnabled( progressScoreMode != PROGRESS_SCORE_MODE_LATEST);
		best_button.setEnabled( progressScoreMode != PROGRESS_SCORE_MODE_BEST);
	}
	
	public void functionButtonsClicked(View currentButtonClicked) 
	{	int previousGameChosen = gameNo;
		
		int viewId = currentButtonClicked.getId();
		if( viewId == R.id.balloonsImageView)
			gameNo = BALLOON_GAME_NO;
		else
		if( viewId == R.id.wordsImageView)
			gameNo = WORDS_GAME_NO;
		else
		if( viewId == R.id.speedImageView)
			gameNo = SPEED_GAME_NO;
		else
		if( viewId == R.id.wordRecordImageView)
			gameNo = WORLD_RECORD_GAME_NO;
		
		// The icons and the preference change only when the game actually changes, but the list
		// below is rebuilt on every click.
		if( previousGameChosen != gameNo)
		{
			dimOrBrightenIcon( previousGameChosen, R.anim.dim);
			dimOrBrightenIcon( gameNo, R.anim.brighten);
			SharedPreferences.Editor editor = mekbGamePrefs.edit();
			editor.putInt( "gameNo", gameNo);
			editor.commit();
		}
		
		showScores();
	}
    
    @Override	
    public void onDestroy() 
    {	super.onDestroy();

		// A failure while closing is logged and not rethrown, so the activity still finishes its
		// teardown.
		try
        {	mDbAdapter.close();
        }
        catch( SQLiteException e)
        {	Log.e("log_tag", "SQLiteException  : "+ e.toString());
        }
    }

}
