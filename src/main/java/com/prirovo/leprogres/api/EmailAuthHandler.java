package com.prirovo.leprogres.api;

import android.content.ContentProviderOperation;
import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * handles the email status response.
 */
public class EmailAuthHandler extends JSONHandler {

	public EmailAuthHandler(Context context, APIConstants.NewsApiTypes apiTypes) {
		super(context, apiTypes);
	}

	/**
	 * Not used for this response; nothing is written to the content provider.
	 * 
	 * @return null
	 * @throws APIHandlingException
	 */
	public ArrayList<ContentProviderOperation> parse(String jsonResponse)
			throws APIHandlingException {
		
		return null;
	}

	@Override
	public APIResponse parseAndReturn(String jsonResponse)
			throws APIHandlingException {
		
		try {
			EmailResponse response = new EmailResponse();
		
			// Parse the value in jsonResponse
			JSONArray jsonArray = new JSONArray(jsonResponse);

			// Only the first array element is read. An empty array leaves the response without an
			// Email, so getEmailStatus returns null.
			if (jsonArray.length() > 0) {
				JSONObject jsonObject = (JSONObject) jsonArray.get(0);
				Email email = new Email();
				// A missing "status" key throws JSONException, which is rethrown as
				// APIHandlingException.
				email.status = jsonObject.getString("status");
				response.setEmailStatus(email);
				
			}
			return response;
		} catch (JSONException e) {
			throw new APIHandlingException("Error in parsing json ", e);
		}
	}
}
