/*
 * Checks the cart screen against two cart rows from the fake server. Totals follow the checked
 * rows and their quantities. Edit mode deletes a row on the server after a confirm dialog.
 * Checkout passes the chosen goods and their sum to the order screen.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.entrys.SellerBranch;

public class ShoppingCartTest extends AppTest {
	/** The cart lists its goods; quantities change the total; a good is deleted; the chosen ones go to the order. */
	@Test
	public void changesDeletesAndChecksOut() {
		login();
		ShoppingCart cart = launch(ShoppingCart.class, null);
		ListView list = (ListView) cart.findViewById(R.id.lv_cartGood);
		// The adapter fills only after the cart reply arrives.
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Row views are built from the adapter. The later total checks show that clicks on these
		// views reach the cart's logic.
		View book = list.getAdapter().getView(0, null, list);
		View cup = list.getAdapter().getView(1, null, list);
		assertEquals("儿童保温水杯(粉色)", text(cup, R.id.goodName));
		assertEquals("￥52", text(cup, R.id.goodPrice));
		// Both rows start checked, giving a total of 204.
		assertEquals("合计204.0", text(cart, R.id.totalMoney));
		// Unchecking both rows leaves nothing to buy, so paying is refused.
		book.findViewById(R.id.one_check).performClick();
		cup.findViewById(R.id.one_check).performClick();
		click(cart, R.id.toPay);
		assertEquals("请选择要购买的商品", toast());
		// One more cup makes 3, and with only the cup checked the total is 3 × 52 = 156.
		cup.findViewById(R.id.cart_add).performClick();
		assertEquals("3", text(cup, R.id.cart_goodnum));
		assertEquals("合计156.0", text(cart, R.id.totalMoney));
		book.findViewById(R.id.one_check).performClick();
		// Checking the book again adds its line, 256 - 156 = 100.
		assertEquals("合计256.0", text(cart, R.id.totalMoney));

		click(cart, R.id.cart_edit);
		// In edit mode, checking row 0 marks the book for deletion.
		list.getAdapter().getView(0, null, list).findViewById(R.id.one_check).performClick();
		click(cart, R.id.delete);
		clickInDialog("确定");
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertNull(server.first("cart", "id", "1"));
		// After the book is deleted, the total is again the cup line alone.
		assertEquals("合计156.0", text(cart, R.id.totalMoney));
		// Edit mode is left before paying.
		click(cart, R.id.cart_edit);

		click(cart, R.id.toPay);
		Intent order = nextStarted(cart);
		assertEquals(PostOrderActivity.class.getName(), order.getComponent().getClassName());
		ArrayList<SellerBranch> goods = order.getParcelableArrayListExtra("goodsbuy");
		// The order receives only the cup (spid 11), its 3 units and the 156 sum.
		assertEquals("11", goods.get(0).getSpid());
		assertEquals(3, goods.get(0).getSpNum());
		assertEquals(156f, order.getFloatExtra("normalMoney", 0), 0.01);
	}
}
