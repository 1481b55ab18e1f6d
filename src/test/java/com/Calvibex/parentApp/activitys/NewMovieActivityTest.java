/*
 * Follows a video from recording to playback. The feed's menu opens the recorder, and two taps
 * start and stop recording. The path it hands on is filled with a few bytes and registered
 * metadata, so the post screen can read a size, a duration and a frame. After posting, the test
 * checks the diary row and that the uploaded file holds the same bytes. It then passes the result
 * codes back by hand from post to recorder to feed, whose refreshed list shows the new video first
 * and plays its URL.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import com.Calvibex.parentApp.fragments.FeedTest;
import com.Calvibex.parentApp.R;

public class NewMovieActivityTest extends FeedTest {
	@Test
	public void recordPostAndPlayAVideo() throws Exception {
		FragmentActivity feed = feed();
		click(feed, R.id.topmenubt);
		clickInPopup(R.id.dynamic_uploadvideo);
		Intent record = nextStarted(feed);
		NewMovieActivity rec = launch(NewMovieActivity.class, record);
		click(rec, R.id.pushMovie);
		// The first tap starts recording and relabels the button to stop.
		assertEquals("点击停止", ((TextView) rec.findViewById(R.id.pushMovie)).getText().toString());
		click(rec, R.id.pushMovie);
		Intent next = nextStarted(rec);
		// The second tap starts the post screen with the path of the file to fill.
		String path = next.getStringExtra("path");
		// 摄像头录下的视频
		byte[] video = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
		// These bytes are written to the path now and must come back unchanged from the server
		// after upload.
		Files.write(Paths.get(path), video);
		// ShadowMediaMetadataRetriever only knows what is registered for a path, so width, height
		// and duration are set before the post screen reads them.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		// The frame is registered at 1,000,000 microseconds, one second into the 2000 ms clip.
		ShadowMediaMetadataRetriever.addFrame(path, 1000000, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
		RecordVideoActivity post = launch(RecordVideoActivity.class, next);
		type(post, R.id.video_name, "手工课");
		click(post, R.id.sendvideo);
		// Sending uploads the file and inserts the diary, and the test waits for that request.
		waitForRequest("InsertBabyGrowdiary0415");
		assertEquals("上传成功", toast());
		Map<String, String> d = server.first("diaries", "title", "手工课");
		assertEquals("BabyVideo", d.get("type"));
		// The diary content holds |-separated fields, and the second is the video's URL.
		String videoUrl = d.get("content").split("\\|")[1];
		// Cutting off the server base plus the seven characters of /files/ leaves the file name
		// that keys server.files; those bytes must equal the ones written.
		assertArrayEquals(video, server.files.get(videoUrl.substring(server.base().length() + 7)));
		// 发布的结果经录像页回到动态，动态刷新，新视频在最前；点开播放
		assertFalse("the recorder waits for the post's result", rec.isFinishing());
		// Robolectric does not pass results between activities by itself. The post's result code
		// is handed to the recorder, then the recorder's code to the feed under the original
		// record intent.
		shadowOf(rec).receiveResult(next, shadowOf(post).getResultCode(), null);
		shadowOf(feed).receiveResult(record, shadowOf(rec).getResultCode(), null);
		ExpandableListView list = (ExpandableListView) feed.findViewById(R.id.dynamiclistview);
		// (and the pull-down header has closed again)
		waitFor(() -> "手工课".equals(((TextView) list.getExpandableListAdapter().getGroupView(0, true, null, list)
				.findViewById(R.id.photo_title)).getText().toString()) && shadowOf(Looper.getMainLooper()).isIdle());
		// Tapping the first group's image starts the player.
		list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.single_image).performClick();
		PlayVideoActivity play = launch(PlayVideoActivity.class, nextStarted(feed));
		// The player must load the same URL the diary stored.
		assertEquals(videoUrl, shadowOf((VideoView) play.findViewById(R.id.video)).getVideoPath());
	}
}
