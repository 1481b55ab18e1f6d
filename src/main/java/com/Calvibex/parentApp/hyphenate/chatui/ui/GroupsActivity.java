package com.Calvibex.parentApp.hyphenate.chatui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.parentApp.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊列表：环信的群会话，点击进入群聊
 */
public class GroupsActivity extends BaseActivity {

	private final List<String> groupIds = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.chat_groups);
		for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
			if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
				groupIds.add(conversation.getUserName());
			}
		}
		ListView list = (ListView) findViewById(R.id.group_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, groupIds));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(GroupsActivity.this, ChatActivity.class).putExtra("chatType", 2)
						.putExtra("userId", groupIds.get(position)));
			}
		});
		findViewById(R.id.group_empty).setVisibility(groupIds.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
