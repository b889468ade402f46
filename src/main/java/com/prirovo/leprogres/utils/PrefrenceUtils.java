/*
 * Stores app settings and per-user profile data in one private SharedPreferences file, through
 * static getters and setters that reach a cached instance via NewsOMeticApplication. Every setter
 * uses commit, which writes synchronously, so the value is on disk when the call returns. Most
 * keys are global, but grade, name, birth date and the profile-picture entries get the current
 * user ID appended, so setUserID changes what those getters see. setUserID also repoints the
 * saved-articles content URI and creates that user's storage folder, tying this class to
 * NewsOMeticContract and FileStorage.
 */
package com.prirovo.leprogres.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.prirovo.leprogres.NewsOMeticApplication;
import com.prirovo.leprogres.provider.NewsOMeticContract;

import java.io.File;

public class PrefrenceUtils {
	/**
	 * Name of the single preference file that every key below is stored in.
	 */
	private static final String APP_PREFERENCE_NAME = "app_preference";
	private static final String KEY_INDEX = "index";
	private static final String KEY_TIME = "time";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_USER = "user";
	private static final String KEY_ARTICLE_UPDATE = "article_update";
	private static final String KEY_USER_ADD = "useradd";
	private static final String KEY_USER_MOD = "usermod";
	private static final String KEY_MASTER = "master";
	private static final String KEY_STUDENT = "student";
	private static final String KEY_SKIPPED = "skip";
	private static final String KEY_SPANISH = "spanish_on";
	private static final String KEY_LAUNCH_COUNT = "launch_count";
	private static final String KEY_PURCHASE = "ispurchased";
	private static final String KEY_PURCHASE_RENEW ="ispurchasedrenew";

	private static final String KEY_START_APP = "app_start";
	private static final String KEY_USER_CHANGE = "userchange";
	private static final String KEY_USER_COUNT = "user_count";
	/**
	 * This key, and the birth date, picture URL, picture ID, picture view ID, grade and
	 * current-profile-picture keys, are written with the user ID appended. For user "2" this gives
	 * "userName2". All other keys are stored as written.
	 */
	private static final String KEY_USER_NAME = "userName";
	private static final String KEY_USER_TOKEN = "user_token";
	/**
	 * The key text and getPeriod's default value are the same string.
	 */
	private static final String KEY_PERIOD = "monthly_subscription2";
	private static final String KEY_EMAIL = "user_email";
	private static final String KEY_LOGIN_TOKEN = "login_token";
	private static final String KEY_LOGIN_NAME = "login_name";
	private static final String KEY_BIRTH_DATE = "user_birth_date";
	private static final String KEY_PIC_URL = "picture_url";
	private static final String KEY_PIC_ID = "picture_id";
	private static final String KEY_PIC_VIEW_ID = "picture_view_id";
	private static final String KEY_SYNC_STATUS = "sync_status";
	private static final String KEY_PUZZLE_IMAGE1 = "puzzle_image1";
	private static final String KEY_PUZZLE_IMAGE2 = "puzzle_image2";
	private static final String KEY_GRADE = "grade";
	private static final String KEY_CURRENT_PROFILE_PIC = "current_profile_pic";
	private static final String KEY_SOUND_ON = "sound_on";
	private static final String KEY_PROFILE_VIEW_POS = "profile_view_pos";
	private static final String KEY_SAVE_READ_COUNT = "read_count";
	/**
	 * Set on first use by getAppPreference and reused by every method after that.
	 */
	private static SharedPreferences preferences;

	/**
	 * Caches the first SharedPreferences obtained. Every caller here passes
	 * NewsOMeticApplication.getInstance().
	 */
	private static SharedPreferences getAppPreference(Context context) {
		if (preferences == null)
			preferences = context.getSharedPreferences(APP_PREFERENCE_NAME,
					Context.MODE_PRIVATE);
		return preferences;
	}

