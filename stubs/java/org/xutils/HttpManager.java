// Stand-in for xUtils 3 HttpManager: post() sends a real form POST through the xUtils 2 stand-in's HttpUtils
// (same background pool, same server setting) and delivers onSuccess or onError, then onFinished, on the main thread.
package org.xutils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public final class HttpManager {

	HttpManager() {
	}

	public <T> Callback.Cancelable post(RequestParams entity, final Callback.CommonCallback<T> callback) {
		new HttpUtils().send(HttpRequest.HttpMethod.POST, entity.getUri(), entity, new RequestCallBack<String>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				callback.onSuccess((T) responseInfo.result);
				callback.onFinished();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				callback.onError(error, false);
				callback.onFinished();
			}
		});
		return new Callback.Cancelable() {
		};
	}
}
