/*
 * Opens the album's web page full-screen in a WebView built in code, loading the address APIxMix
 * gives for the album code taken from the intent.
 */
package com.drabezo.mobileapp.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drabezo.mobileapp.utils.APIxMix;

/**
 * Shows the album's web page. The album code comes from the intent's "tagAlbumCode".
 */
public class WebAlbumActivity extends DrabeZoActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WebView webView = new WebView(this);
		// Links and redirects load in this view instead of the browser.
		webView.setWebViewClient(new WebViewClient());
		// Scripts on the page run only because this is turned on.
		webView.getSettings().setJavaScriptEnabled(true);
		setContentView(webView);

		String albumCode = getIntent().getStringExtra("tagAlbumCode");
		APIxMix api = new APIxMix(getApplicationContext());
		webView.loadUrl(api.getAlbumWebAddressAPI(albumCode));
	}

}
