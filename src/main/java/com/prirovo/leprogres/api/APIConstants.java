/*
 * Shared constants for the content API. Each NewsApiTypes value pairs an endpoint with its path
 * under DEFAULT_HTTP_API_BASEPATH. The remaining fields give request parameter names and fixed
 * values, host names, status codes and a few absolute URLs. APIUtils joins an enum path onto the
 * base path and picks the scheme and host by request method: GET and PUT go to the cache host over
 * http, while POST goes to the other host over https. Any class that implements this interface can
 * use these names unqualified.
 */
package com.prirovo.leprogres.api;

import com.prirovo.leprogres.utils.Constants;

public interface APIConstants extends Constants {

	/**
	 * Each constant's url is only a path, and APIUtils prefixes DEFAULT_HTTP_API_BASEPATH, so VOTE
	 * becomes /dynamicv2/content/files/vote.php. OLD_EDITION and DETAIL_COVER share the same path,
	 * and NONE holds "none" rather than a path.
	 */
	public enum NewsApiTypes {
		CURRENT_EDITION("/files/backhome.php"), OLD_EDITION(
				"/files/backpast.php"), CURRENT_TIMELINE("/files/timeline.php"), PAST_TIMELINE(
				"/files/timelinepast.php"), DETAIL_COVER(
				"/files/backpast.php"), DETAIL_COVER_IMAGE(
				"/files/cover.php"), DETAIL_COVER_PAST_IMAGE(
				"/files/coverpast.php"), DETAIL_COVER_TEXT(
				"/files/texte.php"), DETAIL_COVER_PAST_TEXT(
				"/files/textepast.php"), SEND_RUSS("/files/ask.php"),DETAIL_COVER_FACT("/files/fact.php"),DETAIL_PAST_FACT("/files/factpast.php"),
		DETAIL_COVER_ACT("/files/act.php"),DETAIL_PAST_ACT("/files/actpast.php"),DETAIL_COVER_SLIDESHOW("/files/slidetest.php"),
		DETAIL_PAST_SLIDESHOW("/files/slidetestpast.php"),NEWSBITE_CURRENT("/files/thumbnews.php"),NEWSBITE("/files/thumbnewspast.php"),
		LOGIN_AUTH_URL("/files/login.php"),GPLUS_LOGIN_AUTH_URL("/files/login_google.php"),DRAWING_SUBMIT("/files/senddraw.php"),AUTHOR_IMAGE("/files/photoauthor.php"),
		AUTHOR_IMAGE_PAST("/files/photoauthorpast.php"),AUTHOR_INFO("/files/bio.php"),AUTHOR_INFO_PAST("/files/biopast.php"),USER_INFO("/files/user.php"),
		VOTE("/files/vote.php"),EMAIL_AUTH_URL("/files/forgot_pass.php"),ANSWER("/files/answer.php"),CURRENT_MYSTERY_WORD("/files/mystery.php"),
		PAST_MYSTERY_WORD("/files/mysterypast.php"),SEND_CHAT("/files/chat_send.php"),
		EDITION_COUNT("/files/edition_view_count.php"),EDITION_READ("/files/edition_view.php"),EMAIL_SUBSCRIBE("/files/subscribe.php"),NONE("none");
		
		public String url;

		NewsApiTypes(String url) {
			this.url = url;
		}
	}

	public static final int STATUS_OK = 200;

	/**
	 * NETWORK_ERROR and UNKNOWN_SERVER_ERROR have four digits, so they cannot be mistaken for a
	 * real three-digit HTTP status; APIHandlingException starts out with UNKNOWN_SERVER_ERROR.
	 */
	public static final int NETWORK_ERROR = 4400;

	public static final int UNKNOWN_SERVER_ERROR = 4450;

	public static final int LOGIN_REQUIRED = 403;

	public static final int RECORD_NOT_FOUND = 404;

	public static final String PARAM_APP = "app";

	public static final String PARAM_DEVICE = "device";

	public static final String PARAM_APP_VALUE = "3-4";

	public static final String PARAM_DEVICE_VALUE = "android_tablet";
	
	public static final String PARAM_DEVICE_VALUE_SUBSCRIBE = "android";

	public static final String PARAM_ARTICLE = "article";

	public static final String PARAM_TEXT = "spanish";

	public static final String ARTICLE_SPANISH_TEXT = "true";

	public static final String ARTICLE_PAST = "past.php";

	public static final String PARAM_IMAGE_URL = "image";

	public static final String PARAM_EDITION = "edition";

	public static final String PARAM_VOTE = "vote";

	public static final String PARAM_MEDIA = "media";

	public static final String PARAM_DEVICE_ID = "device_id";

	public static final String PARAM_QUES = "question";
	
	/**
	 * Host used by GET and PUT requests, paired with HTTP_API_SCHEME.
	 */
	public static final String DEFAULT_HTTP_API_HOST = "cache.content-service.example";

	/**
	 * Host used only by POST requests, which APIUtils sends over https.
	 */
	public static final String DEFAULT_HTTP_API_POST_HOST = "content-service.example";
	
	public static final String DEFAULT_HTTP_API_BASEPATH = "/dynamicv2/content";

	public static final String HTTP_API_SCHEME = "http";

	/**
	 * Port -1 tells URIUtils.createURI to leave the port out of the URI, so the default port for
	 * the scheme applies.
	 */
	public static final int HTTP_API_PORT = -1;
	
	public static final String DETAIL_ARTICLE_VALUES = "/files/article";
	
	public static final String PARAM_AUTH_TOKEN = "token"  ;
	
	public static final String PARAM_MSG = "msg";
	
	public static final String PARAM_ID = "id";
	
	/**
	 * PARAM_GUSERNAME and PARAM_USERNAME share the key "username", and PARAM_GEMAIL and
	 * PARAM_EMAIL share "email", so putting both of a pair into one parameter map keeps only the
	 * value put last.
	 */
	public static final String PARAM_GUSERNAME = "username";
	
	public static final String PARAM_GUSERID = "google_id";
	
	public static final String PARAM_GEMAIL = "email";
	
	public static final String PARAM_GBIRTHDATE = "birthdate";
	
	public static final String PARAM_GISTEACHER = "isTeacher";
	
	public static final String PARAM_USERNAME = "username";
	
	public static final String PARAM_PASSWORD = "password";
	
	public static final String PARAM_USERID = "userId";
	
	public static final String PARAM_EMAIL = "email";
	
	public static final String PARAM_USER_F_NAME = "prenom";
	
	/**
	 * These are complete URLs, so the host and base-path joining done in APIUtils does not apply
	 * to them.
	 */
	public static final String PUZZLE_URL = "https://content-service.example/dynamicv2/content/files/puzzle.php";
	
	public static final String PUZZLE_PAST_URL = "https://content-service.example/dynamicv2/content/files/puzzlepast.php";
	
	public static final String PARAM_USERAGE = "userAge";

	public static final String PARAM_GRADE = "grade";

	public static final String PARAM_SEX = "sex";

	public static final String PARAM_CITY = "city";

	public static final String BUY_IMAGE_URL = "http://cache.content-service.example/dynamicv2/content/regularhome34_640x504x34710449681.jpg";

	public static final String TEACHER_INFO_URL = "https://teachers.content-service.example/teachers";

	public static final String EDUCATOR_URL = "http://www.content-service.example/dynamicv2/api/mail/subscribe.php";

	public static final String PARAM_AGE = "age";

	public static final String TEACHER_REGISTER_URL = "https://teachers.content-service.example/users/register";

}
