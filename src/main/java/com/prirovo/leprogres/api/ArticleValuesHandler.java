/*
 * Turns an article response into an ArticleResponse holding one Article built from the first
 * element of a JSON array. Further elements are ignored, and an empty array yields a response with
 * no article. A body containing "invalid token" is rejected before parsing. Most article fields
 * are read with getString and so are required, while the poll fields, questions and their options
 * are optional. Any JSONException becomes an APIHandlingException carrying the parse error as its
 * cause.
 */
package com.prirovo.leprogres.api;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.util.Log;

import com.prirovo.leprogres.model.Answer;
import com.prirovo.leprogres.model.Article;
import com.prirovo.leprogres.model.Question;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleValuesHandler extends JSONHandler {

	public ArticleValuesHandler(Context context, APIConstants.NewsApiTypes apitypes) {
		super(context, apitypes);
	}

	@Override
	public ArrayList<ContentProviderOperation> parse(String contents) throws APIHandlingException {
		return null;
	}

	@Override
	public APIResponse parseAndReturn(String contents) throws APIHandlingException {
		JSONArray array;
		Log.e("PARSE", ".........." + contents);

		try {
			//Error handling
			if (contents != null
					&& contents.contains("invalid token")) {
				// The match is on raw text anywhere in the body, so it applies even when the body
				// would parse. This 401 is not caught by the JSONException handler below and
				// reaches the caller.
				throw new APIHandlingException("API Error status code "
						+ 401).setStatusCode(401).setStatusMessage(
						"Login Required.");
			}
			
			ArticleResponse response = new ArticleResponse();

			array = new JSONArray(contents);

			if (array.length() > 0) {

				JSONObject object = (JSONObject) array.get(0);

				Article article = new Article();

				// getString throws when a key is missing, so one absent field among these aborts
				// the whole parse. Some keys differ from their field names: author_bio fills bio1
				// and author_image fills author_info.
				article.header1 = object.getString("header1");
				article.titre1 = object.getString("titre1");
				article.fond1 = object.getString("fond1");
				article.soustitre1 = object.getString("soustitre1");
				article.soustitre2 = object.getString("soustitre2");
				article.fond11 = object.getString("fond11");
				article.caption11 = object.getString("caption11");
				article.caption12 = object.getString("caption12");
				article.caption11_spanish = object
						.getString("caption11_spanish");
				article.spanish = object.getString("spanish");
				article.author1 = object.getString("author1");
				article.bio1 = object.getString("author_bio");
				article.video1 = object.getString("video1");
				article.act = object.getString("act");
				article.fact = object.getString("fact");
				article.author_info = object.getString("author_image");
				article.citation = object.getString("citation");
				article.presenceimage1 = object.getString("presenceimage1");
				article.presencevideo1 = object.getString("presencevideo1");
				article.presencesound1 = object.getString("presencesound1");
				article.presencesound2 = object.getString("presencesound2");
				article.sound1 = object.getString("sound1");
				article.sound2 = object.getString("sound2");
				// Missing poll keys fall back to "false" and to an empty string.
				article.pollactivated = object.optString("poll_activated", "false");
				article.pollurl = object.optString("poll_url", "");
				
				JSONArray jsonArray = object.optJSONArray("questions");
				
				if ( jsonArray != null && jsonArray.length() > 0 ) {
					
					Log.e( "ARRAY QUES", "........" + jsonArray.length() );
					
					for (int i=0;i<jsonArray.length();i++){ 
						JSONObject objQues = (JSONObject)jsonArray.get(i); 
												
						Question ques = new Question();
						// optString yields an empty string for a missing key, so question_id is
						// never null here.
						ques.question_id = objQues.optString("question_id");
						ques.question = objQues.optString("question");
						ques.type = objQues.optString("type");
												
						JSONArray jsonAnsArray = objQues.optJSONArray( "options");	
						
						// A question without an options array is still kept, with no answers.
						if ( jsonAnsArray != null ) {
							for ( int j = 0; j < jsonAnsArray.length(); j++ ) {
								
								JSONObject objAns = (JSONObject) jsonAnsArray.get( j );
								
								Answer answer = new Answer();
								answer.answer_id = objAns.optString( "id");
								answer.question_text = objAns.optString( "text");
								answer.is_correct = objAns.optString( "is_correct");
								
								ques.addAns(answer);
								
							}
						}
						
						// Only questions with a non-empty id are kept: {"question":"x"} with no
						// question_id is dropped, along with any options already read for it.
						if (ques.question_id != null
								&& ques.question_id.length() > 0)
							article.addQues(ques);
						
					} 
					
				}
				response.setArticleValues(article);

			}
			return response;
		} catch (JSONException e1) {
			throw new APIHandlingException("Error in parsing json ", e1);
		}
	}

}
