/*
 * Parses a login response, a JSON array whose first object gives an authentication flag and a
 * token plus an optional username and role, into a Login held by a LoginResponse. Results come
 * only through parseAndReturn; parse returns null.
 */
package com.prirovo.leprogres.api;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.util.Log;

import com.prirovo.leprogres.model.Login;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginAuthHandler extends JSONHandler
{
	public LoginAuthHandler(Context context, APIConstants.NewsApiTypes apiTypes) {
		super(context, apiTypes);
	}

	@Override
	public ArrayList<ContentProviderOperation> parse(String jsonResponse)
			throws APIHandlingException {
		return null;
	}

	@Override
	public APIResponse parseAndReturn(String jsonResponse)
			throws APIHandlingException {
		// The response carries the auth token, so its body is not logged
		Log.e("RESPONSE", "............");
		try {
			LoginResponse response = new LoginResponse();

			JSONArray jsonArray = new JSONArray(jsonResponse);

			// An empty array returns a LoginResponse with no Login set, so getLoginValues gives
			// null.
			if (jsonArray.length() > 0) {
				JSONObject jsonObject = (JSONObject) jsonArray.get(0);
				Login loginValues = new Login();
				// authenticated and token are required keys; a missing one throws JSONException,
				// which is rethrown as APIHandlingException.
				loginValues.authentication =  jsonObject.getString("authenticated");
				loginValues.token  =  jsonObject.getString("token");
				// A missing username becomes the empty string, while a missing role stays null.
				loginValues.username = jsonObject.optString("username", "");
				loginValues.role = jsonObject.optString("role",null);
				response.setLoginValues(loginValues);

			}
			return response;
		} catch (JSONException e) {
			throw new APIHandlingException("Error in parsing json ", e);
		}
	}
}