	public static void setEditionCount(int count)
	{
		// Stored globally rather than per user; gettEditionCount returns 0 until a count is set.
		getAppPreference(NewsOMeticApplication.getInstance()).edit().putInt(KEY_SAVE_READ_COUNT, count).commit();
	}
	public static int gettEditionCount()
	{
		return getAppPreference(NewsOMeticApplication.getInstance()).getInt(KEY_SAVE_READ_COUNT, 0);
	}
	public static void saveGrade(String grade)
	{
		// Two separate commits: the grade under grade plus the user ID, then the article-update
		// flag. After this, getArticleUpdate returns true until setArticleUpdate(false) is called.
		getAppPreference(NewsOMeticApplication.getInstance()).edit().putString(KEY_GRADE+PrefrenceUtils.getUserID(), grade).commit();
		setArticleUpdate(true);
	}

	public static String getGrade()
	{
		// A user with no saved grade gets "34", the same text as Constants.GRADE2.
		return getAppPreference(NewsOMeticApplication.getInstance()).getString(KEY_GRADE+PrefrenceUtils.getUserID(), "34");
	}

	public static void savePuzzleImage1(String image)
	{
		// Both puzzle images are global, shared by all users, and read back as null until saved.
		getAppPreference(NewsOMeticApplication.getInstance()).edit().putString(KEY_PUZZLE_IMAGE1, image).commit();

	}

	public static String getPuzzleImage1()
	{
		return getAppPreference(NewsOMeticApplication.getInstance()).getString(KEY_PUZZLE_IMAGE1, null);
	}

	public static void savePuzzleImage2(String image)
	{
		getAppPreference(NewsOMeticApplication.getInstance()).edit().putString(KEY_PUZZLE_IMAGE2, image).commit();

	}

	public static String getPuzzleImage2()
	{
		return getAppPreference(NewsOMeticApplication.getInstance()).getString(KEY_PUZZLE_IMAGE2, null);
	}

	/**
	 * Teacher and student are independent flags, both false by default, and this class does not
	 * stop both being true at once.
	 */
	public static void setTeacher(boolean isMaster){
		getAppPreference( NewsOMeticApplication.getInstance()).edit().putBoolean(KEY_MASTER, isMaster).commit();
	}

	public static boolean getTeacher(){
		return getAppPreference(NewsOMeticApplication.getInstance()).getBoolean(KEY_MASTER, false);
	}

	public static void setStudent(boolean isStudent){
		getAppPreference( NewsOMeticApplication.getInstance()).edit().putBoolean(KEY_STUDENT, isStudent).commit();
	}

	public static boolean getStudent(){
		return getAppPreference(NewsOMeticApplication.getInstance()).getBoolean(KEY_STUDENT, false);
	}

	public static void setSkip(boolean isSkip){
		getAppPreference( NewsOMeticApplication.getInstance()).edit().putBoolean(KEY_SKIPPED, isSkip).commit();
	}
	public static boolean getSkipped(){
		return getAppPreference(NewsOMeticApplication.getInstance()).getBoolean(KEY_SKIPPED, false);
	}
	
	public static void saveLoginToken(String token)
	{
		// Login token and login name are global rather than tied to the user ID, and read back as
		// null until saved.
		getAppPreference(NewsOMeticApplication.getInstance()).edit().putString(KEY_LOGIN_TOKEN, token).commit();
	}
	
	public static String getLoginToken()
	{
		return getAppPreference(NewsOMeticApplication.getInstance()).getString(KEY_LOGIN_TOKEN, null);
	}
	
	public static void setLoginUserName(String name)
	{
		getAppPreference(NewsOMeticApplication.getInstance()).edit().putString(KEY_LOGIN_NAME, name).commit();
	}
	
	public static String getLoginUserName()
	{
		return getAppPreference(NewsOMeticApplication.getInstance()).getString(KEY_LOGIN_NAME, null);
	}

	public static void saveProfileViewPosition(String pos)
	{
		// Kept as text and shared across users; getProfileViewPosition returns null until it is
		// set.
		getAppPreference(NewsOMeticApplication.getInstance()).edit().putString(KEY_PROFILE_VIEW_POS, pos).commit();
	}

	public static String getProfileViewPosition()
	{
		return getAppPreference(NewsOMeticApplication.getInstance()).getString(KEY_PROFILE_VIEW_POS, null);
	}

	public static void setSoundOn(boolean isSoundOn){
		getAppPreference( NewsOMeticApplication.getInstance()).edit().putBoolean(KEY_SOUND_ON, isSoundOn).commit();
	}

