/*
 * Works out where images live on disk and wraps simple file operations on them. Saving, loading,
 * checking, sizing and clearing bitmaps use an AndroidImage folder on external storage when it is
 * mounted, otherwise one under the app cache. The path builders turn photo and portrait URLs into
 * absolute paths in fixed calvibex folders, creating those folders first. The constructor records
 * the cache roots in static fields shared by all instances.
 */
package com.Calvibex.parentApp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.Calvibex.parentApp.entrys.Classmate;
import com.Calvibex.parentApp.entrys.Friend;
import com.Calvibex.parentApp.entrys.PhotoDetail;
import com.Calvibex.parentApp.entrys.Teacher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class FileUtils {
	/**
	 * Set by the first instance only and kept for the life of the process.
	 */
	private static String mCacheDir;
	
	private static String mSdRootPath = Environment.getExternalStorageDirectory()
			.getPath();
	/**
	 * Overwritten by every constructor call, and read by getStorageDirectory when external storage
	 * is not mounted.
	 */
	private static String mDataRootPath = null;
	private final static String FOLDER_NAME = "/AndroidImage";
	
	public FileUtils(Context context) {
		mDataRootPath = context.getCacheDir().getPath();
		if (mCacheDir == null) {
			mCacheDir = getDiskCacheDir(context, "photo").getAbsolutePath();
		}
	}
	/**
	 * The mount state is checked on each call, so mounting or removing a card between calls
	 * changes where files are read and written.
	 */
	private String getStorageDirectory() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED) ? mSdRootPath + FOLDER_NAME
				: mDataRootPath + FOLDER_NAME;
	}
	/**
	 * 保存位图到本地
	 * 
	 * @param bitmap
	 * @param fileName
	 * @throws IOException
	 */
	public void savaBitmap(String fileName, Bitmap bitmap) throws IOException {
		if (bitmap == null) {
			return;
		} else {
			String path = getStorageDirectory();
			File folderFile = new File(path);
			if (!folderFile.exists()) {
				// mkdir creates only the last level, so the parent of the chosen root must already
				// exist.
				folderFile.mkdir();
			}
			File file = new File(path + File.separator + fileName);
			// createNewFile returns false for an existing file, and the stream then truncates it,
			// so saving replaces any earlier image. Quality 100 is the highest JPEG setting.
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		}
	}
	/**
	 * 从本地获取位图
	 * 
	 * @param fileName
	 * @return
	 */
	public Bitmap getBitmap(String fileName) {
		return BitmapFactory.decodeFile(getStorageDirectory() + File.separator
				+ fileName);
	}
	/**
	 * 判断文件是否存在
	 * 
	 * @param fileName
	 * @return
	 */
	public boolean isFileExists(String fileName) {
		return new File(getStorageDirectory() + File.separator + fileName)
				.exists();
	}
	/**
	 * 获取文件的大小
	 * 
	 * @param fileName
	 * @return
	 */
	public long getFileSize(String fileName) {
		return new File(getStorageDirectory() + File.separator + fileName)
				.length();
	}
	/**
	 * 删除图片目录中所有的文件
	 */
	public void deleteFile() {
		File dirFile = new File(getStorageDirectory());
		if (!dirFile.exists()) {
			return;
		}
		if (dirFile.isDirectory()) {
			String[] children = dirFile.list();
			// Only direct children are deleted. A non-empty subfolder stays, and the folder delete
			// at the end then fails as well.
			for (int i = 0; i < children.length; i++) {
				new File(dirFile, children[i]).delete();
			}
		}
		dirFile.delete();
	}
	/**
	 * 获取图片网络资源
	 * 
	 * @param photos
	 * @return String[] photourl
	 */
	public String[] getPicNetUrl(List<PhotoDetail> photos) {
		String[] picUrl = new String[photos.size()];
		for (int i = 0; i < picUrl.length; i++) {
			picUrl[i] = photos.get(i).getPhotourl().trim();
		}
		return picUrl;
	}
	
	/**
	 * 获取图片网络资源 (SL)
	 *
	 * @param photos
	 * @return String[] photourl
	 */
	public String[] getSlUrl(List<PhotoDetail> photos) {
		String[] picUrl = new String[photos.size()];
		for (int i = 0; i < picUrl.length; i++) {
			// Uses the thumbnail URL when present, otherwise the full photo URL; either one is
			// trimmed.
			if(photos.get(i).getSlphotourl()==null||TextUtils.isEmpty(photos.get(i).getSlphotourl()))
			{
				picUrl[i] = photos.get(i).getPhotourl().trim();
			}
			else
			picUrl[i] = photos.get(i).getSlphotourl().trim();
		}
		return picUrl;
	}

	/**
	 * 获取图片本地资源
	 * 
	 * @param photos
	 * @return
	 */
	public String[] getPicUrl(List<PhotoDetail> photos) {
		String[] picUrl = new String[photos.size()];
		File path = new File("mnt/sdcard/calvibex/img/photo");
		if (!path.exists())
			path.mkdirs();
		for (int i = 0; i < picUrl.length; i++) {
			// Keeps the text after the last slash and removes 照片, so a URL ending /a/照片12.jpg
			// gives 12.jpg. That name is then resolved inside the photo folder against the working
			// directory.
			picUrl[i] = photos
					.get(i)
					.getPhotourl()
					.substring(
							photos.get(i).getPhotourl().lastIndexOf("/") + 1)
					.replace("照片", "");
			File pfile = new File(path, picUrl[i]);
			picUrl[i] = pfile.getAbsolutePath();
		}
		return picUrl;
	}
	/**
	 * 
	 * 
	 * @Title: getTecLocPicUrl
	 * @Description: 获取老师头像的本地路径
	 * @return String 头像路径列表
	 */
	public String[] getTecLocPicUrl(List<Teacher> photos) {
		String[] picUrl = new String[photos.size()];
		File path = new File("mnt/sdcard/calvibex/img/portrait");
		// 路径图片路径
		if (!path.exists())
			path.mkdirs();
		for (int i = 0; i < picUrl.length; i++) {
			// getClaLocPicUrl and getFriLocPicUrl use the same mapping. The last segment of the
			// image URL is placed in the portrait folder with no text removed, so a URL ending
			// /p/t1.png gives t1.png.
			picUrl[i] = photos
					.get(i)
					.getImageurl()
					.substring(
							photos.get(i).getImageurl().lastIndexOf("/") + 1);
			File pfile = new File(path, picUrl[i]);
			picUrl[i] = pfile.getAbsolutePath();
		}
		return picUrl;
	}
	/**
	 * 
	 * 
	 * @Title: getClaLocPicUrl
	 * @Description: 获取同学头像的本地路径
	 * @return String 头像路径列表
	 */
	public String[] getClaLocPicUrl(List<Classmate> photos) {
		String[] picUrl = new String[photos.size()];
		File path = new File("mnt/sdcard/calvibex/img/portrait");
		// 路径图片路径
		if (!path.exists())
			path.mkdirs();
		for (int i = 0; i < picUrl.length; i++) {
			picUrl[i] = photos
					.get(i)
					.getImageurl()
					.substring(
							photos.get(i).getImageurl().lastIndexOf("/") + 1);
			File pfile = new File(path, picUrl[i]);
			picUrl[i] = pfile.getAbsolutePath();
		}
		return picUrl;
	}
	/**
	 * 
	 * 
	 * @Title: getFriLocPicUrl
	 * @Description: 获取亲友头像的本地路径
	 * @return String 头像路径列表
	 */
	public String[] getFriLocPicUrl(List<Friend> photos) {
		String[] picUrl = new String[photos.size()];
		File path = new File("mnt/sdcard/calvibex/img/portrait");
		// 路径图片路径
		if (!path.exists())
			path.mkdirs();
		for (int i = 0; i < picUrl.length; i++) {
			picUrl[i] = photos
					.get(i)
					.getImageurl()
					.substring(
							photos.get(i).getImageurl().lastIndexOf("/") + 1);
			File pfile = new File(path, picUrl[i]);
			picUrl[i] = pfile.getAbsolutePath();
		}
		return picUrl;
	}

	public File getDiskCacheDir(Context context, String uniqueName) {
		String cachePath;
		// The external cache is chosen when the card is mounted or built in. getExternalCacheDir
		// can still return null, and the exception that follows falls back to the internal cache.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) {
			try {
				cachePath = context.getExternalCacheDir().getPath();
			} catch (Exception e) {
				cachePath = context.getCacheDir().getPath();
			}
		} else {
			cachePath = context.getCacheDir().getPath();
		}
		return new File(cachePath + File.separator + uniqueName);
	}
}
