/*
 * A plain LinearLayout usable from XML through the two-argument constructor; it adds no state or
 * behavior of its own.
 */
package com.Calvibex.parentApp.hyphenate.chatui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 通讯录顶部的一行（如“申请与通知”）
 */
public class ContactItemView extends LinearLayout {

	public ContactItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
