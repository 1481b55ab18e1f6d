// Stand-in for xUtils 3 Callback: the callback interfaces of HttpManager.post.
package org.xutils.common;

public interface Callback {

	interface CommonCallback<ResultType> extends Callback {
		void onSuccess(ResultType result);

		void onError(Throwable ex, boolean isOnCallback);

		void onCancelled(CancelledException cex);

		void onFinished();
	}

	interface Cancelable {
	}

	class CancelledException extends RuntimeException {
	}
}
