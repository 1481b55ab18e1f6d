/*
 * Kindergarten tab: embeds a FindFragment, wires each direct child of youer_list to a screen, and
 * shows the kindergarten's ads in a list. onCreateView builds the adapter over the shared ads list
 * and then calls getAds, whose callback refills that list and refreshes the adapter. onClick maps
 * a view id to an activity. The buy-video entry instead opens a price window.
 */
package com.Calvibex.parentApp.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.activitys.AdDetailActivity;
import com.Calvibex.parentApp.activitys.AllergyActivity;
import com.Calvibex.parentApp.activitys.BabyIndex;
import com.Calvibex.parentApp.activitys.BbsActivity;
import com.Calvibex.parentApp.activitys.ClassNewsActivity;
import com.Calvibex.parentApp.activitys.ClassPhotos;
import com.Calvibex.parentApp.activitys.FoodActivity;
import com.Calvibex.parentApp.activitys.FoodActivity2;
import com.Calvibex.parentApp.activitys.ParkNewsActivity;
import com.Calvibex.parentApp.activitys.PayFeesActivity;
import com.Calvibex.parentApp.activitys.PostPhotoActivity;
import com.Calvibex.parentApp.activitys.QingJiaActivity;
import com.Calvibex.parentApp.activitys.RankActivity;
import com.Calvibex.parentApp.activitys.SanLiuLingActivity;
import com.Calvibex.parentApp.activitys.SearchInfoListActivity;
import com.Calvibex.parentApp.activitys.TeachPlanActivity;
import com.Calvibex.parentApp.customer.VideoPayFeeWindow;
import com.Calvibex.parentApp.entrys.Adver;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.qihoo.jiasdk.entity.Camera;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//幼儿园tab：宝宝和班级的各个界面
public class YouerFragment extends Fragment implements View.OnClickListener {
	private Activity activity;
	private View view;
	/**
	 * Shared with the adapter: getAds changes this list in place, so the adapter must be built on
	 * this same instance.
	 */
	private List<Adver> ads = new ArrayList<Adver>();
	private YouerAdapter adapter;

	public YouerFragment() {

	}

	@SuppressLint("ValidFragment")
	public YouerFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_youer, container, false);
		if (activity == null) {
			// Falls back to the host activity when the no-argument constructor left the field
			// null.
			activity = getActivity();
		}
		// 发现：班级动态、周边商家、商城、课程
		if (getChildFragmentManager().findFragmentById(R.id.youer_find) == null) {
			getChildFragmentManager().beginTransaction().add(R.id.youer_find, new FindFragment(activity)).commit();
		}
		ViewGroup list = (ViewGroup) view.findViewById(R.id.youer_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			list.getChildAt(i).setOnClickListener(this);
		}
		// 幼儿园的广告：点开看详情页，可分享报名
		ListView adList = (ListView) view.findViewById(R.id.youer_ads);
		adapter = new YouerAdapter(ads, activity);
		adList.setAdapter(adapter);
		adList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent i = new Intent(activity, AdDetailActivity.class);
				// position indexes ads directly, because the adapter was given this same list.
				i.putExtra("url", ads.get(position).getS_AdvertisingDetails());
				i.putExtra("title", ads.get(position).getS_Advertisingtitle());
				i.putExtra("type", "recruit");
				startActivity(i);
				activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
			}
		});
		getAds();
		return view;
	}

	/** 本园的广告 */
	private void getAds() {
		RequestParams params = new RequestParams();
		// Sends the kindergarten id held by the application object. A failed request is ignored,
		// and the list keeps its old rows.
		params.addBodyParameter("comid", ((YouAnTongApp) activity.getApplication()).getComid());
		new HttpUtils().send(HttpRequest.HttpMethod.POST, "http://app.example/LBBService.asmx/GetAdvertising", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// The JSON array is cut from the first [ to the last ], so any text around
						// it is dropped. For example, prefix[{..},{..}]suffix yields [{..},{..}].
						// A body with no [ leaves the ads unchanged.
						if (result.indexOf("[") != -1) {
							List<Adver> list = new Gson().fromJson(result.substring(result.indexOf("["), result.lastIndexOf("]") + 1),
									new TypeToken<List<Adver>>() {
									}.getType());
							// Clearing and then adding replaces the contents in place, so the
							// adapter sees the new rows once notified.
							ads.clear();
							ads.addAll(list);
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.youer_babyindex:
			i.setClass(activity, BabyIndex.class);
			break;
		case R.id.youer_allergy:
			i.setClass(activity, AllergyActivity.class);
			break;
		case R.id.youer_rank:
			i.setClass(activity, RankActivity.class);
			break;
		case R.id.youer_postphoto:
			i.setClass(activity, PostPhotoActivity.class);
			break;
		case R.id.youer_food:
			i.setClass(activity, FoodActivity.class);
			break;
		case R.id.youer_food2:
			i.setClass(activity, FoodActivity2.class);
			break;
		case R.id.youer_photos:
			i.setClass(activity, ClassPhotos.class);
			break;
		case R.id.youer_bbs:
			i.setClass(activity, BbsActivity.class);
			break;
		case R.id.youer_classnews:
			i.setClass(activity, ClassNewsActivity.class);
			break;
		case R.id.youer_parknews:
			i.setClass(activity, ParkNewsActivity.class);
			break;
		case R.id.youer_teachplan:
			i.setClass(activity, TeachPlanActivity.class);
			break;
		case R.id.youer_qingjia:
			i.setClass(activity, QingJiaActivity.class);
			break;
		case R.id.youer_payfees:
			i.setClass(activity, PayFeesActivity.class);
			break;
		case R.id.youer_searchinfo:
			i.setClass(activity, SearchInfoListActivity.class);
			break;
		case R.id.youer_video:
			// 云视频：班级的摄像机，开放到当天结束
			i.setClass(activity, SanLiuLingActivity.class);
			// Passes a newly built Camera, a fixed endtime string without separators, and the
			// current time as HH:mm:ss.
			i.putExtra("camera", new Camera());
			i.putExtra("endtime", "235959");
			// SimpleDateFormat uses the default time zone, so normaltime is the device's local
			// clock time.
			i.putExtra("normaltime", new SimpleDateFormat("HH:mm:ss").format(new Date()));
			break;
		case R.id.youer_buyvideo:
			// 购买云视频：月、学期、年三档价格
			List<MoniPrice> prices = new ArrayList<MoniPrice>();
			// The three prices are fixed strings built here, not fetched from the server, and the
			// window reads them in list order.
			prices.add(new MoniPrice("30"));
			prices.add(new MoniPrice("90"));
			prices.add(new MoniPrice("120"));
			new VideoPayFeeWindow(activity, view, prices);
			// Returns early, because this case shows a window over the fragment's view and starts
			// no activity.
			return;
		}
		startActivity(i);
		activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
	}

	/** 云视频的一档价格（VideoPayFeeWindow 依次显示月、学期、年） */
	public static class MoniPrice {
		private String price;

		public MoniPrice(String price) {
			this.price = price;
		}

		public String getPrice() {
			return price;
		}
	}
}
