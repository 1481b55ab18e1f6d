// Stand-in for EaseAtMessageHelper of EaseUI (the Easemob/Hyphenate UI kit): the groups with an unread "@me" message, in memory.
package com.hyphenate.easeui.model;

import java.util.HashSet;
import java.util.Set;

public class EaseAtMessageHelper {

	private static final EaseAtMessageHelper instance = new EaseAtMessageHelper();
	private final Set<String> atMeGroups = new HashSet<String>();

	public static EaseAtMessageHelper get() {
		return instance;
	}

	public synchronized void removeAtMeGroup(String groupId) {
		atMeGroups.remove(groupId);
	}
}
