/*
 * Tests the password change. A wrong old password reaches the server, leaves the stored password
 * as it was, and keeps the user on the screen. The right one updates the password, sends the user
 * to login, and the new password then logs in. An empty old password is refused with no request
 * sent.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;

public class ChangePwdActivityTest extends AppTest {

	@Test
	public void changesPasswordAndRefusesAWrongOldOne() {
		login();
		ChangePwdActivity screen = launch(ChangePwdActivity.class, null);
		type(screen, R.id.orpwd, "111111");
		type(screen, R.id.npwd, "654321");
		type(screen, R.id.conpwd, "654321");
		click(screen, R.id.btn_saveChange);
		waitForRequest("UpdateUserPassword");
		assertEquals("密码修改失败", toast());
		// No activity is started after a failed change.
		assertNull(nextStarted(screen));
		assertEquals("123456", server.first("users", "uid", "3001").get("pwd"));

		// Only the old password is retyped; the new and confirmation fields keep their earlier
		// values.
		type(screen, R.id.orpwd, "123456");
		click(screen, R.id.btn_saveChange);
		waitFor(() -> "密码修改成功，请重新登录".equals(toast()));
		assertEquals(LoginActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
		assertEquals("654321", server.first("users", "uid", "3001").get("pwd"));
		login("13800000001", "654321");
	}

	@Test
	public void refusesEmptyOldPassword() {
		login();
		ChangePwdActivity screen = launch(ChangePwdActivity.class, null);
		click(screen, R.id.btn_saveChange);
		assertEquals("原密码不能为空", toast());
		// No request of that name appears anywhere in the server log.
		assertFalse(server.log().stream().anyMatch(l -> l.startsWith("UpdateUserPassword")));
	}
}
