/*
 * Parses a user response given as a single JSON object, not an array, and copies its name, role,
 * level, chatroom and message into a User held by a UserResponse. parse returns null, so results
 * come only through parseAndReturn.
 */
package com.prirovo.leprogres.api;

import android.content.ContentProviderOperation;
import android.content.Context;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAuthHandler extends JSONHandler {


    public UserAuthHandler(Context context, APIConstants.NewsApiTypes apiTypes) {
        super(context, apiTypes);
    }

    @Override
    public ArrayList<ContentProviderOperation> parse(String jsonResponse) throws APIHandlingException {

        return null;
    }

    @Override
    public APIResponse parseAndReturn(String jsonResponse) throws APIHandlingException {

        try {
            UserResponse response = new UserResponse();

            JSONObject jsonObject = new JSONObject(jsonResponse);

            // An empty object {} returns a response with no User set. Otherwise all five keys are
            // required, and a missing one throws JSONException.
            if (jsonObject.length() > 0) {
                User user =new User();
                user.name = jsonObject.getString("name");
                user.role = jsonObject.getString("role");
                user.level = jsonObject.getString("level");
                user.chatroom = jsonObject.getString("chatroom");
                user.message = jsonObject.getString("message");
                response.setUserValues(user);
            }

            return response;
        } catch (JSONException e) {
            // The stack trace is printed, then the error is rethrown wrapped as
            // APIHandlingException.
            e.printStackTrace();
            throw new APIHandlingException("Error in parsing json ", e);
        }
    }
}
