/*
 * Exposes a SQLite database through content URIs under one authority: each path maps to an int
 * code, and each operation switches on that code to pick a table. Queries go through
 * buildExpandedSelection, which can also return a join of questions with their answers; update and
 * delete go through buildSimpleSelection, and insert names its table in its own switch. Each
 * insert, update or delete that reaches the database notifies observers of the request URI, and
 * query registers its cursor on that same URI. applyBatch runs a list of operations in one
 * transaction that commits only if none of them throws. A URI whose code has no case in the switch
 * being used throws UnsupportedOperationException.
 */
package com.prirovo.leprogres.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.prirovo.leprogres.utils.SelectionBuilder;

import java.util.ArrayList;

public class NewsOMeticContentProvider  extends ContentProvider {

    @SuppressWarnings("unused")
    private static final String TAG = NewsOMeticContentProvider.class
            .getSimpleName();

    /**
     * Set in onCreate; every operation asks it for a database handle on each call, so no operation
     * may run before onCreate.
     */
    private NewsOMeticDatabase mOpenHelper;

    /**
     * Built during class initialization, ahead of the codes below in source order. That works
     * because the codes are compile-time constants whose values are fixed before any static
     * initializer runs; if one became a non-constant expression it would still read as 0 inside
     * buildUriMatcher.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();

    /**
     * The values only need to be distinct. Adding a path means a code here, a line in
     * buildUriMatcher, and cases in getType, insert and the two selection builders as the path
     * needs.
     */
    private static final int EDITIONS = 101;
    private static final int ARTICLES = 102;
    private static final int TIMELINES = 103;
    private static final int DRAW = 104;
    private static final int QUESTIONS = 105;
    private static final int ANSWERS = 106;
    private static final int QUES_JOIN_ANS = 107;
    private static final int MYSTERYWORDS = 108;
    private static final int ARTICLE_DETAIL_JOIN_ARTICLE = 112;
    private static final int ARTICLE_DETAIL = 110;
    private static final int ARTICLE_DETAIL_DELETE = 113;
    private static final int SAVED_ARTICLE1 = 114;
    private static final int SAVED_ARTICLE2 = 117;
    private static final int SAVED_ARTICLE3 = 118;
    private static final int READ_EDITIONS = 116;

    private static final boolean LOGV = false;

    /**
     * Build and return a {@link UriMatcher} that catches all {@link Uri}
     * variations supported by this {@link ContentProvider}.
     */
    private static UriMatcher buildUriMatcher() {
        // NO_MATCH is -1, which match returns for any URI not added below; every switch sends it
        // to its default branch.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = "com.prirovo.newsometics.leprogres.app.content";

        // Paths match exactly, with no "#" or "*" segments, so a URI with an id appended, such as
        // .../Editions/5, matches nothing and every operation on it throws.
        matcher.addURI(authority, "Editions", EDITIONS);
        matcher.addURI(authority, "Articles", ARTICLES);
        matcher.addURI(authority, "TimeLines", TIMELINES);
        matcher.addURI(authority, "Draw", DRAW);
        matcher.addURI(authority, "Questions", QUESTIONS);
        matcher.addURI(authority, "Answers", ANSWERS);
        // QuestionsJoinAnswer has cases only in getType and buildExpandedSelection, so it can be
        // queried, but insert, update and delete on it throw.
        matcher.addURI(authority, "QuestionsJoinAnswer", QUES_JOIN_ANS);
        matcher.addURI(authority, "MysteryWords", MYSTERYWORDS);
        // ArticledetailJoinArticle and Article_Delete match, but no switch below has a case for
        // their codes, so every call made with them throws.
        matcher.addURI(authority, "ArticledetailJoinArticle", ARTICLE_DETAIL_JOIN_ARTICLE);
        // Article_Detail has cases in both selection builders, so query, update and delete work on
        // it, but getType and insert have no case for it and throw.
        matcher.addURI(authority, "Article_Detail", ARTICLE_DETAIL);
        matcher.addURI(authority, "Article_Delete", ARTICLE_DETAIL_DELETE);
        matcher.addURI(authority, "Saved_Article1", SAVED_ARTICLE1);
        matcher.addURI(authority, "Saved_Article2", SAVED_ARTICLE2);
        matcher.addURI(authority, "Saved_Article3", SAVED_ARTICLE3);
        matcher.addURI(authority, "Read_Editions", READ_EDITIONS);


        return matcher;
    }

    @Override
    public boolean onCreate() {
        final Context context = getContext();
        // Only the helper is created here; no database handle is requested until an operation
        // runs.
        mOpenHelper = new NewsOMeticDatabase(context);
        return true;
    }

