/*
 * Holds one key and value, and turns them into the form body of an AsyncHttpClient post.
 */
package com.ixdetro.libary.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** One form field of a post. */
public class RequestParams {

	private final String key;
	private final String value;

	public RequestParams(String key, String value) {
		this.key = key;
		this.value = value;
	}

	/** the form body, application/x-www-form-urlencoded in UTF-8 */
	@Override
	public String toString() {
		try {
			// URLEncoder writes a space as "+" and reserved or non-ASCII characters as UTF-8
			// percent escapes. For example, key "a b" with value "x&y" gives "a+b=x%26y".
			return URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
