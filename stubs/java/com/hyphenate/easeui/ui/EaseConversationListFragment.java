// Stand-in for EaseConversationListFragment of EaseUI (the Easemob/Hyphenate UI kit): a title and the list of the
// in-memory conversations, made in code.
package com.hyphenate.easeui.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.widget.EaseConversationList;

import java.util.ArrayList;
import java.util.List;

public class EaseConversationListFragment extends Fragment {

	protected EaseConversationList conversationListView;
	private TextView titleBar;
	private LinearLayout root;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		setUpView();
	}

	protected void initView() {
		titleBar = new TextView(getActivity());
		titleBar.setText("会话");
		conversationListView = new EaseConversationList(getActivity());
		root.addView(titleBar);
		root.addView(conversationListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
	}

	protected void setUpView() {
		conversationListView.init(loadConversationList());
	}

	/** 与聊天服务器断开时调用；这里没有连接，所以不会被调用 */
	protected void onConnectionDisconnected() {
	}

	protected void hideSoftKeyboard() {
		View focus = getActivity().getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void hideTitleBar() {
		titleBar.setVisibility(View.GONE);
	}

	public void refresh() {
		conversationListView.refresh(loadConversationList());
	}

	private List<EMConversation> loadConversationList() {
		// Every conversation is listed, including ones with no messages, in the order each was
		// first created. EaseUI leaves out conversations that have no messages and sorts the rest
		// by the time of their last message.
		return new ArrayList<EMConversation>(EMClient.getInstance().chatManager().getAllConversations().values());
	}
}
