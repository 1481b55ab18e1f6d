/*
 * Process-wide holder for chat settings and the contact cache. getInstance creates the single
 * instance on its first call, under the class lock. saveContact adds or replaces a contact keyed
 * by username. setContactList adopts the caller's map itself, so later saveContact calls write
 * into that map.
 */
package com.Calvibex.parentApp.hyphenate;

import com.hyphenate.easeui.domain.EaseUser;

import java.util.HashMap;
import java.util.Map;

/**
 * 环信聊天的帮助类：缓存联系人，持有设置
 */
public class DemoHelper {
	private static DemoHelper instance;
	private final DemoModel demoModel = new DemoModel();
	private Map<String, EaseUser> contactList = new HashMap<String, EaseUser>();

	public synchronized static DemoHelper getInstance() {
		if (instance == null) {
			instance = new DemoHelper();
		}
		return instance;
	}

	public DemoModel getModel() {
		return demoModel;
	}

	/** 保存单个联系人 */
	public synchronized void saveContact(EaseUser user) {
		contactList.put(user.getUsername(), user);
	}

	/** 替换全部联系人 */
	public synchronized void setContactList(HashMap<String, EaseUser> aContactList) {
		contactList = aContactList;
	}
}
