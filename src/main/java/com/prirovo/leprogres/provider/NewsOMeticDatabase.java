/*
 * Defines and creates the app's local SQLite store for editions, articles, three saved-article
 * slots, timelines, drawings, quiz questions and answers, and mystery words. The helper runs
 * onCreate once, when the database file is absent. It runs onUpgrade when the stored schema
 * version is below DATABASE_VERSION. Queries elsewhere refer to tables and the two join
 * expressions through the Tables constants rather than literal strings. Every table except
 * Timeline declares a UNIQUE key with ON CONFLICT REPLACE, so an insert whose key already exists
 * deletes the old row and stores the new one instead of failing.
 */
package com.prirovo.leprogres.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NewsOMeticDatabase extends SQLiteOpenHelper {

	/**
	 * Schema version at launch; DATABASE_VERSION is derived from it, so raising it changes the
	 * version the helper compares with the one stored on the device.
	 */
	private static final int VER_LAUNCH = 7;

	/**
	 * Currently 7 + 0 = 7. A device holding version 6 gets onUpgrade(db, 6, 7) on its next open,
	 * which drops and recreates every table, so any schema change here costs users their cached
	 * and saved rows.
	 */
	private static final int DATABASE_VERSION = VER_LAUNCH + 0;

	/**
	 * File name inside the app's database directory; changing it opens a new, empty database
	 * instead of upgrading the existing file.
	 */
	private static String DB_NAME = "newsometic.db";

	/**
	 * The two join strings are FROM-clause expressions, not table names, so they can be queried
	 * but not inserted into.
	 */
	public interface Tables {

		/**
		 * Article rows are unique per (_id, Edition_Index): one article id can exist in several
		 * editions, and re-inserting (5, 2) replaces the earlier (5, 2) row.
		 */
		String ARTICLES = "Article";

		String ARTICLE_DETAIL = "Article_Detail";

		/**
		 * The three saved-article slots share one column layout: the Article columns plus
		 * thumb_image_url and edtiondate, without update_timestamp. Each slot keeps its own (_id,
		 * Edition_Index) uniqueness.
		 */
		String SAVED_ARTICLE_DETAIL1 = "Saved_Article1";
		String SAVED_ARTICLE_DETAIL2 = "Saved_Article2";
		String SAVED_ARTICLE_DETAIL3 = "Saved_Article3";

		String SAVED_ARTICLE_DETAIL = "Saved_Article";

		/**
		 * Editions are keyed on index_pos alone, so storing any edition at an occupied position
		 * overwrites the earlier one; _id is not unique here.
		 */
		String EDITIONS = "Editions";

		/**
		 * Timeline has no unique constraint, so each insert adds a row even when the same entry is
		 * stored again.
		 */
		String TIMELINE = "Timeline";

		String DRAW = "Draw";

		/**
		 * Holds one read_flag per edition _id; writing the flag again for an id replaces the
		 * previous row.
		 */
		String READ_EDITION = "ReadEdition";

		/**
		 * The LEFT OUTER JOIN keeps every question; one with no answers comes back once with null
		 * Answers columns, and one with three answers yields three rows. Both tables have _id,
		 * Article_id, Edition_Id and Edition_Index, so those names must be table-prefixed in a
		 * projection to avoid an ambiguous-column error.
		 */
		String QUES_JOIN_ANSWER = "Questions LEFT OUTER JOIN Answers ON Questions.Question_id=Answers.Question_id ";

		/**
		 * Questions are unique per (Question_id, Edition_Id, Article_id), so the same question id
		 * may recur across articles and editions.
		 */
		String QUESTIONS = "Questions";

		/**
		 * Answers link to questions through Question_id, the key QUES_JOIN_ANSWER joins on, and
		 * are unique per (Answer_id, Edition_Id, Article_id).
		 */
		String ANSWERS = "Answers";

		/**
		 * Matches on both Edition_Id and _Id because an article id alone repeats across editions.
		 * SQLite column names are case-insensitive, so _Id matches the _id column.
		 */
		String ARTICLE_DETAIL_JOIN_ARTICLE = "Article_Detail Left outer JOIN Article ON Article_Detail.Edition_Id=Article.Edition_Id AND Article_Detail._Id=Article._Id";

		/**
		 * One mystery word per edition, since Edition_Index is its only unique key.
		 */
		String MYSTERYWORD = "MysteryWord";

	}

	/**
	 * Only records name and version. The file is opened, and onCreate or onUpgrade run, on the
	 * first getReadableDatabase or getWritableDatabase call.
	 */
	public NewsOMeticDatabase(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
	}

	/*
	 * When we add new columns to db it requires to change the db version
	 */

	@Override
	public void onCreate(SQLiteDatabase db) {

		/*
		 * Create Statement for Editions Table
		 */
		db.execSQL("CREATE TABLE " + Tables.EDITIONS + " ("
				+ "_id TEXT, "
				+ "index_pos INTEGER, "
				+ "editionTimestamp TEXT, "
				+ "thumb_url TEXT, "
				+ "isNewsBiteAvail TEXT, "
				+ "poll_activated TEXT, "
				+ "poll_url TEXT, "
				+ "edtiondate TEXT, "
				+ "edition_sequence TEXT, "
				+ "newsBiteStr TEXT, "
				+ "UNIQUE(index_pos) ON CONFLICT REPLACE);");

		/*
		 * Create Statement for Read_Edition Table
		 */
		db.execSQL("CREATE TABLE " + Tables.READ_EDITION + " ("
				+ "_id TEXT, "
				+ "read_flag INTEGER, "
				+ "UNIQUE(_id) ON CONFLICT REPLACE);");

		/*
		 * Create Statement for Article Table
		 */
		db.execSQL("CREATE TABLE " + Tables.ARTICLES + " ("
				+ "_id INTEGER, Edition_Index INTEGER, Edition_Id TEXT, "
				+ "Article_Text TEXT, spanish_text TEXT, "
				+ "Article_Image_Url TEXT, Article_Image_Backg_Url TEXT, "
				+ "timestamp TEXT, update_timestamp TEXT, "
				+ "article_fact TEXT, article_act TEXT, author_info TEXT, "
				+ "article_slideshow TEXT, Citation TEXT, Header1 TEXT, "
				+ "Ballon11 TEXT, Ballon12 TEXT, Titre1 TEXT, Fond1 TEXT, "
				+ "Soustitre1 TEXT, Soustitre2 TEXT, Fond11 TEXT, Caption11 TEXT, "
				+ "Fond12 TEXT, Caption12 TEXT, Author1 TEXT, Bio1 TEXT, "
				+ "Video1 TEXT, presenceimage1 TEXT, presencevideo1 TEXT, "
				+ "presencesound1 TEXT, presencesound2 TEXT, Sound1 TEXT, Sound2 TEXT, "
				+ "Caption11_spanish TEXT, Spanish TEXT, "
				+ "questions_available TEXT, "
				+ "poll_activated TEXT, poll_url TEXT, "
				+ "UNIQUE(_id,Edition_Index) ON CONFLICT REPLACE);");

		/*
		 * Create Statement for Saved_Article1 Table
		 */
		db.execSQL("CREATE TABLE " + Tables.SAVED_ARTICLE_DETAIL1 + " ("
				+ "_id INTEGER, Edition_Index INTEGER, Edition_Id TEXT, "
				+ "Article_Text TEXT, spanish_text TEXT, "
				+ "Article_Image_Url TEXT, Article_Image_Backg_Url TEXT, "
				+ "timestamp TEXT, "
				+ "article_fact TEXT, article_act TEXT, author_info TEXT, "
				+ "article_slideshow TEXT, Citation TEXT, Header1 TEXT, "
				+ "Ballon11 TEXT, Ballon12 TEXT, Titre1 TEXT, Fond1 TEXT, "
				+ "Soustitre1 TEXT, Soustitre2 TEXT, Fond11 TEXT, Caption11 TEXT, "
				+ "Fond12 TEXT, Caption12 TEXT, Author1 TEXT, Bio1 TEXT, "
				+ "Video1 TEXT, presenceimage1 TEXT, presencevideo1 TEXT, "
				+ "presencesound1 TEXT, presencesound2 TEXT, Sound1 TEXT, Sound2 TEXT, "
				+ "Caption11_spanish TEXT, Spanish TEXT, "
				+ "questions_available TEXT, thumb_image_url TEXT, "
				+ "poll_activated TEXT, poll_url TEXT, "
				+ "edtiondate TEXT, "
				+ "UNIQUE(_id,Edition_Index) ON CONFLICT REPLACE);");

		/*
		 * Create Statement for Saved_Article2 Table
		 */
		db.execSQL("CREATE TABLE " + Tables.SAVED_ARTICLE_DETAIL2 + " ("
				+ "_id INTEGER, Edition_Index INTEGER, Edition_Id TEXT, "
				+ "Article_Text TEXT, spanish_text TEXT, "
				+ "Article_Image_Url TEXT, Article_Image_Backg_Url TEXT, "
				+ "timestamp TEXT, "
				+ "article_fact TEXT, article_act TEXT, author_info TEXT, "
				+ "article_slideshow TEXT, Citation TEXT, Header1 TEXT, "
				+ "Ballon11 TEXT, Ballon12 TEXT, Titre1 TEXT, Fond1 TEXT, "
				+ "Soustitre1 TEXT, Soustitre2 TEXT, Fond11 TEXT, Caption11 TEXT, "
				+ "Fond12 TEXT, Caption12 TEXT, Author1 TEXT, Bio1 TEXT, "
				+ "Video1 TEXT, presenceimage1 TEXT, presencevideo1 TEXT, "
				+ "presencesound1 TEXT, presencesound2 TEXT, Sound1 TEXT, Sound2 TEXT, "
				+ "Caption11_spanish TEXT, Spanish TEXT, "
				+ "questions_available TEXT, thumb_image_url TEXT, "
				+ "poll_activated TEXT, poll_url TEXT, "
				+ "edtiondate TEXT, "
				+ "UNIQUE(_id,Edition_Index) ON CONFLICT REPLACE);");

		/*
		 * Create Statement for Saved_Article3 Table
		 */
		db.execSQL("CREATE TABLE " + Tables.SAVED_ARTICLE_DETAIL3 + " ("
				+ "_id INTEGER, Edition_Index INTEGER, Edition_Id TEXT, "
				+ "Article_Text TEXT, spanish_text TEXT, "
				+ "Article_Image_Url TEXT, Article_Image_Backg_Url TEXT, "
				+ "timestamp TEXT, "
				+ "article_fact TEXT, article_act TEXT, author_info TEXT, "
				+ "article_slideshow TEXT, Citation TEXT, Header1 TEXT, "
				+ "Ballon11 TEXT, Ballon12 TEXT, Titre1 TEXT, Fond1 TEXT, "
				+ "Soustitre1 TEXT, Soustitre2 TEXT, Fond11 TEXT, Caption11 TEXT, "
				+ "Fond12 TEXT, Caption12 TEXT, Author1 TEXT, Bio1 TEXT, "
				+ "Video1 TEXT, presenceimage1 TEXT, presencevideo1 TEXT, "
				+ "presencesound1 TEXT, presencesound2 TEXT, Sound1 TEXT, Sound2 TEXT, "
				+ "Caption11_spanish TEXT, Spanish TEXT, "
				+ "questions_available TEXT, thumb_image_url TEXT, "
				+ "poll_activated TEXT, poll_url TEXT, "
				+ "edtiondate TEXT, "
				+ "UNIQUE(_id,Edition_Index) ON CONFLICT REPLACE);");

		/*
		 * Create Statement for Timeline Table
		 */
		db.execSQL("CREATE TABLE " + Tables.TIMELINE + " ("
				+ "_id INTEGER, "
				+ "Edition_Id TEXT, "
				+ "Edition_Index INTEGER, "
				+ "TimeLine_Text TEXT, "
				+ "TimeLine_Day TEXT, "
				+ "TimeLine_Month TEXT, "
				+ "TimeLine_Year TEXT, "
				+ "TimeLine_Year1 TEXT, "
				+ "TimeLine_Year2 TEXT, "
				+ "TimeLine_Image_Url TEXT"
				+ ");");

		/*
		 * Create Statement for Draw Table
		 */
		db.execSQL("CREATE TABLE " + Tables.DRAW + " ("
				+ "_id INTEGER, "
				+ "Edition_Id TEXT, "
				+ "Edition_Index INTEGER, "
				+ "Draw TEXT, "
				+ "DrawUrl TEXT, "
				+ "UNIQUE(_id,Edition_Index) ON CONFLICT REPLACE);");

		/*
		 * Create Statement for Question Table
		 */
		db.execSQL("CREATE TABLE " + Tables.QUESTIONS + " ("
				+ "_id INTEGER, "
				+ "Question_id TEXT, "
				+ "QuestionTEXT TEXT, "
				+ "QuestionType TEXT, "
				+ "UserInputAnswer TEXT, "
				+ "IsEditable TEXT, "
				+ "Article_id TEXT, "
				+ "Edition_Id TEXT, "
				+ "Edition_Index INTEGER, "
				+ "UNIQUE(Question_id,Edition_Id,Article_id) ON CONFLICT REPLACE);");

		/*
		 * Create Statement for Answers Table
		 */
		db.execSQL("CREATE TABLE " + Tables.ANSWERS + " ("
				+ "_id INTEGER, "
				+ "Answer_id TEXT, "
				+ "AnswerType TEXT, "
				+ "IsChecked TEXT, "
				+ "IsCorrect TEXT, "
				+ "Question_id TEXT, "
				+ "AnswerText TEXT, "
				+ "Article_id TEXT, "
				+ "Edition_Id TEXT, "
				+ "Edition_Index INTEGER, "
				+ "UNIQUE(Answer_id,Edition_Id,Article_id) ON CONFLICT REPLACE);");

		/*
		 * Create Statement for MysteryWord Table
		 */
		db.execSQL("CREATE TABLE " + Tables.MYSTERYWORD + " ("
				+ "_id INTEGER, "
				+ "Edition_Id TEXT, "
				+ "Edition_Index INTEGER, "
				+ "Mystery_Clue TEXT, "
				+ "Mystery_Word TEXT, "
				+ "Mystery_Number TEXT, "
				+ "UNIQUE(Edition_Index) ON CONFLICT REPLACE);");

	}

	/**
	 * Discards all data rather than migrating it: every table onCreate builds is dropped, then
	 * rebuilt empty. IF EXISTS keeps a drop from failing when its table is absent.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// The framework calls onUpgrade only when the stored version is lower than the requested
		// one, so this test holds whenever it is reached that way.
		if (newVersion > oldVersion) {

			db.execSQL("DROP TABLE IF EXISTS " + Tables.EDITIONS);
			db.execSQL("DROP TABLE IF EXISTS " + Tables.READ_EDITION);

			db.execSQL("DROP TABLE IF EXISTS " + Tables.ARTICLES);

			db.execSQL("DROP TABLE IF EXISTS " + Tables.SAVED_ARTICLE_DETAIL);
			db.execSQL("DROP TABLE IF EXISTS " + Tables.TIMELINE);

			db.execSQL("DROP TABLE IF EXISTS " + Tables.DRAW);

			db.execSQL("DROP TABLE IF EXISTS " + Tables.QUESTIONS);

			db.execSQL("DROP TABLE IF EXISTS " + Tables.ANSWERS);

			db.execSQL("DROP TABLE IF EXISTS " + Tables.MYSTERYWORD);

			db.execSQL("DROP TABLE IF EXISTS " + Tables.SAVED_ARTICLE_DETAIL1);

			db.execSQL("DROP TABLE IF EXISTS " + Tables.SAVED_ARTICLE_DETAIL2);

			db.execSQL("DROP TABLE IF EXISTS " + Tables.SAVED_ARTICLE_DETAIL3);

			// Must come after all drops, because CREATE TABLE without IF NOT EXISTS fails on a
			// table that still exists.
			onCreate(db);

		}
	}
}
