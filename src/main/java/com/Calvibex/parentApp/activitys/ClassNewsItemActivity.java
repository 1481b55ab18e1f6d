/*
 * Shows one notice, teaching plan or news item from intent extras; where chooses the header, and
 * the content is Base64-decoded only for teaching plans.
 */
package com.Calvibex.parentApp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.Calvibex.parentApp.BaseActivity;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.utils.Base64Util;

/**
 * 班级公告、园所新闻、教学计划的详情。where：0 班级公告/新闻，1 教学计划（内容为Base64），2 园所新闻
 */
public class ClassNewsItemActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classnewsitem);
		Intent in = getIntent();
		int where = in.getIntExtra("where", 0);
		String content = in.getStringExtra("content");
		// A missing content extra skips decoding and stays null, so the content view shows
		// nothing.
		if (where == 1 && content != null) {
			content = Base64Util.decodeBase64(content);
		}
		((TextView) findViewById(R.id.item_toptitle)).setText(where == 1 ? "教学计划" : where == 2 ? "园所新闻" : "班级公告");
		((TextView) findViewById(R.id.item_title)).setText(in.getStringExtra("title"));
		((TextView) findViewById(R.id.item_author)).setText("作者：" + in.getStringExtra("teaname"));
		((TextView) findViewById(R.id.item_time)).setText(in.getStringExtra("time"));
		((TextView) findViewById(R.id.item_content)).setText(content);
	}
}
