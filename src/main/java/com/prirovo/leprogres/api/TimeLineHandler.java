/*
 * Parses a timeline response, a JSON array, copying the first object's year fields, month, day,
 * text and image name into a TimeLine held by a TimeLineResponse. Only parseAndReturn produces a
 * result; parse returns null.
 */
package com.prirovo.leprogres.api;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.prirovo.leprogres.model.TimeLine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * handles the timeline response.
 */
public class TimeLineHandler extends JSONHandler {

	public TimeLineHandler(Context context,
			APIConstants.NewsApiTypes apiTypes) {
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
		try {
			TimeLineResponse response = new TimeLineResponse();
		
			// Parse the jsonResponse
			JSONArray jsonArray = new JSONArray(jsonResponse);

			// An empty array returns a TimeLineResponse whose TimeLine is null; elements after the
			// first are ignored.
			if (jsonArray.length() > 0) {
				JSONObject jsonObject = (JSONObject) jsonArray.get(0);
				TimeLine timeLineValues = new TimeLine();
				// year, year_1 and year_2 are read as strings and stored without conversion to
				// numbers.
				timeLineValues.setYear(jsonObject.getString("year"));
				timeLineValues.setYear1(jsonObject.getString("year_1"));
				timeLineValues.setYear2(jsonObject.getString("year_2"));
				timeLineValues.setMonth(jsonObject.getString("month"));
				timeLineValues.setDay(jsonObject.getString("day"));
				// The text is read from the key test. Every key here is required, and a missing
				// one throws JSONException, rethrown as APIHandlingException.
				timeLineValues.setText(jsonObject.getString("test"));
				timeLineValues.setImageName(jsonObject.getString("image"));
				response.setTimeLine(timeLineValues);
				
			}
			return response;
		} catch (JSONException e) {
			throw new APIHandlingException("Error in parsing json ", e);
		}
	}
}
