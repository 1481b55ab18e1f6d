/*
 * Walks a cart order through PostOrderActivity. The intent is built as the cart builds it, then
 * the screen's voucher discount and totals are checked, and confirming is refused until there is
 * an address. The address round trip is played out by launching MyAddressActivity with the started
 * intent, tapping its single row and handing RESULT_OK back through Robolectric's receiveResult.
 * After that, the checkout intent's extras are inspected.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.entrys.SellerBranch;
import com.Calvibex.parentApp.entrys.SellerItem;
import com.google.gson.Gson;

public class PostOrderActivityTest extends AppTest {
	/** A cart order takes two vouchers and the chosen address, then goes to the checkout; without an address it can't. */
	@Test
	public void confirmsOrderWithAddressAndVouchers() {
		login();
		SellerItem mall = new SellerItem();
		mall.setId("5");
		mall.setName("阳光幼儿园商城");
		ArrayList<SellerBranch> goods = new ArrayList<SellerBranch>();
		// One good priced 100 with spnum 1, which is why normalMoney below is 100 and specialMoney
		// is 0.
		goods.add(new Gson().fromJson("{\"id\":\"1\",\"spid\":\"12\",\"b_title\":\"儿童绘本套装\",\"x_price\":\"100\",\"isVIP\":\"0\",\"spnum\":1}",
				SellerBranch.class));
		// as the cart puts them
		Intent in = new Intent().putParcelableArrayListExtra("goodsbuy", goods).putExtra("normalMoney", 100f)
				.putExtra("specialMoney", 0f).putExtra("item", mall);
		PostOrderActivity order = launch(PostOrderActivity.class, in);
		// The discount text is awaited because it only appears after loading; a discount of 10
		// goes with the two vouchers the checkout intent carries at the end.
		waitFor(() -> "-10".equals(text(order, R.id.discountPaper)));
		assertEquals("￥10", text(order, R.id.expense));
		assertEquals("￥100.0", text(order, R.id.tv_leaveMoney));
		click(order, R.id.sure);
		assertEquals("收货地址不能为空！", toast());

		click(order, R.id.r7);
		Intent pick = nextStarted(order);
		// The order screen opens the address list with type 2, and that intent is launched
		// unchanged.
		assertEquals(2, pick.getIntExtra("type", 0));
		MyAddressActivity addresses = launch(MyAddressActivity.class, pick);
		ListView list = (ListView) addresses.findViewById(R.id.address_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		// The result carries null data, so the address shown next must reach the order screen
		// through the row click and not through the result intent.
		shadowOf(order).receiveResult(pick, Activity.RESULT_OK, null);
		assertEquals("北京市朝阳区阳光路1号", text(order, R.id.address));
		assertEquals("李丽", text(order, R.id.tv_name));

		click(order, R.id.sure);
		Intent pay = nextStarted(order);
		assertEquals(CheckstandActivity.class.getName(), pay.getComponent().getClassName());
		// The money extra is a string; 100.0 is the float normalMoney printed with its decimal
		// part.
		assertEquals("100.0", pay.getStringExtra("money"));
		assertEquals("1", pay.getStringExtra("nid"));
		assertEquals("12", pay.getStringExtra("spid"));
		assertEquals(2, pay.getParcelableArrayListExtra("Vouncher").size());
	}
}
