/*
 * A fragment that shows an article's author biography as scrollable HTML, with the author's image.
 * Its arguments pick the edition index, the article index and whether to read from the
 * saved-articles table (flag 1) or the live articles table. The loader returns the "Bio1" column,
 * used as the text, and the "author_info" column, used as the image file name. The image is shown
 * only when the biography is non-empty. For saved articles the image is decoded from the per-user
 * folder under external storage; otherwise it is loaded from the remote content base URL through
 * ImageLoader with memory and disc caching.
 */
package com.prirovo.leprogres.ui;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirovo.leprogres.R;
import com.prirovo.leprogres.api.APIConstants;
import com.prirovo.leprogres.provider.NewsOMeticContract;
import com.prirovo.leprogres.utils.PrefrenceUtils;

import java.io.File;

public class AuthorFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, APIConstants {

    public static final String TAG = "AuthorFragment";
    private static final int ID_AUTHOR_INFO_LOADER = 220;
    private static final int ID_AUTHOR_INFO_RETRIVE = 230;
    /**
     * Remote prefix for the image file name read from "author_info" when the article is not a
     * saved one.
     */
    private static String BASE_URL = "http://cache.newspaper.example/dynamicv2/content";
    /**
     * Path of the saved-article folder, relative to external storage and set in onCreate:
     * "Android/data/" plus the package name, then "Newsomatic" plus the user id.
     */
    public String SAVED_ARTICLE;
    private TextView mWebviewAuthor;
    private ImageView mWebviewAuthorImage;
    private String mArticleIndex, mEditionIndex;
    private DisplayImageOptions mOptionsImage;
    private int mSaveArticleFlag = 0;
    /**
     * Read once, when the fragment is constructed, and joined with SAVED_ARTICLE to locate saved
     * images.
     */
    private File FilePath = Environment.getExternalStorageDirectory();

    /***
     *
     * @param bundle have three values
     *
     *
     */
    public static AuthorFragment getInstance(Bundle bundle) {
        AuthorFragment authorFragment = new AuthorFragment();
        authorFragment.setArguments(bundle);
        return authorFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt yields 0 for a missing key; the values become strings for the loader's selection
        // arguments.
        mArticleIndex = Integer.toString(getArguments().getInt(ARG_ARTICLE_INDEX));
        mEditionIndex = Integer.toString(getArguments().getInt(ARG_EDITION_INDEX));
        mSaveArticleFlag = getArguments().getInt(SAVE_ARTICLE_FLAG);
        // Needs sActivityInstance to be set before onCreate, since its package name forms part of
        // the folder.
        SAVED_ARTICLE = "Android/data/" + sActivityInstance.getPackageName() + File.separator + "Newsomatic"
                + PrefrenceUtils.getUserID();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_author_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final ImageView imgClose = (ImageView) getView().findViewById(R.id.img_close);
        // Built before the loader starts, so the options are ready when onLoadFinished loads the
        // remote image.
        mOptionsImage = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sActivityInstance.getSupportFragmentManager().beginTransaction().remove(AuthorFragment.this).commit();
                sActivityInstance.getSupportFragmentManager().popBackStack();

            }
        });
        final ImageView imgAuthor = (ImageView) getView().findViewById(R.id.img_author);
        imgAuthor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sActivityInstance.getSupportFragmentManager().beginTransaction().remove(AuthorFragment.this).commit();
                sActivityInstance.getSupportFragmentManager().popBackStack();

            }
        });
        mWebviewAuthor = (TextView) getView().findViewById(R.id.webview_author_info);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "HighlanderStd-Bold.otf");
        mWebviewAuthor.setTypeface(font);
        mWebviewAuthor.setBackgroundColor(getResources().getColor(android.R.color.transparent)); //necessary to make Text View transparent.
        // Makes a biography longer than the view scroll inside the TextView.
        mWebviewAuthor.setMovementMethod(new ScrollingMovementMethod());
        mWebviewAuthorImage = (ImageView) getView().findViewById(R.id.webview_author_image);
        mWebviewAuthorImage.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        getLoaderManager().initLoader(ID_AUTHOR_INFO_LOADER, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursurQuery = null;
        String projection[] = {"author_info", "Bio1"};
        // Order matches the selection: edition index for Edition_Index, then article index for
        // _id.
        String selectionAguments[] = {mEditionIndex, mArticleIndex};
        if (mSaveArticleFlag == 1)
            cursurQuery = new CursorLoader(getActivity().getApplicationContext(), NewsOMeticContract.SavedArticles.CONTENT_URI, projection, "Edition_Index=? AND _id = ? ", selectionAguments, null);
        else
            cursurQuery = new CursorLoader(getActivity().getApplicationContext(), NewsOMeticContract.Articles.CONTENT_URI, projection, "Edition_Index=? AND _id = ? ", selectionAguments, null);
        return cursurQuery;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor.moveToFirst()) {
            // Despite the column names, "Bio1" holds the text shown, and "author_info" holds the
            // image file name.
            String authorInfo = cursor.getString(cursor.getColumnIndex("Bio1"));
            String authorImage = cursor.getString(cursor.getColumnIndex("author_info"));
            // Without biography text, the image is also left unset, even if a file name exists.
            if (authorInfo != null && authorInfo.length() > 0) {
                mWebviewAuthor.setText(Html.fromHtml(authorInfo));
                if (authorImage != null && authorImage.length() > 0) {
                    if (mSaveArticleFlag == 1) {
                        // For example, an image named "a.jpg" is read from the external storage
                        // root, then Android/data/<package>/Newsomatic<userId>/a.jpg. If the file
                        // cannot be decoded, decodeFile returns null and the view shows no image.
                        Bitmap bitmap = BitmapFactory.decodeFile(FilePath.getAbsolutePath() + File.separator + SAVED_ARTICLE + "/" + authorImage);
                        mWebviewAuthorImage.setImageBitmap(bitmap);
                    } else
                        ImageLoader.getInstance().displayImage(BASE_URL + File.separator + authorImage, mWebviewAuthorImage, mOptionsImage);
                }
            }
        }
    }

    /**
     * The fragment holds only values copied from the cursor, so there is nothing to clear on
     * reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

}
