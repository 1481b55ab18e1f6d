// Stand-in for xUtils 2 ResponseInfo: carries the result of a request (the UTF-8 body, or the downloaded file).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
