/*
 * Reads a mystery-word response, a JSON array, copying its first object's word1 and clue into a
 * MysteryWord held by a MysteryWordResponse. parse returns null, so results come only through
 * parseAndReturn.
 */
package com.prirovo.leprogres.api;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.prirovo.leprogres.model.MysteryWord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MysteryWordHandler extends JSONHandler {
    public MysteryWordHandler(Context context, APIConstants.NewsApiTypes apiTypes) {
        super(context, apiTypes);
    }

    @Override
    public ArrayList<ContentProviderOperation> parse(String jsonResponse) throws APIHandlingException {
        return null;
    }

    @Override
    public APIResponse parseAndReturn(String jsonResponse) throws APIHandlingException {
        try {
            MysteryWordResponse response = new MysteryWordResponse();

            // Parse the jsonResponse
            JSONArray jsonArray = new JSONArray(jsonResponse);

            // Elements after the first are ignored; an empty array gives a response whose
            // MysteryWord is null.
            if (jsonArray.length() > 0) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                MysteryWord mysteryWord = new MysteryWord();
                // The word is read from the key word1; a missing word1 or clue throws
                // JSONException, wrapped below as APIHandlingException.
                mysteryWord.setWord(jsonObject.getString("word1"));
                mysteryWord.setClue(jsonObject.getString("clue"));
                response.setMysteryWord(mysteryWord);
            }
            return response;
        } catch (JSONException e) {
            throw new APIHandlingException("Error in parsing json ", e);
        }
    }
}
