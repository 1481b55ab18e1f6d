/*
 * Loads portrait bitmaps either from a local file or by downloading them in the background into
 * the portrait folder. Both paths decode at the app's hWidth in each dimension. The download task
 * shows its result only in an ImageView whose tag still equals the requested URL.
 */
package com.Calvibex.parentApp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.Calvibex.parentApp.YouAnTongApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class HeaderUtil {
	private static final String TAG = "headerUtil";

	public Bitmap getHeaderFromLocal(Context context, String url) {
		File file = new File("mnt/sdcard/calvibex/img/portrait");
		if (!file.exists()) {
			file.mkdirs();
		}
		Bitmap bitmap = null;
		// Returns null when no file exists at url; the folder is created first either way.
		if (new File(url).exists()) {
			ImageDownUtil downUtil = new ImageDownUtil();
			YouAnTongApp app = (YouAnTongApp) context.getApplicationContext();
			bitmap = downUtil.decodeSampledBitmapfromLocal(url, app.gethWidth(),
					app.gethWidth());
		}

		return bitmap;
	}

	public class DownHeader extends AsyncTask<String, Integer, Bitmap> {
		private String netUrl;
		private ImageView img;
		private Context context;

		public DownHeader(ImageView img, Context contex) {
			this.img = img;
			this.context = contex;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			try {
				Log.i(TAG, "url:" + params[0]);
				netUrl = params[0];
				// Only the last path segment is percent-encoded, and URLEncoder's + for spaces
				// becomes %20. A URL ending /a/my pic.jpg is therefore requested as
				// /a/my%20pic.jpg.
				String filename = netUrl.substring(netUrl.lastIndexOf("/") + 1);
				String last = netUrl.substring(0,
						netUrl.lastIndexOf("/") + 1);
				filename = URLEncoder.encode(filename, "UTF-8").replaceAll(
						"\\+", "%20");
				final String urlstring = last + filename;
				final URL httpurl = new URL(urlstring);
				final YouAnTongApp app = (YouAnTongApp) context.getApplicationContext();
				// The local name keeps the raw, unencoded segment with its leading slash, giving
				// mnt/sdcard/calvibex/img/portrait/my pic.jpg.
				final String localUrl = "mnt/sdcard/calvibex/img/portrait"
						+ netUrl.substring(netUrl.lastIndexOf("/"));
				final HttpURLConnection connection = (HttpURLConnection) httpurl.openConnection();
				// The nested try/finally blocks close the output, then the input, then the
				// connection, whichever step fails.
				try {
				connection.setRequestProperty("User-agent","Mozilla/4.0");
				final InputStream inputStream = connection.getInputStream();
				try {
				final OutputStream outputStream = new FileOutputStream(localUrl);
				try {
				final byte[] buffer = new byte[1024];
				// 将web的输入流写入本地文件
				int read = 0;
				while((read = inputStream.read(buffer))!=-1){
					outputStream.write(buffer, 0, read);
				}
				ImageDownUtil downUtil = new ImageDownUtil();
				bitmap = downUtil.decodeSampledBitmapfromLocal(localUrl,
						app.gethWidth(), app.gethWidth());
				bitmap.compress(Bitmap.CompressFormat.JPEG, 30, outputStream);
				} finally {
				outputStream.close();
				}
				} finally {
				inputStream.close();
				}
				} finally {
				connection.disconnect();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A recycled view whose tag now names another URL is left alone, so a late download
			// cannot show the wrong portrait.
			if (img.getTag() != null && img.getTag().equals(netUrl)) {
				img.setImageBitmap(result);
			}
			super.onPostExecute(result);
		}
	};
}
