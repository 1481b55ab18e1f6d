/*
 * Adds no behaviour to TextView; it only passes the context and XML attributes to the parent
 * constructor.
 */
package com.Calvibex.parentApp.customer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 通知列表 ViewHolder 里的标题控件类型
 */
public class MyTextView2 extends TextView {

	public MyTextView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
