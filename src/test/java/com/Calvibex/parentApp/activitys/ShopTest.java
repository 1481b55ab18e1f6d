package com.Calvibex.parentApp.activitys;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.Calvibex.parentApp.AppTest;

/** The shop's tests: AppTest plus reading what a screen or a list row shows. */
abstract class ShopTest extends AppTest {
	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
