/*
 * Drives the payment-password screen against the fake server that AppTest provides. In one test an
 * account without a password sets one, and in the other an account that has a password resets it
 * through an SMS code. Each test logs in, launches the screen and waits for the "is a password
 * set" request. It then types into the ID field and the grid password view, checks toasts and
 * prompt texts, and finally reads the wallets table on the server. Each setPassword call counts as
 * one complete six-digit entry, and the later assertions rely on that.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.passwordgridview.GridPasswordView;

public class SettingPayPswActivityTest extends AppTest {
	/** A parent with no payment password sets one; a bad ID, a password starting with 0 and differing entries are refused. */
	@Test
	public void setsPassword() {
		// This account has no payment password on the server, so after the ID step the screen asks
		// for a new password instead of an SMS code.
		login("13800000002", "123456");
		SettingPayPswActivity screen = launch(SettingPayPswActivity.class, null);
		waitForRequest("GetISSetPayPwd");
		// A three-character ID is refused by a toast and the screen stays on the ID step.
		type(screen, R.id.et_card, "123");
		click(screen, R.id.next);
		assertEquals("身份证号码格式有误！", toast());
		type(screen, R.id.et_card, "11010119900202345X");
		click(screen, R.id.next);
		// The password grid exists only after a valid ID has moved the screen on, so the test
		// waits for it.
		waitFor(() -> screen.findViewById(R.id.set_password) != null);
		GridPasswordView password = (GridPasswordView) screen.findViewById(R.id.set_password);
		// A password with a leading zero is refused, and the prompt stays on the first entry.
		password.setPassword("012345");
		assertEquals("密码不能以0开头!", toast());
		// A valid first entry switches the prompt to confirmation.
		password.setPassword("246810");
		assertEquals("确认密码", text(screen, R.id.tv_des));
		password.setPassword("246811");
		// A mismatched confirmation sends the prompt back to the first entry, so the password must
		// then be entered twice more.
		assertEquals("两次密码输入不一致！", toast());
		assertEquals("请设置6位数字支付密码", text(screen, R.id.tv_des));
		password.setPassword("246810");
		password.setPassword("246810");
		// On success the screen finishes itself, and the success toast is checked after that.
		waitFor(screen::isFinishing);
		assertEquals("密码设置成功！", toast());
		assertEquals("246810", server.first("wallets", "n_id", "5002").get("paypwd"));
		assertEquals("11010119900202345X", server.first("wallets", "n_id", "5002").get("idcard"));
	}

	/** A parent who has a payment password resets it with the ID number and the SMS code; a wrong code is refused. */
	@Test
	public void resetsPasswordWithSmsCode() {
		// The default account already has a password, so the ID step triggers the SMS check
		// request instead of the set path.
		login();
		SettingPayPswActivity screen = launch(SettingPayPswActivity.class, null);
		waitForRequest("GetISSetPayPwd");
		type(screen, R.id.et_card, "110101198801011234");
		click(screen, R.id.next);
		waitForRequest("CheckPayPwdSms");
		assertEquals("输入验证码", text(screen, R.id.pswTitle));
		// A wrong code is refused by a toast without leaving the code step.
		type(screen, R.id.et_number, "000000");
		click(screen, R.id.next);
		assertEquals("验证码不正确", toast());
		// Reads the code the fake server stored for this account, so the test does not depend on
		// its value.
		type(screen, R.id.et_number, server.first("sms", "n_id", "5001").get("code"));
		click(screen, R.id.next);
		waitFor(() -> screen.findViewById(R.id.set_password) != null);
		assertEquals("重置密码", text(screen, R.id.pswTitle));
		GridPasswordView password = (GridPasswordView) screen.findViewById(R.id.set_password);
		password.setPassword("864200");
		password.setPassword("864200");
		waitFor(screen::isFinishing);
		assertEquals("密码重置成功！", toast());
		assertEquals("864200", server.first("wallets", "n_id", "5001").get("paypwd"));
	}
}
