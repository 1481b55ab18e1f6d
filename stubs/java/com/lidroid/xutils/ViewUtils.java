// Stand-in for xUtils 2 ViewUtils: sets an activity's @ViewInject fields to the views found by their ids.
package com.lidroid.xutils;

import java.lang.reflect.Field;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

public class ViewUtils {

	public static void inject(Activity activity) {
		for (Field field : activity.getClass().getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			View view = inject == null ? null : activity.findViewById(inject.value());
			if (view == null) continue;
			try {
				field.setAccessible(true);
				field.set(activity, view);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
