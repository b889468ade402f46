/*
 * A fragment that shows one article's "act" text as HTML in a transparent TextView set in a custom
 * font. onCreate reads the edition index, article index and saved flag from the arguments. The
 * loader uses them to query either the saved-articles table (flag 1) or the live articles table.
 * The first row's non-empty text is then shown; an empty result leaves the view unchanged. Tapping
 * either the close icon or the act icon removes the fragment and pops the back stack.
 */
package com.prirovo.leprogres.ui;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirovo.leprogres.R;
import com.prirovo.leprogres.provider.NewsOMeticContract;

public class ActFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = "ActFragment";
    /**
     * Loader ids are scoped to each fragment's own LoaderManager, so sharing this value with
     * another fragment does not clash.
     */
    private static final int ID_ACT_LOADER = 220;
    private TextView mTxtAct;
    private String mArticleId, mEditionId;
    /**
     * Only 1 selects the saved-articles table; any other value, including a missing argument,
     * reads the live articles.
     */
    private int mSaveArticleFlag = 0;

    /**
     * @param bundle has three values
     */
    public static ActFragment getInstance(Bundle bundle) {
        ActFragment actFragment = new ActFragment();
        actFragment.setArguments(bundle);
        return actFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt returns 0 for a missing key, so absent arguments query edition 0, article 0. The
        // values become strings because the selection arguments must be strings.
        mArticleId = Integer.toString(getArguments().getInt("article_index"));
        mEditionId = Integer.toString(getArguments().getInt("edition_index"));
        mSaveArticleFlag = getArguments().getInt("saveflag");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_act_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final ImageView imgClose = (ImageView) getView().findViewById(R.id.img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the removal and the back-stack pop go through sActivityInstance's fragment
                // manager, so the two icons behave identically.
                sActivityInstance.getSupportFragmentManager().beginTransaction().remove(ActFragment.this).commit();
                sActivityInstance.getSupportFragmentManager().popBackStack();

            }
        });
        final ImageView imgAct = (ImageView) getView().findViewById(R.id.img_act);
        imgAct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sActivityInstance.getSupportFragmentManager().beginTransaction().remove(ActFragment.this).commit();
                sActivityInstance.getSupportFragmentManager().popBackStack();

            }
        });
        mTxtAct = (TextView) getView().findViewById(R.id.webview_act);
        mTxtAct.setBackgroundColor(getResources().getColor(android.R.color.transparent)); //necessary to make Text View transparent.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "HighlanderStd-Bold.otf");
        mTxtAct.setTypeface(font);
        // Must run after mTxtAct is set up, because onLoadFinished writes into it.
        getLoaderManager().initLoader(ID_ACT_LOADER, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursurQuery = null;
        String projection[] = {"article_act"};
        // Order must match the placeholders: edition index first for Edition_Index, then article
        // index for _id.
        String selectionAguments[] = {mEditionId, mArticleId};
        if (mSaveArticleFlag == 1)
            cursurQuery = new CursorLoader(getActivity().getApplicationContext(), NewsOMeticContract.SavedArticles.CONTENT_URI, projection, "Edition_Index=? AND _id = ? ", selectionAguments, null);
        else
            cursurQuery = new CursorLoader(getActivity().getApplicationContext(), NewsOMeticContract.Articles.CONTENT_URI, projection, "Edition_Index=? AND _id = ? ", selectionAguments, null);
        return cursurQuery;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Only the first matching row is used. Null or empty text keeps whatever the view already
        // shows.
        if (cursor.moveToFirst()) {
            String actinfo = cursor.getString(cursor.getColumnIndex("article_act"));
            if (actinfo != null && actinfo.length() > 0)
                mTxtAct.setText(Html.fromHtml(actinfo));
        }

    }

    /**
     * The view keeps only the text taken from the cursor, not the cursor itself, so there is
     * nothing to release here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
