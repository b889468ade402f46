/*
 * Builds Apache HttpClient requests for a path under DEFAULT_HTTP_API_BASEPATH, turning the
 * parameter map into name/value pairs in map iteration order. GET puts the pairs in a UTF-8
 * encoded query string on DEFAULT_HTTP_API_HOST over http. PUT sends them as a UTF-8 form body to
 * the same host. POST sends a form body to DEFAULT_HTTP_API_POST_HOST over https. URI syntax and
 * encoding failures are wrapped in APIHandlingException with the cause kept.
 */
package com.prirovo.leprogres.api;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class APIUtils implements APIConstants {
	
	/**
	 * Only POST requests use this scheme; GET and PUT use HTTP_API_SCHEME.
	 */
	private static final String HTTPS_API_SCHEME = "https";
	
	/**
	 * p_params must not be null; APIExecutor replaces a null map before calling any of these
	 * builders.
	 */
	public static HttpUriRequest getPOSTRequest(final String p_url,
			final Map<String, String> p_params) throws APIHandlingException {
		
		URI l_uri = null;
		HttpUriRequest l_request = null;
		
		try {
			
			List<BasicNameValuePair> l_http_params = new ArrayList<BasicNameValuePair>();

			for (String l_key : p_params.keySet()) {
				
				BasicNameValuePair l_pair = new BasicNameValuePair(l_key,
						p_params.get(l_key));
				
				l_http_params.add(l_pair);
			}
			
			l_uri = URIUtils.createURI(HTTPS_API_SCHEME, DEFAULT_HTTP_API_POST_HOST,
					HTTP_API_PORT, DEFAULT_HTTP_API_BASEPATH + p_url, null, null);
			
			l_request = new HttpPost(l_uri);
			((HttpPost) l_request).setEntity(new UrlEncodedFormEntity(
					l_http_params, "UTF-8"));

			return l_request;

		} catch (URISyntaxException use) {
			throw new APIHandlingException(
					"Could,nt connect to server.nvalid URI syntax", use);

		} catch (UnsupportedEncodingException uee) {
			throw new APIHandlingException(
					"Could,nt connect to server.Invalid url encoding", uee);

		}
	}

	public static HttpUriRequest getGETRequest(final String p_url,
			final Map<String, String> p_params) throws APIHandlingException {

		URI l_uri = null;
		HttpUriRequest l_request = null;

		try {
			List<BasicNameValuePair> l_http_params = new ArrayList<BasicNameValuePair>();

			for (String l_key : p_params.keySet()) {

				l_http_params.add(new BasicNameValuePair(l_key, p_params
						.get(l_key)));
			}

			// URLEncodedUtils.format joins the pairs with & and form-encodes them, so {id=7, msg=a
			// b} becomes id=7&msg=a+b, in whatever order the map yields its keys.
			l_uri = URIUtils.createURI(HTTP_API_SCHEME, DEFAULT_HTTP_API_HOST, HTTP_API_PORT,
					DEFAULT_HTTP_API_BASEPATH + p_url,
					URLEncodedUtils.format(l_http_params, "UTF-8"), null);
			
			l_request = new HttpGet(l_uri);
			return l_request;

		} catch (URISyntaxException use) {
			throw new APIHandlingException(
					"Could,nt connect to server. Invalid URI syntax", use);

		}
	}

	public static HttpUriRequest getPUTRequest(final String p_url,
			final Map<String, String> p_params) throws APIHandlingException {

		URI l_uri = null;
		HttpUriRequest l_request = null;

		try {
			List<BasicNameValuePair> l_http_params = new ArrayList<BasicNameValuePair>();

			for (String l_key : p_params.keySet()) {

				BasicNameValuePair l_pair = new BasicNameValuePair(l_key,
						p_params.get(l_key));

				l_http_params.add(l_pair);
			}

			// No query string is set; the parameters travel only in the form body built below.
			l_uri = URIUtils.createURI(HTTP_API_SCHEME, DEFAULT_HTTP_API_HOST,
					HTTP_API_PORT, DEFAULT_HTTP_API_BASEPATH + p_url, null, null);

			l_request = new HttpPut(l_uri);
			((HttpPut) l_request).setEntity(new UrlEncodedFormEntity(
					l_http_params, "UTF-8"));

			return l_request;

		} catch (URISyntaxException use) {
			throw new APIHandlingException(
					"Could,nt connect to server. Invalid URL", use);

		} catch (UnsupportedEncodingException uee) {
			throw new APIHandlingException(
					"Could,nt connect to server. Invalid url encoding", uee);

		}
	}
}
