/*
 * Holds the constants the app shares: argument keys, action names, a save flag, two HTML article
 * templates, three grade codes and configuration values. Interface fields are implicitly public
 * static final, and these are set from literals. The compiler therefore copies each value into
 * every class that reads it, so changing one means rebuilding those classes too.
 */
package com.prirovo.leprogres.utils;

public interface Constants {

	boolean IS_CRASH_ANALYTICS_ENABLE = false;

	/**
	 * Only the literal text is stored, never the constant's name. Code that writes and reads
	 * through the same constant stays matched, but code using a raw string must copy the text
	 * exactly, such as back_iamge_url.
	 */
	String ARG_URL = "url";
	String ARG_IMAGE_URL = "image_url";
	String ARG_BACK_IMAGE_URL = "back_iamge_url";
	String ARG_EDITION_ID = "edition_id";
	String ARG_ACT = "article_act";
	String ARG_FACT = "article_fact";
	String ARG_IMG = "arg_img";
	String ARG_EDITION_INDEX = "edition_index";
	String ARG_EDITION_DATE_TEXT = "edition_date_text";
	String ARG_ARTICLE_INDEX = "article_index";
	String ARG_LOGIN_STATUS = "login_status";

	/**
	 * These action strings only link code that uses the identical text, so a sender and a listener
	 * must share the same constant.
	 */
	String ACTION_ON_LOGIN_CHANGED = "com.prirovo.newsometic.onloginfinished";
	String ACTION_ON_SYNC_FINISHED = "com.prirovo.newsometic.onsyncfinished";
	String ACTION_AVATAR_UPDATED = "com.prirovo.newsometic.avatar_updated";
	String ACTION_LOCAL_URBAN_AIRSHIP_PUSH = "com.prirovo.newsometic.localurbanairship";

	String SAVE_ARTICLE_FLAG = "saveflag";
	/**
	 * Page template with the literal placeholder words Heading, Subtitle, ImageDescription,
	 * DetailDescriptionText and Citation, plus an empty div with id imageId. Any text replacement
	 * must match these words exactly.
	 */
	String CLOUD_HTML="<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html><head></head><body><div id=\"menu\"><h2 align=\"center\">Heading</h2><hr size=\"2\" align=\"left\" color=\"#718299\"><br><p align=\"center\"><i>Subtitle</i></p><br><div id=\"imageId\" align=\"center\"></div><br><p align=\"center\"><font color=\"#373434\">ImageDescription</font></p><br><p>DetailDescriptionText</p><br><p><i>Citation</i></p></div></body></html>";
	/**
	 * Variant of the template above. It adds an inline style sheet and an img tag whose src is the
	 * word ImageURL at 320 by 200, and it has an empty caption where the other has
	 * ImageDescription.
	 */
	String PRINT_URL="<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html><head><title>News-O-Matic</title><link type=\"text/css\" rel=\"stylesheet\" href=\"9781581105186.css\"/><link rel=\"stylesheet\" type=\"application/vnd.adobe-page-template+xml\" href=\"page-template.xpgt\"/><style type = \"text/css\">p{font-size:20px;margin:-15px 0 10px 0;}body {overflow: hidden;width: 98%;overflow: none;background-color:transparent;}#bloc { width: 100%;    height:auto;   margin: 0px 0px 0px 0px;   overflow:none;}.textearticle {font-family:\"Helvetica\"; font-size:18pt;  font-weight:normal; color:#0000;}.black_overlay{    display: none;    position: fixed;    top: 0%;    left: 0%;    width: 100%;    height: 100%;    background-color: black; z-index:1001;    -moz-opacity: 0.8;    opacity:.80;    filter: alpha(opacity=80);}.word1 {    display:none;    position: absolute;    position:fixed;top: 50%;  left: 50%;        height: 80px;    border: 6px solid black;border-radius: 8px;    background-color: white;    z-index:1002;    overflow: auto;}.word2 {    display:none;    position: absolute;    position:fixed;top: 50%;   left: 50%;    height: 80px;    border: 6px solid black;border-radius: 8px;    background-color: white;    z-index:1002;    overflow: auto;}.word3 {    display:none;    position: absolute;    position:fixed;top: 50%;   left: 50%;    height: 80px;    border: 6px solid black;border-radius: 8px;    background-color: white;    z-index:1002;    overflow: auto;}.word4 {    display:none;    position: absolute;    position:fixed;top: 50%;   left: 50%;height: 80px;    border: 6px solid black;    border-radius: 8px;    background-color: white;    z-index:1002;    overflow: auto;}a:visited{    color: blue!important;}</style></head><body><br><br><div id=\"menu\"><h2 align=\"center\">Heading</h2><hr size=\"2\" align=\"left\" color=\"#718299\"><br><p align=\"center\"><i>Subtitle</i></p><br><div id=\"imageId\" align=\"center\"><img src=\"ImageURL\" alt=\"W3Schools.com\" width=\"320\" height=\"200\"></div><br><p align=\"center\"><font color=\"#373434\"></font></p><br><p>DetailDescriptionText</p><br><p><i>Citation</i></p></div></body></html>";
	String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	/**
	 * PrefrenceUtils.getGrade falls back to "34", the same text as GRADE2, when no grade is stored
	 * for the current user.
	 */
	String GRADE1="12";
	String GRADE2="34";
	String GRADE3="56";

	String FLURRY_KEY = "YOUR_FLURRY_KEY";
}
