/*
 * Keeps one lazily created instance holding a map from bracketed face text to drawable resource
 * names. getFileText has to run first to fill that map from the lines FileUtils.getFaceFile
 * returns. getExpressionString then scans a string for every bracketed token and puts an ImageSpan
 * over each token that maps to an existing drawable, leaving all other tokens as plain text.
 */
package com.Calvibex.parentApp.chatface;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换：把文字中的表情文字（如 [微笑]）换成表情图片
 */
public class FaceConversionUtil {
	private static FaceConversionUtil mFaceConversionUtil;
	/** 表情文字 -> 图片资源名 */
	private final HashMap<String, String> emojiMap = new HashMap<String, String>();

	private FaceConversionUtil() {
	}

	public static FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	public SpannableString getExpressionString(Context context, String str) {
		SpannableString spannableString = new SpannableString(str);
		// Matches '[' then one or more non-']' characters then ']', so "[a][b]" yields two tokens
		// and "[]" yields none.
		Matcher matcher = Pattern.compile("\\[[^\\]]+\\]").matcher(str);
		while (matcher.find()) {
			String name = emojiMap.get(matcher.group());
			// getIdentifier returns 0 when no drawable has that name, so unmapped tokens and
			// missing drawables both stay as text.
			int resId = name == null ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
			if (resId != 0) {
				Drawable drawable = context.getResources().getDrawable(resId);
				// ImageSpan draws nothing useful without bounds; the intrinsic size shows the face
				// at its natural size.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				spannableString.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}

	/** 读取表情文件 assets/face，每行“图片名,[表情文字]” */
	public void getFileText(Context context) {
		List<String> faces = FileUtils.getFaceFile(context);
		if (faces == null) {
			return;
		}
		for (String line : faces) {
			String[] s = line.split(",");
			// Lines that do not split into exactly two parts are skipped, so a face text
			// containing a comma is never loaded.
			if (s.length == 2) {
				// Strips the last extension: "smile.png" becomes "smile", "a.b.png" becomes "a.b";
				// a name without a dot is used as is.
				String name = s[0].indexOf('.') == -1 ? s[0] : s[0].substring(0, s[0].lastIndexOf('.'));
				// A repeated face text overwrites the earlier entry.
				emojiMap.put(s[1], name);
			}
		}
	}
}
