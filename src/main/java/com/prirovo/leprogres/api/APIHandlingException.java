/*
 * Checked exception that carries an API status code and a user-facing message alongside the usual
 * message and cause. Each constructor starts the code at UNKNOWN_SERVER_ERROR with a generic retry
 * message. The setters return this so they can be chained inside a throw statement, as APIExecutor
 * and ArticleValuesHandler do to record the HTTP status.
 */
package com.prirovo.leprogres.api;

public class APIHandlingException extends Exception implements APIConstants {

	private static final long serialVersionUID = 3518162246657138869L;

	private int statusCode;
	private String statusMessage;

	public APIHandlingException() {
		super();

		this.statusCode = UNKNOWN_SERVER_ERROR;
		this.statusMessage = "Something went wrong pls try again.";
	}

	public APIHandlingException(String p_message) {
		super(p_message);

		this.statusCode = UNKNOWN_SERVER_ERROR;
		this.statusMessage = "Something went wrong pls try again.";

	}

	public APIHandlingException(String p_message, Throwable p_throwable) {
		super(p_message, p_throwable);

		this.statusCode = UNKNOWN_SERVER_ERROR;
		this.statusMessage = "Something went wrong pls try again.";
	}

	public APIHandlingException(Throwable p_throwable) {
		super(p_throwable);

		this.statusCode = UNKNOWN_SERVER_ERROR;
		this.statusMessage = "Something went wrong pls try again.";
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public APIHandlingException setStatusCode(int errorCode) {
		this.statusCode = errorCode;
		return this;
	}

	public APIHandlingException setStatusMessage(String message) {
		this.statusMessage = message;
		return this;
	}

}
