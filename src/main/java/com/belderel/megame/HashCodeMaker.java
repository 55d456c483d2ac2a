/*
 * Builds an int check code from a level, a score and a user name, mixing in two random character
 * positions; it returns 0 for a null or empty name.
 */
package com.belderel.megame;

import android.util.Log;

import java.util.Random;

final class HashCodeMaker {

	public static int makeHashCode(int highestCPMLevel, int totalScore, String userName) {
		Random rand;
		int hashCode = 0;
		if (userName == null)
			return hashCode;

		if (userName.length() == 0)
			return hashCode;

		try {
			rand = new Random(System.currentTimeMillis());

			int first, second;
			int len = Math.max(userName.length() - 1, 1);

			first = rand.nextInt(len);
			second = rand.nextInt(len);

			int t;

			t = highestCPMLevel * first + totalScore * second
					+ userName.charAt(first) * second + 
					userName.charAt(second) * first;			
			t %= 10000;
			// The code packs t above the two positions, e.g. t 1234, first 3, second 7 gives
			// 12340307.
			hashCode = 10000 * t + 100 * first + second;
		} catch (NullPointerException e) {
			Log.e("log_tag", "Unable to make hashcode " + e.toString());
		}

		return hashCode;
	}
}
