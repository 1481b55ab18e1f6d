/*
 * Switches between a chat tab and a contacts tab using two image buttons. setTabSelection records
 * the index and hides the other tab's fragments. The first time a tab is chosen, it adds that
 * tab's fragments to the host activity's fragmentContent container; it then shows them and swaps
 * the button images between selected and unselected drawables. onResume opens the chat tab
 * whenever YouAnTongApp.TOWHERE is 0.
 */
package com.Calvibex.parentApp.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.activitys.TableActivity;
import com.Calvibex.parentApp.hyphenate.chatui.ui.ContactListFragment_new;
import com.Calvibex.parentApp.hyphenate.chatui.ui.ConversationListFragment;

public class NewChatFragment extends Fragment{
	private ImageView chat,contact;
	/**
	 * Created together with chatFragment on the first chat selection; its null check stands for
	 * both.
	 */
	private ChatFragment chatFragment1;
	private ConversationListFragment chatFragment;
	private ContactListFragment_new contactFragment;
	private int tabSelected; // 当前Tab页面索引
	private FragmentManager manager; // 所属Activity的Fragment管理器
	private SharedPreferences preferences; // 用于Tab切换偏好设置
	private Context mContext;
	/**
	 * Previous tab index, saved by each button before it switches.
	 */
	private int oldSelect; 
	
	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.newchat, container, false);
		// The application context is preferred; the activity is the fallback if it is null.
		mContext = getActivity().getApplicationContext();
		manager = getActivity().getSupportFragmentManager();
		chat = (ImageView) view.findViewById(R.id.chat);
		contact = (ImageView) view.findViewById(R.id.contact1);
		if (mContext == null) {
			mContext = getActivity();
		}

		chat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				TableActivity.showTab();
				oldSelect=tabSelected;
				setTabSelection(0);
			}
		});
		contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				oldSelect=tabSelected;
				setTabSelection(1);
			}
		});
		return view;
	}
	
	private void hideFragments(FragmentTransaction transation) {
		// Runs after tabSelected holds the new index, so it hides only the tab being left.
		// Selecting 1 hides the two chat fragments if they exist and leaves contacts alone.
		if (chatFragment1 != null && tabSelected != 0) {
			transation.hide(chatFragment);
			transation.hide(chatFragment1);
		}
		if (contactFragment != null && tabSelected != 1) {
			transation.hide(contactFragment);
		}
	}

	private void setTabSelection(int index) {
		tabSelected = index;

		// Uses the activity's fragment manager, so the tab fragments belong to the activity and
		// sit in its fragmentContent view.
		FragmentTransaction transaction = manager.beginTransaction();
		hideFragments(transaction);

		switch (tabSelected) {
		case 0:
			chat.setImageResource(R.drawable.liaotian2);
			contact.setImageResource(R.drawable.tongxun);
			// Both chat fragments are added once to the same container and shown together on later
			// selections.
			if (chatFragment1 == null) {
				chatFragment = new ConversationListFragment();
				chatFragment1 = new ChatFragment();
				transaction.add(R.id.fragmentContent, chatFragment);
				transaction.add(R.id.fragmentContent, chatFragment1);
			}
			transaction.show(chatFragment);
			transaction.show(chatFragment1);
			break;
		case 1:
			chat.setImageResource(R.drawable.liaotian);
			contact.setImageResource(R.drawable.tongxun2);
			if (contactFragment == null) {
				contactFragment = new ContactListFragment_new();
				transaction.add(R.id.fragmentContent, contactFragment);
			}
			transaction.show(contactFragment);
			break;
		}


		transaction.commit();
	}

	private void writePreference() {
		// Stores the current tab in the activity's private preferences under chatTabSelected,
		// committing synchronously.
		preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("chatTabSelected", tabSelected);
		editor.commit();
	}
	@Override
	public void onResume() {
		// Selects the chat tab before the superclass resume when TOWHERE is 0; any other value
		// keeps the current tab.
		if (YouAnTongApp.TOWHERE == 0) {
			setTabSelection(0);
		}
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();

	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Uses the same key as writePreference, saved into the instance state bundle.
		outState.putInt("chatTabSelected", tabSelected);
		super.onSaveInstanceState(outState);
	}
}
