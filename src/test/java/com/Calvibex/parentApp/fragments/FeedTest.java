package com.Calvibex.parentApp.fragments;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListView;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.activitys.TableActivity;

/** The class feed's tests start from the feed tab of the main screen, logged in as 王小明. */
public abstract class FeedTest extends AppTest {
	/** Logs in (unless logged in already) and opens the feed tab. */
	protected FragmentActivity feed() {
		if (app().getUid() == null) {
			login();
		}
		TableActivity main = launch(TableActivity.class, null);
		click(main, R.id.explore_image);
		waitForRequest("GetBabyAllContent1");
		return main;
	}

	protected static ExpandableListView list(FragmentActivity a) {
		return (ExpandableListView) a.findViewById(R.id.dynamiclistview);
	}

	/** The row of a post (0 = the newest), as the list shows it. */
	protected static View row(ExpandableListView list, int group) {
		return list.getExpandableListAdapter().getGroupView(group, true, null, list);
	}

	protected DynamicFragment fragment(FragmentActivity a) {
		for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof DynamicFragment) {
				return (DynamicFragment) f;
			}
		}
		return null;
	}
}
