/*
 * Shows a dialog with a date picker, plus a 24-hour time picker in YMDHM mode, bounded by a start
 * and end time parsed when the selector is built. On confirm the picked moment is held within
 * those bounds and passed to the handler as "yyyy-MM-dd HH:mm" text. clamp does the bounding both
 * for the initial selection and for the result. setMode has to be called before show for the time
 * picker to be added.
 */
package com.Calvibex.parentApp.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期时间选择对话框。可选范围为 [startDate, endDate]（"yyyy-MM-dd HH:mm"，后面可带秒），
 * 点“确定”后把所选时间以 "yyyy-MM-dd HH:mm" 交给 ResultHandler；YMD 模式只选日期，时间为 00:00。
 */
public class TimeSelector {
	private static final String FORMAT_STR = "yyyy-MM-dd HH:mm";

	public interface ResultHandler {
		void handle(String time);
	}

	public enum MODE {
		YMD, YMDHM
	}

	private Context context;
	private ResultHandler handler;
	private Calendar startCalendar;
	private Calendar endCalendar;
	private MODE mode = MODE.YMDHM;

	public TimeSelector(Context context, ResultHandler resultHandler, String startDate, String endDate) {
		this.context = context;
		this.handler = resultHandler;
		startCalendar = Calendar.getInstance();
		startCalendar.setTime(Timeutil.parse(startDate, FORMAT_STR));
		endCalendar = Calendar.getInstance();
		endCalendar.setTime(Timeutil.parse(endDate, FORMAT_STR));
	}

	public void setMode(MODE mode) {
		this.mode = mode;
	}

	public void show() {
		// 初始选中当前时间，不在范围内时取较近的一端
		Calendar selected = clamp(Calendar.getInstance());

		final DatePicker datePicker = new DatePicker(context);
		// The date picker limits only the day, not the hour or minute, so the confirmed time is
		// clamped again.
		datePicker.setMinDate(startCalendar.getTimeInMillis());
		datePicker.setMaxDate(endCalendar.getTimeInMillis());
		datePicker.init(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH),
				selected.get(Calendar.DAY_OF_MONTH), null);

		final TimePicker timePicker = new TimePicker(context);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(selected.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(selected.get(Calendar.MINUTE));

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(datePicker);
		if (mode == MODE.YMDHM) {
			layout.addView(timePicker);
		}
		ScrollView scrollView = new ScrollView(context);
		scrollView.addView(layout);

		new AlertDialog.Builder(context).setView(scrollView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Calendar c = Calendar.getInstance();
						// clear() zeroes the seconds and milliseconds, so the result falls exactly
						// on the chosen minute.
						c.clear();
						if (mode == MODE.YMDHM) {
							c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
									timePicker.getCurrentHour(), timePicker.getCurrentMinute());
						} else {
							c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0);
						}
						// Example: if the start is 10:30 on its day and 09:00 is picked that day,
						// the text becomes the start time. In YMD mode the start day gives 00:00,
						// which is also raised to the start.
						handler.handle(new SimpleDateFormat(FORMAT_STR).format(clamp(c).getTime()));
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * A bound is returned as a copy so callers cannot change the stored start or end; an in-range
	 * calendar is returned as the same object.
	 */
	private Calendar clamp(Calendar c) {
		if (c.before(startCalendar)) {
			return (Calendar) startCalendar.clone();
		}
		if (c.after(endCalendar)) {
			return (Calendar) endCalendar.clone();
		}
		return c;
	}
}
