/*
 * One questionnaire in the list: its id, name and the time it was added, read-only.
 */
package com.Calvibex.parentApp.entrys;

/**
 * 问卷列表的一行
 */
public class SearchInfo {
	private String id;
	private String name;
	private String addtime;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddtime() {
		return addtime;
	}
}
