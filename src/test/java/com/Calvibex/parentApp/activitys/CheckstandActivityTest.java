/*
 * Tests paying a shop order from the wallet. It builds the extras the checkout screen reads and
 * checks the amount shown. It then follows checkout to the wallet payment screen and enters a
 * wrong, then the right, payment password. Afterwards the wallet, bill, order and voucher rows on
 * the server show the charge, payment method, paid state and which vouchers were used.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;

import android.content.Intent;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.entrys.SellerBranch;
import com.Calvibex.parentApp.entrys.SellerItem;
import com.Calvibex.parentApp.entrys.VoluncherDetail;
import com.Calvibex.parentApp.passwordgridview.GridPasswordView;
import com.google.gson.Gson;

public class CheckstandActivityTest extends AppTest {
	/** A shop order with two vouchers is checked out and paid from the wallet; a wrong password is refused first. */
	@Test
	public void paysOrderFromWallet() {
		login();
		SellerItem item = new SellerItem();
		item.setId("5");
		SellerBranch good = new SellerBranch();
		good.setId("12");
		good.setB_title("儿童绘本套装");
		ArrayList<SellerBranch> goods = new ArrayList<SellerBranch>();
		goods.add(good);
		ArrayList<VoluncherDetail> vouchers = new ArrayList<VoluncherDetail>();
		// Each voucher is built from JSON holding only an id, which is what the order uses to mark
		// it used.
		vouchers.add(new Gson().fromJson("{\"id\":\"1\"}", VoluncherDetail.class));
		vouchers.add(new Gson().fromJson("{\"id\":\"2\"}", VoluncherDetail.class));
		// as PostOrderActivity puts them
		Intent order = new Intent().putExtra("item", item).putExtra("good", good).putParcelableArrayListExtra("goodsbuy", goods)
				.putExtra("money", "105.0").putExtra("yhMoney", 10f).putExtra("names", "儿童绘本套装").putExtra("spid", "12")
				.putExtra("goodNum", "1").putExtra("nid", "").putParcelableArrayListExtra("Vouncher", vouchers).putExtra("remarks", "");
		CheckstandActivity checkstand = launch(CheckstandActivity.class, order);
		// The money extra "105.0" is shown as ￥105.
		assertEquals("￥105", text(checkstand, R.id.checkMoney));
		click(checkstand, R.id.checkPay);
		// A one-element array lets the lambda hand back the started Intent.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted(checkstand)) != null);
		WalletPayActivity pay = launch(WalletPayActivity.class, next[0]);
		// Waits for both the balance and the password prompt, so the screen has loaded before the
		// password is entered.
		waitFor(() -> "￥200.00".equals(text(pay, R.id.walletMoney)) && "请输入支付密码".equals(text(pay, R.id.tv)));
		GridPasswordView password = (GridPasswordView) pay.findViewById(R.id.edit_password);
		// No confirm tap follows; filling all six cells is what submits the payment.
		password.setPassword("111111");
		waitFor(() -> "支付密码错误".equals(toast()));
		password.setPassword("135790");
		waitFor(() -> (next[0] = nextStarted(pay)) != null);
		assertEquals(SellerPayResultActivity.class.getName(), next[0].getComponent().getClassName());
		// The order id passed to the result screen links the bill row and the order row.
		String ddid = next[0].getStringExtra("orderId");
		// The balance goes from 200.00 to 95.00, so the full 105.0 was charged, as n_SpMoney also
		// shows.
		assertEquals("95.00", server.first("wallets", "n_id", "5001").get("money"));
		Map<String, String> bill = server.first("bills", "s_DdID", ddid);
		assertEquals("1", bill.get("s_JyState"));
		assertEquals("klf", bill.get("zffs"));
		assertEquals("105.0", bill.get("n_SpMoney"));
		assertEquals("1", server.first("orders", "ddid", ddid).get("state"));
		assertEquals("1", server.first("vouchers", "id", "1").get("used"));
		assertEquals("1", server.first("vouchers", "id", "2").get("used"));
		// Voucher 3 was not in the order, so it stays unused.
		assertEquals("0", server.first("vouchers", "id", "3").get("used"));
	}
}
