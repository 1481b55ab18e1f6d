/*
 * Tests the leave screens reached through SchoolTest's fromKindergartenTab. The tests browse leave
 * records month by month, file a leave whose start and end are picked in a date-and-time dialog,
 * and check the refusals when the reason or time is missing. Dates are computed from the current
 * calendar, so the inserted rows and the expected texts fit whatever day the tests run. The
 * server's leaves table is read back to confirm what was stored.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import com.Calvibex.parentApp.R;

public class QingJiaActivityTest extends SchoolTest {

	@Test
	public void showsTheLeaveRecordsMonthByMonth() {
		login();
		// The record is dated last month: the list must first show the current month with no data,
		// and load the row only after moving back one month.
		Calendar last = Calendar.getInstance();
		last.add(Calendar.MONTH, -1);
		String lastMonth = new SimpleDateFormat("yyyy-MM").format(last.getTime());
		server.insert("leaves", "bid", "3001", "bname", "王小明", "comid", "1001", "classid", "2001", "content", "回老家了",
				"starttime", lastMonth + "-10 08:00", "endtime", lastMonth + "-12 08:00", "addtime", lastMonth + "-09 19:30:00");

		QingJiaActivity screen = fromKindergartenTab(R.id.youer_qingjia, QingJiaActivity.class);
		waitForRequest("GetBabyLeaveBybid");
		String[] months = screen.getResources().getStringArray(R.array.months);
		// Calendar.MONTH is zero-based, which matches an index into the months array.
		assertEquals(months[Calendar.getInstance().get(Calendar.MONTH)], text(screen, R.id.tv_month));
		ListView list = (ListView) screen.findViewById(R.id.qingJialistview);
		waitFor(() -> "暂无数据".equals(text(screen, R.id.tv_nocontent)));
		assertEquals(0, list.getAdapter().getCount());

		// Tapping monthForward is expected to show the previous month, as the next assertion
		// checks.
		click(screen, R.id.monthForward);
		assertEquals(months[last.get(Calendar.MONTH)], text(screen, R.id.tv_month));
		waitFor(() -> list.getAdapter().getCount() == 1);
		// The time line shows the record's addtime, not the leave's start time.
		assertEquals("时间：" + lastMonth + "-09 19:30:00", text(row(screen, R.id.qingJialistview, 0), R.id.tv_time));
		assertEquals("回老家了", text(row(screen, R.id.qingJialistview, 0), R.id.tv_content));
		assertEquals("王小明请假", text(row(screen, R.id.qingJialistview, 0), R.id.tv_title));
	}

	@Test
	public void asksForLeave() {
		login();
		QingJiaActivity records = fromKindergartenTab(R.id.youer_qingjia, QingJiaActivity.class);
		click(records, R.id.jiaButton);
		// The list screen only starts QingjiaDetailActivity, so the test launches it itself with
		// that intent.
		Intent ask = nextStarted(records);
		assertEquals(QingjiaDetailActivity.class.getName(), ask.getComponent().getClassName());

		QingjiaDetailActivity screen = launch(QingjiaDetailActivity.class, ask);
		Calendar day = Calendar.getInstance();
		// The start is two days from today at 08:00 and the end one day later at 17:00; each is
		// set through pick.
		day.add(Calendar.DAY_OF_MONTH, 2);
		click(screen, R.id.iv_contact);
		pick(day, 8);
		String start = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 08:00";
		assertEquals(start, text(screen, R.id.start));
		day.add(Calendar.DAY_OF_MONTH, 1);
		click(screen, R.id.iv_end);
		pick(day, 17);
		String end = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 17:00";
		assertEquals(end, text(screen, R.id.end));
		// The second radio button fills the reason field with its text, which is checked before
		// sending.
		screen.findViewById(R.id.radioButton2).performClick();
		assertEquals("回老家了", text(screen, R.id.editText_reason1));
		click(screen, R.id.sure);
		waitForRequest("InsertBabyLeave1");
		waitFor(screen::isFinishing);
		assertEquals("请假成功", toast());
		// Result code 2 is what the detail screen sets once the leave is saved, read through the
		// shadow.
		assertEquals(2, shadowOf(screen).getResultCode());
		// The row is found by content and baby id, so its stored start and end can be compared
		// with the exact strings shown.
		Map<String, String> leave = server.first("leaves", "content", "回老家了", "bid", "3001");
		assertEquals(start, leave.get("starttime"));
		assertEquals(end, leave.get("endtime"));
	}

	/** In the time dialog that is open, picks the day at the full hour and confirms. */
	private static void pick(Calendar day, int hour) {
		// The dialog view's first child holds the DatePicker at index 0 and the TimePicker at
		// index 1; minutes are set to 0 so the expected text ends in :00.
		ViewGroup pickers = (ViewGroup) ((ViewGroup) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).getChildAt(0);
		((DatePicker) pickers.getChildAt(0)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		((TimePicker) pickers.getChildAt(1)).setCurrentHour(hour);
		((TimePicker) pickers.getChildAt(1)).setCurrentMinute(0);
		clickInDialog("确定");
	}

	@Test
	public void refusesALeaveWithoutReasonOrTime() {
		login();
		// With nothing filled in, the reason is checked before the time, so the reason message
		// comes first.
		QingjiaDetailActivity screen = launch(QingjiaDetailActivity.class, null);
		click(screen, R.id.sure);
		assertEquals("请先选择请假理由", toast());

		type(screen, R.id.editText_reason1, "发烧");
		// The start is cleared so that only the time check can fail on the second tap.
		type(screen, R.id.start, "");
		click(screen, R.id.sure);
		assertEquals("请先选择请假时间", toast());
		// The short pause lets any request sent by mistake reach the log before the check that
		// InsertBabyLeave1 never ran.
		sleep(300);
		assertFalse(server.log().stream().anyMatch(l -> l.startsWith("InsertBabyLeave1 ")));
	}
}
