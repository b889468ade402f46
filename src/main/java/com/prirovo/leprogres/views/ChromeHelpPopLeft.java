package com.prirovo.leprogres.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/*
 *  Shows the help text in an alert box, as ChromeHelpPopup does, for callers that hand it the
 *  application context: the alert is built on the anchor's own activity.
 */
public class ChromeHelpPopLeft {

    protected Context mContext;
    private String mText;

    public ChromeHelpPopLeft(Context context, String text) {
        mContext = context;
        mText = text;
    }

    public void show(View anchor) {
        new AlertDialog.Builder(anchor.getContext()).setMessage(mText)
                .setPositiveButton(android.R.string.ok, null).show();
    }

}