    @Override
    public String getType(Uri uri) {
        final int match = sUriMatcher.match(uri);
        // Every handled path reports a directory ("cursor.dir") type and none reports a single-row
        // type, which matches the matcher having no id paths.
        switch (match) {
            case EDITIONS:
                return "vnd.android.cursor.dir/vnd.gen.editions";

            case ARTICLES:
                return "vnd.android.cursor.dir/vnd.gen.articles";

            case TIMELINES:
                return "vnd.android.cursor.dir/vnd.gen.timelines";

            case DRAW:
                return "vnd.android.cursor.dir/vnd.gen.draw";

            case QUESTIONS:
                return "vnd.android.cursor.dir/vnd.gen.Questions";

            case ANSWERS:
                return "vnd.android.cursor.dir/vnd.gen.Answers";

            // The join reports the same type as Questions even though its rows also carry Answers
            // columns.
            case QUES_JOIN_ANS:
                return "vnd.android.cursor.dir/vnd.gen.Questions";

            case MYSTERYWORDS:
                return "vnd.android.cursor.dir/vnd.gen.mysterywords";

            case SAVED_ARTICLE1:
                return "vnd.android.cursor.dir/vnd.gen.Saved_Article1";

            case READ_EDITIONS:
                return "vnd.android.cursor.dir/vnd.gen.readeditions";

            case SAVED_ARTICLE2:
                return "vnd.android.cursor.dir/vnd.gen.Saved_Article2";
            case SAVED_ARTICLE3:
                return "vnd.android.cursor.dir/vnd.gen.Saved_Article3";


            // Unhandled codes, including NO_MATCH, throw instead of returning null.
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        final int match = sUriMatcher.match(uri);
        // Only the expanded builder has the question-answer join. The code matched above is passed
        // in, so the URI is not matched a second time, and an unknown URI throws here before any
        // database work.
        SelectionBuilder builder = buildExpandedSelection(uri, match);
        // The caller's selection and arguments are applied to the builder's table before the query
        // runs.
        Cursor c = builder.where(selection, selectionArgs).query(db, projection, sortOrder);
        Context ctx = getContext();
        // Lets observers of this cursor hear notifyChange calls on the same URI from insert,
        // update and delete. A write through Questions or Answers notifies only that path, so a
        // cursor on QuestionsJoinAnswer, a sibling path, is not told of it by this class.
        c.setNotificationUri(ctx.getContentResolver(), uri);
        return c;
    }

    /** {@inheritDoc} */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // endTransaction in the finally block commits only if setTransactionSuccessful was
        // reached, so an exception from any operation rolls back the whole batch and then
        // propagates.
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                // Passing the results so far and the index lets an operation draw values from the
                // results of earlier operations in the same batch, through
                // ContentProviderOperation back-references.
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);

