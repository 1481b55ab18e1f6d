/*
 * Shows a course-content list for one video and a buy button that opens CheckstandActivity. The
 * list has one row with the video's room name when a video was passed in, and no rows otherwise.
 * Rows and the activity start use the given context, or the host activity when none was given.
 */
package com.Calvibex.parentApp.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.activitys.CheckstandActivity;
import com.Calvibex.parentApp.entrys.SeedVideo;

public class ContentsFragment extends Fragment {

    private View view;
    private ListView lv_contents;
    private Context context;
    private SeedVideo video;
    private TextView buyCourse;

    /**
     * Required by the framework to recreate the fragment; the video is not restored in that case.
     */
    public ContentsFragment() {
        super();
    }

    /**
     * Builds this fragment with a context and a video.
     */
    public ContentsFragment(Context context, SeedVideo video) {
        super();
        this.context = context;
        this.video = video;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A fragment recreated through the empty constructor has no context, so the host activity
        // is used; it is attached while the view is being created.
        if (context == null) {
            context = getActivity();
        }
        view = inflater.inflate(R.layout.layout_contents, container, false);
        lv_contents = (ListView) view.findViewById(R.id.lv_contents);
        buyCourse = (TextView) view.findViewById(R.id.buyCourse);
        buyCourse.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts the checkout screen without passing any data about the video.
                Intent i=new Intent(context, CheckstandActivity.class);
                startActivity(i);
            }
        });
        lv_contents.setAdapter(new ContentsAdapter());
        return view;
    }

    class ContentsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One row showing the video's room name, or none when there is no video.
            return video == null ? 0 : 1;
        }

        @Override
        public Object getItem(int position) {
            // No item object is exposed; the row is built straight from video.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_coursecontent, null);
                vh = new ViewHolder();
                vh.itemcourseName = (TextView) convertView
                        .findViewById(R.id.itemcourseName);
                vh.time_progress = (TextView) convertView
                        .findViewById(R.id.time_progress);
                vh.iv_progress = (ImageView) convertView
                        .findViewById(R.id.iv_progress);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // The holder also keeps the progress views, but only the course name is filled in.
            vh.itemcourseName.setText(video.getRoomname());
            return convertView;
        }

        class ViewHolder {
            TextView itemcourseName;
            TextView time_progress;
            ImageView iv_progress;

        }

    }

}
