/*
 * Wraps a response body in an HtmlResponse without parsing it, and writes nothing to the content
 * provider.
 */
package com.prirovo.leprogres.api;

import android.content.ContentProviderOperation;
import android.content.Context;

import java.util.ArrayList;

public class HtmlHandler extends JSONHandler {
    public HtmlHandler(Context context, APIConstants.NewsApiTypes apiTypes) {
        super(context, apiTypes);
    }

    @Override
    public ArrayList<ContentProviderOperation> parse(String jsonResponse) throws APIHandlingException {
        // Returns null because this response yields no content provider operations.
        return null;
    }

    @Override
    public APIResponse parseAndReturn(String jsonResponse) throws APIHandlingException {

        // The string is stored unchanged, so a null input gives an HtmlResponse whose html is
        // null.
        HtmlResponse htmlResponse=new HtmlResponse(jsonResponse);

        return htmlResponse;
    }
}
