/*
 * Finds a bitmap for a local image path by checking the app's memory cache, then the file, then
 * downloading it in the background. Downloads write the stream to that path before decoding.
 * Sizing helpers pick a ratio-based or doubling sample factor so images decode near a target
 * width. A separate task fetches a photo once into the photo folder and shows it as the left
 * drawable of a TextView.
 */
package com.Calvibex.parentApp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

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
import java.util.ArrayList;

public class ImageDownUtil {
	private static final String TAG = "downImage";
	/**
	 * Set only by findFile. addBitmapToMemoryCache and DownImageSync read it, so findFile must run
	 * on this instance before they do.
	 */
	private YouAnTongApp app;
	
	/**
	 * 记录所有正在下载或等待下载的任务。
	 */
	public static ArrayList<DownImageSync> taskCollection;

	
	/**
	 * Creates the static task list on first construction; the list is then shared by all
	 * instances, and findFile appends each task it starts.
	 */
	public ImageDownUtil() {
		if (taskCollection == null) {
			taskCollection = new ArrayList<DownImageSync>();
		}
	}

	// 查询本地
	public Bitmap findFile(Context context, String url, ImageView imageView,
			String netUrl) {
		Bitmap bitmap = null;
		app = ((YouAnTongApp) context.getApplicationContext());
		// url is both the local file path and the memory-cache key; a null path returns null at
		// once.
		if (url == null) {
			return null;
		}
		// 内存中包含图片
		if (app.getmMemoryCache().get(url) != null) {
			Log.i(TAG, "图片存在内存中");
			bitmap = app.getmMemoryCache().get(url);
		} else {
			File file = new File(url);
			if (file.exists()) {
				bitmap = decodeSampledBitmapfromLocal(url, app.gethWidth(),
						app.gethWidth());
				Log.i(TAG, "图片已存在本地");
			} else {
				// Nothing is shown yet, so null is returned. The task fills imageView itself when
				// the download ends.
				DownImageSync task = new DownImageSync(imageView, url);
				taskCollection.add(task);
				task.execute(netUrl);
			}
		}
		return bitmap;
	}

