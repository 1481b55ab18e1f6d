package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.customer.VideoPayFeeWindow;
import com.Calvibex.parentApp.fragments.YouerFragment;
import com.qihoo.jiasdk.entity.Camera;

public class SanLiuLingActivityTest extends CourseTest {

	/** The class camera as the kindergarten tab opens it, open until the closing time. */
	private SanLiuLingActivity openCamera(String now, String endtime) {
		Intent i = new Intent().putExtra("camera", new Camera()).putExtra("endtime", endtime).putExtra("normaltime", now);
		return launch(SanLiuLingActivity.class, i);
	}

	@Test
	public void watchTheClassCameraUntilClosingTime() {
		login();
		SanLiuLingActivity screen = openCamera("17:59:55", "180000");
		waitFor(() -> screen.findViewById(R.id.loading).getVisibility() == View.INVISIBLE);
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.retry).getVisibility());
		assertTrue(!screen.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("已过开放时间", toast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void buyCloudVideoTime() {
		login();
		SanLiuLingActivity screen = openCamera("08:00:00", "235959");
		// 云视频的购买窗口（它的调用方 YouerFragment 传入月、学期、年三档价格）
		new VideoPayFeeWindow(screen, screen.findViewById(R.id.video_layout), Arrays.asList(
				new YouerFragment.MoniPrice("20"), new YouerFragment.MoniPrice("50"), new YouerFragment.MoniPrice("180")));
		View window = popup();
		assertEquals("20/月", text(window, R.id.month));
		assertEquals("180/年", text(window, R.id.year));
		window.findViewById(R.id.quarter).performClick();
		window.findViewById(R.id.buy).performClick();
		Intent pay = nextStarted(screen);
		assertEquals("50", pay.getStringExtra("money"));
		assertEquals("7", pay.getStringExtra("spid"));
		String order = pay.getStringExtra("orderId");
		assertTrue(order.startsWith("5001"));

		CheckstandActivity checkout = launch(CheckstandActivity.class, pay);
		assertEquals("购买云视频", text(checkout, R.id.checkName));
		click(checkout, R.id.checkPay);
		waitFor(() -> nextStarted(checkout) != null);
		Map<String, String> bill = server.first("bills", "s_DdID", order);
		assertEquals("50", bill.get("n_SpMoney"));
		assertEquals("7", bill.get("spid"));
	}
}