	public static boolean isSoundOn(){
		// Defaults to true, so sound counts as on until it is turned off.
		return getAppPreference(NewsOMeticApplication.getInstance()).getBoolean(KEY_SOUND_ON, true);
	}
	public static void saveUserInfo(String userName,long dob)
	{
		// Name and birth date go through one editor and one commit, so both are written together,
		// under keys suffixed with the current user ID.
		getAppPreference(NewsOMeticApplication.getInstance()).edit().putString(KEY_USER_NAME+PrefrenceUtils.getUserID(), userName).putLong(KEY_BIRTH_DATE+PrefrenceUtils.getUserID(), dob).commit();
	}
	public static void saveUserProfilePicPath(String profilePicPath)
	{
		// The three picture values are per user. getUserPicId and getUserPicViewId return -1 when
		// nothing is stored.
		getAppPreference(NewsOMeticApplication.getInstance()).edit().putString(KEY_PIC_URL + PrefrenceUtils.getUserID(), profilePicPath).commit();
	}

	public static void saveUserProfilePicId(int drawableId)
	{
		getAppPreference(NewsOMeticApplication.getInstance()).edit().putInt(KEY_PIC_ID + PrefrenceUtils.getUserID(), drawableId).commit();

	}
	public static void saveUserProfilePicViewId(int drawableId)
	{
		getAppPreference(NewsOMeticApplication.getInstance()).edit().putInt(KEY_PIC_VIEW_ID + PrefrenceUtils.getUserID(), drawableId).commit();

	}

	public static String getUserName()
	{
		return getAppPreference(NewsOMeticApplication.getInstance()).getString(KEY_USER_NAME+PrefrenceUtils.getUserID(), null);
	}

	/**
	 * Reads another user's name without switching users. Id "2" reads key "userName2" and gives
	 * null if that user has none.
	 */
	public static String getUserNameFromId(String id)
	{
		return getAppPreference(NewsOMeticApplication.getInstance()).getString(KEY_USER_NAME+id, null);
	}
	public static long getUserDOB()
	{
		// Returns 0 when no birth date has been saved for the current user.
		return getAppPreference(NewsOMeticApplication.getInstance()).getLong(KEY_BIRTH_DATE+PrefrenceUtils.getUserID(), 0);
	}

	public static String getUserPicUrl()
	{
		return getAppPreference(NewsOMeticApplication.getInstance()).getString(KEY_PIC_URL+PrefrenceUtils.getUserID(), null);
	}

	/**
	 * Same lookup by explicit id as getUserNameFromId, but for the picture path; null when absent.
	 */
	public static String getUserPicUrlFromId(String id)
	{
		return getAppPreference(NewsOMeticApplication.getInstance()).getString(KEY_PIC_URL+id, null);
	}

	public static void setCurrentProfileViewFromRes(boolean isResource)
	{
		// Per-user flag that defaults to false.
		getAppPreference(NewsOMeticApplication.getInstance()).edit().putBoolean(KEY_CURRENT_PROFILE_PIC + PrefrenceUtils.getUserID(), isResource).commit();
	}

	public static boolean isCurrentProfileViewFromRes()
	{
		return getAppPreference(NewsOMeticApplication.getInstance()).getBoolean(KEY_CURRENT_PROFILE_PIC + PrefrenceUtils.getUserID(),false);
	}

	public static int getUserPicId()
	{
		// A value of -1 means no picture ID was saved for the current user.
		return getAppPreference(NewsOMeticApplication.getInstance()).getInt(KEY_PIC_ID+PrefrenceUtils.getUserID(),-1);
	}

	public static int getUserPicIdFromId(String id)
	{
		return getAppPreference(NewsOMeticApplication.getInstance()).getInt(KEY_PIC_ID+id,-1);
	}

	public static int getUserPicViewId()
	{
		return getAppPreference(NewsOMeticApplication.getInstance()).getInt(KEY_PIC_VIEW_ID+PrefrenceUtils.getUserID(),-1);
	}

	public static void setSpanish(boolean isSpanish)
	{
		getAppPreference( NewsOMeticApplication.getInstance()).edit().putBoolean(KEY_SPANISH, isSpanish).commit();
	}
	
