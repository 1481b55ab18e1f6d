// Stand-in for xUtils 3 RequestParams: the request address and its body parameters (kept as the xUtils 2
// stand-in's form parameters, which HttpManager sends).
package org.xutils.http;

public class RequestParams extends com.lidroid.xutils.http.RequestParams {

	private final String uri;

	public RequestParams(String uri) {
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}
}
