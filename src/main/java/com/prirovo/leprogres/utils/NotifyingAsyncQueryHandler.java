package com.prirovo.leprogres.utils;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.lang.ref.WeakReference;

/**
 * AsyncQueryHandler that hands finished queries to a listener, held weakly so a finished screen
 * can go. Without a listener the cursor is closed.
 */
public class NotifyingAsyncQueryHandler extends AsyncQueryHandler {
	private WeakReference<AsyncQueryListener> mListener;

	public interface AsyncQueryListener {
		void onQueryComplete(int token, Object cookie, Cursor cursor);
	}

	public NotifyingAsyncQueryHandler(ContentResolver resolver, AsyncQueryListener listener) {
		super(resolver);
		mListener = new WeakReference<AsyncQueryListener>(listener);
	}

	public void startUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		startUpdate(-1, null, uri, values, selection, selectionArgs);
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		final AsyncQueryListener listener = mListener.get();
		if (listener != null) {
			listener.onQueryComplete(token, cookie, cursor);
		} else if (cursor != null) {
			cursor.close();
		}
	}
}
