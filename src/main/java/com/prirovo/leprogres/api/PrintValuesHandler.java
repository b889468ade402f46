/*
 * Turns a print-article response into an ArticleResponse. A body mentioning an invalid token
 * becomes a 401 error. Otherwise the first object of the JSON array fills the print fields of an
 * Article. parse returns null, so results come only through parseAndReturn.
 */
package com.prirovo.leprogres.api;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.util.Log;

import com.prirovo.leprogres.model.Article;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrintValuesHandler extends JSONHandler {

	public PrintValuesHandler(Context context, APIConstants.NewsApiTypes apiTypes) {
		super(context, apiTypes);
		
	}

	@Override
	public ArrayList<ContentProviderOperation> parse(String jsonResponse)throws APIHandlingException {
		return null;
	}

	@Override
	public APIResponse parseAndReturn(String jsonResponse) throws APIHandlingException {
		Log.e("PARSE", ".........."+jsonResponse);
		
		try {
			
			
			// The token check runs before JSON parsing, so an error body that is not a JSON array
			// still surfaces as status 401 with the message Login Required rather than as a parse
			// error. The null test keeps contains from being called on null.
			if(jsonResponse!=null&&jsonResponse.contains("invalid token"))
			{
				// This is an APIHandlingException, not a JSONException, so it passes the catch
				// below unchanged.
				throw new APIHandlingException("API Error status code 401").setStatusCode(401).setStatusMessage("Login Required.");
			}
			ArticleResponse response = new ArticleResponse();
		
			JSONArray jsonArray = new JSONArray(jsonResponse);

			if (jsonArray.length() > 0) {
				JSONObject jsonObject = (JSONObject) jsonArray.get(0);
				Article articlevalues = new Article();
				

				
				// All nine keys are required. A missing one throws JSONException before
				// setArticleValues runs, so no partly filled Article is returned.
				articlevalues.printbody =  jsonObject.getString("body");
				articlevalues.printcover =  jsonObject.getString("cover");
				articlevalues.printcitation =  jsonObject.getString("citation");
				articlevalues.printheader =  jsonObject.getString("titre1");
				articlevalues.printsubheader =  jsonObject.getString("soustitre1");
				articlevalues.printcaption11 =  jsonObject.getString("caption11");
				articlevalues.printcaption11_spanish =  jsonObject.getString("caption11_spanish");
				articlevalues.printspanish =  jsonObject.getString("spanish");
				articlevalues.printcaption12 =  jsonObject.getString("caption12");
			
				response.setArticleValues(articlevalues);
			}
			return response;
		} catch (JSONException e) {
			throw new APIHandlingException("Error in parsing json ", e);
		}
		
	}

}
