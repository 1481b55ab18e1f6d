/*
 * Builds a two-button prompt entirely in code. Builder collects title, message, button labels and
 * listeners, and create() assembles a white rounded vertical LinearLayout holding the title, the
 * message, a 1 px divider and a 48 dp button row, sized to 80% of the screen width. A button is
 * added only when its text has been set, negative first so it sits on the left. Each added button
 * takes an equal share of the row.
 */
package com.Calvibex.parentApp.customer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示对话框：标题、内容，下面一行“取消”“确定”按钮，用 Builder 创建。
 * 按钮只回调监听器，关不关对话框由监听器决定。
 */
public class CustomDialog extends Dialog {

	/**
	 * Private, so instances come only from Builder.create.
	 */
	private CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Resolves the string resource id and delegates to the String overload; the same pattern
		 * is used for the negative button.
		 */
		public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getString(positiveButtonText), listener);
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(negativeButtonText), listener);
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// requestWindowFeature has to run before setContentView below, or the framework
			// throws.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// A transparent window background lets the rounded corners of the white layout show
			// instead of the default dialog frame.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			float density = context.getResources().getDisplayMetrics().density;
			// 16 dp in pixels: 32 px on a density 2.0 screen.
			int pad = (int) (16 * density);

			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(Color.WHITE);
			bg.setCornerRadius(8 * density);
			layout.setBackground(bg);

			TextView titleView = new TextView(context);
			// A null title or message leaves that TextView empty, but it is still added and keeps
			// its padding.
			titleView.setText(title);
			titleView.setTextSize(18);
			titleView.setTypeface(Typeface.DEFAULT_BOLD);
			titleView.setTextColor(Color.rgb(0x33, 0x33, 0x33));
			titleView.setGravity(Gravity.CENTER);
			titleView.setPadding(pad, pad, pad, 0);
			layout.addView(titleView);

			TextView messageView = new TextView(context);
			messageView.setText(message);
			messageView.setTextSize(15);
			messageView.setTextColor(Color.rgb(0x66, 0x66, 0x66));
			messageView.setGravity(Gravity.CENTER);
			messageView.setPadding(pad, pad, pad, pad);
			layout.addView(messageView);

			View line = new View(context);
			line.setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD));
			// 1 raw pixel rather than dp, so the divider stays a single line on every density.
			layout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

			LinearLayout buttons = new LinearLayout(context);
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			// Neither button is required; with no button text set the row is still added, empty,
			// at 48 dp.
			if (negativeButtonText != null) {
				addButton(buttons, dialog, negativeButtonText, Color.rgb(0x99, 0x99, 0x99),
						negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			}
			if (positiveButtonText != null) {
				addButton(buttons, dialog, positiveButtonText, Color.rgb(0xFF, 0x8C, 0x00),
						positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			}
			// 48 dp high: 96 px at density 2.0.
			layout.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));

			// Width is 80% of the screen width, so 1080 px gives 864 px; the height wraps the
			// content.
			dialog.setContentView(layout, new ViewGroup.LayoutParams(
					(int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f),
					ViewGroup.LayoutParams.WRAP_CONTENT));
			return dialog;
		}

		private void addButton(LinearLayout buttons, final CustomDialog dialog, String text, int color,
				final DialogInterface.OnClickListener listener, final int which) {
			TextView button = new TextView(context);
			button.setText(text);
			button.setTextSize(16);
			button.setTextColor(color);
			button.setGravity(Gravity.CENTER);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is called without a null check, so every button shown needs
					// one; it receives the dialog, so it can dismiss it.
					listener.onClick(dialog, which);
				}
			});
			// Width 0 with weight 1 splits the row equally, so two buttons each take half.
			buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
	}
}
