// Stand-in for EaseBaseActivity of EaseUI (the Easemob/Hyphenate UI kit): the support FragmentActivity the chat screens extend.
package com.hyphenate.easeui.ui;

import android.support.v4.app.FragmentActivity;
import android.view.View;

public class EaseBaseActivity extends FragmentActivity {

	/** 标题栏返回按钮 */
	public void back(View view) {
		finish();
	}
}
