/*
 * Lists the groups the parent belongs to and opens GroupActivity for the one tapped. onCreate sets
 * up an ArrayAdapter of group ids, then getGroup posts the user id. On success, the parsed groups
 * go into groups and their ids go into the adapter in the same order, so one list position indexes
 * both. showGroups runs after both success and failure, and it shows the empty view when the
 * adapter has no rows.
 */
package com.Calvibex.parentApp.hyphenate.chatui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.activitys.GroupActivity;
import com.Calvibex.parentApp.entrys.Group;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊列表：家长所在的群（GetMyGroup），点击查看该群的群消息（GroupActivity）
 */
public class GroupsActivity extends BaseActivity {

	/**
	 * The adapter holds only id strings, so the click handler takes the Group object from here, at
	 * the same position.
	 */
	private final ArrayList<Group> groups = new ArrayList<Group>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.chat_groups);
		ListView list = (ListView) findViewById(R.id.group_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped group is sent as a one-element Parcelable ArrayList under the key
				// group.
				ArrayList<Group> group = new ArrayList<Group>();
				group.add(groups.get(position));
				startActivity(new Intent(GroupsActivity.this, GroupActivity.class).putParcelableArrayListExtra("group", group));
			}
		});
		getGroup();
	}

	/**
	 * 获取家长参与的群组
	 */
	private void getGroup() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", ((YouAnTongApp) getApplication()).getUid());
		new HttpUtils().send(HttpRequest.HttpMethod.POST,
				"http://app2016.service.example/LBBService.asmx/GetMyGroup", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String msg) {
						// A failed request still updates the empty view.
						showGroups();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// The array is cut from the first [ to the last ] before Gson parses it. A
						// body with no [ adds nothing and still reaches showGroups.
						if (result.indexOf("[") != -1) {
							List<Group> list = new Gson().fromJson(result.substring(result.indexOf("["), result.lastIndexOf("]") + 1),
									new TypeToken<List<Group>>() {
									}.getType());
							groups.addAll(list);
							for (Group group : list) {
								adapter.add(group.getQ_id());
							}
						}
						showGroups();
					}
				});
	}

	private void showGroups() {
		findViewById(R.id.group_empty).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
