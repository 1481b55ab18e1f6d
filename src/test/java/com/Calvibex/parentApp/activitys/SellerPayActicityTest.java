/*
 * Pays a bill at a seller with an 8.5 discount, passing from SellerPayActicity through
 * CheckstandActivity and WalletPayActivity to SellerPayResultActivity and then the order list.
 * Each screen is launched with the intent the one before it started. The server's orders table
 * confirms the paid order.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

import android.content.Intent;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.entrys.SellerItem;
import com.Calvibex.parentApp.passwordgridview.GridPasswordView;
import com.google.gson.Gson;

public class SellerPayActicityTest extends AppTest {
	/** A bill at a seller is paid with its discount (not before an amount is typed); the result leads to my orders. */
	@Test
	public void paysAtSellerAndSeesResult() {
		login();
		SellerItem seller = new Gson().fromJson("{\"id\":\"21\",\"name\":\"小脚丫亲子餐厅\",\"discount\":\"8.5\",\"daodianfu\":\"1\"}",
				SellerItem.class);
		SellerPayActicity pay = launch(SellerPayActicity.class, new Intent().putExtra("item", seller));
		// Paying with no amount is refused before any intent starts.
		click(pay, R.id.toPay);
		assertEquals("请输入金额", toast());
		// A lone dot is not a number, so the button shows no amount after its label.
		type(pay, R.id.totalmoney, ".");
		assertEquals("确认支付 ", text(pay, R.id.toPay));
		type(pay, R.id.totalmoney, "12.34");
		// 12.34 × 0.85 = 10.489, shown as 10.49, and the saving 12.34 − 10.49 = 1.85 is shown as
		// -1.85.
		assertEquals("确认支付 ￥10.49", text(pay, R.id.toPay));
		assertEquals("-1.85", text(pay, R.id.count));
		type(pay, R.id.totalmoney, "100");
		// 100 × 0.85 = 85, shown with Java's default decimal form as 85.0.
		assertEquals("确认支付 ￥85.0", text(pay, R.id.toPay));
		click(pay, R.id.toPay);
		Intent next = nextStarted(pay);
		assertEquals("85.0", next.getStringExtra("money"));

		CheckstandActivity checkstand = launch(CheckstandActivity.class, next);
		click(checkstand, R.id.checkPay);
		// The one-element array holds the started intent across lambdas and is reused for the
		// wallet's next intent.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = nextStarted(checkstand)) != null);
		WalletPayActivity wallet = launch(WalletPayActivity.class, started[0]);
		waitFor(() -> "请输入支付密码".equals(text(wallet, R.id.tv)) && text(wallet, R.id.walletMoney).startsWith("￥"));
		((GridPasswordView) wallet.findViewById(R.id.edit_password)).setPassword("135790");
		waitFor(() -> (started[0] = nextStarted(wallet)) != null);
		// The wallet's next intent carries the order id, which finds the server row and is checked
		// again on the result screen.
		String ddid = started[0].getStringExtra("orderId");
		Map<String, String> order = server.first("orders", "ddid", ddid);
		assertEquals("21", order.get("businessid"));
		assertEquals("1", order.get("state"));

		SellerPayResultActivity result = launch(SellerPayResultActivity.class, started[0]);
		assertEquals(ddid, text(result, R.id.cousumeNumber));
		assertEquals("85.0", text(result, R.id.money_userPay));
		// Confirming the result dialog is what starts the order list.
		clickInDialog("确定");
		Intent orders = nextStarted(result);
		assertEquals(OrderFormActivity.class.getName(), orders.getComponent().getClassName());
		OrderFormActivity list = launch(OrderFormActivity.class, orders);
		android.widget.ListView rows = list.findViewById(R.id.order_list);
		// The list is expected to hold two orders, with this seller's order first.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		assertEquals("小脚丫亲子餐厅", text(rows.getAdapter().getView(0, null, rows), R.id.order_title));
	}
}
