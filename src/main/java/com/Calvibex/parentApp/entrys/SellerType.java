/*
 * A merchant category with an id and a name. check is screen-only selection state, changed through
 * setCheck and false by default.
 */
package com.Calvibex.parentApp.entrys;

/**
 * 商家分类；check 表示界面上是否选中
 */
public class SellerType {
	private String id;
	private String name;
	private boolean check;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isCheck() {
		return check;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
