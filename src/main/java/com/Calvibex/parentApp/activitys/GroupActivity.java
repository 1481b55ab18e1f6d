/*
 * Lists stored group messages for the groups passed in the group extra. It reads the local
 * offline-record table one group at a time and shows each record as a two-line text row. The
 * records are only read here, not merged or deleted.
 */
package com.Calvibex.parentApp.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.entrys.Group;
import com.Calvibex.parentApp.entrys.OutlineRecord;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊：我所在的群（extra "group"）收到的群消息
 */
public class GroupActivity extends Activity {

	private YouAnTongApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		app = (YouAnTongApp) getApplication();
		app.addActivity(this);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.chat_groups);
		if (app.db == null) {
			app.createDbUtil();
		}
		// The group extra must be present, since the loop below iterates it directly.
		ArrayList<Group> groups = getIntent().getParcelableArrayListExtra("group");
		List<String> rows = new ArrayList<String>();
		try {
			app.db.createTableIfNotExist(OutlineRecord.class);
			for (Group group : groups) {
				List<OutlineRecord> records = app.db.findAll(Selector.from(OutlineRecord.class)
						.where("uid", "=", app.getUid()).and("q_id", "=", group.getQ_id()).orderBy("time", false));
				for (OutlineRecord r : records) {
					// Types 1 and 2 show as image and voice placeholders and other types show the
					// stored text, in a row of "name（q_id）  time" followed by the content.
					String content = r.getType() == 1 ? "[图片]" : r.getType() == 2 ? "[语音]" : r.getContent();
					rows.add(r.getRName() + "（" + group.getQ_id() + "）  " + r.getTime() + "\n" + content);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		ListView list = (ListView) findViewById(R.id.group_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		// The empty notice shows whenever no row was built, including when the read fails before
		// the first record.
		findViewById(R.id.group_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
	}

	public void back(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.removeActivity(this);
	}
}
