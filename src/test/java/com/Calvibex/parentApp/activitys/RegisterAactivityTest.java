/*
 * Sets the user's portrait with the camera. It checks that the same bytes reach the server's file
 * store, under the URL that is saved in the user's row and also kept by the app.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;

public class RegisterAactivityTest extends AppTest {

	@Test
	public void setsPortraitWithTheCamera() throws Exception {
		login();
		RegisterAactivity screen = launch(RegisterAactivity.class, null);
		click(screen, R.id.head_portrait);
		clickInPopup(R.id.bottom_takephoto);
		byte[] photo = takePhoto(screen);
		waitForRequest("UpdateRelativesImage");
		assertEquals("上传成功", toast());
		String url = server.first("users", "uid", "3001").get("imageurl");
		assertTrue(url.startsWith(server.base() + "/files/"));
		assertEquals(url, app().getImageUrl());
		// The file key is the last path segment of the stored URL, and its bytes must equal those
		// takePhoto returned.
		assertArrayEquals(photo, server.files.get(url.substring(url.lastIndexOf('/') + 1)));
	}
}
