/*
 * Drives the app's content provider through the application's ContentResolver and checks the
 * per-profile state kept by PrefrenceUtils and FileStorage. Rows are built with values and read
 * back one column at a time with single. The tests cover insert, query, update and delete on
 * editions with change notifications, the question-to-answer join, and switching user IDs. After
 * each switch, the grade, the saved-articles URI and the storage folder must follow the current
 * ID.
 */
package com.prirovo.leprogres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.prirovo.leprogres.provider.NewsOMeticContract;
import com.prirovo.leprogres.utils.FileStorage;
import com.prirovo.leprogres.utils.PrefrenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The local store and the per-profile preferences, as the screens reach them. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest extends HostTest {

    private final ContentResolver resolver = NewsOMeticApplication.getInstance().getContentResolver();

    /**
     * Every value is put as a string, numbers such as index_pos "-1" included. It uses the same
     * pairing as key, value, so an odd count fails on the last key.
     */
    private static ContentValues values(String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return values;
    }

    /**
     * Returns the first row's value for one column, or the literal "none" when no row matches. A
     * matching row whose cell is null yields null, so null and "none" are different outcomes,
     * which the q2 check relies on. try-with-resources closes the cursor.
     */
    private String single(Uri uri, String column, String selection, String... args) {
        try (Cursor c = resolver.query(uri, new String[] {column}, selection, args, null)) {
            return c.moveToFirst() ? c.getString(0) : "none";
        }
    }

    @Test
    public void providerInsertsQueriesUpdatesDeletesAndNotifies() {
        Uri editions = NewsOMeticContract.Editions.CONTENT_URI;
        final List<Boolean> changes = new ArrayList<>();
        // Passing false counts only notifications for this exact URI, not for its descendants.
        resolver.registerContentObserver(editions, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes.add(selfChange);
            }
        });
        resolver.insert(editions, values("_id", "2026-12-17", "index_pos", "-1"));
        resolver.insert(editions, values("_id", "2026-12-10", "index_pos", "0"));
        // Only the second row has index_pos 0.
        assertEquals("2026-12-10", single(editions, "_id", "index_pos=?", "0"));

        // A second where() is ANDed to the first; none at all selects every row.
        assertEquals(1, resolver.update(editions, values("poll_url", "p"), "index_pos>=? AND _id=?",
                new String[] {"-1", "2026-12-17"}));
        // Reads the column back by _id to confirm that the update count of 1 hit the intended row.
        assertEquals("p", single(editions, "poll_url", "_id=?", "2026-12-17"));
        // A null selection deletes every row, here both.
        assertEquals(2, resolver.delete(editions, null, null));
        // Runs whatever is queued on the main looper, so any posted notification has arrived
        // before counting.
        shadowOf(Looper.getMainLooper()).idle();
        // 4 = two inserts + one update + one delete, with one notification each.
        assertEquals(4, changes.size());
    }

    @Test
    public void questionsJoinAnswersKeepsUnansweredQuestionsAndMapsTheSharedColumn() {
        resolver.insert(NewsOMeticContract.Questions.CONTENT_URI, values("Question_id", "q1", "QuestionTEXT", "Pourquoi ?"));
        resolver.insert(NewsOMeticContract.Questions.CONTENT_URI, values("Question_id", "q2", "QuestionTEXT", "Qui ?"));
        resolver.insert(NewsOMeticContract.Answers.CONTENT_URI, values("Answer_id", "a1", "Question_id", "q1", "AnswerText", "Parce que"));
        Uri join = NewsOMeticContract.Questions.CONTENT_QUES_JOIN_ANSWER;

        // The column is qualified with the table name because both tables have Question_id.
        assertEquals("Parce que", single(join, "AnswerText", "Questions.Question_id=?", "q1"));
        // Question_id is mapped to Answers last, so a question without answers reads it as null.
        assertNull(single(join, "Question_id", "Questions.Question_id=?", "q2"));
        // 2 rows for 2 questions: q2 appears even though it has no answer, so the join keeps
        // unmatched questions.
        try (Cursor c = resolver.query(join, null, null, null, null)) {
            assertEquals(2, c.getCount());
        }
    }

    @Test
    public void profilesKeepTheirOwnGradeSavedArticlesAndFolder() {
        // Profile 1 saves grade 56, records its folder and stores saved article 3.
        PrefrenceUtils.setUserID("1");
        PrefrenceUtils.saveGrade("56");
        String firstFolder = FileStorage.getLOCATION();
        resolver.insert(NewsOMeticContract.SavedArticles.CONTENT_URI, values("_id", "3", "Edition_Index", "-1"));

        PrefrenceUtils.setUserID("2");
        // Profile 2 reads 34, not 56, so the grade saved under profile 1 does not carry over.
        assertEquals("34", PrefrenceUtils.getGrade());
        // CONTENT_URI is read again after the switch and ends in the current ID, so a value taken
        // before setUserID would still name profile 1's table.
        assertTrue(NewsOMeticContract.SavedArticles.CONTENT_URI.toString().endsWith("Saved_Article2"));
        assertEquals("none", single(NewsOMeticContract.SavedArticles.CONTENT_URI, "_id", null));
        // Profile 2's folder is profile 1's path with "/2" appended.
        assertEquals(firstFolder + "/2", FileStorage.getLOCATION());

        PrefrenceUtils.setUserID("1");
        // Switching back restores grade 56 and article 3, so profile 2's activity overwrote
        // nothing of profile 1's.
        assertEquals("56", PrefrenceUtils.getGrade());
        assertEquals("3", single(NewsOMeticContract.SavedArticles.CONTENT_URI, "_id", null));
    }
}
