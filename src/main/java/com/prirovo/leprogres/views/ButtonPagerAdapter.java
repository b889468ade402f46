/*
 * Builds the pages of a ViewPager that shows the article action buttons, five to a page over three
 * pages. Four parallel static arrays describe each button by index: its view ID, background
 * drawable, label and label view ID. instantiateItem slices the arrays for one page and wraps each
 * button and its label in a vertical container, and the hosting activity receives every click.
 * destroyItem and isViewFromObject treat the returned row itself as the page key.
 */
package com.prirovo.leprogres.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirovo.leprogres.DetailActivity;
import com.prirovo.leprogres.R;
import com.prirovo.leprogres.SavedArticleActivity;

/**
 * Used By detail article activity to create Top bottons Pager View.
 */
public class ButtonPagerAdapter extends PagerAdapter {
    /**
     * Buttons per page; with NUM_ITEMS_BOTTOM pages it covers 5 × 3 = 15 buttons, the length of
     * each array.
     */
    private static int ITEM_COUNT = 5;
    static final int NUM_ITEMS_BOTTOM = 3;
    private Context context;

    /**
     * All four arrays must keep the same length and order, because entry i of each one describes
     * the same button.
     */
    private static int[] mArticleBtnsIds = {R.id.btn_fact, R.id.btn_act, R.id.btn_slide_show, R.id.btn_video,
            R.id.btn_readto_me, R.id.btn_spanish, R.id.btn_ask_russ, R.id.btn_draw, R.id.btn_rate, R.id.btn_author,
            R.id.btn_citation, R.id.btn_highlight, R.id.btn_save, R.id.btn_print, R.id.btn_questions};

    private static int[] mArticleTextIds = {R.id.text_fact, R.id.text_act, R.id.text_slide_show, R.id.text_video,
            R.id.text_readto_me, R.id.text_spanish, R.id.text_ask_russ, R.id.text_draw, R.id.text_rate,
            R.id.text_author, R.id.text_citation, R.id.text_highlight, R.id.text_save, R.id.text_print,
            R.id.text_question};
    private static int[] mArticleBtnsDrawableIds = {R.drawable.btn_fact_selector, R.drawable.btn_act_selector,
            R.drawable.btn_slideshow_selector, R.drawable.btn_video_selector, R.drawable.btn_readme_selector,
            R.drawable.btn_spanish_selector, R.drawable.btn_askruss_selcetor, R.drawable.btn_drawit_selector,
            R.drawable.btn_rate_selector, R.drawable.btn_author_selector, R.drawable.btn_citation_selector,
            R.drawable.btn_highlight_selector, R.drawable.btn_save_selector, R.drawable.btn_print_selector,
            R.drawable.btn_question_selector};
    /**
     * A trailing "\n" adds an empty second line to that label.
     */
    private static String[] mArticleBtnTexts = {"LE SAIS TU\n", "A TOI DE JOUER",
            "PHOTOS\n", "VIDEO\n", "ECOUTE\n",
            "FRANCAIS\n", "ECRIS-NOUS", "DESSINE\n",
            "TON AVIS\n", "AUTEUR\n", "CREDIT\n",
            "SURLIGNE\n", "SAUVEGARDE", "IMPRIME\n", "QUESTIONS\n"};

    /**
     * The context handles the pager item button clicks and must be a DetailActivity or SavedArticleActivity.
     *
     * @param context Activity.
     */
    public ButtonPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return NUM_ITEMS_BOTTOM;
    }

    @Override
    public Object instantiateItem(View collection, int position) {


        // Page 2, for example, starts at 2 × 5 = 10 and ends at 15. The end is clamped to the
        // array length, so a last page may hold fewer buttons.
        int startAt = position * ITEM_COUNT;
        int endAt;
        if (startAt + ITEM_COUNT > mArticleBtnsIds.length) {
            endAt = mArticleBtnsIds.length;
        } else {
            endAt = startAt + ITEM_COUNT;
        }
        LinearLayout btnLinearLayout = new LinearLayout(context);
        btnLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        btnLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The weight sum equals the number of buttons on the page, and each button gets weight 1,
        // so they share the row equally.
        btnLinearLayout.setWeightSum(endAt - startAt);
        btnLinearLayout.setLayoutParams(lParams);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        for (int i = startAt; i < endAt; i++) {
            // The same params object is passed for every child of the row.
            params.weight = 1;
            ViewGroup btnContainer = createButtonView(mArticleBtnsIds[i],
                    mArticleBtnsDrawableIds[i], mArticleBtnTexts[i], mArticleTextIds[i]);
            btnLinearLayout.addView(btnContainer, params);
        }
        ((ViewPager) collection).addView(btnLinearLayout, 0);
        return btnLinearLayout;
    }

    private ViewGroup createButtonView(int id, int drawableResId, String text, int textId) {
        LinearLayout.LayoutParams btnParams = null;
        LinearLayout btnWrapper = new LinearLayout(context);
        btnWrapper.setOrientation(LinearLayout.VERTICAL);
        btnWrapper.setGravity(Gravity.CENTER);

        // The theme wrapper applies the article button style to the new button.
        Button btn = new Button(new ContextThemeWrapper(context, R.style.artilce_btn_style), null, 0);
        btn.setBackgroundResource(drawableResId);
        // The click listener tells the buttons apart by this ID, taken from mArticleBtnsIds.
        btn.setId(id);
        TextView btnText = new TextView(context);
        btnText.setTextAppearance(context, R.style.btntext);

        // The typeface is loaded from the assets on every call, once for each button built.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "HighlanderStd-Bold.otf");
        btnText.setTypeface(tf);
        btnText.setGravity(Gravity.CENTER);
        text = "" + text;
        btnText.setText(text);
        btnText.setId(textId);

        btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        btnWrapper.addView(btn, btnParams);
        btnWrapper.addView(btnText, textParams);
        // The listener is wired only for the two activity types, and any other context throws
        // after the views are built. The cast assumes those activities implement
        // View.OnClickListener.
        if (context instanceof DetailActivity || context instanceof SavedArticleActivity) {
            btn.setOnClickListener((View.OnClickListener) context);
        } else {
            throw new IllegalArgumentException("Activity must OnclickListener interface");
        }

        return btnWrapper;
    }


    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
