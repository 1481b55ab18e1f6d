package com.Calvibex.parentApp.activitys;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.Calvibex.parentApp.AppTest;

/** The discover area's tests (forum, courses, school bus): AppTest plus reading what a screen or a row shows. */
abstract class DiscoverTest extends AppTest {
	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
