/*
 * Tests the first screen on Robolectric: the launch activity and the installation id file,
 * nickname filtering and storage, and the rule that games need a nickname while the statistics
 * screen does not. It also covers options menu choices that persist across menu openings and the
 * two about pages. Each test builds new activities, and values carry between them only through the
 * "mekbGamePrefs" preferences.
 */
package com.belderel.megame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.belderel.MEGameApp;
import com.belderel.game.words.WordsLevelActivity;
import com.belderel.logger.MEKBLogger;
import com.belderel.megame.common.AboutActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FirstScreenTest {

	private FirstScreenActivity firstScreen() {
		return Robolectric.buildActivity(FirstScreenActivity.class).setup().get();
	}

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("mekbGamePrefs", 0);
	}

	@Test
	public void theAppStartsOnTheFirstScreenWithItsInstallationId() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MEGameApp);
		MEKBLogger.Companion.getLog();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(FirstScreenActivity.class.getName(), launch.getComponent().getClassName());
		FirstScreenActivity activity = Robolectric.buildActivity(FirstScreenActivity.class, launch).setup().get();
		assertTrue(activity.findViewById(R.id.nickNameEditText).isShown());

		String id = Installation.id(activity);
		assertFalse(id.isEmpty());
		// A second call returns the same id, and the "INSTALLATION" file in the files directory
		// holds exactly that id.
		assertEquals(id, Installation.id(activity));
		assertEquals(id, new String(Files.readAllBytes(new File(activity.getFilesDir(), "INSTALLATION").toPath())));
	}

	@Test
	public void aNicknameKeepsOnlyLettersAndDigitsUpToTenAndIsSaved() {
		EditText nickName = firstScreen().findViewById(R.id.nickNameEditText);
		nickName.setText("ab c");
		// Text with a space is refused as a whole, leaving the field empty, not just the space
		// dropped.
		assertEquals("", nickName.getText().toString());
		nickName.setText("Ann1");
		nickName.append("!");
		nickName.append("234567890");
		// The "!" is dropped and only six of the nine digits fit, since 4 + 6 makes the
		// ten-character limit.
		assertEquals("Ann1234567", nickName.getText().toString());
		assertEquals("Ann1234567", prefs().getString("nickName", ""));
		// A fresh first screen reads the nickname back from the preferences.
		assertEquals("Ann1234567", ((EditText) firstScreen().findViewById(R.id.nickNameEditText)).getText().toString());
	}

	@Test
	public void aGameNeedsANicknameWhileTheOtherScreensDoNot() {
		FirstScreenActivity activity = firstScreen();
		activity.findViewById(R.id.SpeedImageView).performClick();
		assertEquals("Your NickName is Missing!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// With no nickname, a game button shows the alert and starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.findViewById(R.id.statImageView).performClick();
		// Statistics open even with the nickname still empty.
		assertEquals(StatActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		((EditText) activity.findViewById(R.id.nickNameEditText)).setText("Zed");
		activity.findViewById(R.id.WordsImageView).performClick();
		assertEquals(WordsLevelActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Gives the activity a menu to inflate into, then runs create and prepare in that order, so
	 * prepare can mark the stored choices.
	 */
	private Menu openMenu(FirstScreenActivity activity) {
		Menu menu = new PopupMenu(activity, activity.findViewById(R.id.nickNameEditText)).getMenu();
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	@Test
	public void aMenuChoiceIsStoredAndCheckedWhenTheMenuReopens() {
		FirstScreenActivity activity = firstScreen();
		Menu menu = openMenu(activity);
		assertTrue(menu.findItem(R.id.vibrationOn).isChecked());
		assertTrue(menu.findItem(R.id.same_as_keyboard).isChecked());
		// Each parent item is selected before the item under it, as when the menu is used by hand.
		activity.onOptionsItemSelected(menu.findItem(R.id.vibration));
		activity.onOptionsItemSelected(menu.findItem(R.id.vibrationOff));
		activity.onOptionsItemSelected(menu.findItem(R.id.game_words));
		activity.onOptionsItemSelected(menu.findItem(R.id.german));
		assertFalse(prefs().getBoolean("vibeFlag", true));
		assertFalse(prefs().getBoolean("game_lang_is_kb", true));
		// German is stored as language index 4.
		assertEquals(4, prefs().getInt("user_lang_index", 0));

		// A new activity's menu is checked from the stored preferences alone.
		menu = openMenu(firstScreen());
		assertTrue(menu.findItem(R.id.vibrationOff).isChecked());
		assertFalse(menu.findItem(R.id.vibrationOn).isChecked());
		assertTrue(menu.findItem(R.id.german).isChecked());
		assertTrue(menu.findItem(R.id.standard).isChecked());
		assertTrue(menu.findItem(R.id.do_not_collect_stats).isChecked());
	}

	@Test
	public void eachAboutScreenLoadsItsPage() throws Exception {
		FirstScreenActivity activity = firstScreen();
		int[] buttons = { R.id.aboutGameImageView, R.id.aboutMessagEaseImageView };
		String[] pages = { "about_game.html", "about.html" };
		// Each button's started intent is built into an AboutActivity, whose web view must load
		// the matching asset, and that asset must not be empty.
		for (int i = 0; i < 2; i++) {
			activity.findViewById(buttons[i]).performClick();
			AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(activity).getNextStartedActivity())
					.setup().get();
			WebView page = about.findViewById(R.id.about_webview);
			assertEquals("file:///android_asset/" + pages[i], shadowOf(page).getLastLoadedUrl());
			assertTrue(about.getAssets().open(pages[i]).available() > 0);
		}
	}
}
