/*
 * Supplies per-level drawing and score lookups: makeBitmap paints a level button into a square
 * bitmap and overlays a medal when the player qualifies for that level. Qualification and best
 * scores are read from the preferences passed in, under keys made by appending the game type and
 * level numbers to a fixed prefix.
 */
package com.belderel.megame;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.belderel.megame.common.Constants;

public class LevelResources implements Constants {

	/**
	 * Indexed by level minus one; makeBitmap takes a 0-based index and checks level index + 1, so
	 * valid indexes are 0 to 4.
	 */
	public static int[] buttonArray = { R.drawable.button_level1,
			R.drawable.button_level2, R.drawable.button_level3,
			R.drawable.button_level4, R.drawable.button_level5 };

	public static int[] imageColorArray = { Color.parseColor("#A4D065"),
			Color.parseColor("#72B1E1"), Color.parseColor("#C4A3E0"),
			Color.parseColor("#FAA635"), Color.parseColor("#FFE500") };

	Bitmap bitmap;
	
	public static SharedPreferences mekbGamePrefs;

	public static Bitmap makeBitmap(Resources resources,
			SharedPreferences mekbGamePrefs, int type, int index, int height) {
        // this creates a MUTABLE bitmap
		Bitmap bitmap = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888);
        // set a canvas
		Canvas canvas = new Canvas(bitmap);
		// Draw the level button
		Drawable drawable = resources.getDrawable(buttonArray[index]);
		drawable.setBounds(0, 0, height, height);
		drawable.draw(canvas);

		// Draw a medal
		if (isQualifiedForLevel(mekbGamePrefs, type, index + 1)) {
			drawable = resources.getDrawable(R.drawable.medal);
			drawable.setBounds(0, 0, height, height);
			drawable.draw(canvas);
		}
		// create an IMMUTABLE copy of the bitmap
		return Bitmap.createBitmap(Bitmap.createBitmap(bitmap));
	}

	/**
	 * Speed levels count as qualified when the best rate stored for them is over 75; other games
	 * read a stored flag, e.g. game type 3, level 2 reads "isQualifiedForLevel32", false if unset.
	 */
	public static boolean isQualifiedForLevel(SharedPreferences mekbGamePrefs,
			int game_type, int game_level) {
		
		boolean qualified = false;
		String zoneIndicator = Integer.toString(game_type);
		String levelIndicator = Integer.toString(game_level);
		
		if (game_type == SPEED_GAME_NO){
			int cpm_best = getHighestScore(mekbGamePrefs, game_type, game_level);
			if (cpm_best > 75)
				qualified = true;
		}
		else{
			zoneIndicator += levelIndicator;
			qualified =
					mekbGamePrefs.getBoolean ("isQualifiedForLevel"
					+ zoneIndicator,
					false);
		}

		return qualified;
	}

	public static int getHighestScore(SharedPreferences mekbGamePrefs, int game_type,
			int game_level) {

		String zoneIndicator = Integer.toString(game_type);
		String levelIndicator = Integer.toString(game_level);

		zoneIndicator += levelIndicator;

		int highest = 0;

		switch(game_type){
		case SPEED_GAME_NO:
			highest = 
			mekbGamePrefs.getInt("highest_cpm_level" + zoneIndicator, 0);
			break;
		case WORLD_RECORD_GAME_NO:
			// Here a smaller value is better, and INITIAL_SHORTEST_TIME_SETTING is returned until
			// a time is stored; a game type matching no case returns 0.
			highest = mekbGamePrefs.getInt("shortestTime" + zoneIndicator, INITIAL_SHORTEST_TIME_SETTING);
			break;
		case BALLOON_GAME_NO:
		case WORDS_GAME_NO:
			// the bigger the total score the better, so take the highest
			highest = mekbGamePrefs.getInt("highestTotal_score" + zoneIndicator, 0);
			break;
		}		
		return highest;
	}
}