	public static boolean isSpanish()
	{
		// Spanish mode is a single global flag, false by default.
		return getAppPreference(NewsOMeticApplication.getInstance()).getBoolean(KEY_SPANISH, false);
	}

	public static void setSyncStatus(boolean isSyncDone)
	{
		getAppPreference( NewsOMeticApplication.getInstance()).edit().putBoolean(KEY_SYNC_STATUS, isSyncDone).commit();
	}
	public static boolean isSyncDone()
	{
		// Global flag, false until setSyncStatus(true) is called.
		return getAppPreference(NewsOMeticApplication.getInstance()).getBoolean(KEY_SYNC_STATUS, false);
	}
	public static void setLaunchCount(int count)
	{
		getAppPreference( NewsOMeticApplication.getInstance()).edit().putInt(KEY_LAUNCH_COUNT, count).commit();
	}
	public static int getLaunchCount()
	{
		// Returns only what setLaunchCount last stored; this class never increments it.
		return getAppPreference(NewsOMeticApplication.getInstance()).getInt(KEY_LAUNCH_COUNT, 0);
	}

	public static void savePurchaseState(String status){
		// Purchase states are free text, and getPurchaseState only recognises the exact lowercase
		// "yes".
		getAppPreference(NewsOMeticApplication.getInstance()).edit().putString(KEY_PURCHASE, status).commit();
	}
	
	public static void savePurchaseStateRenew(String status)
	{
		getAppPreference(NewsOMeticApplication.getInstance()).edit().putString(KEY_PURCHASE_RENEW, status).commit();
	}
	public static String getPurchaseStateRenew()
	{
		// Reads only the renew key, while getPurchaseState combines both keys.
		return getAppPreference(NewsOMeticApplication.getInstance()).getString(KEY_PURCHASE_RENEW,"no");
	}
	
	/**
	 * Returns "yes" if either key holds exactly "yes", and "no" otherwise. With ispurchased "no"
	 * and ispurchasedrenew "yes", the first test fails, the second passes, and the result is
	 * "yes". A stored "YES" counts as "no".
	 */
	public static String getPurchaseState(){
		String ispurchased = getAppPreference(NewsOMeticApplication.getInstance()).getString(KEY_PURCHASE,"no");
		if(ispurchased.equals("yes"))
		{
			return "yes";
		}
		else
		{
			ispurchased = getAppPreference(NewsOMeticApplication.getInstance()).getString(KEY_PURCHASE_RENEW,"no");
			if(ispurchased.equals("yes"))
				return "yes";
		}
		return "no";
		
	}

	public static void setEditionIdForUpdate(int index)
	{

		// Stored under the key "index"; getEditionIdForUpdate returns -2 when nothing has been
		// set.
		getAppPreference( NewsOMeticApplication.getInstance()).edit().putInt(KEY_INDEX, index).commit();
	}

	public static int getEditionIdForUpdate()
	{
		return getAppPreference(NewsOMeticApplication.getInstance()).getInt(KEY_INDEX, -2);
	}

	public static void setTime(long time){
		getAppPreference( NewsOMeticApplication.getInstance()).edit().putLong(KEY_TIME, time).commit();
	}

	public static long getTime(){
		// Returns 0 when no time has been stored; the unit is whatever setTime was given.
		return getAppPreference(NewsOMeticApplication.getInstance()).getLong(KEY_TIME, 0);
	}

	/**
	 * The ID is committed first because getUserID and FileStorage.getLOCATION read the stored
	 * value. With ID "3" the saved-articles URI ends in Saved_Article3 and the folder
	 * .../com.prirovo.leprogres/3 is created, while "1" uses the package folder itself.
	 */
	public static void setUserID(String id){
		getAppPreference( NewsOMeticApplication.getInstance()).edit().putString(KEY_USER_ID, id).commit();
		//update uri for Saved_Articles
		Uri BASE_CONTENT_URI = Uri.parse("content://com.prirovo.newsometics.leprogres.app.content");
		NewsOMeticContract.SavedArticles.CONTENT_URI =
				BASE_CONTENT_URI.buildUpon()
						.appendPath("Saved_Article"+PrefrenceUtils.getUserID())
						.build();
		// mkdirs creates any missing parent folders and does nothing if the folder exists; its
		// result is not checked.
		File folder = new File(FileStorage.getLOCATION());
		folder.mkdirs();
	}

