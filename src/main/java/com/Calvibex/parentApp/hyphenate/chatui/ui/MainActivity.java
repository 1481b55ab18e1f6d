/*
 * Holds tab, fragment, unread-label and account-state fields for the main chat screen; the one
 * method returns isCurrentAccountRemoved, which stays false because nothing in this class assigns
 * it.
 */
package com.Calvibex.parentApp.hyphenate.chatui.ui;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.TextView;

import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.entrys.Contact;

import java.util.List;

@SuppressLint("NewApi")
public class MainActivity extends BaseActivity  {

	protected static final String TAG = "MainActivity";

	private int currentTabIndex;
	private int index;
	private ContactListFragment_new contactListFragment;
	private Fragment[] fragments;
	private Button[] mTabs;
	private TextView unreadAddressLable;
	private TextView unreadLabel;

	public boolean isConflict = false;
	
	private boolean isCurrentAccountRemoved = false;

	private YouAnTongApp app;
	
	private List<Contact> contactList;

	public boolean getCurrentAccountRemoved(){
		return isCurrentAccountRemoved;
	}

}