        // Each case inserts into its table, notifies the request URI and returns a Uri built from
        // the _ID value the caller put in values, not from the row id that db.insert returns.
        switch (match) {
            case EDITIONS:
            {
                db.insert("Editions", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return NewsOMeticContract.Editions.buildEditionUri(values.getAsString(BaseColumns._ID));
            }
            case ARTICLES:
            {
                // The path "Articles" writes the table "Article"; likewise TimeLines goes to
                // Timeline, MysteryWords to MysteryWord and Read_Editions to ReadEdition, so path
                // names cannot be used as table names.
                db.insert("Article", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return NewsOMeticContract.Articles.buildArticleUri(values.getAsString(BaseColumns._ID));
            }
            case TIMELINES:
            {
                db.insert("Timeline", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return NewsOMeticContract.TimeLines.buildTimeLineUri(values.getAsString(BaseColumns._ID));
            }
            case DRAW:
            {
                db.insert("Draw", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return NewsOMeticContract.Draw.buildDrawUri(values.getAsString(BaseColumns._ID));
            }
            case QUESTIONS:
            {
                db.insert("Questions", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return NewsOMeticContract.Questions.buildQuestionsUri(values.getAsString(BaseColumns._ID));
            }
            case ANSWERS:
            {
                db.insert("Answers", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return NewsOMeticContract.Answers.buildAnswersUri(values.getAsString(BaseColumns._ID));
            }
            case MYSTERYWORDS:
            {
                db.insert("MysteryWord", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return NewsOMeticContract.MysteryWords.buildMysteryWordsUri(values.getAsString(BaseColumns._ID));
            }
            case SAVED_ARTICLE1:
            {
                db.insert("Saved_Article1", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                // All three saved-article tables return a Uri from the same SavedArticles builder,
                // so the returned Uri does not say which of Saved_Article1, 2 or 3 received the
                // row.
                return NewsOMeticContract.SavedArticles.buildSavedArticleUri(values.getAsString(BaseColumns._ID));
            }
            case READ_EDITIONS:
            {
                db.insert("ReadEdition", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return NewsOMeticContract.EditionRead.buildReadEditionUri(values.getAsString(BaseColumns._ID));
            }

            case SAVED_ARTICLE2:
            {
                db.insert("Saved_Article2", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return NewsOMeticContract.SavedArticles.buildSavedArticleUri(values.getAsString(BaseColumns._ID));
            }
            case SAVED_ARTICLE3:
            {
                db.insert("Saved_Article3", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return NewsOMeticContract.SavedArticles.buildSavedArticleUri(values.getAsString(BaseColumns._ID));
            }
            default:
            {
                // Unhandled codes throw before any write or notification.
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Delete and update use the simple builder, which has no join case, so the join path
        // throws here before anything is deleted.
        final SelectionBuilder builder = buildSimpleSelection(uri);
        sUriMatcher.match(uri);

        // Returns the row count that the builder's delete reports; the notification goes out even
        // when that count is zero.
        int retVal = builder.where(selection, selectionArgs).delete(db);
        getContext().getContentResolver().notifyChange(uri, null);
        return retVal;

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final SelectionBuilder builder = buildSimpleSelection(uri);
        // The caller's selection limits which rows change, and observers of the URI are notified
        // whatever the count.
        int retVal = builder.where(selection, selectionArgs).update(db, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return retVal;
    }

    private SelectionBuilder buildSimpleSelection(Uri uri) {
        // Maps each code to one plain table. It differs from buildExpandedSelection only in
        // lacking the join case, so a table added to one builder usually belongs in the other as
        // well.
        final SelectionBuilder builder = new SelectionBuilder();
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case EDITIONS:
            {
                return builder.table("Editions");
            }
            case ARTICLES:
            {
                return builder.table("Article");
            }
            case TIMELINES:
            {
                return builder.table("Timeline");
            }
            case DRAW:
            {
                return builder.table("Draw");
            }
            case QUESTIONS:
            {
                return builder.table("Questions");
            }
            case ANSWERS:
            {
                return builder.table("Answers");
            }
            case MYSTERYWORDS:
            {
                return builder.table("MysteryWord");
            }
            case ARTICLE_DETAIL:
            {
                return builder.table("Article_Detail");
            }
            case SAVED_ARTICLE1:
            {
                return builder.table("Saved_Article1");
            }
            case READ_EDITIONS:
            {
                return builder.table("ReadEdition");
            }
            case SAVED_ARTICLE2:
            {
                return builder.table("Saved_Article2");
            }
            case SAVED_ARTICLE3:
            {
                return builder.table("Saved_Article3");
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * Build an advanced {@link com.prirovo.leprogres.utils.SelectionBuilder} to match the requested
     * {@link Uri}. This is usually only used by {@link #query}, since it
     * performs table joins useful for {@link Cursor} data.
     */
    private SelectionBuilder buildExpandedSelection(Uri uri, int match) {
        // The caller must pass the code returned by sUriMatcher.match(uri); uri is used only in
        // the exception message.
        final SelectionBuilder builder = new SelectionBuilder();
        switch (match) {
            case EDITIONS: {

                return builder.table("Editions");
            }
            case ARTICLES: {

                return builder.table("Article");
            }
            case TIMELINES: {

                return builder.table("Timeline");
            }
            case DRAW: {

                return builder.table("Draw");
            }
            case QUESTIONS: {
                return builder.table("Questions");
            }

            case ANSWERS: {
                return builder.table("Answers");
            }

            case QUES_JOIN_ANS:
            {
	    		
	    		 // Builds "Questions LEFT OUTER JOIN Answers ON
	    		 // Questions.Question_id=Answers.Question_id ". The outer join keeps questions
	    		 // that have no answers, with nulls in the Answers columns, and a question with
	    		 // three answers yields three rows.
	    		 String quesJoinAnswer = "Questions" + " LEFT OUTER JOIN " + "Answers" + " ON " + "Questions" + "." + "Question_id" +
                         "=" + "Answers" + "." + "Question_id" + " ";
	    		
	    		// Question_id exists in both tables, so an unqualified reference to it in a
	    		// projection or selection would be ambiguous in SQLite; mapToTable ties the column
	    		// name to a table.
	    		return builder.table(quesJoinAnswer)
	    		         .mapToTable("Question_id", "Questions")	
	            		 .mapToTable("Question_id", "Answers");
            }

            case MYSTERYWORDS: {
                return builder.table("MysteryWord");
            }
            case ARTICLE_DETAIL: {
                return builder.table("Article_Detail");
            }
            case SAVED_ARTICLE1: {
                return builder.table("Saved_Article1");
            }
            case READ_EDITIONS: {
                return builder.table("ReadEdition");
            }

            case SAVED_ARTICLE2: {
                return builder.table("Saved_Article2");
            }
            case SAVED_ARTICLE3: {
                return builder.table("Saved_Article3");
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }


        }
    }


}
