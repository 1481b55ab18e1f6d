// Stand-in for EaseConversationList of EaseUI (the Easemob/Hyphenate UI kit): a ListView of conversations,
// each row the user name and the last message's text (or the helper's text for it).
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

public class EaseConversationList extends ListView {

	public interface EaseConversationListHelper {
		String onSetItemSecondaryText(EMMessage lastMessage);
	}

	private final List<EMConversation> conversations = new ArrayList<EMConversation>();
	private EaseConversationListHelper helper;
	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return conversations.size();
		}

		@Override
		public EMConversation getItem(int position) {
			return conversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
			EMConversation conversation = conversations.get(position);
			EMMessage last = conversation.getLastMessage();
			String text = null;
			if (last != null) {
				text = helper != null ? helper.onSetItemSecondaryText(last) : null;
				if (text == null) {
					text = last.getText();
				}
			}
			// Each row is one TextView with the name and the text. EaseUI's rows also show an
			// avatar, the last message's time and an unread count.
			row.setText(text == null ? conversation.getUserName() : conversation.getUserName() + "\n" + text);
			return row;
		}
	};

	public EaseConversationList(Context context) {
		super(context);
	}

	public EaseConversationList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(List<EMConversation> list) {
		conversations.clear();
		conversations.addAll(list);
		setAdapter(adapter);
	}

	public EMConversation getItem(int position) {
		return position >= 0 && position < conversations.size() ? conversations.get(position) : null;
	}

	public void setConversationListHelper(EaseConversationListHelper helper) {
		this.helper = helper;
	}

	public void refresh(List<EMConversation> list) {
		conversations.clear();
		conversations.addAll(list);
		adapter.notifyDataSetChanged();
	}
}
