/*
 * Opens the server's map page inside the app. JavaScript is enabled, and a plain WebViewClient
 * keeps the pages it navigates to in this WebView instead of handing them to a browser.
 */
package com.prirovo.leprogres;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prirovo.leprogres.api.APIConstants;

/**
 * The article's map: the server's map page for the edition and article of the intent
 * (edition_index, article_index), in a WebView.
 */
public class MapActivity extends BaseActivity implements APIConstants {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		// Missing extras become 0. For edition_index 3 and article_index 5 the query is
		// PARAM_EDITION=3&PARAM_ARTICLE=5, with the names taken from APIConstants.
		webView.loadUrl(HTTP_API_SCHEME + "://" + DEFAULT_HTTP_API_HOST + DEFAULT_HTTP_API_BASEPATH
				+ "/files/map.php?" + PARAM_EDITION + "=" + getIntent().getIntExtra(ARG_EDITION_INDEX, 0)
				+ "&" + PARAM_ARTICLE + "=" + getIntent().getIntExtra(ARG_ARTICLE_INDEX, 0));
	}
}
