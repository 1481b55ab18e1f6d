/*
 * Walks the password recovery and registration screens that the login screen's links open.
 * Recovery checks account and phone, sends an SMS code, and refuses a wrong code. It then moves to
 * a reset screen that saves the new password and returns to login. Registration with name, phone
 * and sex sends a code, refuses a wrong one, then creates the user and shows a success dialog.
 * Both paths end with a login using the new credentials.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Map;

import org.junit.Test;

import android.content.Intent;
import android.widget.TextView;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;

public class ForgetPwdActivityTest extends AppTest {

	@Test
	public void recoversForgottenPassword() {
		ForgetPwdActivity screen = launch(ForgetPwdActivity.class, from(R.id.login_forget));
		type(screen, R.id.for_uname, "13800000001");
		type(screen, R.id.for_pnum, "13800000001");
		click(screen, R.id.get_checkcode);
		waitForRequest("CheckUser");
		assertEquals("验证码已发送，请等待查收", toast());
		// The code is read from the fake server's table; a wrong code is whichever of two fixed
		// values differs from it.
		String code = server.first("sms_codes", "mobile", "13800000001").get("code");
		type(screen, R.id.for_checkcode, code.equals("123456") ? "654321" : "123456");
		click(screen, R.id.btn_pass);
		assertEquals("验证码输入有误，请重新输入", toast());
		// A wrong code starts no screen.
		assertNull(nextStarted(screen));

		type(screen, R.id.for_checkcode, code);
		click(screen, R.id.btn_pass);
		ToChangePwdActivity reset = launch(ToChangePwdActivity.class, nextStarted(screen));
		type(reset, R.id.npwd, "654321");
		type(reset, R.id.conpwd, "654321");
		click(reset, R.id.btn_saveChange);
		waitForRequest("UpdateUserByMobile");
		assertEquals("修改密码成功，请重新登录", toast());
		assertEquals(LoginActivity.class.getName(), nextStarted(reset).getComponent().getClassName());
		// The new password is stored on user 3001, whose account the phone used here belongs to.
		assertEquals("654321", server.first("users", "uid", "3001").get("pwd"));
		login("13800000001", "654321");
	}

	@Test
	public void registersParentAccountWithSmsCode() {
		ForgetPwdActivity screen = launch(ForgetPwdActivity.class, from(R.id.login_register));
		assertEquals("注册", ((TextView) screen.findViewById(R.id.title)).getText().toString());
		type(screen, R.id.for_uname, "赵小雨");
		type(screen, R.id.for_pnum, "13800000009");
		screen.findViewById(R.id.woman).performClick();
		click(screen, R.id.get_checkcode);
		waitForRequest("SendMobileSms");
		assertEquals("验证码已发送，请等待查收", toast());
		String code = server.first("sms_codes", "mobile", "13800000009").get("code");
		type(screen, R.id.for_checkcode, code.equals("123456") ? "654321" : "123456");
		click(screen, R.id.btn_pass);
		assertEquals("验证码输入有误，请重新输入", toast());
		// A wrong code creates no user.
		assertNull(server.first("users", "loginid", "13800000009"));
		type(screen, R.id.for_checkcode, code);
		click(screen, R.id.btn_pass);
		waitFor(() -> inDialog("注册成功!") != null);
		Map<String, String> u = server.first("users", "loginid", "13800000009");
		// A new account gets 888888 as its password, and the saved birthday is the one shown on
		// screen.
		assertEquals("888888", u.get("pwd"));
		assertEquals("赵小雨", u.get("uname"));
		assertEquals("女", u.get("sex"));
		assertEquals(((TextView) screen.findViewById(R.id.birthday)).getText().toString(), u.get("birthday"));
		// Confirming the dialog returns to the login screen.
		clickInDialog("确定");
		assertEquals(LoginActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
		login("13800000009", "888888");
	}

	@Test
	public void refusesEmptyAccountOrPhone() {
		// Launched directly with where 1 rather than through a login link; only the account is
		// typed, so the empty phone is refused before CheckUser is sent.
		ForgetPwdActivity screen = launch(ForgetPwdActivity.class, new Intent().putExtra("where", 1));
		type(screen, R.id.for_uname, "13800000001");
		click(screen, R.id.get_checkcode);
		assertEquals("用户名和手机号不能为空", toast());
		assertFalse(server.log().stream().anyMatch(l -> l.startsWith("CheckUser")));
	}

	/** The screen the login screen's link opens. */
	private Intent from(int link) {
		// Clicks the link on a fresh login screen and returns the intent it started, so the target
		// screen opens with the extras the link sets.
		LoginActivity login = launch(LoginActivity.class, null);
		click(login, link);
		return nextStarted(login);
	}
}
