// Stand-in for xUtils 2 HttpUtils: real HTTP requests with HttpURLConnection on a background pool; the
// callbacks (onStart, onLoading, onSuccess/onFailure) are delivered on the main thread. No cache, no cookies.
// When the system property "parentApp.server" names a base address, every request goes there instead.
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtils {

	private static final String SERVER_PROPERTY = "parentApp.server";

	static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "xUtils");
		t.setDaemon(true);
		return t;
	});

	private final int timeout;

	public HttpUtils() {
		this(15 * 1000);
	}

	public HttpUtils(int connTimeout) {
		timeout = connTimeout;
	}

	public HttpUtils configCurrentHttpCacheExpiry(long curCacheExpiry) {
		return this;
	}

	/** The address a request really goes to: with the server setting, its base plus the url's path and query. */
	public static String toServer(String url) {
		String base = System.getProperty(SERVER_PROPERTY);
		if (base == null || base.isEmpty()) return url;
		try {
			String file = new URL(url).getFile();
			return base.replaceAll("/+$", "") + (file.startsWith("/") ? file : "/" + file);
		} catch (MalformedURLException e) {
			return url;
		}
	}

	public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		request(method, url, params == null ? "" : params.toForm(), null, callBack);
	}

	public void download(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<File> callback) {
		// This stub ignores autoResume and autoRename. It always fetches the whole body from the
		// start and writes it to exactly the target path, overwriting that file. xUtils can
		// instead continue a partial file and rename the download from the response.
		request(HttpRequest.HttpMethod.GET, url, "", new File(target), callback);
	}

	@SuppressWarnings("unchecked")
	private <T> void request(final HttpRequest.HttpMethod method, final String url, final String form, final File target,
			final RequestCallBack<T> cb) {
		if (url == null) throw new IllegalArgumentException("url may not be null");
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(cb::onStart);
		EXECUTOR.execute(() -> {
			HttpURLConnection conn = null;
			try {
				String u = toServer(url);
				boolean post = method == HttpRequest.HttpMethod.POST;
				if (!post && !form.isEmpty()) u += (u.contains("?") ? "&" : "?") + form;
				conn = (HttpURLConnection) new URL(u).openConnection();
				conn.setConnectTimeout(timeout);
				conn.setReadTimeout(timeout);
				conn.setRequestMethod(method.name());
				if (post) {
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					try (OutputStream os = conn.getOutputStream()) {
						os.write(form.getBytes(StandardCharsets.UTF_8));
					}
				}
				int code = conn.getResponseCode();
				if (code < 200 || code >= 300) {
					final HttpException e = new HttpException(code + " " + conn.getResponseMessage());
					main.post(() -> cb.onFailure(e, e.getMessage()));
					return;
				}
				final long total = conn.getContentLengthLong();
				long current = 0;
				OutputStream out = target == null ? new ByteArrayOutputStream() : new FileOutputStream(target);
				try (InputStream in = conn.getInputStream(); OutputStream o = out) {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) != -1;) {
						o.write(buf, 0, n);
						final long now = current += n;
						main.post(() -> cb.onLoading(total, now, false));
					}
				}
				if (current == 0) main.post(() -> cb.onLoading(total, 0, false));
				final Object result = target == null ? new String(((ByteArrayOutputStream) out).toByteArray(), StandardCharsets.UTF_8) : target;
				main.post(() -> cb.onSuccess(new ResponseInfo<T>((T) result)));
			} catch (Exception e) {
				final HttpException error = new HttpException(e);
				main.post(() -> cb.onFailure(error, e.getMessage()));
			} finally {
				if (conn != null) conn.disconnect();
			}
		});
	}
}
