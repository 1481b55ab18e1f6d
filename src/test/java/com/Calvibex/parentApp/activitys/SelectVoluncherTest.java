/*
 * Tests SelectVoluncher with three vouchers built from JSON, each needing 50 and taking 5 off, for
 * an order of 100 with 10 already counted as discount. Picking, unpicking and confirming are
 * driven with performItemClick. The result intent's selected list is read through the shadow.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.Test;

import android.content.Intent;
import android.widget.ListView;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.entrys.VoluncherDetail;
import com.google.gson.Gson;

public class SelectVoluncherTest extends AppTest {
	/** For a 100 yuan order two vouchers may be used: a third is refused, none is refused, the picked ones go back. */
	@Test
	public void picksVouchersWithinAllowedAmount() {
		ArrayList<VoluncherDetail> usable = new ArrayList<VoluncherDetail>();
		for (int i = 1; i <= 3; i++) {
			// The three differ only in id and creation time; the expiry and the rules are the
			// same.
			usable.add(new Gson().fromJson("{\"id\":\"" + i + "\",\"creattime\":\"2025-06-0" + i + " 10:00:00\",\"expireday\":\"3650\","
					+ "\"gz1\":[{\"id\":\"1\",\"remarks\":\"商城通用\"}],\"gz2\":[{\"money\":\"50\",\"usmoney\":\"5\"}],\"gz3\":[]}",
					VoluncherDetail.class));
		}
		// as PostOrderActivity puts them: two vouchers of 5 already picked
		Intent pick = new Intent().putParcelableArrayListExtra("vList", usable).putExtra("normalMoney", 100f)
				.putExtra("yhMoney", 10f);
		SelectVoluncher screen = launch(SelectVoluncher.class, pick);
		ListView list = (ListView) screen.findViewById(R.id.voucherListview);
		// With 10 already counted, another 5 would pass the allowed amount, so this first pick is
		// refused.
		list.performItemClick(null, 2, 2);
		assertEquals("选择数量超过最大优惠金额", toast());
		// Items 0 and 1 count as already picked; tapping them deselects both, so the next confirm
		// finds nothing chosen.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 1);
		click(screen, R.id.sureSelect);
		assertEquals("请选择要使用的优惠券", toast());
		list.performItemClick(null, 2, 2);
		click(screen, R.id.sureSelect);
		// Result code 2 carries the picked vouchers back, and only id 3 remains.
		assertEquals(2, shadowOf(screen).getResultCode());
		ArrayList<VoluncherDetail> picked = shadowOf(screen).getResultIntent().getParcelableArrayListExtra("selectedVolunchers");
		assertEquals(1, picked.size());
		assertEquals("3", picked.get(0).getId());
	}
}
