/*
 * Groups a name label with a list of Contact entries; the getter returns the stored list itself,
 * so callers share it.
 */
package com.Calvibex.parentApp.entrys;

import java.util.List;

public class ContactGroup {
	private String namelist;
	private List<Contact> classbaby;
	
	public String getNamelist() {
		return namelist;
	}
	public void setNamelist(String namelist) {
		this.namelist = namelist;
	}
	public List<Contact> getClassbaby() {
		return classbaby;
	}
	public void setClassbaby(List<Contact> classbaby) {
		this.classbaby = classbaby;
	}
	
}
