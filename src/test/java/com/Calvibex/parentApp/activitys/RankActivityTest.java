package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;

public class RankActivityTest extends AppTest {
	private static String row(ListView list, int i) {
		View v = list.getAdapter().getView(i, null, list);
		return ((TextView) v.findViewById(R.id.rank)).getText() + " " + ((TextView) v.findViewById(R.id.babyName)).getText()
				+ " " + ((TextView) v.findViewById(R.id.number)).getText();
	}

	@Test
	public void growthRankingByClassSchoolAndCountry() {
		app().setUid("3001"); app().setClassid("2001"); app().setComid("1001");
		RankActivity a = launch(RankActivity.class, null);
		ListView list = (ListView) a.findViewById(R.id.listView1);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("1 王小明 2350", row(list, 0));
		assertEquals("2 李朵朵 1800", row(list, 1));
		click(a, R.id.park);
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("3 张乐乐 900", row(list, 2));
		click(a, R.id.country);
		waitFor(() -> server.log().stream().anyMatch(l -> l.startsWith("GetUserRank ") && l.contains("type=0")));
		waitFor(() -> list.getAdapter().getCount() == 3);
	}
}
