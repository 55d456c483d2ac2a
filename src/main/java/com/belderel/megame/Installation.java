package com.belderel.megame;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * An id made once per install and kept in a file in the app's files folder.
 */
public class Installation {
	private static final String INSTALLATION = "INSTALLATION";

	/**
	 * Returns "" when the file can be neither read nor written.
	 */
	public static synchronized String id(Context context) {
		File installation = new File(context.getFilesDir(), INSTALLATION);
		try {
			// Only the first call writes a random UUID; later calls read the same id back until
			// the file is deleted.
			if (!installation.exists()) {
				FileOutputStream out = new FileOutputStream(installation);
				out.write(UUID.randomUUID().toString().getBytes());
				out.close();
			}
			FileInputStream in = new FileInputStream(installation);
			// The whole file is taken in one read. An empty file makes read return -1, which
			// Math.max turns into a zero-length id.
			byte[] bytes = new byte[(int) installation.length()];
			int length = in.read(bytes);
			in.close();
			return new String(bytes, 0, Math.max(length, 0));
		} catch (IOException e) {
			Log.e("log_tag", "Unable to read the installation id " + e.toString());
			return "";
		}
	}
}
