/*
 * Opens the wallet and waits for the balance, then follows the bills link and checks the two bill
 * rows. The first is a payment with its goods name and a negative two-decimal amount. The second
 * is a top-up, shown as a positive amount with its status.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import android.view.View;
import android.widget.ListView;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;

public class MyWalletActivityTest extends AppTest {
	/** The wallet shows the balance; its bill list shows the payments (-) and WeChat top-ups (fen as yuan, +). */
	@Test
	public void showsBalanceAndBills() {
		login();
		MyWalletActivity wallet = launch(MyWalletActivity.class, null);
		waitFor(() -> "200.00".equals(text(wallet, R.id.tv_money)));
		click(wallet, R.id.study);
		WalletDetailsActivity details = launch(WalletDetailsActivity.class, nextStarted(wallet));
		ListView list = (ListView) details.findViewById(R.id.wlistView);
		// The bills load asynchronously; exactly two are expected.
		waitFor(() -> list.getAdapter().getCount() == 2);
		View paid = list.getAdapter().getView(0, null, list);
		assertEquals("儿童绘本套装", text(paid, R.id.tv_type));
		// Payments are printed with a minus sign and two decimals.
		assertEquals("-100.00", text(paid, R.id.tv_money));
		View topUp = list.getAdapter().getView(1, null, list);
		// The top-up is printed with one decimal, so +300.0 rather than +300.00.
		assertEquals("+300.0", text(topUp, R.id.tv_money));
		assertEquals("交易成功", text(topUp, R.id.tv_extramoney));
	}
}
