/*
 * Reports a shop in two screens. ReportActivity picks a reason and ReportNextActivity takes a note
 * and submits, after which the server's reports table must hold both. Handing RESULT_OK back to
 * the first screen must then finish it too.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.widget.SlidingDrawer;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;

public class ReportActivityTest extends AppTest {
	/** A shop is reported with a reason and a note; without a reason the next step is refused. */
	@Test
	public void reportsShop() {
		login();
		ReportActivity report = launch(ReportActivity.class, new Intent().putExtra("businessid", "21"));
		SlidingDrawer drawer = report.findViewById(R.id.drawer);
		drawer.close();
		click(report, R.id.next_step);
		assertEquals("您还没有选择举报原因", toast());
		// Option c carries the reason string that the next intent must hold.
		report.findViewById(R.id.c).performClick();
		click(report, R.id.next_step);
		Intent next = nextStarted(report);
		assertEquals("商品与描述不符", next.getStringExtra("reportreason"));
		ReportNextActivity second = launch(ReportNextActivity.class, next);
		type(second, R.id.report_content, "实物和图片差别很大");
		click(second, R.id.report_submit);
		waitFor(second::isFinishing);
		Map<String, String> row = server.first("reports", "businessid", "21");
		assertEquals("商品与描述不符", row.get("reason"));
		assertEquals("实物和图片差别很大", row.get("content"));
		// The second screen's result is played back as RESULT_OK for the intent it was started
		// with.
		shadowOf(report).receiveResult(next, Activity.RESULT_OK, null);
		assertEquals(true, report.isFinishing());
	}
}
