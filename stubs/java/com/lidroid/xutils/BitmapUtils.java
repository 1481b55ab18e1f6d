// Stand-in for xUtils 2 BitmapUtils: loads an image (http URL, through the server setting of HttpUtils, or a
// file path) on a background thread and sets it on the ImageView on the main thread; on failure it shows the
// config's load-failed drawable. No cache.
package com.lidroid.xutils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public class BitmapUtils {

	/** the last uri asked for each view, so a recycled list row shows only its own image */
	private final Map<ImageView, String> wanted = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public BitmapUtils(Context context) {
	}

	public void display(ImageView container, String uri) {
		display(container, uri, null);
	}

	public void display(final ImageView container, final String uri, final BitmapDisplayConfig config) {
		wanted.put(container, String.valueOf(uri));
		final Handler main = new Handler(Looper.getMainLooper());
		HttpUtils.EXECUTOR.execute(() -> {
			Bitmap bitmap = null;
			try {
				if (uri.startsWith("http://") || uri.startsWith("https://")) {
					HttpURLConnection conn = (HttpURLConnection) new URL(HttpUtils.toServer(uri)).openConnection();
					conn.setConnectTimeout(15 * 1000);
					conn.setReadTimeout(15 * 1000);
					try (InputStream in = conn.getInputStream()) {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						conn.disconnect();
					}
				} else {
					bitmap = BitmapFactory.decodeFile(uri);
				}
			} catch (Exception e) {
				bitmap = null;
			}
			final Bitmap result = bitmap;
			main.post(() -> {
				if (!String.valueOf(uri).equals(wanted.get(container))) return;
				if (result != null) {
					container.setImageBitmap(result);
				} else if (config != null && config.getLoadFailedDrawable() != null) {
					container.setImageDrawable(config.getLoadFailedDrawable());
				}
			});
		});
	}
}
