/*
 * Covers the profile screen. It shows the logged-in user's details and links to the code and
 * feedback screens, uploads a new portrait, changes the family relation and joins a class by code.
 * Each test logs in and launches the screen itself, then checks effects through rows in the fake
 * server and its request log. The type helper fills the code field of the popup the class button
 * opens.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;

public class MeInformationTest extends AppTest {

	@Test
	public void showsMyProfileAndAnotherMembers() {
		login();
		MeInformation me = launch(MeInformation.class, null);
		// The details fill in only after GetUserByUid returns.
		waitForRequest("GetUserByUid");
		assertEquals("王小明", text(me, R.id.info_username));
		assertEquals("阳光幼儿园", text(me, R.id.info_schoolname));
		assertEquals("大一班", text(me, R.id.info_classname));
		// The relation label joins the child's name and the relation.
		assertEquals("王小明妈妈", text(me, R.id.info_type));
		click(me, R.id.mycode);
		assertEquals(CodeDialogActivity.class.getName(), nextStarted(me).getComponent().getClassName());
		click(me, R.id.fix);
		Intent fix = nextStarted(me);
		assertEquals(FeedBackActivity.class.getName(), fix.getComponent().getClassName());
		// The feedback screen learns where it was opened from through the where extra, and this
		// screen passes 2.
		assertEquals(2, fix.getIntExtra("where", 0));

	}

	@Test
	public void changesPortraitAndRelation() throws Exception {
		login();
		MeInformation me = launch(MeInformation.class, null);
		waitForRequest("GetUserByUid");
		click(me, R.id.info_changeportrait);
		clickInPopup(R.id.bottom_takephoto);
		// takePhoto supplies the camera's picture; the screen then uploads it and the server
		// stores its URL.
		takePhoto(me);
		waitForRequest("UpdateRelativesImage");
		assertEquals("上传成功", toast());
		String url = server.first("users", "uid", "3001").get("imageurl");
		// Only the part up to the last slash is compared, since the file name is chosen at upload
		// time; it must be the server's files path.
		assertEquals(server.base() + "/files/", url.substring(0, url.lastIndexOf('/') + 1));
		// The app's stored image URL must equal the one the server saved.
		assertEquals(url, app().getImageUrl());

		click(me, R.id.layout_type);
		// Picking the first item of the relation dialog updates both the label and the users row.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitForRequest("UpdateUserType");
		assertEquals("王小明爸爸", text(me, R.id.info_type));
		assertEquals("爸爸", server.first("users", "uid", "3001").get("relation"));
	}

	@Test
	public void joinsAClassWithItsCode() {
		login();
		MeInformation me = launch(MeInformation.class, null);
		click(me, R.id.meInfo_class);
		type(popup(), "ZZ0000");
		clickInPopup(R.id.posButton);
		// A code the server does not accept still goes through CheckActivationCode and ends in the
		// error toast.
		waitForRequest("CheckActivationCode");
		assertEquals("班级码错误，请输入正确的班级码", toast());

		click(me, R.id.meInfo_class);
		type(popup(), "ZE2002");
		clickInPopup(R.id.posButton);
		// A valid code changes classid on the server and asks the user to log in again; confirming
		// the dialog starts the login screen.
		waitFor(() -> inDialog("激活成功,请重新登录") != null);
		assertEquals("2002", server.first("users", "uid", "3001").get("classid"));
		clickInDialog("确定");
		assertEquals(LoginActivity.class.getName(), nextStarted(me).getComponent().getClassName());
	}

	@Test
	public void refusesAnEmptyClassCode() {
		login();
		MeInformation me = launch(MeInformation.class, null);
		click(me, R.id.meInfo_class);
		clickInPopup(R.id.posButton);
		assertEquals("请填写班级码!", toast());
		// An empty code is refused before any request, so no CheckActivationCode entry appears in
		// the server log.
		assertFalse(server.log().stream().anyMatch(l -> l.startsWith("CheckActivationCode")));
	}

	/**
	 * Writes the code straight into the popup's edit field, where the positive button reads it.
	 */
	private static void type(View popup, String code) {
		((TextView) popup.findViewById(R.id.edit_message)).setText(code);
	}
}
