/*
 * Shows a video's course introduction, teacher name, teacher note and avatar, and opens the
 * checkout screen from its buy button. The data, image loader and display options come from the
 * four-argument constructor. With the no-argument constructor, video stays null, the texts and
 * avatar keep their layout defaults, and the loader is never used.
 */
package com.Calvibex.parentApp.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.activitys.CheckstandActivity;
import com.Calvibex.parentApp.customer.CircleImageView;
import com.Calvibex.parentApp.entrys.SeedVideo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class IntroductionFragment extends Fragment {
	private View view;
	private Context context;
	private SeedVideo video;
	private TextView intro_course, teacher_intro, teacherName,buyCourse;
	private CircleImageView pro;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public IntroductionFragment() {
	}

	public IntroductionFragment(Context c, SeedVideo seedVideo,
			ImageLoader loader, DisplayImageOptions displayOptions) {
		this.context = c;
		this.video = seedVideo;
		this.imageLoader = loader;
		this.options = displayOptions;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Falls back to the host activity when no context was passed in.
		if (context == null) {
			context = getActivity();
		}
		view = inflater.inflate(R.layout.layout_introduction, container, false);

		intro_course = (TextView) view.findViewById(R.id.intro_course);
		teacher_intro = (TextView) view.findViewById(R.id.teacher_intro);
		teacherName = (TextView) view.findViewById(R.id.teacher_name);
		pro = (CircleImageView) view.findViewById(R.id.pro);
		buyCourse=(TextView) view.findViewById(R.id.buyCourse);
		buyCourse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the checkout screen with no extras, so the intent carries nothing about
				// this video.
				Intent i=new Intent(context, CheckstandActivity.class);
				startActivity(i);
			}
		});
		// The loader is used only inside this check, so it may be null whenever video is.
		if (video != null) {
			teacherName.setText(video.getSenduname());
			intro_course.setText(video.getBriefintroduction());
			teacher_intro.setText(video.getUsernote());
			imageLoader.displayImage(video.getUserurl(), pro, options);
		}
		return view;
	}
}
