package com.Calvibex.parentApp.customer;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.R;

/**
 * A Toast centered on screen that shows a custom layout with a text line and an icon. setType
 * picks the icon and setText writes into the layout's own TextView.
 */
public final class MCCustomToast extends Toast {
	public TextView tipInfo;
	public ImageView tipImage;

	public MCCustomToast(Context context) {
		super(context);
		View v = LayoutInflater.from(context).inflate(
				R.layout.jd_common_toast_style_center, null);
		setView(v);
		this.tipInfo = ((TextView) v.findViewById(R.id.jd_toast_txt));
		this.tipImage = ((ImageView) v.findViewById(R.id.jd_toast_image));
		
		setGravity(Gravity.CENTER, 0, 0);
	}

	/**
	 * Type 1 shows an exclamation icon and 2 shows a tick; any other value leaves the current icon
	 * as it is.
	 */
	public final void setType(int type) {
		if (this.tipImage != null)
			switch (type) {
			case 1:
				this.tipImage
						.setBackgroundResource(R.drawable.jd_toast_exclamation);
				break;
			case 2:
				this.tipImage.setBackgroundResource(R.drawable.jd_toast_tick);
			}
	}

	/**
	 * Writes into the custom layout's TextView, because the view set in the constructor replaces
	 * Toast's standard layout.
	 */
	@Override
	public final void setText(CharSequence text) {
		if (this.tipInfo != null) {
			this.tipInfo.setText(text);
		}
	}
}
