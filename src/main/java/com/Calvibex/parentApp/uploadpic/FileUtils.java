/*
 * Writes bitmaps as JPEG at quality 90 into one fixed folder on external storage, and deletes
 * single files or that folder.
 */
package com.Calvibex.parentApp.uploadpic;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前压缩好的图片放在 SDPATH 目录，上传完后整个目录删掉。
 */
public class FileUtils {
	public static String SDPATH = Environment.getExternalStorageDirectory() + "/parentApp/formats/";

	public static void saveBitmap(Bitmap bm, String picName) throws IOException {
		File dir = new File(SDPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(new File(dir, picName + ".JPEG"));
		bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.flush();
		out.close();
	}

	public static void deleteDir() {
		File dir = new File(SDPATH);
		// listFiles is null when the folder is missing, and then nothing is done; otherwise its
		// direct children are deleted, then the folder.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			file.delete();
		}
		dir.delete();
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}
}
