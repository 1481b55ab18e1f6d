/*
 * Checks the ad detail screen: the title extra is shown, the web view loads the url with "&amp;"
 * turned into "&", and sharing to WeChat passes that same cleaned url.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;
import com.umeng.socialize.controller.UMServiceFactory;

public class AdDetailActivityTest extends AppTest {
	/** A goods' web page opens (the escaped &amp; undone) and is shared to WeChat. */
	@Test
	public void opensPageAndShares() {
		// The url carries an escaped ampersand so the screen's unescaping shows in the loaded url.
		String url = server.base() + "/files/ad.png?id=13&amp;from=mall";
		AdDetailActivity ad = launch(AdDetailActivity.class, new Intent().putExtra("url", url).putExtra("title", "宝宝午睡毯"));
		assertEquals("宝宝午睡毯", text(ad, R.id.adTitle));
		String clean = server.base() + "/files/ad.png?id=13&from=mall";
		assertEquals(clean, shadowOf((WebView) ad.findViewById(R.id.webView1)).getLastLoadedUrl());
		click(ad, R.id.share);
		// The share button opens a popup window, and its WeChat entry is tapped directly.
		View pop = shadowOf(app()).getLatestPopupWindow().getContentView();
		assertTrue(pop.findViewById(R.id.wechat).performClick());
		// The share completes asynchronously, so the test waits until the share service records an
		// item.
		waitFor(() -> UMServiceFactory.getUMSocialService("com.umeng.share").getLastShared() != null);
		assertEquals(clean, UMServiceFactory.getUMSocialService("com.umeng.share").getLastShared().getTargetUrl());
	}
}
