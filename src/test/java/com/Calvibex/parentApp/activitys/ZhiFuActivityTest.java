package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;

public class ZhiFuActivityTest extends AppTest {
	/** A top-up is billed for WeChat pay; WeChat answers unpaid, so the balance stays as it was. An empty amount is refused. */
	@Test
	public void unpaidTopUpLeavesBalance() {
		login();
		MyWalletActivity wallet = launch(MyWalletActivity.class, null);
		click(wallet, R.id.chongzhi);
		ZhiFuActivity topUp = launch(ZhiFuActivity.class, nextStarted(wallet));
		assertEquals("钱包充值", text(topUp, R.id.zfTitle));
		waitFor(() -> text(topUp, R.id.zfMoney).endsWith("￥200.00"));
		click(topUp, R.id.zfPay);
		assertEquals("请输入充值金额", toast());
		type(topUp, R.id.et_money, "50");
		click(topUp, R.id.zfPay);
		waitFor(() -> "充值未完成".equals(toast()));
		Map<String, String> bill = server.first("bills", "n_id", "5001", "zffs", "wx", "s_JyState", "0");
		assertEquals("5000", bill.get("n_SpMoney"));
		assertEquals("200.00", server.first("wallets", "n_id", "5001").get("money"));
	}
}
