// Stand-in for xUtils 3's entry class x: only http(), the HttpManager that sends requests.
package org.xutils;

public final class x {

	private static final HttpManager http = new HttpManager();

	private x() {
	}

	public static HttpManager http() {
		return http;
	}
}
