/*
 * Tests the settings screen's update check and its two clear actions. The update test raises the
 * server's version above the app's 1.0 and confirms the dialog. It then finds the queued download
 * through the id the screen saves in shared preferences, marks it successful and broadcasts
 * completion, expecting the package viewer to start on the downloaded file. The clearing test
 * fills the local DbUtils tables and the image memory cache first, then checks that each clear
 * empties them and resets its label.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.entrys.Chat;
import com.Calvibex.parentApp.entrys.ChatHistory;
import com.Calvibex.parentApp.entrys.ChatKeng;
import com.Calvibex.parentApp.entrys.OutlineRecord;
import com.Calvibex.parentApp.entrys.PhotoDetail;
import com.lidroid.xutils.DbUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MySettingsTest extends AppTest {

	@Test
	public void checksVersionDownloadsAndOpensTheApk() throws Exception {
		login();
		MySettings screen = launch(MySettings.class, null);
		assertEquals("当前版本号：1.0", ((TextView) screen.findViewById(R.id.version)).getText().toString());
		click(screen, R.id.checkversion);
		waitForRequest("GetVersion");
		// While the server's version equals the app's, the check ends in the up-to-date toast and
		// no dialog.
		assertEquals("当前版本为最新版本", toast());

		// first returns the server's live row, so editing it makes the next GetVersion report 1.1
		// against the app's 1.0.
		server.first("versions", "type", "1").put("version", "1.1");
		click(screen, R.id.checkversion);
		waitFor(() -> inDialog("检测到新版本，您需要更新吗？") != null);
		clickInDialog("确定");
		DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager shadowDm = shadowOf(dm);
		// Confirming queues exactly one request with the system DownloadManager.
		assertEquals(1, shadowDm.getRequestCount());
		// The screen keeps the download id under plato in the downloadplato preferences, and the
		// request is looked up by that id.
		long id = app().getSharedPreferences("downloadplato", 0).getLong("plato", -1);
		assertEquals("http://www.kidsapp.example/CalviBexParent.apk", shadowOf(shadowDm.getRequest(id)).getUri().toString());

		// the download finishes: the receiver opens the file with the installer
		ComponentName installer = new ComponentName("com.android.packageinstaller", "Installer");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("application/vnd.android.package-archive");
		// The shadow package manager knows no installer at first, so one is registered with a
		// filter matching a VIEW intent for the package-archive type; this gives the started
		// intent an activity to resolve to.
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(installer);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(installer, filter);
		// The request is marked successful before the broadcast, so the receiver finds a finished
		// download for that id.
		shadowOf(shadowDm.getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		waitFor(() -> true);
		Intent open = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/vnd.android.package-archive", open.getType());
		// The data URI must be the one DownloadManager gives for this id, so the file opened is
		// the one downloaded.
		assertEquals(dm.getUriForDownloadedFile(id), open.getData());
	}

	@Test
	public void clearsImageCacheAndChatRecords() throws Exception {
		login();
		// The local database is created before seeding, so the screen clears the same DbUtils
		// instance whose tables the test counts.
		app().createDbUtil();
		DbUtils db = app().db;
		PhotoDetail photo = new PhotoDetail();
		photo.setNid("9");
		db.save(photo);
		db.save(new Chat());
		db.save(new ChatHistory());
		db.save(new OutlineRecord());
		ChatKeng keng = new ChatKeng();
		keng.setUid("3001");
		db.save(keng);
		// A 2x2 bitmap under key x gives the memory cache something to clear.
		ImageLoader.getInstance().getMemoryCache().put("x", Bitmap.createBitmap(2, 2, Bitmap.Config.RGB_565));
		MySettings screen = launch(MySettings.class, null);

		click(screen, R.id.setting_clearcache);
		clickInDialog("清除");
		assertEquals("缓存已清空", toast());
		// The cache clear empties both the image memory cache and the PhotoDetail table.
		assertNull(ImageLoader.getInstance().getMemoryCache().get("x"));
		assertEquals(0, db.count(PhotoDetail.class));
		// After clearing, the cache label reads 0K.
		assertEquals("图片缓存 0K", ((TextView) screen.findViewById(R.id.setting_clearcache)).getText().toString());

		click(screen, R.id.setting_clearchatrecord);
		clickInDialog("清除");
		// The chat clear must empty all four tables seeded above, so their counts add up to zero.
		assertEquals(0, db.count(Chat.class) + db.count(ChatHistory.class) + db.count(OutlineRecord.class)
				+ db.count(ChatKeng.class));
		assertEquals("聊天记录 0K", text(screen, R.id.setting_clearchatrecord));
	}
}
