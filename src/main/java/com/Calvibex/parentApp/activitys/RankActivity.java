/*
 * Ranking screen with three tabs: class (type "2" with the class id), park (type "1" with the
 * company id) and nationwide (type "0" with an empty value). Every onResume binds the adapter and
 * loads the class ranking; tapping a tab resets all tab styles, highlights the tapped one and
 * loads its type. getData empties the shared list, posts the request, fills the list from the JSON
 * array in the reply and signals the handler. The handler either hides the overlay or shows its
 * empty text, then refreshes the list.
 */
package com.Calvibex.parentApp.activitys;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.entrys.Rank;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RankActivity extends Activity implements View.OnClickListener {

	private int where;
	private ImageView back;
	private TextView title;
	private TextView classes;
	private TextView park;
	private TextView country;
	private View classesbottom;
	private View parkbottom;
	private View countrybottom;
	private List<Rank> rankList;
	private ListView rankListView;
	private Adapter adapter;
	private String url;
	private LinearLayout rank_pl; // 异常显示布局
	private ProgressBar rank_pb; // 进度条
	private TextView rank_tv; // 异常显示提示

	private YouAnTongApp app;
	/**
	 * Type of the newest request; replies carrying any other type are dropped in onSuccess.
	 */
	private String currentType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank);
		init();
		// The class tab starts highlighted because onResume loads the class ranking.
		classes.setTextColor(getResources().getColor(R.color.theme_color_green));
	}

	private void init() {
		app = (YouAnTongApp) getApplication();
		rankList = new ArrayList<Rank>();
		rank_pb = (ProgressBar) findViewById(R.id.rank_pb);
		rank_pl = (LinearLayout) findViewById(R.id.rank_pl);
		rank_tv = (TextView) findViewById(R.id.rank_tv);
		classes = (TextView) findViewById(R.id.classes);
		park = (TextView) findViewById(R.id.park);
		back = (ImageView) findViewById(R.id.back);
		country = (TextView) findViewById(R.id.country);
		title = (TextView) findViewById(R.id.title_rank);
		classesbottom = (View) findViewById(R.id.classesbottom);
		parkbottom = (View) findViewById(R.id.parkbottom);
		countrybottom = (View) findViewById(R.id.countrybottom);
		rankListView = (ListView) findViewById(R.id.listView1);
		// Selected-tab look is a white background with the underline view hidden; the other tabs
		// keep the grey background and a visible underline.
		classes.setBackgroundResource(R.drawable.photobaise);
		classesbottom.setVisibility(View.INVISIBLE);
		park.setBackgroundResource(R.drawable.photohuise);
		country.setBackgroundResource(R.drawable.photohuise);
		classes.setOnClickListener(this);
		park.setOnClickListener(this);
		country.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Created once and holding rankList itself, so clear and addAll on rankList show up after
		// notifyDataSetChanged.
		if (adapter == null) {
			adapter = new Adapter(rankList);
		}
		rankListView.setAdapter(adapter);
		getData("2", app.getClassid());
		rankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
	}

	// 2.班级，1.园区，0.全国
	private void getData(final String type, String value) {
		// Recorded before sending so a late reply from an earlier tab can be recognised as stale.
		currentType = type;
		// The previous tab's rows disappear at once while the new request is pending.
		rankList.clear();
		adapter.notifyDataSetChanged();
		RequestParams params = new RequestParams();
		params.addBodyParameter("value", value);
		params.addBodyParameter("type", type);
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST,
				"http://api.kindergarten.example/LBBService.asmx/GetUserRank",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// A failure goes through the same handler path; with the list already
						// cleared it shows the empty-ranking text.
						handler.sendEmptyMessage(1);
					}

					@Override
					public void onStart() {
						super.onStart();
					};

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Example: tap park ("1") then nationwide ("0") before park replies;
						// park's reply sees currentType "0" and returns without touching the list
						// or handler.
						if (!type.equals(currentType)) {
							return;
						}
						// The reply may hold text around the array, so it is cut from the first
						// '[' to the last ']' inclusive, e.g. x[{..},{..}]y becomes [{..},{..}];
						// with no '[' the list stays empty.
						if (responseInfo.result.indexOf("[") != -1) {
							String json = responseInfo.result.substring(
									responseInfo.result.indexOf("["),
									responseInfo.result.lastIndexOf("]") + 1);
							Type listType = new TypeToken<ArrayList<Rank>>() {
							}.getType();
							Gson gson = new Gson();
							List<Rank> list = gson.fromJson(json, listType);
							rankList.clear();
							rankList.addAll(list);
						}
						handler.sendEmptyMessage(1);
					}
				});
	}

	// 给每一条数据的控件赋值
	class Adapter extends BaseAdapter {
		/**
		 * The initial empty list is replaced by the constructor argument, the activity's rankList.
		 */
		List<Rank> list = new ArrayList<Rank>();

		public Adapter(List<Rank> list) {
			this.list = list;
		}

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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when no recycled view is given; the holder stored in the tag
			// saves repeated findViewById calls.
			if (convertView == null) {
				convertView = View.inflate(RankActivity.this,
						R.layout.item_rank, null);
				ViewHolder viewholder = new ViewHolder();
				viewholder.ll_rank = (LinearLayout) convertView
						.findViewById(R.id.ll_rank);
				viewholder.babyName = (TextView) convertView
						.findViewById(R.id.babyName);
				viewholder.number = (TextView) convertView
						.findViewById(R.id.number);
				viewholder.rank = (TextView) convertView.findViewById(R.id.rank);
				convertView.setTag(viewholder);
			}
			ViewHolder viewholder = (ViewHolder) convertView.getTag();
				// Positions past the list end get blank text; getCount returns list.size(), so
				// this covers a list that shrank before the rebind.
				if(position < list.size()){
					viewholder.babyName.setText(list.get(position).getBabyname());
					viewholder.number.setText(list.get(position).getS_Integral());
					viewholder.rank.setText(list.get(position).getInit());
					// Even rows use the background color and odd rows white; it is set on every
					// bind because a recycled row keeps its previous color.
					if (position % 2 == 0)
						viewholder.ll_rank.setBackgroundColor(getResources().getColor(
								R.color.background));
					else
						viewholder.ll_rank.setBackgroundColor(getResources().getColor(
								R.color.white));
				}
				else
				{
					viewholder.babyName.setText(" ");
					viewholder.number.setText(" ");
					viewholder.rank.setText(" ");
					if (position % 2 == 0)
						viewholder.ll_rank.setBackgroundColor(getResources().getColor(
								R.color.background));
					else
						viewholder.ll_rank.setBackgroundColor(getResources().getColor(
								R.color.white));
				}
			return convertView;
		}

		class ViewHolder {
			TextView babyName, number, rank;
			LinearLayout ll_rank;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// With rows, the overlay is hidden; with none, it is shown with the progress bar
				// hidden and the no-ranking text.
				if (rankList.size() > 0) {
					rank_pl.setVisibility(View.GONE);
				} else {
					if (rank_pl.getVisibility() == View.GONE) {
						rank_pl.setVisibility(View.VISIBLE);
					}
					rank_pb.setVisibility(View.GONE);
					rank_tv.setText("暂无排名");
				}
				adapter.notifyDataSetChanged();
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		// All tabs are reset to the unselected look first, then the matching case re-highlights
		// the tapped one; this also runs for back.
		clearColor();
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
			break;
		case R.id.classes:
			// Puts the overlay's progress bar and loading text back before the new request.
			rank_pb.setVisibility(View.VISIBLE);
			rank_tv.setText(R.string.loadingtext);
			classesbottom.setVisibility(View.INVISIBLE);
			classes.setBackgroundResource(R.drawable.photobaise);
			classes.setTextColor(getResources().getColor(R.color.theme_color_green));
			getData("2", app.getClassid());
			break;
		case R.id.park:
			rank_pb.setVisibility(View.VISIBLE);
			rank_tv.setText(R.string.loadingtext);
			parkbottom.setVisibility(View.INVISIBLE);
			park.setBackgroundResource(R.drawable.photobaise);
			park.setTextColor(getResources().getColor(R.color.theme_color_green));
			getData("1", app.getComid());
			break;
		case R.id.country:
			rank_pb.setVisibility(View.VISIBLE);
			rank_tv.setText(R.string.loadingtext);
			countrybottom.setVisibility(View.INVISIBLE);
			country.setBackgroundResource(R.drawable.photobaise);
			country.setTextColor(getResources().getColor(R.color.theme_color_green));
			// The nationwide ranking sends an empty value alongside type "0".
			getData("0", "");
			break;
		}
	}

	/**
	 * Unselected look: grey background, black text and a visible underline for all three tabs.
	 */
	private void clearColor() {
		classes.setBackgroundResource(R.drawable.photohuise);
		park.setBackgroundResource(R.drawable.photohuise);
		country.setBackgroundResource(R.drawable.photohuise);
		classes.setTextColor(Color.BLACK);
		park.setTextColor(Color.BLACK);
		country.setTextColor(Color.BLACK);
		classesbottom.setVisibility(View.VISIBLE);
		parkbottom.setVisibility(View.VISIBLE);
		countrybottom.setVisibility(View.VISIBLE);
	}
}
