/*
 * Adds no behaviour to TextView; it only passes the context and XML attributes to the parent
 * constructor.
 */
package com.Calvibex.parentApp.customer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 聊天记录 ViewHolder 里的消息文字控件类型
 */
public class SplashTextView extends TextView {

	public SplashTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