	public static String getUserID(){
		// Defaults to "1", the user whose files sit directly in the package folder.
		return getAppPreference(NewsOMeticApplication.getInstance()).getString(KEY_USER_ID, "1");
	}

	public static void setUser(int user){
		// Kept under its own key, separate from the string ID handled by setUserID, and defaults
		// to 0.
		getAppPreference( NewsOMeticApplication.getInstance()).edit().putInt(KEY_USER, user).commit();
	}

	public static int getUser(){
		return getAppPreference(NewsOMeticApplication.getInstance()).getInt(KEY_USER, 0);
	}
	public static boolean getArticleUpdate(){
		return getAppPreference(NewsOMeticApplication.getInstance()).getBoolean(KEY_ARTICLE_UPDATE, false);
	}

	public static boolean setArticleUpdate(boolean update){
		// Returns the result of commit, which is true when the write reached storage.
		return getAppPreference( NewsOMeticApplication.getInstance()).edit().putBoolean(KEY_ARTICLE_UPDATE, update).commit();
	}
	public static boolean getAppStarted(){
		return getAppPreference(NewsOMeticApplication.getInstance()).getBoolean(KEY_START_APP, false);
	}
	public static boolean setAppStarted(boolean update){
		// Also returns the commit result; the flag reads as false until set.
		return getAppPreference( NewsOMeticApplication.getInstance()).edit().putBoolean(KEY_START_APP, update).commit();
	}

	public static boolean getAddUser(){
		// Defaults to true, unlike most flags in this class.
		return getAppPreference(NewsOMeticApplication.getInstance()).getBoolean(KEY_USER_ADD, true);
	}

	public static void setAddUser(boolean adduser){
		getAppPreference( NewsOMeticApplication.getInstance()).edit().putBoolean(KEY_USER_ADD, adduser).commit();
	}
	public static int getModUser(){
		// Defaults to 0 when never set.
		return getAppPreference(NewsOMeticApplication.getInstance()).getInt(KEY_USER_MOD, 0);
	}

	public static void setModUser(int user){
		getAppPreference( NewsOMeticApplication.getInstance()).edit().putInt(KEY_USER_MOD, user).commit();
	}
	
	public static boolean isUserChanged(){
		return getAppPreference(NewsOMeticApplication.getInstance()).getBoolean(KEY_USER_CHANGE, false);
	}
	public static void setUserChanged(boolean changed){
		getAppPreference( NewsOMeticApplication.getInstance()).edit().putBoolean(KEY_USER_CHANGE, changed).commit();
	}
	public static int getUserCount(){
		// Defaults to 0 and changes only through setUserCount.
		return getAppPreference(NewsOMeticApplication.getInstance()).getInt(KEY_USER_COUNT, 0);
	}

	public static void setUserCount(int count){
		getAppPreference( NewsOMeticApplication.getInstance()).edit().putInt(KEY_USER_COUNT, count).commit();
	}

	public static void setToken(String token){
		getAppPreference( NewsOMeticApplication.getInstance()).edit().putString(KEY_USER_TOKEN, token).commit();
	}
	public static String getToken(){
		// Returns "0" rather than null when nothing is stored. This token is kept separately from
		// the login token under KEY_LOGIN_TOKEN.
		return getAppPreference(NewsOMeticApplication.getInstance()).getString(KEY_USER_TOKEN, "0");
	}
	public static void setPeriod(String period){
		getAppPreference( NewsOMeticApplication.getInstance()).edit().putString(KEY_PERIOD, period).commit();
	}
	public static String getPeriod(){
		// The fallback value is the key string itself.
		return getAppPreference(NewsOMeticApplication.getInstance()).getString(KEY_PERIOD, "monthly_subscription2");
	}

	public static void setEmail(String mail){
		getAppPreference( NewsOMeticApplication.getInstance()).edit().putString(KEY_EMAIL, mail).commit();
	}
	public static String getEmail(){
		// Returns an empty string, not null, when no email is stored.
		return getAppPreference(NewsOMeticApplication.getInstance()).getString(KEY_EMAIL, "");
	}
}
