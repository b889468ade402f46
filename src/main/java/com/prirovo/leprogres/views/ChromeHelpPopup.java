package com.prirovo.leprogres.views;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.prirovo.leprogres.BaseActivity;

/*
 *  Shows the help text in an alert box of the hosting BaseActivity.
 */
public class ChromeHelpPopup {

    protected WindowManager mWindowManager;
    protected Context mContext;
    private String mText;

    public ChromeHelpPopup (Context context, String text) {
        mContext = context;
        mText = text;
    }
    /**
     * The anchor is ignored. The context must be a BaseActivity, or the cast throws
     * ClassCastException.
     */
    public void show(View anchor) {
        ((BaseActivity) mContext).AlertBox(null, mText);
    }

}
