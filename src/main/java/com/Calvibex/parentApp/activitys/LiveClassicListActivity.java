/*
 * Fetches one list of live classes or course videos, depending on the livetype extra, and shows
 * it. Tapping a row opens CourseDetailActivity with that video and the same livetype. The request
 * is sent once from onCreate, and its reply replaces the list contents before the adapter is
 * notified.
 */
package com.Calvibex.parentApp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.parentApp.BaseActivity;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.entrys.SeedVideo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部直播课（livetype 1）或全部课程视频（livetype 2），点开进入课程详情
 */
public class LiveClassicListActivity extends BaseActivity {
	private int livetype;
	private List<SeedVideo> list = new ArrayList<SeedVideo>();
	private ListAdapter adapter = new ListAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_liveclassiclist);
		// Defaults to 1, live classes; any other value selects the course-video title and
		// endpoint.
		livetype = getIntent().getIntExtra("livetype", 1);
		((TextView) findViewById(R.id.tv_title)).setText(livetype == 1 ? "直播课堂" : "课程视频");
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(LiveClassicListActivity.this, CourseDetailActivity.class);
				i.putExtra("video", list.get(position));
				i.putExtra("livetype", livetype);
				startActivity(i);
				overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
			}
		});
		// Asks for the first page of up to 50 entries with typeid "0".
		RequestParams params = new RequestParams();
		params.addBodyParameter("typeid", "0");
		params.addBodyParameter("page", "1");
		params.addBodyParameter("num", "50");
		new HttpUtils().send(HttpRequest.HttpMethod.POST, "http://api.example/LBBService.asmx/"
				+ (livetype == 1 ? "GetSeedingRoom" : "GetSeedVideo"), params, new RequestCallBack<String>() {
			// On failure the list keeps its current contents, which are empty on first load.
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// Keeps the text between the first '{' and the last '}', then parses from the
				// first '[' as a JSON list, so "{"d":[...]}" leaves "[...]"; a reply with no '['
				// leaves the list unchanged.
				result = result.substring(result.indexOf("{") + 1, result.lastIndexOf("}"));
				if (result.contains("[")) {
					List<SeedVideo> videos = new Gson().fromJson(result.substring(result.indexOf("[")),
							new TypeToken<List<SeedVideo>>() {
							}.getType());
					list.clear();
					list.addAll(videos);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Reuses a recycled row view when one is passed in, since every row uses the same
			// layout.
			if (view == null) {
				view = LayoutInflater.from(LiveClassicListActivity.this).inflate(R.layout.item_liveclassiclist, parent, false);
			}
			SeedVideo v = list.get(position);
			((TextView) view.findViewById(R.id.classicname)).setText(v.getRoomname());
			((TextView) view.findViewById(R.id.classicInfo)).setText(v.getBriefintroduction());
			((TextView) view.findViewById(R.id.classicPrice)).setText(v.getMoney());
			((TextView) view.findViewById(R.id.classicTime)).setText(v.getStarttime());
			return view;
		}
	}
}
