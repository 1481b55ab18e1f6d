/*
 * Queries the media store for image id, path, album id and album name sorted by date added. Rows
 * whose file no longer exists are skipped, and the rest are grouped by album id. A LinkedHashMap
 * keeps albums in the order their first image appears.
 */
package com.Calvibex.parentApp.uploadpic;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 从系统媒体库读出手机里的图片，按所在相册（bucket）分组。
 */
public class ImagePathUtil {

	public static ArrayList<ImageBucket> getImageAlbumList(Context context) {
		LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		AlbumHelper helper = AlbumHelper.getHelper();
		helper.init(context);
		Cursor cur = helper.cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				columns, null, null, MediaStore.Images.Media.DATE_ADDED);
		// A null cursor yields an empty list.
		if (cur == null) {
			return new ArrayList<ImageBucket>();
		}
		while (cur.moveToNext()) {
			String path = cur.getString(1);
			// 媒体库里有记录、文件已被删掉的图片不列出
			if (path == null || !new File(path).exists()) {
				continue;
			}
			ImageBucket bucket = buckets.get(cur.getString(2));
			if (bucket == null) {
				bucket = new ImageBucket();
				bucket.bucketName = cur.getString(3);
				bucket.imageList = new ArrayList<ImageItem>();
				buckets.put(cur.getString(2), bucket);
			}
			ImageItem item = new ImageItem();
			item.imageId = cur.getString(0);
			item.imagePath = path;
			// The image's own path is used as the thumbnail; no separate thumbnail is looked up.
			item.thumbnailPath = path;
			bucket.imageList.add(item);
			bucket.count++;
		}
		cur.close();
		return new ArrayList<ImageBucket>(buckets.values());
	}
}
