/*
 * Scrolling text that shows news items parsed from a JSON array, joined into one string with
 * twelve tabs after each item's "byte" field.
 */
package com.prirovo.leprogres.views;

import android.content.Context;
import android.util.AttributeSet;

import org.json.JSONArray;
import org.json.JSONException;

public class NewsBiteView extends ScrollTextView {

    private String newsText = "";

    public NewsBiteView(Context context) {
        super(context);
    }

    public NewsBiteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsBiteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Appends to newsText, which persists across calls. If parsing fails midway, the items read so
     * far are still shown.
     */
    public void setNewsBites(String newsJson) {
        JSONArray jsonArr;
        try {
            jsonArr = new JSONArray(newsJson);
            for (int i = 0; i < jsonArr.length(); i++) {
                newsText += jsonArr.getJSONObject(i).getString("byte") + "\t\t\t\t\t\t\t\t\t\t\t\t";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setText(newsText);
    }
}
