// Stand-in for CameraVideoView of the Qihoo 360 camera SDK (com.qihoo.jiasdk, not served by any registry): the (empty) surface the camera picture would be drawn on.
package com.qihoo.jiasdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CameraVideoView extends FrameLayout {

	public CameraVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onResume() {
	}
}
