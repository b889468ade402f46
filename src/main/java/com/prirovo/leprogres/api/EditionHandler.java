/*
 * Turns an edition response into an EditionResponse holding one Edition built from the first
 * element of a JSON array. The Edition gets its id, ten draw slots, poll and news-bite data, a
 * parsed timestamp, a background image and one Article per articles_info entry. An empty array
 * yields a response without an edition, and a missing required key such as edition_info raises an
 * APIHandlingException.
 */
package com.prirovo.leprogres.api;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.prirovo.leprogres.model.Article;
import com.prirovo.leprogres.model.Draw;
import com.prirovo.leprogres.model.Edition;
import com.prirovo.leprogres.utils.DateUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditionHandler extends JSONHandler {

	public EditionHandler(Context context, APIConstants.NewsApiTypes apitype) {
		super(context, apitype);
	}

	@Override
	public ArrayList<ContentProviderOperation> parse(String contents) throws APIHandlingException {
		return null;
	}

	@Override
	public APIResponse parseAndReturn(String contents) throws APIHandlingException {
		JSONArray array;

		try {
			EditionResponse response = new EditionResponse();
			
			//Remove stray "edition 357" text before parsing
			contents = contents.replace("edition 357", "");

			// Parsing follows the replace above, which removes every occurrence of that text; a
			// null body already fails at the replace with a NullPointerException, which is not
			// wrapped.
			array = new JSONArray(contents);

			if (array.length() > 0) {

				JSONObject object = (JSONObject) array.get(0);

				Edition edition = new Edition();

				// The id and the sequence both come from the same "edition" key, so they are
				// always equal.
				edition.editionID = object.getString("edition");
				edition.editionSequence = object.getString("edition");
				
				// Always adds exactly ten draws; optString gives "" for absent keys, so with only
				// draw1 present, draws 2 to 10 hold empty strings.
				for ( int j = 1; j <= 10; j++ ) {
					
					Draw draw = new Draw();
					draw.draw = object.optString("draw" + j);
					draw.drawUrl = object.optString("draw_winner"+ j);
					edition.addDraw(draw);
				}
				
				// A null fallback leaves these two fields null when their keys are absent, whereas
				// editiondate falls back to an empty string.
				edition.isNewsBiteAvail = object.optString("presencenb",null);
				edition.poll_url = object.optString("poll_url",null);
				edition.poll_activated = object.optString("poll_activated","false");
				edition.editiondate = object.optString( "editiondate_ext","");

				JSONObject editionInfo = object.getJSONObject("edition_info");
				
				JSONArray newsBytes = object.optJSONArray("news_byte");
				
				// News bites are kept as JSON text rather than parsed; without the key,
				// newsBitesStr is left untouched.
				if(newsBytes != null)
				edition.newsBitesStr = newsBytes.toString();
				edition.timestamp = DateUtils.parseEditionDate(editionInfo.getString("timestamp"));
				edition.imageUrl = editionInfo.getString("background");

				JSONArray articleArr = object.getJSONArray("articles_info");

				for (int i = 0; i < articleArr.length(); i++) {
					JSONObject articleObj = (JSONObject) articleArr.get(i);
					Article article = new Article();
					// articleId is the 1-based position in articles_info, so the third entry gets
					// 3, not an id sent by the server.
					article.articleId = (i + 1);
					article.articleImageUrl = articleObj.getString("mainimage");
					article.articleBackgImageUrl = articleObj.getString("background");
					article.timestamp = articleObj.getString("timestamp");				
					edition.addArticle(article);
				}
				
				response.setEdition(edition);

			}
			return response;
		} catch (JSONException e1) {
			throw new APIHandlingException("Error in parsing json ", e1);
		}
	}

}
