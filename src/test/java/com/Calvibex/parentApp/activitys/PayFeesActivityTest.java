package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.Calvibex.parentApp.R;

public class PayFeesActivityTest extends SchoolTest {

	@Test
	public void showsTheTuitionBillsAndPaysOne() {
		login();
		PayFeesActivity screen = fromKindergartenTab(R.id.youer_payfees, PayFeesActivity.class);
		waitForRequest("GetALLTuiTion");
		ListView list = (ListView) screen.findViewById(R.id.lv_payFees);
		waitFor(() -> list.getAdapter().getCount() == 2);
		View unpaid = row(screen, R.id.lv_payFees, 0);
		assertEquals("2025年春季保育费", text(unpaid, R.id.payfees_title));
		assertEquals("总计  1200元", text(unpaid, R.id.payfees_money));
		assertEquals("立即缴费", text(unpaid, R.id.toPayFee));
		View paid = row(screen, R.id.lv_payFees, 1);
		assertEquals("已缴费", text(paid, R.id.toPayFee));
		assertEquals("缴费时间：2024-08-25 09:12:00", text(paid, R.id.payfees_lasttiem));
		assertFalse(paid.findViewById(R.id.toPayFee).isEnabled());

		unpaid.findViewById(R.id.toPayFee).performClick();
		Intent pay = nextStarted(screen);
		assertEquals(CheckstandActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("1200", pay.getStringExtra("money"));
		assertEquals("3", pay.getStringExtra("spid"));
		assertEquals("3001,8601", pay.getStringExtra("describe"));
		assertTrue(pay.getStringExtra("orderId").matches("5001\\d{14}720000"));
	}
}
