/*
 * Tests the class camera screen and the purchase of cloud video time. openCamera passes a Camera,
 * a closing time and the current time as extras, so closing can be driven with the looper clock.
 * The purchase test goes from the kindergarten tab's popup through CheckstandActivity to
 * WalletPayActivity, then checks the bill and wallet rows on the server.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.passwordgridview.GridPasswordView;
import com.qihoo.jiasdk.entity.Camera;

public class SanLiuLingActivityTest extends CourseTest {

	/** The class camera as the kindergarten tab opens it, open until the closing time. */
	private SanLiuLingActivity openCamera(String now, String endtime) {
		// The closing time is passed without colons and the current time with them, as the screen
		// receives them.
		Intent i = new Intent().putExtra("camera", new Camera()).putExtra("endtime", endtime).putExtra("normaltime", now);
		return launch(SanLiuLingActivity.class, i);
	}

	@Test
	public void watchTheClassCameraUntilClosingTime() {
		login();
		// The current time is five seconds before closing, so idling five seconds below must reach
		// the closing time.
		SanLiuLingActivity screen = openCamera("17:59:55", "180000");
		// Loading must be done, with retry hidden and the screen still open, before the clock
		// moves.
		waitFor(() -> screen.findViewById(R.id.loading).getVisibility() == View.INVISIBLE);
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.retry).getVisibility());
		assertTrue(!screen.isFinishing());
		// Runs the main-looper tasks due within the next five seconds, which must include the one
		// that closes the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("已过开放时间", toast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void buyCloudVideoTime() {
		login();
		// 主界面幼儿园页的“购买云视频”打开套餐窗口
		TableActivity main = launch(TableActivity.class, new Intent().putExtra("conflict", false).putExtra("account_removed", false));
		click(main, R.id.chat_image);
		click(main, R.id.youer_buyvideo);
		View window = popup();
		assertEquals("90/学期", text(window, R.id.quarter));
		window.findViewById(R.id.quarter).performClick();
		window.findViewById(R.id.buy).performClick();
		Intent pay = nextStarted(main);
		assertEquals("90", pay.getStringExtra("money"));
		String order = pay.getStringExtra("orderId");

		CheckstandActivity checkout = launch(CheckstandActivity.class, pay);
		assertEquals("￥90", text(checkout, R.id.checkMoney));
		click(checkout, R.id.checkPay);
		// A one-element array lets the lambda store the intent it finds, because locals captured
		// by a lambda must be effectively final.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted(checkout)) != null);
		// The bill is found by the orderId the buy intent carried; spid 7 and the note tie it to
		// the cloud video purchase.
		Map<String, String> bill = server.first("bills", "s_DdID", order);
		assertEquals("90", bill.get("n_SpMoney"));
		assertEquals("7", bill.get("spid"));
		assertEquals("购买云视频", bill.get("n_SpNote"));

		// 钱包付款
		WalletPayActivity wallet = launch(WalletPayActivity.class, next[0]);
		// Both the password prompt and the wallet balance must be shown before the password is
		// entered.
		waitFor(() -> "请输入支付密码".equals(text(wallet, R.id.tv)) && text(wallet, R.id.walletMoney).startsWith("￥"));
		((GridPasswordView) wallet.findViewById(R.id.edit_password)).setPassword("135790");
		// s_JyState of 1 marks the bill as paid, after which the wallet row's money is checked.
		waitFor(() -> "1".equals(bill.get("s_JyState")));
		assertEquals("110.00", server.first("wallets", "n_id", "5001").get("money"));
	}
}
