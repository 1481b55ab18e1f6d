/*
 * Shows a user's vouchers in three swipeable tabs: unused, used and expired. onCreate binds the
 * views and sizes the tab underline, then loadData posts the user id to the voucher service. The
 * response is parsed into vList, and a message to the handler triggers initFragList. That method
 * splits vList by group name into three lists, sets the tab counts and attaches three fragments to
 * the ViewPager. Tab clicks and page swipes both go through setTabSelection, while onPageScrolled
 * slides the underline using screenWidth and currentIndex.
 */
package com.Calvibex.parentApp.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.entrys.Voluncher;
import com.Calvibex.parentApp.entrys.VoluncherDetail;
import com.Calvibex.parentApp.fragments.HasusedFragment;
import com.Calvibex.parentApp.fragments.OutTimeFragment;
import com.Calvibex.parentApp.fragments.UnusedFragment;
import com.Calvibex.parentApp.utils.ToastUtil;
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

/**
 * 代金券
 */
public class VoucherActivity extends FragmentActivity implements
		View.OnClickListener, UnusedFragment.ccallBack {

	private ViewPager viewPagerContent;
	private TextView unUsed, hasUsed, outTime;// 未使用/已使用/已过期
	private View viewBar;
	
	private ImageView vouncherback;
	
	private List<Fragment> fragList;
	private Fragment unusedFragment, hasusedFragment, outtimeFragment;
	
	/**
	 * Pixel width of the display, set by initTabLineWidth; each tab and the underline take a third
	 * of it.
	 */
	private int screenWidth;
	/**
	 * Page index last reported by onPageSelected; onPageScrolled uses it to tell which way a swipe
	 * is going.
	 */
	private int currentIndex; // 当前页面的index
	private List<Voluncher> vList;
	/**
	 * These start as empty lists, so the tab counts still work if the response lacks a group;
	 * initFragList replaces them with the lists held in vList.
	 */
	private List<VoluncherDetail> unusedList,hasusedList,outTimeList;
	
	private YouAnTongApp app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null instead of savedInstanceState means no saved fragment state is restored, so
		// the pager pages always come from initFragList.
		super.onCreate(null);
		setContentView(R.layout.activity_voucher);
		// initViews must run first: it sets app, which loadData reads for the user id, and it
		// creates vList, which the callback fills.
		initViews();
		loadData();
	}
	private void initViews() {
		app = (YouAnTongApp) getApplication();
		vList = new ArrayList<Voluncher>();
		unusedList = new ArrayList<VoluncherDetail>();
		hasusedList = new ArrayList<VoluncherDetail>();
		outTimeList = new ArrayList<VoluncherDetail>();
		
		
		unUsed = (TextView) findViewById(R.id.unUsed);
		hasUsed = (TextView) findViewById(R.id.hasUsed);
		outTime = (TextView) findViewById(R.id.outTime);
		viewBar = findViewById(R.id.viewBar);
		viewPagerContent = (ViewPager) findViewById(R.id.viewPagerContent);
		
		vouncherback = (ImageView) findViewById(R.id.vouncherback);
		
		unUsed.setOnClickListener(this);
		outTime.setOnClickListener(this);
		hasUsed.setOnClickListener(this);
		vouncherback.setOnClickListener(this);
		
		// Must run after viewBar is found; it also sets screenWidth, which onPageScrolled relies
		// on.
		initTabLineWidth();

	}

	private void loadData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", app.getN_id());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST,
				"http://api.parent-service.example/Service.asmx/GetVoucherByUid",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error,
							String message) {
						ToastUtil.showText(VoucherActivity.this, "网络异常，请检查网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String result = response.result;
						String jsonStr = "";
						 try {
							// Keeps what lies between the first '{' and the last '}', e.g.
							// '{"a":[...]}' gives '"a":[...]'; if no '}' is found the substring
							// throws, a toast is shown and jsonStr stays empty.
							jsonStr = result.substring(result.indexOf("{") + 1,
									 result.lastIndexOf("}"));
						 } catch (Exception e) {
							 ToastUtil.showText(VoucherActivity.this, "数据加载失败，请稍后重试");
						 }
						 
						 // Everything from the first '[' to the end is taken as the JSON array of
						 // groups; when there is no '[' vList keeps its contents and the tabs are
						 // still built below.
						 if (jsonStr.indexOf("[") != -1) {
							 String json = jsonStr.substring(jsonStr.indexOf("["));
								
								Gson gson = new Gson();
								Type listType = new TypeToken<List<Voluncher>>() {
								}.getType();
								ArrayList<Voluncher> list = gson
										.fromJson(json, listType);
								
								// Clearing before adding makes a repeated load replace the groups
								// rather than append to them.
								vList.clear();		
								vList.addAll(list);
						 }
						
						
						// Hands off to the handler, which calls initFragList; this happens even
						// when parsing found nothing, so on a first load the tabs then show counts
						// of zero.
						handler.sendEmptyMessage(6);

					}
				});
	}

	/**
	 * Created during construction on the UI thread, so handleMessage runs on that thread's looper;
	 * only message 6 is acted on.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6:
				initFragList();
				break;

			default:
				break;
			}
		};
	};
	/**
	 * A new list is built on each call, but the three fragments below are created only when null,
	 * so a later call reuses them with the lists they were first given.
	 */
	private void initFragList() {
		fragList = new ArrayList<Fragment>();
		
		// Groups are matched by type name. A name that matches none is ignored, and a missing
		// group leaves its list as it was.
		for (int i = 0; i < vList.size(); i++) {
			if ("未使用".equals(vList.get(i).getTypename())) {
				unusedList = vList.get(i).getList();
			} else if ("已使用".equals(vList.get(i).getTypename())) {
				hasusedList = vList.get(i).getList();
			} else if ("已过期".equals(vList.get(i).getTypename())) {
				outTimeList = vList.get(i).getList();
			}
		}
		unUsed.setText("未使用("+unusedList.size()+")");
		hasUsed.setText("已使用("+hasusedList.size()+")");
		outTime.setText("已过期("+outTimeList.size()+")");
		
		if (unusedFragment == null) {
			unusedFragment = new UnusedFragment(this,unusedList,1,0, 0);
		}			
		
		if (hasusedFragment == null) {
			hasusedFragment = new HasusedFragment(this,hasusedList);
		}
		
		if (outtimeFragment == null) {
			outtimeFragment = new OutTimeFragment(this,outTimeList);
		}

		fragList.add(unusedFragment);
		fragList.add(hasusedFragment);
		fragList.add(outtimeFragment);

		viewPagerContent.setAdapter(new pagerAdapter(getSupportFragmentManager(),
				fragList));
		// A limit of 2 keeps all three pages alive, so switching tabs does not rebuild a
		// fragment's view.
		viewPagerContent.setOffscreenPageLimit(2);
		viewPagerContent.setCurrentItem(0);

		viewPagerContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				setTabSelection(index);
				currentIndex = index;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// The underline moves a third of the screen per page. With screenWidth 1080,
				// swiping from page 0 (currentIndex 0, position 0) at positionOffset 0.5 gives
				// 360*0.5 + 0 = 180. Swiping back from page 1 (position 0) at offset 0.25 gives
				// -360*0.75 + 360 = 90. Other index and position pairs leave the margin unchanged.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewBar
						.getLayoutParams();
				if (currentIndex == 0 && position == 0) {// 0->1
					lp.leftMargin = (int) (screenWidth * 1.0 / 3 * positionOffset + currentIndex
							* (screenWidth / 3));
				} else if (currentIndex == 1 && position == 0) { // 1->0
					lp.leftMargin = (int) (-screenWidth * 1.0 / 3
							* (1 - positionOffset) + currentIndex
							* (screenWidth / 3));
				} else if (currentIndex == 1 && position == 1) { // 1->2
					lp.leftMargin = (int) (screenWidth * 1.0 / 3 * positionOffset + currentIndex
							* (screenWidth / 3));
				} else if (currentIndex == 2 && position == 1) { // 2->1
					lp.leftMargin = (int) (-screenWidth * 1.0 / 3
							* (1 - positionOffset) + currentIndex
							* (screenWidth / 3));
				}
				viewBar.setLayoutParams(lp);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	class pagerAdapter extends FragmentPagerAdapter {

		List<Fragment> list;

		public pagerAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public int getCount() {
			return list.size();
		}

	}

	private void initTabLineWidth() {
		DisplayMetrics dpMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(dpMetrics);
		screenWidth = dpMetrics.widthPixels;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewBar
				.getLayoutParams();
		// The underline spans exactly one of the three tabs.
		lp.width = screenWidth / 3;
		viewBar.setLayoutParams(lp);
	}

	private void resetTextView() {
		unUsed.setTextColor(getResources().getColor(R.color.mblack));
		hasUsed.setTextColor(getResources().getColor(R.color.mblack));
		outTime.setTextColor(getResources().getColor(R.color.mblack));
	}

	/**
	 * Serves both tab clicks and onPageSelected; when called from the latter, setCurrentItem
	 * targets the page already shown.
	 */
	private void setTabSelection(int index) {
		// All three labels go back to black first, so only the chosen tab ends up green.
		resetTextView();
		try {
			switch (index) {
			case 0:
				unUsed.setTextColor(getResources().getColor(
						R.color.theme_color_green));
				viewPagerContent.setCurrentItem(index);
				break;
			case 1:
				hasUsed.setTextColor(getResources().getColor(
						R.color.theme_color_green));
				viewPagerContent.setCurrentItem(index);
				break;
			case 2:
				outTime.setTextColor(getResources().getColor(
						R.color.theme_color_green));
				viewPagerContent.setCurrentItem(index);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.vouncherback:
			// finish comes before overridePendingTransition so the slide animation applies to this
			// exit.
			finish();
			overridePendingTransition(R.anim.base_slide_left_in,
					R.anim.base_slide_right_out);
			break;
		
		case R.id.unUsed:
			setTabSelection(0);
			break;
		case R.id.hasUsed:
			setTabSelection(1);
			break;
		case R.id.outTime:
			setTabSelection(2);
			break;
		}
	}
	@Override
	public void postSelectedList(List<VoluncherDetail> list) {}
}
