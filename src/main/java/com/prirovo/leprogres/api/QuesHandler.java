/*
 * Logs the raw response and returns null from both methods, so parseAndReturn yields no response
 * object.
 */
package com.prirovo.leprogres.api;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class QuesHandler  extends JSONHandler{
    public QuesHandler(Context context, APIConstants.NewsApiTypes apiTypes) {
        super(context,apiTypes);
    }

    @Override
    public ArrayList<ContentProviderOperation> parse(String jsonResponse) throws APIHandlingException {
        return null;
    }

    @Override
    public APIResponse parseAndReturn(String jsonResponse) throws APIHandlingException {

        Log.e("JSON", "....."+jsonResponse);
        // Callers receive a null APIResponse from this handler.
        return null;
    }
}
