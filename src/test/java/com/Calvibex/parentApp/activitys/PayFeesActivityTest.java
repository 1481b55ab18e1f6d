/*
 * Pays a tuition bill through the checkout and the wallet. The fees list shows one unpaid and one
 * paid bill. Paying the unpaid one carries money, spid, describe and a generated orderId to the
 * checkout, which starts the wallet payment screen. That wallet intent is launched twice. First
 * the ￥200 balance is refused and the bill stays unpaid; then, with the server balance raised to
 * ￥1500, the payment succeeds and ends on a result screen.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.passwordgridview.GridPasswordView;

public class PayFeesActivityTest extends SchoolTest {

	@Test
	public void showsTheTuitionBillsAndPaysOne() {
		login();
		PayFeesActivity screen = fromKindergartenTab(R.id.youer_payfees, PayFeesActivity.class);
		waitForRequest("GetALLTuiTion");
		ListView list = (ListView) screen.findViewById(R.id.lv_payFees);
		// The bills load after GetALLTuiTion, and exactly two are expected.
		waitFor(() -> list.getAdapter().getCount() == 2);
		View unpaid = row(screen, R.id.lv_payFees, 0);
		assertEquals("2025年春季保育费", text(unpaid, R.id.payfees_title));
		assertEquals("总计  1200元", text(unpaid, R.id.payfees_money));
		assertEquals("立即缴费", text(unpaid, R.id.toPayFee));
		View paid = row(screen, R.id.lv_payFees, 1);
		assertEquals("已缴费", text(paid, R.id.toPayFee));
		assertEquals("缴费时间：2024-08-25 09:12:00", text(paid, R.id.payfees_lasttiem));
		// A paid bill's pay button shows its state and is disabled.
		assertFalse(paid.findViewById(R.id.toPayFee).isEnabled());

		unpaid.findViewById(R.id.toPayFee).performClick();
		Intent pay = nextStarted(screen);
		assertEquals(CheckstandActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("1200", pay.getStringExtra("money"));
		assertEquals("3", pay.getStringExtra("spid"));
		// The describe value is passed on unchanged and later kept as the bill's note.
		assertEquals("3001,8601", pay.getStringExtra("describe"));
		String orderId = pay.getStringExtra("orderId");
		// The order id is 5001, then fourteen digits, then 720000.
		assertTrue(orderId.matches("5001\\d{14}720000"));

		// the checkout names the tuition and shows the money, then the wallet refuses: the balance is ￥200
		CheckstandActivity checkstand = launch(CheckstandActivity.class, pay);
		assertEquals("缴学费", text(checkstand, R.id.checkName));
		assertEquals("￥1200", text(checkstand, R.id.checkMoney));
		click(checkstand, R.id.checkPay);
		Intent[] next = new Intent[1];
		// The checkout may start the wallet screen later, so the test polls nextStarted and keeps
		// the intent in a one-slot array that the lambda can assign.
		waitFor(() -> (next[0] = nextStarted(checkstand)) != null);
		WalletPayActivity wallet = launch(WalletPayActivity.class, next[0]);
		// The balance appears only after the wallet has loaded.
		waitFor(() -> "￥200.00".equals(text(wallet, R.id.walletMoney)));
		((GridPasswordView) wallet.findViewById(R.id.edit_password)).setPassword("135790");
		// Entering the password checks the balance: 200 is less than 1200, so the payment is
		// refused with a toast.
		assertEquals("您的钱包余额不足！", toast());
		// After the refusal the bill stays at state 0, with the describe value kept as its note.
		assertEquals("0", server.first("bills", "s_DdID", orderId).get("s_JyState"));
		assertEquals("3001,8601", server.first("bills", "s_DdID", orderId).get("n_SpNote"));
		// A refused payment makes no GetKlfxq.aspx request.
		assertFalse(server.log().stream().anyMatch(l -> l.startsWith("GetKlfxq.aspx ")));

		// with ￥1500 in the wallet the payment goes through and ends on 完成, which only closes the result
		server.first("wallets", "n_id", "5001").put("money", "1500.00");
		// The same wallet intent is launched again so the screen loads the new balance.
		WalletPayActivity again = launch(WalletPayActivity.class, next[0]);
		waitFor(() -> "￥1500.00".equals(text(again, R.id.walletMoney)));
		((GridPasswordView) again.findViewById(R.id.edit_password)).setPassword("135790");
		// A successful payment starts the result screen, so the test waits for that intent.
		waitFor(() -> (next[0] = nextStarted(again)) != null);
		// 1500 minus the 1200 fee leaves 300.00, and the bill's state turns to 1.
		assertEquals("300.00", server.first("wallets", "n_id", "5001").get("money"));
		assertEquals("1", server.first("bills", "s_DdID", orderId).get("s_JyState"));
		// The result screen names the tuition payment it was opened for.
		SellerPayResultActivity result = launch(SellerPayResultActivity.class, next[0]);
		assertEquals("缴学费", text(result, R.id.tv_goodName));
		assertEquals("完成", text(result, R.id.record));
		click(result, R.id.record);
		assertTrue(result.isFinishing());
		assertNull(nextStarted(result));
	}
}
