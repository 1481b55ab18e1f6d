/*
 * Walks the shipping-address flow. The list starts with one address, and the add form refuses to
 * save until name, phone, address and postcode are all set. The new row is then edited and deleted
 * through the same detail screen opened in edit mode. Server rows are found by uname first and
 * then by nid, the key the edit and the delete must keep.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;

public class MyAddressActivityTest extends AppTest {
	/** An address is added (not before every field is filled in), edited and deleted. */
	@Test
	public void addsEditsAndDeletesAddress() {
		login();
		MyAddressActivity addresses = launch(MyAddressActivity.class, null);
		ListView list = (ListView) addresses.findViewById(R.id.address_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		click(addresses, R.id.addAddress);
		AddressDetailActivity add = launch(AddressDetailActivity.class, nextStarted(addresses));
		assertEquals("增加收货地址", text(add, R.id.adDetailTitle));
		type(add, R.id.myName, "王强");
		click(add, R.id.sure);
		// With only the name filled, saving shows the incomplete-form toast and stores nothing.
		assertEquals("信息填写不完整", toast());
		type(add, R.id.myTel, "13912345678");
		type(add, R.id.myAddress, "北京市海淀区学院路5号");
		type(add, R.id.youbian, "100083");
		// The man option is stored on the server as sex 男.
		add.findViewById(R.id.man).performClick();
		click(add, R.id.sure);
		// Saving finishes the form; the list screen is then launched afresh so it loads the new
		// address.
		waitFor(add::isFinishing);
		Map<String, String> row = server.first("addresses", "uname", "王强");
		assertEquals("男", row.get("sex"));
		// The address belongs to the logged-in uid.
		assertEquals("3001", row.get("uid"));

		addresses = launch(MyAddressActivity.class, null);
		ListView list2 = (ListView) addresses.findViewById(R.id.address_list);
		waitFor(() -> list2.getAdapter() != null && list2.getAdapter().getCount() == 2);
		// The new address sits at position 1, after the one the list started with.
		View second = list2.getAdapter().getView(1, null, list2);
		assertEquals("王强  13912345678", text(second, R.id.address_name));
		// The row's edit button starts the detail screen in edit mode; that intent is kept and
		// reused below to open the same address for deletion.
		assertTrue(second.findViewById(R.id.address_edit).performClick());
		Intent edit = nextStarted(addresses);
		AddressDetailActivity change = launch(AddressDetailActivity.class, edit);
		assertEquals("修改收货地址", text(change, R.id.adDetailTitle));
		type(change, R.id.myAddress, "北京市海淀区学院路6号");
		click(change, R.id.sure);
		waitFor(change::isFinishing);
		assertEquals("北京市海淀区学院路6号", server.first("addresses", "nid", row.get("nid")).get("address"));

		AddressDetailActivity delete = launch(AddressDetailActivity.class, edit);
		click(delete, R.id.delete);
		waitFor(delete::isFinishing);
		// Deleting removes the row, so looking it up by the same nid returns null.
		assertNull(server.first("addresses", "nid", row.get("nid")));
	}
}
