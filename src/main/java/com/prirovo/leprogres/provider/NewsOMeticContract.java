package com.prirovo.leprogres.provider;

import android.content.ContentResolver;
import android.net.Uri;

import com.prirovo.leprogres.utils.PrefrenceUtils;

/**
 * Every member is static, so callers reach all URIs, types and column names through the class
 * name.
 */
public class NewsOMeticContract {

    // The "Content authority" is a name for the entire content provider
    public static final String CONTENT_AUTHORITY = "com.prirovo.newsometics.leprogres.app.content";
    // Base of all URI which apps will use to contact content provider
    private static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    // Possible path
    private static final String PATH_ARTICLES = "Articles";
    private static final String PATH_ARTICLE_DETAIL = "Article_Detail";
    private static final String PATH_ARTICLE_DETAIL_JOIN_ARTICLE = "ArticledetailJoinArticle";
    private static final String PATH_ARTICLE_DETAIL_DELTE="Article_Delete";
    private static final String PATH_QUESTIONS = "Questions";
    private static final String PATH_QUESTIONS_JOIN_ANSWER = "QuestionsJoinAnswer";
    private static final String PATH_TIMELINES = "TimeLines";
    private static final String PATH_ANSWERS = "Answers";
    private static final String PATH_MYSTERYWORDS = "MysteryWords";
    private static final String PATH_DRAW = "Draw";
    private static final String PATH_READ_EDITIONS = "Read_Editions";
    private static final String PATH_EDITIONS = "Editions";
    private static final String PATH_SAVED_ARTICLES = "Saved_Article";


    /**
     * Fields in an interface are implicitly public, static and final, so each name here is a
     * compile-time constant that MysteryWords re-exposes, e.g. MysteryWords.MYSTERY_WORD.
     */
    public interface MysteryWordColumns {
        final static String _ID = "_id";
        final static String MYSTERY_NUMBER = "Mystery_Number";
        final static String MYSTERY_WORD = "Mystery_Word";
        final static String MYSTERY_CLUE = "Mystery_Clue";
        final static String EDITION_ID = "Edition_Id";
        final static String EDITION_INDEX = "Edition_Index";
    }