	/**
	 * 往内存缓存中添加一张图片。
	 * 
	 * @param key
	 *            图片的 URL 地址。
	 * @param bitmap
	 *            从网络上下载的图片。
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// The first bitmap stored for a key is kept, and later ones for the same key are dropped.
		if (app.getmMemoryCache().get(key) == null) {
			app.getmMemoryCache().put(key, bitmap);
		}
	}

	/**
	 * 根据宽高计算合适的inSampleSize值
	 * 
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			// The ratio on the shorter side sets the factor. A 4000x3000 image with a 400x400
			// target gives round(3000/400) = round(7.5) = 8.
			if (width > height) {
				inSampleSize = Math.round((float) height / reqHeight);
			} else {
				inSampleSize = Math.round((float) width / reqWidth);
			}
		}
		return inSampleSize;
	}

	/**
	 * 从本地获取图片
	 * 
	 * @param filename
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public Bitmap decodeSampledBitmapfromLocal(String filename, int reqWidth,
			int reqHeight) {
		Bitmap bitmap = null;
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds-only decode reads the size without allocating pixels, and the second decode
		// applies the sample factor.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(filename, options);
		return bitmap;
	}

	public class DownImageSync extends AsyncTask<String, Integer, Bitmap> {
		private ImageView img;
		private String url;

		public DownImageSync(ImageView img, String url) {
			this.img = img;
			this.url = url;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			try {
				Log.i(TAG, "url:" + params[0]);
				String netUrl = params[0];
				String filename = netUrl.substring(netUrl.lastIndexOf("/") + 1);
				// As in HeaderUtil, only the final segment is percent-encoded, with spaces sent as
				// %20.
				String last = netUrl.substring(0, netUrl.lastIndexOf("/") + 1);
				filename = URLEncoder.encode(filename, "UTF-8").replaceAll(
						"\\+", "%20");
				String urlstring = last + filename;
				URL httpurl = new URL(urlstring);
				Log.i(TAG, "url:" + url.toString());
				HttpURLConnection connection;
				connection = (HttpURLConnection) httpurl.openConnection();
				try {
					connection.setRequestProperty("User-agent", "Mozilla/4.0");
					InputStream inputStream = connection.getInputStream();
					try {
						// The download goes straight to the local path url, which findFile later
						// reads as an on-disk hit.
						OutputStream outputStream = new FileOutputStream(url);
						try {
							byte[] buffer = new byte[1024];
							// 将web的输入流写入本地文件
							int read = 0;
							while ((read = inputStream.read(buffer)) != -1) {
								outputStream.write(buffer, 0, read);
							}
							bitmap = decodeSampledBitmapfromLocal(url, app.gethWidth(),
									app.gethWidth());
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
			} catch (Exception e) {
				e.printStackTrace();
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Sets the result even when it is null, which clears the image after a failed
			// download.
			img.setImageBitmap(result);// 设置图像
			super.onPostExecute(result);
		}
	}

	public class DownImSync extends AsyncTask<String, Integer, Bitmap> {
		private TextView text;
		private int requestWidth;
		private String imgurl;

		public DownImSync(TextView v, int requestWidth) {
			this.text = v;
			this.requestWidth = requestWidth;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			try {
				String netUrl = params[0];
				imgurl = netUrl;
				String filename = netUrl.substring(netUrl.lastIndexOf("/") + 1);
				String last = netUrl.substring(0, netUrl.lastIndexOf("/") + 1);
				filename = URLEncoder.encode(filename, "UTF-8").replaceAll(
						"\\+", "%20");
				String urlstring = last + filename;
				File file = new File("mnt/sdcard/calvibex/img/photo");
				if (!file.exists()) {
					file.mkdirs();
				}
				// The cache file uses the raw last segment, while the request uses the encoded
				// one.
				File pFile = new File(file, params[0].substring(params[0]
						.lastIndexOf("/") + 1));
				if (!pFile.exists()) {// 没有本地文件
					URL httpurl = new URL(urlstring);
					HttpURLConnection connection = (HttpURLConnection) httpurl
							.openConnection();
					try {
						connection.setRequestProperty("User-agent", "Mozilla/4.0");
						InputStream inputStream = connection.getInputStream();
						try {
							OutputStream outputStream = new FileOutputStream(
									pFile.getAbsolutePath());
							// complete stays false if reading or writing throws. The finally block
							// then deletes the partial file, so a later run downloads it again.
							boolean complete = false;
							try {
								byte[] b = new byte[1024];
								int i = 0;
								while ((i = inputStream.read(b)) != -1) {
									outputStream.write(b, 0, i);
								}
								complete = true;
							} finally {
								if (!complete) {
									pFile.delete();
								}
								outputStream.close();
							}
						} finally {
							inputStream.close();
						}
					} finally {
						connection.disconnect();
					}
				}
				// Runs both after a fresh download and for an existing file; an IOException
				// anywhere leaves the result null.
				bitmap = getSuitableBitmap(pFile.getAbsolutePath(),
						requestWidth);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Only a view still tagged with this URL is updated: its text is cleared and the
			// bitmap becomes its left drawable.
			if (text.getTag() != null && text.getTag().equals(imgurl)) {
				text.setText("");
				Drawable icon = new BitmapDrawable(result);
				text.setCompoundDrawablesWithIntrinsicBounds(icon, null, null,
						null);
			}
		}
	}

	/**
	 * 通过比例压缩图片
	 * 
	 * @param filename
	 * @param simplesize
	 * @return
	 */
	public Bitmap decodeSampleByRate(String filename, int simplesize) {
		Bitmap bitmap = null;
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		// Calculate inSampleSize
		options.inSampleSize = simplesize;// 压缩大小
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// Above 204 pixels wide, the given factor is doubled until the width fits. A 1000-wide
		// image from factor 1 goes to 2 (500), 4 (250), then 8 (125), ending at 8.
		if (options.outWidth > 204) {
			options.inSampleSize = getSuitableSimpleSize(204, options.outWidth,
					simplesize);
			bitmap = BitmapFactory.decodeFile(filename, options);
		} else
			bitmap = BitmapFactory.decodeFile(filename, options);
		return bitmap;
	}

	/**
	 * 获得适合的图片像素的大小
	 * 
	 * @param fileName
	 * @param maxWith
	 */
	public Bitmap getSuitableBitmap(String fileName, int maxWith) {
		Bitmap bitmap = null;
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, options);
		options.inJustDecodeBounds = false;
		// Calculate inSampleSize
		if (options.outWidth > maxWith) {
			// At or below maxWith the file decodes at full size. When wider, the factor starts at
			// 1 and doubles until width/factor fits.
			options.inSampleSize = getSuitableSimpleSize(maxWith,
					options.outWidth, 1);
			bitmap = BitmapFactory.decodeFile(fileName, options);
		} else
			bitmap = BitmapFactory.decodeFile(fileName);
		return bitmap;
	}

	/**
	 * 获得合适的压缩值
	 * 
	 * @param maxWidth
	 *            最大能接受的宽度
	 * @param width
	 *            图片的真实宽度
	 * @param simplesize
	 *            可以采用的压缩值
	 * @return
	 */
	public int getSuitableSimpleSize(int maxWidth, int width, int simplesize) {
		// simplesize must be at least 1, since 0 divides by zero. The result is the input times
		// the smallest power of two, counting 1, that brings width down to maxWidth.
		int newWidth = width / simplesize;
		if (newWidth > maxWidth) {
			Log.i(TAG, "simplesize:" + simplesize);
			simplesize = getSuitableSimpleSize(maxWidth, width, simplesize * 2);
		} else {
			Log.i(TAG, "simplesize:" + simplesize);
		}
		return simplesize;
	}
}
