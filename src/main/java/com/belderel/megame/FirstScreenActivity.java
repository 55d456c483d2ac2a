/*
 * Runs the start screen: it keeps a letters-and-digits nickname of up to ten characters, opens the
 * chosen game or info screen, and offers an options menu for statistics, vibration, word language
 * and font size. Every setting is written to the private preferences file that onCreate opens, and
 * onResume and setMenuDefault read it back into the public fields. The menu works in two steps: a
 * header item picks the group in topMenuSelected, then a choice inside that group is saved under
 * the group's key. On creation, a score left pending from an earlier game is moved into the live
 * keys and shown on the score screen.
 */
package com.belderel.megame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.belderel.balloons.BaloonsLevelActivity;
import com.belderel.game.speed.SpeedLevelActivity;
import com.belderel.game.words.WordsLevelActivity;
import com.belderel.megame.common.AboutActivity;
import com.belderel.megame.common.Constants;

public class FirstScreenActivity extends Activity implements Constants,
		TextWatcher {

	String TAG = "this";

	EditText nickNameEditText;
	/**
	 * Filled only by onTextChanged; firstScreenButtonClicked checks this field rather than the
	 * text box.
	 */
	String nickName = "";
	SharedPreferences mekbGamePrefs;

	public static final int MENU_STAT = 1;
	public static final int MENU_VIBRATION = 2;
	public static final int MENU_LANGUAGE = 3;
	public static final int MENU_FONTSIZE = 4;

	/**
	 * Font size codes stored under "game_font_size"; STANDARD is used when none is stored.
	 */
	public static final int XLARGE = 1;
	public static final int LARGE = 2;
	public static final int STANDARD = 3;
	public static final int SMALL = 4;
	public static final int XSMALL = 5;

	public int game_font_size;
	/**
	 * Set when a header item is picked in onOptionsItemSelected and read when the next, inner item
	 * arrives; it starts at 0, which matches no group, so an inner item before any header commits
	 * nothing new.
	 */
	public int topMenuSelected;
	public boolean vibeFlag;

	public int user_lang_index;
	public boolean game_lang_is_kb;

	public boolean game_collect_stats;

	/**
	 * Rejects a whole insertion if any of its characters is not a letter or digit: returning ""
	 * drops the typed or pasted chunk, and null keeps it as is. Pasting "ab1" passes, while "ab-1"
	 * inserts nothing.
	 */
	InputFilter filterOutEverythingButLettersAndDigits = new InputFilter() {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			for (int i = start; i < end; i++) {
				if (!Character.isLetterOrDigit(source.charAt(i))) {
					return "";
				}
			}
			return null;
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_screen);
		
		nickNameEditText = (EditText) findViewById(R.id.nickNameEditText);
		// The filters are set before the stored name is loaded, and they also apply to text given
		// to setText.
		nickNameEditText.setFilters(new InputFilter[] {
				filterOutEverythingButLettersAndDigits,
				new InputFilter.LengthFilter(10) });

		mekbGamePrefs = getSharedPreferences("mekbGamePrefs",
				MODE_PRIVATE);
		nickNameEditText.setText(mekbGamePrefs.getString("nickName", ""));

		// The listener is added after the first setText, so loading does not fire a write;
		// nickName gets filled when onResume sets the text again.
		nickNameEditText.addTextChangedListener(this);

		checkSavedScoreAndPresentIfSo();
	}
	
	public void onResume(){
		super.onResume();
		game_lang_is_kb = mekbGamePrefs.getBoolean("game_lang_is_kb", true);
		user_lang_index = mekbGamePrefs.getInt("user_lang_index", 0);
		
		game_collect_stats = 
				mekbGamePrefs.getBoolean("game_collect_stats", false);
		
		// This setText now fires onTextChanged, which copies the name into nickName and writes it
		// back; without it nickName would stay empty and every game button would show the warning.
		nickNameEditText.setText(mekbGamePrefs.getString("nickName", ""));
		
		ImageView welcome = (ImageView) findViewById(R.id.welcomeMessagEase);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.zoom_fade);
		welcome.startAnimation(animation);
	}
	
	
	/**
	 * Moves a score saved under the "saved_" keys into the live keys the score screen reads, then
	 * opens that screen. Keys are built by joining numbers: saved game 2 at level 3 writes
	 * "gameLevel2" = 3 and "total_score23" = the saved total.
	 */
	public void checkSavedScoreAndPresentIfSo(){
		boolean saved_score_exists = mekbGamePrefs.getBoolean("saved_score_exists", false);
		if (saved_score_exists){
			SharedPreferences.Editor editor = mekbGamePrefs.edit();
			
			editor.putInt("gameNo", mekbGamePrefs.getInt("saved_gameNo", 0));
			editor.putInt("gameLevel" + mekbGamePrefs.getInt("saved_gameNo", 0), mekbGamePrefs.getInt("saved_gameLevel", 1));
			editor.putInt("gameLanguageIndex", mekbGamePrefs.getInt("saved_gameLanguageIndex", 0));
			
			editor.putInt("ttest_no_of_strokes", mekbGamePrefs.getInt("saved_number_of_strokes", 0));
			editor.putInt("ttest_no_of_correct_strokes", mekbGamePrefs.getInt("saved_number_of_correct_strokes", 0));
			editor.putInt("number_of_milliSeconds", mekbGamePrefs.getInt("saved_number_of_milliSeconds", 0));
			
			editor.putInt("total_score" + mekbGamePrefs.getInt("saved_gameNo", 0) + mekbGamePrefs.getInt("saved_gameLevel", 1),
					mekbGamePrefs.getInt("saved_total_score", 0));
			
			// now you can set the saved score flag to false, the rest will get overwritten
			editor.putBoolean("saved_score_exists", false);			
			// Clearing the flag in the same commit as the copy means each saved score is presented
			// once, not on every later start.
			editor.commit();
			
			// present
			Intent intent = new Intent(this, PresentScoreActivity.class);
			intent.putExtra("enableTweet", false);
			intent.putExtra("comingFromStart", true);
			startActivity(intent);
		}
	}

	
	/**
	 * Called from onPrepareOptionsMenu each time the menu opens, so it rereads the preferences and
	 * checks the item matching each stored setting.
	 */
	public void setMenuDefault(Menu menu) {

		
		
		game_lang_is_kb = mekbGamePrefs.getBoolean("game_lang_is_kb", true);
		user_lang_index = mekbGamePrefs.getInt("user_lang_index", 0);
		
		game_collect_stats = 
				mekbGamePrefs.getBoolean("game_collect_stats", false);
		game_font_size = mekbGamePrefs.getInt("game_font_size", STANDARD);

		vibeFlag = mekbGamePrefs.getBoolean("vibeFlag", true);
		
		int id;
		
		// When the words follow the keyboard the stored language index is ignored; an index
		// outside the six cases also falls back to the keyboard item.
		if (game_lang_is_kb){
			id = R.id.same_as_keyboard;
		}
		else{
			switch(user_lang_index){
			case ENGLISH_SELECTED:	// english
				id = R.id.english;
				break;
			case SPANISH_SELECTED:	// spanish
				id = R.id.spanish;
				break;
			case FRENCH_SELECTED:	// french
				id = R.id.french;
				break;
			case ITALIAN_SELECTED:	// italian
				id = R.id.italian;
				break;
			case GERMAN_SELECTED:	// german
				id = R.id.german;
				break;
			case CYRILLIC_SELECTED:	// russian
				id = R.id.russian;
				break;
			default:
				id = R.id.same_as_keyboard;
			}			
		}
		MenuItem item = menu.findItem(id);
		item.setChecked(true);
		
		int id_code = R.id.do_not_collect_stats;
		
		if (game_collect_stats){
			id_code = R.id.collect_stats;
		}
		item = menu.findItem(id_code);
		item.setChecked(true);
		
		if (vibeFlag){
			id = R.id.vibrationOn;
		}
		else{
			id = R.id.vibrationOff;
		}
		
		item = menu.findItem(id);
		item.setChecked(true);
		
		// No default case: a stored size outside 1 to 5 leaves id on the vibration item, which is
		// simply checked again.
		switch(game_font_size){
		case XLARGE:
			id = R.id.xlarge;
			break;
		case LARGE:
			id = R.id.large;
			break;
		case STANDARD:
			id = R.id.standard;
			break;
		case SMALL:
			id = R.id.small;
			break;
		case XSMALL:
			id = R.id.xsmall;
			break;
		}
		
		item = menu.findItem(id);
		item.setChecked(true);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.game_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		setMenuDefault(menu);
		return true;
	}

	/**
	 * Handles both steps of the menu. A header item only records its group and returns; the next
	 * item is read against that group and its value committed. Unknown items in the statistics,
	 * vibration or language groups go to the superclass and nothing is written.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.setChecked(true);
		int id = item.getItemId();

		if (id == R.id.stats_collection) {
			topMenuSelected = MENU_STAT;
			return true;
		}

		if (id == R.id.vibration) {
			topMenuSelected = MENU_VIBRATION;
			return true;
		}

		if (id == R.id.game_words) {
			topMenuSelected = MENU_LANGUAGE;
			return true;
		}

		if (id == R.id.font_size) {
			topMenuSelected = MENU_FONTSIZE;
			return true;
		}

		// The editor is opened before the switch; returns inside it leave it uncommitted, so
		// nothing from that call is saved.
		Editor editor = mekbGamePrefs.edit();

		switch (topMenuSelected) {
		case MENU_STAT:
			id = item.getItemId();
			if (id == R.id.collect_stats) {
				game_collect_stats = true;
			} else if (id == R.id.do_not_collect_stats) {
				game_collect_stats = false;
			} else {
				return super.onOptionsItemSelected(item);
			}
			editor.putBoolean("game_collect_stats", game_collect_stats);
			break;
		case MENU_VIBRATION:
			id = item.getItemId();
			if (id == R.id.vibrationOn) {
				vibeFlag = true;
			} else if (id == R.id.vibrationOff) {
				vibeFlag = false;
			} else {
				return super.onOptionsItemSelected(item);
			}
			editor.putBoolean("vibeFlag", vibeFlag);
			break;
		case MENU_LANGUAGE:
			// Cleared first so any language item turns keyboard mode off; only same_as_keyboard
			// turns it back on, and user_lang_index then keeps its last value.
			game_lang_is_kb = false;
			
			id = item.getItemId();
			if (id == R.id.same_as_keyboard) {
				game_lang_is_kb = true;
			} else if (id == R.id.english) {
				user_lang_index = ENGLISH_SELECTED;
			} else if (id == R.id.spanish) {
				user_lang_index = SPANISH_SELECTED;
			} else if (id == R.id.french) {
				user_lang_index = FRENCH_SELECTED;
			} else if (id == R.id.italian) {
				user_lang_index = ITALIAN_SELECTED;
			} else if (id == R.id.german) {
				user_lang_index = GERMAN_SELECTED;
			} else if (id == R.id.russian) {
				user_lang_index = CYRILLIC_SELECTED;
			} else {
				// Restored before delegating, since this branch leaves the preferences untouched.
				game_lang_is_kb = true;
				return super.onOptionsItemSelected(item);
			}
			editor.putBoolean("game_lang_is_kb", game_lang_is_kb);
			editor.putInt("user_lang_index", user_lang_index);
			break;
		case MENU_FONTSIZE:
			// An unknown item here leaves game_font_size as it was, and that value is written back
			// unchanged.
			id = item.getItemId();
			if (id == R.id.xlarge) {
				game_font_size = XLARGE;
			} else if (id == R.id.large) {
				game_font_size = LARGE;
			} else if (id == R.id.standard) {
				game_font_size = STANDARD;
			} else if (id == R.id.small) {
				game_font_size = SMALL;
			} else if (id == R.id.xsmall) {
				game_font_size = XSMALL;
			}
			editor.putInt("game_font_size", game_font_size);
			break;
		}
		// commit writes synchronously, so the saved value is in place before the item is reported
		// as handled.
		editor.commit();
		return true;
	}
	

	/**
	 * Shows an alert with one OK button whose listener does nothing, so pressing it only closes
	 * the dialog.
	 */
	public void warnAboutNickName() {

		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Your NickName is Missing!");
		alertDialog.setIcon(R.drawable.icon);
		alertDialog.setMessage("Please enter a nickname!");
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialog.show();
	}

	
	/**
	 * Bound to the image views of the start screen, each id opening one screen. The four game
	 * screens require a non-empty nickname; progress, global scores, statistics and the about
	 * screens clear needsNickName. Both about entries open the same activity and differ only by
	 * the "isGame" extra.
	 */
	public void firstScreenButtonClicked(View v) {
		
		Intent intent = null;
		// the games need a nickname, the other screens open without one
		boolean needsNickName = true;
		boolean isNickName = nickName.length() > 0;

		if (v.getId() == R.id.BaloonsImageView) {
			intent = new Intent(this, BaloonsLevelActivity.class);
		} else if (v.getId() == R.id.WordsImageView) {
			intent = new Intent(this, WordsLevelActivity.class);
		} else if (v.getId() == R.id.SpeedImageView) {
			intent = new Intent(this, SpeedLevelActivity.class);
		} else if (v.getId() == R.id.WorldRecordImageView) {
			intent = new Intent(this, WorldRecordLevelActivity.class);
		}
		else if (v.getId() == R.id.seeGlobalScoresImageView) {
			intent = new Intent(this, SeeGlobalScoresActivity.class);
			needsNickName = false;
		}
		else if (v.getId() == R.id.YourProgressImageVIew) {
			intent = new Intent(this, YourProgressActivity.class);
			needsNickName = false;
		}
		else if (v.getId() == R.id.statImageView) {
			intent = new Intent(this, StatActivity.class);
			needsNickName = false;
		}
		// About text
		else if (v.getId() == R.id.aboutGameImageView) {
			intent = new Intent(this, AboutActivity.class);
			intent.putExtra("isGame", true);
			needsNickName = false;
		} else if (v.getId() == R.id.aboutMessagEaseImageView) {
			intent = new Intent(this, AboutActivity.class);
			intent.putExtra("isGame", false);
			needsNickName = false;
		}

		// A view matching no branch leaves intent null: with a nickname nothing opens, without one
		// the warning still appears.
		if (isNickName || !needsNickName) {
			if (intent != null)
				startActivity(intent);
		} else
			warnAboutNickName();
	}

	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Saves the nickname on every change with commit, so the stored name matches the field,
	 * including when it is emptied.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Editor editor = mekbGamePrefs.edit();
		
		nickName = nickNameEditText.getText().toString();
		
		editor.putString("nickName", nickName);
		
		editor.commit();		
	}
}
