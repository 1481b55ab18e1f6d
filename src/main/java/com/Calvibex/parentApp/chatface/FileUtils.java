/*
 * Reads the "face" asset as GBK text and returns its lines in order, or null if the asset cannot
 * be opened or read.
 */
package com.Calvibex.parentApp.chatface;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    /**
     * 获取表情文件(本地asset目录下)
     * @return List<String>表情集合
     */
    public static List<String> getFaceFile(Context context){
    	List<String> s;
		try (InputStream is = context.getResources().getAssets().open("face");
		     BufferedReader reader = new BufferedReader(new InputStreamReader(is,"GBK"))) {
			s = new ArrayList<String>();
		    String line;
		    while ((line = reader.readLine()) != null)  {
		    	s.add(line);
			}
		} catch (IOException e) {
			// Failure yields null rather than an empty list, so callers must check for it.
			s = null;
			e.printStackTrace();
		}
        return s;
    }
}
