/*
 * Sends a map of fields to a URL as one url-encoded POST and parses the whole reply body as a
 * JSONObject, blocking the calling thread until the reply arrives. The form is built first, then
 * written to the connection in one piece, then the body is read to its end and parsed.
 */
package com.belderel.megame;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a form to the score server and reads its JSON reply.
 */
public class HttpPostAgent {

	/**
	 * Returns null when the network or the reply fails.
	 */
	public static JSONObject getJsonResponseOfPost(Map<String, String> nameValuePairs, String url) {
		// The catches cover connection and stream failures (a malformed URL is also an
		// IOException), a body that is not JSON, and an empty body. Anything else, such as a null
		// key or value reaching URLEncoder, propagates to the caller.
		try {
			StringBuilder form = new StringBuilder();
			// Pairs go out in the map's iteration order; for example, {a=1, b=x y} gives
			// "a=1&b=x+y", because URLEncoder turns a space into '+'.
			for (Map.Entry<String, String> pair : nameValuePairs.entrySet()) {
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(pair.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			// Without this, getOutputStream below throws instead of opening the request body.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// On an HTTP error status this throws an IOException, so a server error ends in the
			// IOException branch.
			InputStream in = connection.getInputStream();
			// "\\A" matches only at the start of the input, so next() returns the whole body as
			// one token; an empty body throws NoSuchElementException.
			String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			in.close();
			// A reply that is not a JSON object, such as an array or an HTML page, throws
			// JSONException here.
			return new JSONObject(reply);
		} catch (IOException e) {
			Log.e("log_tag", "Error in http connection " + e.toString());
		} catch (JSONException e) {
			Log.e("log_tag", "Error parsing the reply " + e.toString());
		} catch (NoSuchElementException e) {
			Log.e("log_tag", "Empty reply " + e.toString());
		}
		// Reached only after one of the caught exceptions.
		return null;
	}
}
