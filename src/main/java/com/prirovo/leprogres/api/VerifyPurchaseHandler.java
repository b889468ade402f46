/*
 * Logs the response, then reads the long expiryTimeMillis from a JSON object into a TimeResponse.
 * parse returns null, so results come only through parseAndReturn.
 */
package com.prirovo.leprogres.api;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.util.Log;

import com.prirovo.leprogres.model.TimeResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyPurchaseHandler extends JSONHandler {


    public VerifyPurchaseHandler(Context context, APIConstants.NewsApiTypes apiTypes) {
        super(context, apiTypes);
    }

    @Override
    public ArrayList<ContentProviderOperation> parse(String jsonResponse) throws APIHandlingException {
        return null;
    }

    @Override
    public APIResponse parseAndReturn(String jsonResponse) throws APIHandlingException {
        Log.e("JSON", "....." + jsonResponse);
        // The response is created before parsing, so it is returned even when parsing fails.
        TimeResponse response = new TimeResponse();
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            long expiryTime = jsonObject.getLong("expiryTimeMillis");
            response.setTime(expiryTime);

        } catch (JSONException e) {
            // A JSONException is only printed and not rethrown, so the caller gets a TimeResponse
            // on which setTime was never called.
            e.printStackTrace();
        }
        return response;
    }
}
