/*
 * Shows the logged-in user's QR code dialog and reads the code back with the ZXing reader. The
 * bitmap behind the code view is copied into a pixel array, wrapped as an RGB luminance source,
 * binarized and decoded. The text must be the user id 3001 and the current time to the hour,
 * joined by a bar. Tapping the code closes the dialog.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class CodeDialogActivityTest extends AppTest {

	@Test
	public void showsMyQrCode() throws Exception {
		login();
		CodeDialogActivity screen = launch(CodeDialogActivity.class, null);
		assertEquals("王小明\n\n阳光幼儿园", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
		Bitmap qr = ((BitmapDrawable) screen.findViewById(R.id.code).getBackground()).getBitmap();
		int w = qr.getWidth(), h = qr.getHeight();
		int[] pixels = new int[w * h];
		// getPixels with stride w fills the array row by row, the layout RGBLuminanceSource
		// expects.
		qr.getPixels(pixels, 0, w, 0, 0, w, h);
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
				.getText();
		// The hour stamp runs from year to hour as ten digits, so the expected value is formed
		// from the clock at check time rather than fixed.
		assertEquals("3001|" + new SimpleDateFormat("yyyyMMddHH").format(new Date()), text);
		click(screen, R.id.code);
		assertTrue(screen.isFinishing());
	}
}
