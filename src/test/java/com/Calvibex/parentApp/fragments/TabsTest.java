/*
 * Drives the main TableActivity under Robolectric against the test server. main logs in, launches
 * the screen with two extras, switches to a tab and checks how many entries that tab's list holds.
 * open then taps one entry and checks the started activity's class and how many extras it carries.
 * youerTab and meTab walk every entry of their tab this way, also checking the video entry's
 * extras, the feedback entry's extra and the cloud-video price popup. theSchoolsAds sets one ad's
 * end time on the server before the screen loads, then checks the countdown text and the ad page's
 * WebView.
 */
package com.Calvibex.parentApp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.activitys.AdDetailActivity;
import com.Calvibex.parentApp.activitys.AllergyActivity;
import com.Calvibex.parentApp.activitys.BabyIndex;
import com.Calvibex.parentApp.activitys.BbsActivity;
import com.Calvibex.parentApp.activitys.ChangePwdActivity;
import com.Calvibex.parentApp.activitys.CheckstandActivity;
import com.Calvibex.parentApp.activitys.ClassNewsActivity;
import com.Calvibex.parentApp.activitys.ClassPhotos;
import com.Calvibex.parentApp.activitys.ContactsActivity;
import com.Calvibex.parentApp.activitys.FeedBackActivity;
import com.Calvibex.parentApp.activitys.FoodActivity;
import com.Calvibex.parentApp.activitys.FoodActivity2;
import com.Calvibex.parentApp.activitys.MyAddressActivity;
import com.Calvibex.parentApp.activitys.MySettings;
import com.Calvibex.parentApp.activitys.MyWalletActivity;
import com.Calvibex.parentApp.activitys.OrderFormActivity;
import com.Calvibex.parentApp.activitys.ParkNewsActivity;
import com.Calvibex.parentApp.activitys.PayFeesActivity;
import com.Calvibex.parentApp.activitys.PostPhotoActivity;
import com.Calvibex.parentApp.activitys.QingJiaActivity;
import com.Calvibex.parentApp.activitys.RankActivity;
import com.Calvibex.parentApp.activitys.RegisterAactivity;
import com.Calvibex.parentApp.activitys.SanLiuLingActivity;
import com.Calvibex.parentApp.activitys.SearchInfoListActivity;
import com.Calvibex.parentApp.activitys.TableActivity;
import com.Calvibex.parentApp.activitys.TeachPlanActivity;
import com.Calvibex.parentApp.activitys.VoucherActivity;
import com.qihoo.jiasdk.entity.Camera;

/** The main screen's tabs 0 and 3: each entry opens its screen with the extras that screen reads. */
public class TabsTest extends AppTest {

	/** Logs in and opens the main screen as LoginActivity does, on the tab. */
	private TableActivity main(int tab, int list, int entries) {
		// Logs in before launching, so the screen starts with the session AppTest's login() sets
		// up.
		login();
		Intent i = new Intent();
		// Both extras are put explicitly as false, the way the method's comment says LoginActivity
		// starts this screen.
		i.putExtra("conflict", false);
		i.putExtra("account_removed", false);
		TableActivity a = launch(TableActivity.class, i);
		click(a, tab);
		// Runs the main looper's pending tasks so the tab switch and any posted view updates are
		// done before the children are counted.
		ShadowLooper.idleMainLooper();
		// The list is read as a ViewGroup and its direct children counted, e.g. 16 for youer_list
		// and 9 for me_list; adding or removing an entry changes the number callers must pass.
		assertEquals(entries, ((ViewGroup) a.findViewById(list)).getChildCount());
		return a;
	}

	/** Taps the entry: the screen it opens, and its extras (checked in number). */
	private Bundle open(TableActivity a, int entry, Class<?> screen, int extras) {
		click(a, entry);
		// Takes the intent that this tap started from the activity.
		Intent i = nextStarted(a);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		// getExtras is null when no extra was put, so an empty Bundle is used and the count check
		// compares against 0.
		Bundle b = i.getExtras() == null ? new Bundle() : i.getExtras();
		// The bundle's text is the failure message, so a mismatch shows which extras were actually
		// sent; the count must match exactly, so an extra one also fails.
		assertEquals(b.toString(), extras, b.size());
		return b;
	}

