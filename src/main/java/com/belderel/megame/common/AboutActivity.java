package com.belderel.megame.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.belderel.megame.BuildConfig;
import com.belderel.megame.R;

/**
 * Shows either the game's about page or a general page from the app assets, chosen by the "isGame"
 * extra, which defaults to the game page.
 */
public class AboutActivity extends Activity
{
	WebView about_webview;
	boolean isAboutTheGame = true;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        isAboutTheGame = getIntent().getBooleanExtra("isGame", true);

        about_webview = (WebView) findViewById(R.id.about_webview);
        {	WebSettings settings = about_webview.getSettings();
	        settings.setSavePassword(false);
	        settings.setSaveFormData(false);
	        settings.setAllowFileAccess(false);
	        settings.setJavaScriptEnabled(false);
	        settings.setSupportZoom(false);
        }

        fillInCopyrightAndVersion();
        fillWebView();
    }

    private void fillInCopyrightAndVersion()
    {	TextView copyrightTextView = (TextView) findViewById(R.id.copyrightTextView);
		
		if( isAboutTheGame)
			copyrightTextView.setText(getString(R.string.copyright, BuildConfig.releaseYEAR)+ " - Version " + BuildConfig.VERSION_NAME + ", " + BuildConfig.releaseDate);
		else
			copyrightTextView.setText( "Get MessagEase Game from the Market! It's Free.");
	}
    
	public void fillWebView() {
		String location = "";
		if( isAboutTheGame)
			location = "file:///android_asset/about_game.html";
		else
			location = "file:///android_asset/about.html";
		// Loads only the two fixed asset pages, never a location from outside.
		about_webview.loadUrl(location);
	}
	
	
	public void goBack(View currentButtonClicked) {
		finish();		
	}


}
