/*
 * Sends requests to the content API through one AndroidHttpClient created per instance, then hands
 * the body to a JSONHandler or returns it as text. Every public call goes through a getInputStream
 * overload that builds the request (via APIUtils, or a plain GET for a ready URI) and executes it.
 * Any status other than 200 is refused: the entity is drained and an APIHandlingException is
 * thrown with that code. The body is then read whole into one string by convertStreamToString, and
 * the stream is closed in a finally block, so callers never hold an open stream.
 */
package com.prirovo.leprogres.api;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class APIExecutor implements APIConstants {

	private String TAG = APIExecutor.class.getSimpleName();

	private AndroidHttpClient httpClient = null;

	public enum RequestType {
		GET, POST, PUT;
	}

	public APIExecutor(Context context) {

		// The client is reused by every request this executor makes; "Android" is the user-agent
		// string it sends.
		httpClient = AndroidHttpClient.newInstance("Android");
	}

	/**
	 * Shortcut that always sends GET; both execute methods that take a url string use it.
	 */
	protected InputStream getInputStream(String p_url,
			Map<String, String> p_params) throws APIHandlingException,
			IOException {
		return getInputStream(p_url, p_params, RequestType.GET);
	}

	protected InputStream getInputStream(URI p_url) throws APIHandlingException,
			IOException {
		if (p_url == null) {
			throw new APIHandlingException("invalid url " + p_url);
		}
		
		HttpUriRequest l_request = new HttpGet(p_url);
		
		Log.v(TAG, l_request.getURI().toURL().toString());
		
		HttpResponse l_response = httpClient.execute(l_request);

		StatusLine l_status = l_response.getStatusLine();
		
		// Any code other than 200, even 201 or 204, ends here. Consuming the entity releases the
		// connection before the throw, and the exception keeps the real code, for example 404 to
		// match RECORD_NOT_FOUND.
		if (l_status == null || l_status.getStatusCode() != HttpStatus.SC_OK) {

			if (l_response.getEntity() != null) {
				l_response.getEntity().consumeContent();
			}
			throw new APIHandlingException("API Error status code "
					+ l_status.getStatusCode())
					.setStatusCode(l_status.getStatusCode())
					.setStatusMessage("Login Required.");

		}
		return l_response.getEntity().getContent();
		
	}
	
	protected InputStream getInputStream(String p_url,
			Map<String, String> p_params, RequestType requestType)
			throws APIHandlingException, IOException {
		
		HttpUriRequest l_request = null;

		// Whitespace-only urls count as empty, so "  " is rejected before any request is built.
		if ((p_url == null) || (p_url.trim().length() == 0)) {

			throw new APIHandlingException("invalid url " + p_url);
		}

		// APIUtils iterates the map's keys without a null check, so a missing map becomes an empty
		// one and the request carries no parameters.
		if (p_params == null) {

			p_params = new HashMap<String, String>();
		}

		switch (requestType) {
		case GET:
			l_request = APIUtils.getGETRequest(p_url, p_params);
			break;
		case POST:
			l_request = APIUtils.getPOSTRequest(p_url, p_params);
			break;
		case PUT:
			l_request = APIUtils.getPUTRequest(p_url, p_params);
			break;
		}
		
		Log.v(TAG, l_request.getURI().toURL().toString());
		
		HttpResponse l_response = httpClient.execute(l_request);

		StatusLine l_status = l_response.getStatusLine();
		
		if (l_status == null || l_status.getStatusCode() != HttpStatus.SC_OK) {

			if (l_response.getEntity() != null) {
				l_response.getEntity().consumeContent();
			}
			throw new APIHandlingException("API Error status code "
					+ l_status.getStatusCode())
					.setStatusCode(l_status.getStatusCode())
					.setStatusMessage("Login Required.");

		}
		return l_response.getEntity().getContent();
	}

	/**
	 * Returns true once the handler's parseAndApply completes; failures surface only as
	 * exceptions, never as false.
	 */
	public Boolean execute(final String url, final Map<String, String> params,
			final JSONHandler handler) throws APIHandlingException, IOException {

		InputStream inputStream = null;

		try {

			inputStream = getInputStream(url, params);

			String contents = convertStreamToString(inputStream);

			handler.parseAndApply(contents);

			return true;

		} catch (APIHandlingException he) {
			throw he;
		} finally {

			if (inputStream != null) {

				try {
					inputStream.close();
				} catch (IOException e) {
					throw new IOException();
				}
			}
		}
	}

	/**
	 * Same flow as the string variant, but the URI is sent as-is with GET, skipping the APIUtils
	 * host and base path.
	 */
	public Boolean execute(URI url, JSONHandler handler) throws APIHandlingException, IOException {

		InputStream inputStream = null;

		try {

			inputStream = getInputStream(url);

			String contents = convertStreamToString(inputStream);

			handler.parseAndApply(contents);

			return true;

		} catch (APIHandlingException he) {
			throw he;
		} finally {

			if (inputStream != null) {

				try {
					inputStream.close();
				} catch (IOException e) {
					throw new IOException();
				}
			}
		}
	}

	/**
	 * Uses the given method, so this is the only public path for POST and PUT; the handler's
	 * parseAndGetResponse result is returned unchanged.
	 */
	public APIResponse executeAndGet(final String url,
			final Map<String, String> params, final JSONHandler handler,
			RequestType requestType) throws APIHandlingException, IOException {

		InputStream inputStream = null;

		try {

			inputStream = getInputStream(url, params, requestType);

			String contents = convertStreamToString(inputStream);

			return handler.parseAndGetResponse(contents);

		} catch (APIHandlingException he) {
			throw he;
		} finally {

			if (inputStream != null) {
				inputStream.close();
			}
		}
	}

	public APIResponse executeAndGet(URI url, JSONHandler handler) throws APIHandlingException, IOException {

		InputStream inputStream = null;

		try {

			inputStream = getInputStream(url);

			String contents = convertStreamToString(inputStream);

			return handler.parseAndGetResponse(contents);

		} catch (APIHandlingException he) {
			throw he;
		} finally {

			if (inputStream != null) {

				inputStream.close();

			}

		}
	}

	/**
	 * Returns the raw body of a GET with no handler involved.
	 */
	public String execute(String url, Map<String, String> params)
			throws APIHandlingException, IOException {

		InputStream inputStream = null;

		try {

			inputStream = getInputStream(url, params);

			String contents = convertStreamToString(inputStream);

			return contents;

		} catch (APIHandlingException he) {
			throw he;
		} finally {

			if (inputStream != null) {
				inputStream.close();
			}
		}
	}

	public void release() {

	}

	/**
	 * Uses the platform default charset and does not close the stream, which each caller closes.
	 * Dropping line breaks keeps JSON valid because a JSON string cannot hold a raw newline, so [{
	 * newline "a":1}] reads as [{"a":1}]. An empty body yields an empty string.
	 */
	public static String convertStreamToString(InputStream is)
			throws APIHandlingException, IOException {
		// Reads the stream line by line; line breaks are dropped
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}

		return sb.toString();
	}

}
