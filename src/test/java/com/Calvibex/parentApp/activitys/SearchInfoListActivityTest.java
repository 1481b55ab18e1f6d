/*
 * Tests the questionnaires reached from the kindergarten tab. openTheQuestionnaire opens the list,
 * checks and taps its first row, and launches the detail screen with the id it was given. The
 * tests then answer rows by clicking option views and check either the stored answers or the
 * refusal.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.Calvibex.parentApp.R;

public class SearchInfoListActivityTest extends SchoolTest {

	private SearchInfoDetailActivity openTheQuestionnaire() {
		SearchInfoListActivity list = fromKindergartenTab(R.id.youer_searchinfo, SearchInfoListActivity.class);
		waitForRequest("GetWjdc_Name_Parent0111");
		assertEquals("家长满意度调查", text(row(list, R.id.searchInfo_listview, 0), R.id.info));
		clickRow(list, R.id.searchInfo_listview, 0);
		Intent detail = nextStarted(list);
		assertEquals("8501", detail.getStringExtra("id"));
		SearchInfoDetailActivity screen = launch(SearchInfoDetailActivity.class, detail);
		waitForRequest("GetWjdc");
		assertEquals("家长满意度调查", text(screen, R.id.searchDetailtitle));
		return screen;
	}

	@Test
	public void answersAQuestionnaire() {
		login();
		SearchInfoDetailActivity screen = openTheQuestionnaire();
		// row comes from SchoolTest and reads laid-out children, so only rows on screen can be
		// read.
		View first = row(screen, R.id.searchDetail_listview, 0);
		assertEquals("您对孩子的伙食满意吗？", text(first, R.id.qName));
		assertEquals("满意", text(first, R.id.b));
		first.findViewById(R.id.b).performClick();
		row(screen, R.id.searchDetail_listview, 1).findViewById(R.id.c).performClick();
		click(screen, R.id.post);
		waitForRequest("InsertWjdcAnswer");
		waitFor(() -> "提交成功！".equals(toast()));
		// Answers are joined with | in question order, B for the first and C for the second, and
		// line up with the question ids 8511|8512.
		assertEquals("B|C", server.first("survey_answers", "uid", "3001", "name_id", "8501").get("faction"));
		assertEquals("8511|8512", server.first("survey_answers", "uid", "3001").get("question"));
	}

	@Test
	public void refusesAnUnansweredQuestion() {
		login();
		SearchInfoDetailActivity screen = openTheQuestionnaire();
		// Only the first question gets an answer, so submitting must be refused.
		row(screen, R.id.searchDetail_listview, 0).findViewById(R.id.a).performClick();
		click(screen, R.id.post);
		assertEquals("还有问题没有回答哦", toast());
		// The pause lets any request sent by mistake reach the log before the check that none was
		// made.
		sleep(300);
		assertFalse(server.log().stream().anyMatch(l -> l.startsWith("InsertWjdcAnswer ")));
	}
}