	@Test
	public void youerTab() {
		// chat_image selects the tab that holds youer_list, which must have 16 children.
		TableActivity a = main(R.id.chat_image, R.id.youer_list, 16);
		open(a, R.id.youer_babyindex, BabyIndex.class, 0);
		open(a, R.id.youer_allergy, AllergyActivity.class, 0);
		open(a, R.id.youer_rank, RankActivity.class, 0);
		open(a, R.id.youer_postphoto, PostPhotoActivity.class, 0);
		open(a, R.id.youer_food, FoodActivity.class, 0);
		open(a, R.id.youer_food2, FoodActivity2.class, 0);
		open(a, R.id.youer_photos, ClassPhotos.class, 0);
		open(a, R.id.youer_bbs, BbsActivity.class, 0);
		open(a, R.id.youer_classnews, ClassNewsActivity.class, 0);
		open(a, R.id.youer_parknews, ParkNewsActivity.class, 0);
		open(a, R.id.youer_teachplan, TeachPlanActivity.class, 0);
		open(a, R.id.youer_qingjia, QingJiaActivity.class, 0);
		open(a, R.id.youer_payfees, PayFeesActivity.class, 0);
		open(a, R.id.youer_searchinfo, SearchInfoListActivity.class, 0);
		// The video entry is the only one in this tab with extras: three, checked next.
		Bundle video = open(a, R.id.youer_video, SanLiuLingActivity.class, 3);
		assertTrue(video.getSerializable("camera") instanceof Camera);
		// endtime is fixed, but normaltime depends on the clock, so only its two-digit shape is
		// checked: 09:05:30 matches, 9:05:30 does not.
		assertEquals("235959", video.getString("endtime"));
		assertTrue(video.getString("normaltime").matches("\\d\\d:\\d\\d:\\d\\d"));

		// 购买云视频: the price window, then the checkout with the month's price
		click(a, R.id.youer_buyvideo);
		// Each price TextView is looked up in the view of the popup currently shown.
		assertEquals("30/月", ((TextView) popup().findViewById(R.id.month)).getText().toString());
		assertEquals("90/学期", ((TextView) popup().findViewById(R.id.quarter)).getText().toString());
		assertEquals("120/年", ((TextView) popup().findViewById(R.id.year)).getText().toString());
		// Buy is tapped with no other option chosen, so the checkout gets the month price: money
		// is "30", not 90 or 120.
		clickInPopup(R.id.buy);
		Intent pay = nextStarted(a);
		assertEquals(CheckstandActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("30", pay.getStringExtra("money"));
		assertEquals("7", pay.getStringExtra("spid"));
		// Only the orderId's leading digits are checked, so the rest of it may differ from run to
		// run.
		assertTrue(pay.getStringExtra("orderId").startsWith("5001"));
	}

	@Test
	public void theSchoolsAds() {
		// The end time is ten days and one hour ahead; the extra hour keeps the countdown at 10
		// days while seconds pass during the test, where exactly ten days could round down to 9.
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DAY_OF_MONTH, 10);
		end.add(Calendar.HOUR_OF_DAY, 1);
		// Written into ad 1's row in the server's date format before main runs, so the ads request
		// already sees the new end time.
		server.first("school_ads", "n_id", "1").put("dt_Endtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(end.getTime()));
		TableActivity a = main(R.id.chat_image, R.id.youer_list, 16);
		ListView ads = (ListView) a.findViewById(R.id.youer_ads);
		// Ads load asynchronously; waits until both of the server's ads are in the adapter.
		waitFor(() -> ads.getAdapter().getCount() == 2);
		// getView with a null convertView builds the row directly, without depending on on-screen
		// layout.
		View running = ads.getAdapter().getView(0, null, ads);
		assertEquals("2027年春季插班生招生", text(running, R.id.title));
		assertEquals("距离活动结束还有10天", text(running, R.id.time));
		assertEquals("小班、中班招收插班生，欢迎家长带孩子来园参观......", text(running, R.id.note));
		// The second ad keeps the end time the server already had and reads as ended.
		assertEquals("活动已结束，敬请期待", text(ads.getAdapter().getView(1, null, ads), R.id.time));

		// the ad's page, with the bar to share the sign-up once it has loaded
		ads.performItemClick(running, 0, 0);
		// Robolectric records the started intent but does not start the activity, so the ad page
		// is launched from that intent.
		AdDetailActivity page = launch(AdDetailActivity.class, nextStarted(a));
		assertEquals("2027年春季插班生招生", text(page, R.id.adTitle));
		WebView web = (WebView) page.findViewById(R.id.webView1);
		// The page loads the ad's image from the test server's base URL.
		assertEquals(server.base() + "/files/ad.png", shadowOf(web).getLastLoadedUrl());
		// The shadow WebView loads nothing, so the page-finished callback is called by hand on the
		// client the activity installed, and only then is the share bar expected.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, page.findViewById(R.id.bottomShare).getVisibility());
	}

	@Test
	public void meTab() {
		// me_image selects the tab holding me_list, which must have 9 entries.
		TableActivity a = main(R.id.me_image, R.id.me_list, 9);
		open(a, R.id.me_contacts, ContactsActivity.class, 0);
		open(a, R.id.me_wallet, MyWalletActivity.class, 0);
		open(a, R.id.me_order, OrderFormActivity.class, 0);
		open(a, R.id.me_address, MyAddressActivity.class, 0);
		open(a, R.id.me_voucher, VoucherActivity.class, 0);
		open(a, R.id.me_register, RegisterAactivity.class, 0);
		open(a, R.id.me_changepwd, ChangePwdActivity.class, 0);
		// Feedback is the only entry in this tab with an extra: the int where, equal to 1.
		assertEquals(1, open(a, R.id.me_feedback, FeedBackActivity.class, 1).getInt("where"));
		open(a, R.id.me_settings, MySettings.class, 0);
	}
}
