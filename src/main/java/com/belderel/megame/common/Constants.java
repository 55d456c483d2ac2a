/*
 * Holds constants shared by the classes that implement this interface: game and language indices,
 * score and timing limits, display strings, HTML span markers for marking typed characters, and
 * view id arrays. Every interface field is implicitly public static final, so the int values here
 * are compile-time constants that can serve as switch labels.
 */
package com.belderel.megame.common;

import com.belderel.languagewordlists.CyrillicGameWords;
import com.belderel.languagewordlists.EnglishGameWords;
import com.belderel.languagewordlists.FrenchGameWords;
import com.belderel.languagewordlists.GermanGameWords;
import com.belderel.languagewordlists.ItalianGameWords;
import com.belderel.languagewordlists.PersianGameWords;
import com.belderel.languagewordlists.SpanishGameWords;
import com.belderel.megame.R;

public interface Constants {
	
	
	
	/* Game Language */
	int LIMIT_ON_SCORES_DISPLAYED = 100;
	/**
	 * The *_SELECTED values index languageWordArray in the same order. LANGUAGE_NOT_AVAILABLE lies
	 * past its last entry.
	 */
	int KEYBOARD_SELECTED = -1;
	int ENGLISH_SELECTED = 0;
	int SPANISH_SELECTED = 1;
	int FRENCH_SELECTED = 2;
	int ITALIAN_SELECTED = 3;
	int GERMAN_SELECTED = 4;
	int CYRILLIC_SELECTED = 5;
	int PERSIAN_SELECTED = 6;
	int LANGUAGE_NOT_AVAILABLE = 7;
	
	int WPM_PURSUIT_INDEX = 0;
	int FAST_TIME_INDEX = 1;
	int LETTER_RUSH_INDEX = 2;
	int WORDS_GAME_INDEX = 3;
	/**
	 * Both arrays are indexed by the game numbers SPEED_GAME_NO through WORDS_GAME_NO and feed the
	 * progress screen's title and subtitle.
	 */
	String[] gameNameArray = { "Speed Game", "World Record Game", "Balloon Game", "Words Game"};
	String[] gameUnitArray = { "WPM (CPM)", "Seconds", "Points", "Points"};

	
	int MAX_NUMBER_OF_HEATS = 3;
	/**
	 * That is 120000 ms, which is two minutes.
	 */
	int MAXIMUM_QUALIFYING_TIME_GAME_1_LEVEL_5 = 1000 * 60 * 2;
	int MINIMUM_QUALIFYING_STROKE_GAME_0 = 20000;
	int MINIMUM_QUALIFYING_STROKE_GAME_3 = 20000;
	int MINIMUM_QUALIFYING_CPM_GAME_2 = 75;
	
	int SCORE_UNIT = 100;
	String TAG = "this";
	
	String[] champCommentArray = { "World Champion", "World Champion Runner Up", "World: Third Best Score"};
	

	
	String PUNCTUATIONS = "?!.;:";
	/**
	 * Equals 4000.
	 */
	int LETTER_RUSH_SCORE_UNIT = 40 * SCORE_UNIT;
	

    final int SPEED_GAME_NO = 0;
    final int WORLD_RECORD_GAME_NO = 1;
    final int BALLOON_GAME_NO = 2;
    final int WORDS_GAME_NO = 3;
	int NO_OF_GAMES = 4;
	

	
	
	String[][][] languageWordArray = { EnglishGameWords.wordsArray, SpanishGameWords.wordsArray, 
									FrenchGameWords.wordsArray, ItalianGameWords.wordsArray ,
									GermanGameWords.wordsArray, CyrillicGameWords.wordsArray,
									PersianGameWords.wordsArray	};
	/**
	 * Each value is either a language index from 0 to 5 or 7, which is LANGUAGE_NOT_AVAILABLE.
	 */
	final public static int[] mapLanguageIndexArray = {0, 1, 0, 2, 0, 3, 4, 4, 0, 7, 7, 7, 7, 7, 5, 5};
	
	
	final public static String[] mapLanguageStringArray = 	{
					 "English",
					 "Spanish",
					 "English with Spanish accents",
					 "French",
					 "English with French accent",
					 "Italian",
					 "German",
					 "German Base",
					 "English with Bosnian Croatians, Serbian accents",
					 "Hebrew",
					 "Persian",
					 "Arabic",
					 "Katakana",
					 "Russian",
					 "Russian",
					 };

	public final static String UNDERLINE_PPRE ="<span class='ul'>";
	public final static String CHAR_SPAN_PREFIX = "char";
	
	/**
	 * Each prefix opens a span with a style class and is closed by ALL_POST.
	 */
	public final static String CORRECT_PRE ="<span class='cp'>";
    
    public final static String INCORRECT_PRE ="<span class='ip'>";
    public final static String INCORRECT_SPACE_PRE ="<span class='is'>";
	public final static String ALL_POST ="</span>";
	
    public enum TestCharQuality { NEUTRAL, CORRECT, INCORRECT, SPACE_INCORRECT, UNDERLINE};    
    
    int 
    MIN_CHARACTERS_IN_CUSTOM_PHRASE = 10,
    STAGE_DURATION_MSEC = 1000 * 20,
    WORD_LENGTH_LIMIT = 7,
    
    INITIAL_SHORTEST_TIME_SETTING = 1000000,
    MAX_NUMBER_OF_SCORES = 10,

    NUMBER_OF_POINTER_PER_CHAR_GAME_0 = 100,
    NUMBER_OF_EXPLOSIVE_OBJECTS = 30,
    NUMBER_OF_TARGET_OBJECTS = 50;
	
	float PERCENTAGE_MAX_GRAPH = 0.85f;
	
	public final static int[] imageButtonIdArray = {
										R.id.ImageViewlevel1, R.id.ImageViewlevel2, R.id.ImageViewlevel3, R.id.ImageViewlevel4, R.id.ImageViewlevel5};

	/**
	 * These mode values are stored under the "progressScoreMode" preference, so changing them
	 * would reinterpret modes that were already saved.
	 */
	public int PROGRESS_SCORE_MODE_LATEST = 0;
	public int PROGRESS_SCORE_MODE_BEST = 1;
	public float fontFactor[] = {2, 1.5f, 1, 0.75f, 0.5f};

}
