package com.prirovo.leprogres;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.prirovo.leprogres.model.Article;
import com.prirovo.leprogres.ui.SavedArticleFragment;

/**
 * The article's WebView. Text selected in the page can be highlighted: the selection menu gets a
 * highlight item that marks the selection in the page and hands the whole page back through a
 * JavaScript interface, for the article given to setHighlightId.
 */
public class BTWebView extends WebView {

	private static final String HIGHLIGHT_SCRIPT = "javascript:(function(){"
			+ "var s=window.getSelection();if(s.rangeCount==0||s.isCollapsed)return;"
			+ "var r=s.getRangeAt(0);var m=document.createElement('span');"
			+ "m.style.backgroundColor='#FFFF66';m.appendChild(r.extractContents());r.insertNode(m);"
			+ "s.removeAllRanges();BTWebView.saveHighlight(document.documentElement.outerHTML);})()";

	private Context mActivity;
	private int mArticleId;
	private String mEditionId;

	public BTWebView(Context context) {
		super(context);
		addJavascriptInterface(new HighlightInterface(), "BTWebView");
	}

	public BTWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addJavascriptInterface(new HighlightInterface(), "BTWebView");
	}

	/** The activity whose fragment shows this article, and the article the highlights belong to. */
	public void setHighlightId(Context activity, Article article) {
		mActivity = activity;
		mArticleId = article.articleId;
		mEditionId = article.editionId;
	}

	@Override
	public ActionMode startActionMode(ActionMode.Callback callback) {
		return super.startActionMode(callback instanceof HighlightCallback ? callback : new HighlightCallback(callback));
	}

	@Override
	public ActionMode startActionMode(ActionMode.Callback callback, int type) {
		return super.startActionMode(callback instanceof HighlightCallback ? callback : new HighlightCallback(callback), type);
	}

	/**
	 * Hands the highlighted page to the fragment of mActivity showing this article (its public
	 * highlightArticleId and highlightEditionId), whose updateHighlightEnglishArticle stores it.
	 */
	private void saveHighlight(String html) {
		for (Fragment fragment : ((FragmentActivity) mActivity).getSupportFragmentManager().getFragments()) {
			if (fragment instanceof DetailFragment && ((DetailFragment) fragment).highlightArticleId == mArticleId
					&& mEditionId.equals(((DetailFragment) fragment).highlightEditionId)) {
				((DetailFragment) fragment).updateHighlightEnglishArticle(html, "" + mArticleId, mEditionId);
				return;
			}
			if (fragment instanceof SavedArticleFragment && ((SavedArticleFragment) fragment).highlightArticleId == mArticleId
					&& mEditionId.equals(((SavedArticleFragment) fragment).highlightEditionId)) {
				((SavedArticleFragment) fragment).updateHighlightEnglishArticle(html, "" + mArticleId, mEditionId);
				return;
			}
		}
	}

	private class HighlightInterface {
		@JavascriptInterface
		public void saveHighlight(final String html) {
			// Called on the page's thread: the fragments are reached from the UI thread.
			post(new Runnable() {
				@Override
				public void run() {
					BTWebView.this.saveHighlight(html);
				}
			});
		}
	}

	/** The page's selection menu with the highlight item added. */
	private class HighlightCallback implements ActionMode.Callback {
		private final ActionMode.Callback mCallback;
		private MenuItem mHighlightItem;

		HighlightCallback(ActionMode.Callback callback) {
			mCallback = callback;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			boolean show = mCallback.onCreateActionMode(mode, menu);
			mHighlightItem = menu.add(R.string.highlight_action);
			return show;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return mCallback.onPrepareActionMode(mode, menu);
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			if (item == mHighlightItem) {
				loadUrl(HIGHLIGHT_SCRIPT);
				mode.finish();
				return true;
			}
			return mCallback.onActionItemClicked(mode, item);
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			mCallback.onDestroyActionMode(mode);
		}
	}
}
