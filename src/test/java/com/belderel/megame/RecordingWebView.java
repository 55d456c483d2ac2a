package com.belderel.megame;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Keeps every url a WebView loads, the pages' javascript calls among them, since Robolectric runs
 * no page.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
	public final List<String> urls = new ArrayList<String>();

	@Implementation
	@Override
	protected void loadUrl(String url) {
		urls.add(url);
		super.loadUrl(url);
	}
}
