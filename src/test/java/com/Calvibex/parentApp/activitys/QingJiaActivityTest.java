package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

import android.content.Intent;
import android.widget.ListView;

import com.Calvibex.parentApp.R;

public class QingJiaActivityTest extends SchoolTest {

	@Test
	public void showsTheLeaveRecordsMonthByMonth() {
		login();
		Calendar last = Calendar.getInstance();
		last.add(Calendar.MONTH, -1);
		String lastMonth = new SimpleDateFormat("yyyy-MM").format(last.getTime());
		server.insert("leaves", "bid", "3001", "bname", "王小明", "comid", "1001", "classid", "2001", "content", "回老家了",
				"starttime", lastMonth + "-10 08:00", "endtime", lastMonth + "-12 08:00", "addtime", lastMonth + "-09 19:30:00");

		QingJiaActivity screen = fromKindergartenTab(R.id.youer_qingjia, QingJiaActivity.class);
		waitForRequest("GetBabyLeaveBybid");
		String[] months = screen.getResources().getStringArray(R.array.months);
		assertEquals(months[Calendar.getInstance().get(Calendar.MONTH)], text(screen, R.id.tv_month));
		ListView list = (ListView) screen.findViewById(R.id.qingJialistview);
		waitFor(() -> "暂无数据".equals(text(screen, R.id.tv_nocontent)));
		assertEquals(0, list.getAdapter().getCount());

		click(screen, R.id.monthForward);
		assertEquals(months[last.get(Calendar.MONTH)], text(screen, R.id.tv_month));
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("时间：" + lastMonth + "-09 19:30:00", text(row(screen, R.id.qingJialistview, 0), R.id.tv_time));
		assertEquals("回老家了", text(row(screen, R.id.qingJialistview, 0), R.id.tv_content));
		assertEquals("王小明请假", text(row(screen, R.id.qingJialistview, 0), R.id.tv_title));
	}

	@Test
	public void asksForLeave() {
		login();
		QingJiaActivity records = launch(QingJiaActivity.class, null);
		click(records, R.id.jiaButton);
		Intent ask = nextStarted(records);
		assertEquals(QingjiaDetailActivity.class.getName(), ask.getComponent().getClassName());

		QingjiaDetailActivity screen = launch(QingjiaDetailActivity.class, ask);
		String start = text(screen, R.id.start);
		screen.findViewById(R.id.radioButton2).performClick();
		assertEquals("回老家了", text(screen, R.id.editText_reason1));
		click(screen, R.id.sure);
		waitForRequest("InsertBabyLeave1");
		waitFor(screen::isFinishing);
		assertEquals("请假成功", toast());
		assertEquals(2, shadowOf(screen).getResultCode());
		assertEquals(start, server.first("leaves", "content", "回老家了", "bid", "3001").get("starttime"));
	}

	@Test
	public void refusesALeaveWithoutReasonOrTime() {
		login();
		QingjiaDetailActivity screen = launch(QingjiaDetailActivity.class, null);
		click(screen, R.id.sure);
		assertEquals("请先选择请假理由", toast());

		type(screen, R.id.editText_reason1, "发烧");
		type(screen, R.id.start, "");
		click(screen, R.id.sure);
		assertEquals("请先选择请假时间", toast());
		sleep(300);
		assertFalse(server.log().stream().anyMatch(l -> l.startsWith("InsertBabyLeave1 ")));
	}
}
