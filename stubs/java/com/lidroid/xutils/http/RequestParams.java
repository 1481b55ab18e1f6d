// Stand-in for xUtils 2 RequestParams: the body parameters of a request, sent by HttpUtils as a
// UTF-8 form body (POST) or query string (GET).
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<String[]> bodyParams = new ArrayList<String[]>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	/** name=value&... in application/x-www-form-urlencoded, UTF-8 (a null value gives the name alone) */
	public String toForm() {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] p : bodyParams) {
				if (sb.length() > 0) sb.append('&');
				sb.append(URLEncoder.encode(p[0], "UTF-8"));
				if (p[1] != null) sb.append('=').append(URLEncoder.encode(p[1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
