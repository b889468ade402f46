/*
 * Shows a web page whose address comes in the "url" intent extra inside a fragment, and logs a
 * screen view and an event for it with Google Analytics and Flurry. The fragment is added only on
 * first creation, because after recreation the fragment manager restores it. Inside the fragment,
 * a WebViewClient keeps every navigation in the same view and hides the progress overlay once a
 * page finishes with no redirect in progress.
 */
package com.prirovo.leprogres;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class OpinionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_webview);
		trackNewsByte();
		// On recreation the restored fragment already holds its arguments, so adding another would
		// stack a second copy.
		if (saveInstanceState == null) {
			Bundle bundle = new Bundle();
			bundle.putString("url", getIntent().getStringExtra("url"));
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container,OpinionWebviewFragment.getInstance(bundle), null)
					.commit();
		}

	}

	public void trackNewsByte() {

		Tracker t = ((NewsOMeticApplication) getApplication())
				.getTracker(NewsOMeticApplication.TrackerName.APP_TRACKER); // Get tracker.
		t.setScreenName(getString(R.string.txt_opinion));
		t.send(new HitBuilders.AppViewBuilder().build());
		FlurryAgent.logEvent(getString(R.string.txt_opinion));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Flurry sessions are opened in onStart and closed in onStop, in pairs.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	public static class OpinionWebviewFragment extends Fragment {

		/**
		 * Together with loadingFinished, tells the final page load apart from the redirects before
		 * it.
		 */
		protected boolean redirect;
		protected boolean loadingFinished;

		public static OpinionWebviewFragment getInstance(Bundle data) {
			OpinionWebviewFragment opinionWebviewFragment = new OpinionWebviewFragment();
			opinionWebviewFragment.setArguments(data);
			return opinionWebviewFragment;
		}

		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_opinion, container, false);
		}

		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			final View imgClose = getView().findViewById(R.id.img_close);
			imgClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
			final WebView webView = (WebView) getView().findViewById(R.id.webview);
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			Log.e("URL", getArguments().getString("url"));
			webView.loadUrl(getArguments().getString("url"));
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String urlNewString) {
					// A URL change before the current load has finished is treated as a redirect.
					if (!loadingFinished) {
						redirect = true;
					}

					loadingFinished = false;
					// Loading in this view and returning true keeps navigation inside the app
					// rather than handing it to another app.
					webView.loadUrl(urlNewString);
					return true;
				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					loadingFinished = false;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// For example, if A redirects to B, A's finish takes the else branch and
					// clears redirect, and B's finish then hides the overlay.
					if (!redirect) {
						loadingFinished = true;
					}

					if (loadingFinished && !redirect) {
						// The check skips the overlay when the fragment's view no longer exists.
						if (getView() != null)
							getView().findViewById(R.id.progress_overlay)
									.setVisibility(View.GONE);
					} else {
						redirect = false;
					}

				}
			});
		}
	}
}
