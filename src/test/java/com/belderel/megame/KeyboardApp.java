package com.belderel.megame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import java.time.Duration;

import org.robolectric.shadows.ShadowChoreographer;

/**
 * What the keyboard app com.belderel.mekb.pro does for a game on a phone: it is the default input
 * method, no hardware keyboard is out, and it answers a game's field with the handshake number
 * before it types.
 */
public final class KeyboardApp {
	public static final String INPUT_METHOD = "com.belderel.mekb.pro/.MEKB";

	private KeyboardApp() {
	}

	public static void install(Activity activity) {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, INPUT_METHOD);
		// Games do not start while a hardware keyboard is out.
		activity.getResources().getConfiguration().hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
	}

	/**
	 * The number the keyboard sends: its language index in the millions, then the code of the
	 * current 1,000,000 ms, as the games compute it.
	 */
	public static String handshake(int keyboardLanguageIndex) {
		// The long multiplier keeps large language indexes from overflowing int; the code changes
		// every 1,000,000 ms.
		return Long.toString(keyboardLanguageIndex * 1000000L + (System.currentTimeMillis() / 1000000) % 77777);
	}

	/**
	 * The keyboard app, installed, answers the game's field with its handshake (in English) as the
	 * game opens; returns the field, which it then types in.
	 */
	public static EditText answerHandshake(Activity game, int fieldId) {
		install(game);
		EditText field = game.findViewById(fieldId);
		field.append(handshake(0));
		// Gives the game time to take the handshake before typing starts.
		idle(100);
		return field;
	}

	/** Types the text a character at a time, with the given time between strokes. */
	public static void type(EditText field, String text, long millisPerStroke) {
		for (char c : text.toCharArray()) {
			field.append(String.valueOf(c));
			idle(millisPerStroke);
		}
	}

	/**
	 * Lets the given time pass on the app's clock, a frame at a time, so that animations move on
	 * with it when the test pauses Robolectric's choreographer.
	 */
	public static void idle(long millis) {
		// Steps of one frame with a shorter last step: with 16 ms frames, 100 ms is six frames of
		// 16 ms and one of 4 ms.
		long frame = ShadowChoreographer.getFrameDelay().toMillis();
		for (long passed = 0; passed < millis; passed += frame) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(frame, millis - passed)));
		}
		// Runs whatever is due now after the last step; idle(0) does only this.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
