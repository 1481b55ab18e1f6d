/*
 * Checks the voucher screen. Each of its three tab labels shows a count per state, and each of the
 * three fragment pages lists that many vouchers.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;

public class VoucherActivityTest extends AppTest {
	/** My vouchers are shown by state: unused, used, expired. */
	@Test
	public void showsVouchersByState() {
		login();
		VoucherActivity screen = launch(VoucherActivity.class, null);
		// The labels are set after the voucher reply, so the test waits for the unused count.
		waitFor(() -> "未使用(3)".equals(text(screen, R.id.unUsed)));
		assertEquals("已使用(1)", text(screen, R.id.hasUsed));
		assertEquals("已过期(1)", text(screen, R.id.outTime));
		// The pages can appear later than the labels, so the test waits until all three fragments
		// exist.
		waitFor(() -> screen.getSupportFragmentManager().getFragments().size() == 3);
		List<Fragment> pages = screen.getSupportFragmentManager().getFragments();
		// Counts are in fragment order: unused, used, expired, matching the labels, so index 2 is
		// the expired page.
		int[] counts = {3, 1, 1};
		for (int i = 0; i < 3; i++) {
			ListView list = (ListView) pages.get(i).getView().findViewById(R.id.voucherListview);
			assertEquals(counts[i], list.getAdapter().getCount());
		}
		ListView expired = (ListView) pages.get(2).getView().findViewById(R.id.voucherListview);
		android.view.View row = expired.getAdapter().getView(0, null, expired);
		assertEquals("10", text(row, R.id.voluncherMoney));
		assertEquals("满100可用", text(row, R.id.voluncher_gz1));
		assertEquals("新年红包", text(row, R.id.voluncher_gz3));
	}
}