    public static class MysteryWords implements MysteryWordColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_MYSTERYWORDS).build();
        /**
         * CURSOR_DIR_BASE_TYPE is "vnd.android.cursor.dir", so this is
         * "vnd.android.cursor.dir/vnd.gen.mysterywords" for a multi-row result; the item type uses
         * "vnd.android.cursor.item" with the same suffix for one row.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.gen.mysterywords";

        /** Matches: A single mystery word based on the given ID. */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.gen.mysterywords";

        public static String getMysteryWordsId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Returns a new Uri with the id as one extra segment, leaving CONTENT_URI unchanged;
         * Uri.Builder encodes the segment, so an id containing "/" still stays a single segment
         * that the getter returns whole.
         */
        public static Uri buildMysteryWordsUri(String mysteryWordId) {
            return CONTENT_URI.buildUpon().appendPath(mysteryWordId).build();
        }
    }


    /**
     * EDITION_ID and EDITION_INDEX carry the same strings as in the other interfaces that declare
     * them, so edition-scoped rows use one column name across tables.
     */
    public interface QuestionColums {
        final static String _ID = "_id";
        final static String QUESTION_ID = "Question_id";
        final static String QUESTION_TEXT = "QuestionTEXT";
        final static String ARTICLE_ID = "Article_id";
        final static String QUESTIONTYPE = "QuestionType";
        final static String EDITION_ID = "Edition_Id";
        final static String EDITION_INDEX = "Edition_Index";
        final static String ISEDITABLE = "IsEditable";
        final static String USER_INPUT_ANSWER = "UserInputAnswer";
    }

    public static class Questions implements QuestionColums {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_QUESTIONS).build();
        /**
         * A second URI with its own segment, QuestionsJoinAnswer; buildQuestionsUri never produces
         * it, since that method always starts from CONTENT_URI.
         */
        public static final Uri CONTENT_QUES_JOIN_ANSWER = BASE_CONTENT_URI.buildUpon().appendPath(PATH_QUESTIONS_JOIN_ANSWER).build();
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.gen.Questions";

        /**
         * Matches: A single question based on the given ID.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.gen.Questions";

        /**
         * Same segment-1 rule: .../Questions/12 yields "12"; it works the same on a URI built on
         * CONTENT_QUES_JOIN_ANSWER because that path is also one segment.
         */
        public static String getQuestionsId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * The id is appended as given, with no check that it is numeric or non-empty.
         */
        public static Uri buildQuestionsUri(String questionId) {
            return CONTENT_URI.buildUpon().appendPath(questionId).build();
        }
    }


    /**
     * QUESTION_ID holds "Question_id", the same string as QuestionColums.QUESTION_ID, so an answer
     * row names its question under the same column name.
     */
    public interface AnswersColums {
        final static String _ID = "_id";
        final static String ANSWER_ID = "Answer_id";
        final static String ANSWERTYPE = "AnswerType";
        final static String ANSWER_TEXT = "AnswerText";
        final static String ISCHECKED = "IsChecked";
        final static String QUESTION_ID = "Question_id";
        final static String ISCORRECT = "IsCorrect";
        final static String ARTICLE_ID = "Article_id";
        final static String EDITION_ID = "Edition_Id";
        final static String EDITION_INDEX = "Edition_Index";
    }

    public static class Answers implements AnswersColums {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ANSWERS).build();
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.gen.Answers";

        /**
         * Matches: A single answer based on the given ID.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.gen.Answers";

        /**
         * Returns segment 1 as a plain string; turning it into a number is left to the caller.
         */
        public static String getAnswersId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Paired with getAnswersId: buildAnswersUri("3") gives .../Answers/3, and getAnswersId on
         * that returns "3".
         */
        public static Uri buildAnswersUri(String answerId) {
            return CONTENT_URI.buildUpon().appendPath(answerId).build();
        }
    }


    /**
     * The DRAW column holds the text "Draw", the same as PATH_DRAW, but one is a column name and
     * the other a URI segment, so changing either does not affect the other.
     */
    public interface DrawColumns {
        final static String _ID = "_id";
        final static String DRAW = "Draw";
        final static String DRAWURL = "DrawUrl";
        final static String EDITION_ID = "Edition_Id";
        final static String EDITION_INDEX = "Edition_Index";
    }

    public static class Draw implements DrawColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_DRAW).build();
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.gen.draw";

        /**
         * Matches: A single draw based on the given ID.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.gen.draw";

        /**
         * Same segment-1 rule as the other getters, e.g. .../Draw/4 gives "4".
         */
        public static String getDrawId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildDrawUri(String drawId) {
            return CONTENT_URI.buildUpon().appendPath(drawId).build();
        }
    }


    /**
     * TIMELINE_YEAR, TIMELINE_YEAR1 and TIMELINE_YEAR2 are three separate column names.
     */
    public interface TimelineColumns {
        final static String _ID = "_id";
        final static String EDITION_ID = "Edition_Id";
        final static String EDITION_INDEX = "Edition_Index";
        final static String TIMELINE_DAY = "TimeLine_Day";
        final static String TIMELINE_MONTH = "TimeLine_Month";
        final static String TIMELINE_TEXT = "TimeLine_Text";
        final static String TIMELINE_IMAGE_URL = "TimeLine_Image_Url";
        final static String TIMELINE_YEAR1 = "TimeLine_Year1";
        final static String TIMELINE_YEAR2 = "TimeLine_Year2";
        final static String TIMELINE_YEAR = "TimeLine_Year";
    }

    public static class TimeLines implements TimelineColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_TIMELINES).build();
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.gen.timelines";

        /**
         * Matches: A single timeline entry based on the given ID.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.gen.timelines";

        /**
         * Expects a URI from buildTimeLineUri; the bare CONTENT_URI has no segment 1.
         */
        public static String getTimeLineId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildTimeLineUri(String timeLineid) {
            return CONTENT_URI.buildUpon().appendPath(timeLineid).build();
        }
    }

    /**
     * Most names and values here are repeated in SavedArticleColumns, but each interface defines
     * its own constants, so editing a value in one leaves the other unchanged. Only this one has
     * ARTICLE_UPDATE_TIMESTAMP.
     */
    public interface ArticlesColumns {

        final static String _ID = "_id";
        final static String ARTICLE_TEXT = "Article_Text";
        final static String ARTICLE_BIO1 = "Bio1";
        final static String ARTICLE_CITATION = "Citation";
        final static String ARTICLE_TITRE1 = "Titre1";
        final static String ARTICLE_SOUSTITRE1 = "Soustitre1";
        final static String ARTICLE_SOUSTITRE2 = "Soustitre2";
        final static String ARTICLE_HEADER1 = "Header1";
        final static String ARTICLE_FOND1 = "Fond1";
        final static String ARTICLE_FOND11 = "Fond11";
        final static String ARTICLE_FOND12 = "Fond12";
        final static String ARTICLE_CAPTION11 = "Caption11";
        final static String AUTHOR_INFO = "author_info";
        final static String ARTICLE_AUTHOR1 = "Author1";
        final static String ARTICLE_CAPTION12 = "Caption12";
        final static String ARTICLE_BALLON11 = "Ballon11";
        final static String ARTICLE_BALLON12 = "Ballon12";
        final static String ARTICLE_VIDEO1 = "Video1";
        final static String ARTICLE_SOUND1 = "Sound1";
        final static String ARTICLE_SOUND2 = "Sound2";
        final static String EDITION_ID = "Edition_Id";
        final static String EDITION_INDEX = "Edition_Index";
        final static String ARTICLE_POLL_ACTIVATED = "poll_activated";
        final static String ARTICLE_POLL_URL = "poll_url";
        final static String ARTICLE_TIMESTAMP = "timestamp";
        final static String ARTICLE_SPANISH = "Spanish";
        final static String ARTICLE_CAPTION11_SPANISH = "Caption11_spanish";
        final static String ARTICLE_FACT = "article_fact";
        final static String ARTICLE_ACT = "article_act";
        final static String ARTICLE_PRESENCEIMAGE1 = "presenceimage1";
        final static String ARTICLE_PRESENCESOUND1="presencesound1";
        final static String ARTICLE_PRESENCESOUND2="presencesound2";
        final static String ARTICLE_PRESENCEVIDEO1="presencevideo1";

        final static String ARTICLE_SLIDESHOW = "article_slideshow";
        final static String ARTICLE_QUESTIONS_AVAIL = "questions_available";
        final static String ARTICLE_SPANISH_TEXT = "spanish_text";
        final static String ARTICLE_UPDATE_TIMESTAMP = "update_timestamp";
        final static String ARTICLE_IMAGE_URL = "Article_Image_Url";
        final static String ARTICLE_IMAGE_BACKG_URL = "Article_Image_Backg_Url";
    }

    public static class Articles implements ArticlesColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ARTICLES).build();
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.gen.articles";

        /**
         * Matches: A single article based on the given ID.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.gen.articles";

        /**
         * For .../Articles/42 the segments are ["Articles", "42"] and the result is "42".
         */
        public static String getArticleId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Appends to CONTENT_URI, so the result always has exactly two path segments for a
         * non-empty id.
         */
        public static Uri buildArticleUri(String articleid) {
            return CONTENT_URI.buildUpon().appendPath(articleid).build();
        }
    }


    /**
     * Differs from ArticlesColumns by adding ARTICLE_THUMB_IMAGE_URL and EDITIONDATE and lacking
     * ARTICLE_UPDATE_TIMESTAMP. EDITIONDATE holds the same string as EditionsColumns.EDITIONDATE.
     */
    public interface SavedArticleColumns {


        final static String _ID = "_id";
        final static String ARTICLE_TEXT = "Article_Text";
        final static String ARTICLE_BIO1 = "Bio1";
        final static String ARTICLE_CITATION = "Citation";
        final static String ARTICLE_TITRE1 = "Titre1";
        final static String ARTICLE_SOUSTITRE1 = "Soustitre1";
        final static String ARTICLE_SOUSTITRE2 = "Soustitre2";
        final static String ARTICLE_HEADER1 = "Header1";
        final static String ARTICLE_FOND1 = "Fond1";
        final static String ARTICLE_FOND11 = "Fond11";
        final static String ARTICLE_FOND12 = "Fond12";
        final static String ARTICLE_CAPTION11 = "Caption11";
        final static String AUTHOR_INFO = "author_info";
        final static String ARTICLE_AUTHOR1 = "Author1";
        final static String ARTICLE_CAPTION12 = "Caption12";
        final static String ARTICLE_BALLON11 = "Ballon11";
        final static String ARTICLE_BALLON12 = "Ballon12";
        final static String ARTICLE_VIDEO1 = "Video1";
        final static String ARTICLE_SOUND1 = "Sound1";
        final static String ARTICLE_SOUND2 = "Sound2";
        final static String EDITION_ID = "Edition_Id";
        final static String EDITION_INDEX = "Edition_Index";
        final static String ARTICLE_POLL_ACTIVATED = "poll_activated";
        final static String ARTICLE_POLL_URL = "poll_url";
        final static String ARTICLE_TIMESTAMP = "timestamp";
        final static String ARTICLE_SPANISH = "Spanish";
        final static String ARTICLE_CAPTION11_SPANISH = "Caption11_spanish";
        final static String ARTICLE_FACT = "article_fact";
        final static String ARTICLE_ACT = "article_act";
        final static String ARTICLE_PRESENCEIMAGE1 = "presenceimage1";
        final static String ARTICLE_PRESENCESOUND1 = "presencesound1";
        final static String ARTICLE_PRESENCESOUND2 = "presencesound2";
        final static String ARTICLE_PRESENCEVIDEO1 = "presencevideo1";
        final static String ARTICLE_SLIDESHOW = "article_slideshow";
        final static String ARTICLE_QUESTIONS_AVAIL = "questions_available";
        final static String ARTICLE_SPANISH_TEXT = "spanish_text";
        final static String ARTICLE_THUMB_IMAGE_URL = "thumb_image_url";
        final static String ARTICLE_IMAGE_URL = "Article_Image_Url";
        final static String ARTICLE_IMAGE_BACKG_URL = "Article_Image_Backg_Url";
        final static String EDITIONDATE="edtiondate";
    }


    /**
     * CONTENT_URI is not final and is computed once at class initialization by joining the user id
     * directly onto "Saved_Article" with no separator, so a user id of 5 gives the single segment
     * "Saved_Article5". A later change of user id is not picked up unless the field is reassigned.
     */
    public static class SavedArticles implements SavedArticleColumns {

        // Saved articles are kept per user, so the path carries the user id
        public static Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SAVED_ARTICLES +
                PrefrenceUtils.getUserID()).build();
        /**
         * There are three directory types that differ only in the trailing digit, and no plain
         * CONTENT_TYPE; there is still one item type.
         */
        public static final String CONTENT_TYPE1 =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.gen.Saved_Article1";
        public static final String CONTENT_TYPE2 =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.gen.Saved_Article2";

        public static final String CONTENT_TYPE3 =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.gen.Saved_Article3";

        /**
         * Matches: A single article based on the given ID.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.gen.Saved_Article";

        /**
         * Segment 1 is still the row id because the user id sits inside segment 0, e.g.
         * .../Saved_Article5/42 gives "42".
         */
        public static String getSavedArticleId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Reads the current value of the non-final CONTENT_URI on each call, so a reassigned field
         * changes the URIs built afterwards.
         */
        public static Uri buildSavedArticleUri(String articleid) {
            return CONTENT_URI.buildUpon().appendPath(articleid).build();
        }
    }


    /**
     * Only a row id and a read flag, with no edition columns.
     */
    public interface EditionsReadColumns {

        final static String _ID = "_id";
        final static String READ_FLAG = "read_flag";
    }


    public static class EditionRead implements EditionsReadColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_READ_EDITIONS).build();
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.gen.readeditions";

        /**
         * Matches: A single read edition based on the given ID.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.gen.readeditions";

        /**
         * The edition id becomes the second path segment, e.g. "9" gives .../Read_Editions/9.
         */
        public static Uri buildReadEditionUri(String editionId) {
            return CONTENT_URI.buildUpon().appendPath(editionId).build();
        }
    }


    /**
     * The explicit public modifiers change nothing, since interface fields are public anyway.
     * POLL_ACTIVATED and POLL_URL hold the same strings as the article poll columns.
     */
    public interface EditionsColumns {
        public final static String _ID = "_id";
        public final static String TIMESTAMP = "editionTimestamp";
        public final static String EDITIONDATE = "edtiondate";
        public final static String INDEX = "index_pos";
        public final static String IS_NEWSBITE_AVAIL = "isNewsBiteAvail";
        public final static String NEWS_BITE_STR = "newsBiteStr";
        public final static String THUMB_URL = "thumb_url";
        public final static String EDITION_SEQUENCE = "edition_sequence";
        public final static String POLL_ACTIVATED = "poll_activated";
        public final static String POLL_URL = "poll_url";
    }

    public static class Editions implements EditionsColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_EDITIONS).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.gen.editions";

        /**
         * Matches: A single edition based on the given ID.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.gen.editions";


        /**
         * Appends the edition id as given, e.g. "9" gives .../Editions/9.
         */
        public static Uri buildEditionUri(String editionId) {
            return CONTENT_URI.buildUpon().appendPath(editionId).build();
        }
    }
}
