/*
 * Reviews a paid order. The order list shows one order with a review button, which opens the
 * review screen. There a rating, a text and one photo are set, the photo going through the static
 * Bimp lists that the album result is read from. Submitting stores a comment row and an uploaded
 * file on the server. Handing result code 2 back to the list then makes the row show the score.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.uploadpic.Bimp;

public class OrderFormActivityTest extends AppTest {
	/** My orders list the paid order; it is reviewed with stars, text and a photo and then shows its score. */
	@Test
	public void reviewsOrder() throws Exception {
		login();
		// The firstPulldown extra of 1 is passed as the list screen is opened with it.
		OrderFormActivity orders = launch(OrderFormActivity.class, new Intent().putExtra("firstPulldown", 1));
		ListView list = orders.findViewById(R.id.order_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("儿童绘本套装", text(row, R.id.order_title));
		assertEquals("去评价", text(row, R.id.order_evaluate));
		assertTrue(row.findViewById(R.id.order_evaluate).performClick());
		Intent review = nextStarted(orders);

		OrderEvaluateActivity evaluate = launch(OrderEvaluateActivity.class, review);
		((RatingBar) evaluate.findViewById(R.id.rating)).setRating(4);
		// Setting four stars updates the score label at once.
		assertEquals("4分", text(evaluate, R.id.order_evalute_collectivity_score));
		type(evaluate, R.id.order_evaluate_et_content, "绘本很精美，孩子爱看");
		// the photo the album picker hands back
		GridView photos = evaluate.findViewById(R.id.order_evaluate_gv);
		// Tapping the first cell of the photo grid opens the picker popup, whose album button
		// starts the album.
		photos.performItemClick(null, 0, 0);
		clickInPopup(R.id.item_popupwindows_Photo);
		Intent album = nextStarted(evaluate);
		File picture = new File(app().getFilesDir(), "book.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The picture's path goes into Bimp.drr, the list the screen reads once the album returns.
		Bimp.drr.add(picture.getPath());
		// Handing RESULT_OK to the album intent makes the screen pick up the new path.
		shadowOf(evaluate).receiveResult(album, Activity.RESULT_OK, null);
		// Bitmaps are loaded into Bimp.bmp asynchronously, and one entry means the photo is ready
		// to upload.
		waitFor(() -> Bimp.bmp.size() == 1);
		// Submitting uploads the comment and its photo and finishes the screen.
		click(evaluate, R.id.report_editor);
		waitFor(evaluate::isFinishing);
		Map<String, String> comment = server.first("shop_comments", "ddid", "500120250305184500102");
		assertEquals("4", comment.get("pingxing"));
		assertEquals("绘本很精美，孩子爱看", comment.get("content"));
		// Only the last path segment of the stored image URL is used as the key in server.files.
		assertTrue(server.files.containsKey(comment.get("imageurl").substring(comment.get("imageurl").lastIndexOf('/') + 1)));

		// With result code 2 back from the review screen, the list's row then shows the score.
		shadowOf(orders).receiveResult(review, 2, new Intent());
		waitFor(() -> "已评价 4分".equals(text(list.getAdapter().getView(0, null, list), R.id.order_evaluate)));
	}
}
