/*
 * Shows the live position of one school car on a Baidu map. The car list is fetched once and
 * offered in a single-choice dialog, and the choice is kept in static fields. A 4-second timer
 * task then polls the service for the chosen car and stores the answer in carinfo. A separate
 * 1-second timer posts message 3, which redraws the marker from carinfo on the UI thread. Both
 * timers are started in init() and cancelled in onDestroy().
 */
package com.Calvibex.parentApp.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.BaseActivity;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.entrys.SchoolCar;
import com.Calvibex.parentApp.utils.ToastUtil;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 校车定位页面
 * 
 * */
public class CarLocationActivity extends BaseActivity implements View.OnClickListener {

	private static String TAG = "CarLocationActivity";
	/**
	 * Id of the chosen car. "-1" means none is chosen, and the polling task then skips its
	 * request. Being static, the choice outlives this activity, so reopening the page resumes
	 * polling the same car.
	 */
	private static String CHOICECARID="-1";
	/**
	 * Name shown in the carname view; static like CHOICECARID so it is restored in onCreate.
	 */
	private static String CHOICECARNAME="...";
	private ImageView back, reset;
	private TextView selectcar, carname;

	private YouAnTongApp app;

	ContextThemeWrapper contextThemeWrapper;

	// 百度地图
	MapView mMapView;
	BaiduMap mBaiduMap;
	MyLocationData mydata;
	BitmapDescriptor bitmap;
	OverlayOptions option;
	LatLng point;
	String sorx;

	/**
	 * Marker position in degrees. updateLoc() moves it toward the car's reported position; it
	 * starts at these fixed coordinates until a report arrives.
	 */
	private double latitude = 39.91582;
	private double longitude = 116.39507;

	// 线程
	private Timer timer;
	private TimerTask timertask;
	private Timer t2;
	String[] array_carname;
	String[] array_carid;
	private AlertDialog dialog_selectschoolcar;
	/**
	 * Every UI change from timer threads and dialogs goes through this handler on the main thread:
	 * 1 shows the car list (obj is the string "true" or "false" for auto-dismiss), 2 closes the
	 * list dialog, 3 redraws the car position.
	 */
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 获取校车列表完成，显示校车列表供用户选择
				dismissProgressDialog();
				showSchoolCars(schoolcarlist, msg.obj.equals("true"));
				break;
			case 2:// 关闭校车列表框
				dialog_selectschoolcar.dismiss();
				break;
			case 3:// 更新校车位置
				updateLoc();
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Set when the map should recenter on the car at the next locInMiddle(); that method clears
	 * it, so the centering happens once per request.
	 */
	private boolean isSetMiddle = true;// 是否设置地图中点在校车位置上
	/**
	 * 保存获取的校车列表信息
	 */
	private List<SchoolCar> schoolcarlist = new ArrayList<SchoolCar>();
	private SchoolCar carinfo = new SchoolCar();
	private Gson gson = new Gson();
	/**
	 * Type token letting Gson build a List<SchoolCar> from the JSON array cut out of a response.
	 */
	private Type type = new TypeToken<List<SchoolCar>>() {
	}.getType();
	HttpUtils httputils = new HttpUtils();
	/**
	 * Client for position polling, built with a 2000 ms connect timeout so a slow answer does not
	 * tie up the 4-second polling cycle.
	 */
	HttpUtils httputils2 = new HttpUtils(2000);
	/**
	 * 获取校车列表Url
	 */
	String url_schoolcarlist = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化百度地图SDK
		SDKInitializer.initialize(getApplicationContext());
		// Must come before setContentView, because Android rejects window features requested after
		// content is set; the Baidu SDK is initialized above for the same reason, before the
		// layout inflates the MapView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_carlocation);

		app = (YouAnTongApp) getApplication();

		back = (ImageView) findViewById(R.id.back);
		reset = (ImageView) findViewById(R.id.reset);
		selectcar = (TextView) findViewById(R.id.selectcar);
		carname = (TextView) findViewById(R.id.carname);
		contextThemeWrapper = new ContextThemeWrapper(
				CarLocationActivity.this, R.style.Alertdialog);

		back.setOnClickListener(this);
		reset.setOnClickListener(this);
		selectcar.setOnClickListener(this);
		carname.setText(CHOICECARNAME);

		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		// *****设置地图模式*****/
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// ****** 初始化信息********/
		init();

		// "1" and "2" from the launching intent only pick which service-hours notice to toast; any
		// other value shows nothing.
		sorx = getIntent().getStringExtra("sorx");
		if ("1".equals(sorx)) {
			ToastUtil.showText(getApplicationContext(), "上午开放定位服务");
		} else if ("2".equals(sorx)) {
			ToastUtil.showText(getApplicationContext(), "下午开放定位服务");
		}
	}

	/**
	 * 初始化信息
	 */
	private void init() {
		// carid=0 asks for the car list; the polling task uses the same endpoint with the chosen
		// car's id.
		url_schoolcarlist = "http://attendance.example/LBBService.asmx/GetAllCarByComid?comid="
				+ app.getComid() + "&carid=0";
		// GET cache expiry of 1000 ms, shorter than the 4000 ms poll period, so each poll is not
		// answered from a cached earlier response.
		httputils2.configCurrentHttpCacheExpiry(1000);
		timertask = new TimerTask() {
			@Override
			public void run() {
				// isrunning is set before the request and cleared in every exit path (no car,
				// failure, success, exception), so a slow request is never overlapped by the next
				// tick.
				if (!isrunning) {
					try{
						isrunning=true;
						if (CHOICECARID.equals("-1")) {
							isrunning=false;
							return;
						}
						String url = "http://attendance.example/LBBService.asmx/GetAllCarByComid?comid="
								+ app.getComid() + "&carid="+CHOICECARID;
						httputils2.send(HttpRequest.HttpMethod.GET, url, null,
								new RequestCallBack<String>() {
									@Override
									public void onFailure(HttpException error,
											String msg) {
										Log.e(TAG, "定位校车失败！");
										isrunning=false;
									}

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										try {
											String result = responseInfo.result;
											// The service wraps the JSON array in other text: keep
											// what lies between the first "{" and the last "}",
											// then start at the first "[". A reply with no "[" has
											// no position data.
											if (result.contains("[")) {
												result = result
														.substring(result.indexOf("{") + 1,
																result.lastIndexOf("}"));
												result = result
														.substring(result.indexOf("["));

												// Only the first car of the returned array is used,
												// since the request names a single car id.
												carinfo = ((List<SchoolCar>) gson
														.fromJson(result,type)).get(0);
												//更新位置
												handler.sendEmptyMessage(3);
											} else {
												Log.e(TAG,"无校车位置信息！");
											}
										} catch (Exception e) {
											Log.e(TAG,
													"获取校车当前位置错误："
															+ e.toString());
										}
										isrunning=false;
									}
								});
					
					}catch (Exception e) {
						Log.e(TAG,"获取校车当前位置错误："+ e.toString());
						isrunning=false;}
				}
			}
		};

		point = new LatLng(latitude, longitude);
		// 构建Marker图标
		bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_gcoding);
		
		// 启动定时器
		getNowLocation();
		
		// Loads the list on first entry only; when a car was chosen on an earlier visit, polling
		// starts at once without asking.
		if (CHOICECARID.equals("-1")) {
			// 获取所有校车列表
			getSchoolCarList(false);
		}
		
		t2=new Timer();
		TimerTask tt2=new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(3);
			}
		};
		// Redraws every second, independently of the 4-second poll, so the smoothing in
		// updateLoc() animates the marker between reports.
		t2.scheduleAtFixedRate(tt2, 1000, 1000);
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 如果轨迹定时器在运行
		if (timer != null) {
			// 关闭定时器
			timertask.cancel();
			timer.cancel();
			timer = null;
		}
		if (t2 != null) {
			t2.cancel();
			t2 = null;
		}
		// Drops any queued redraw so updateLoc() does not run against the map destroyed below.
		handler.removeMessages(3);
		// 销毁地图
		mMapView.onDestroy();
		app = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	public void updateLoc() {
		// Converts degrees to km using 111 km per degree, with longitude scaled by cos(latitude).
		// At latitude 39.9, cos ≈ 0.767: a 0.01° longitude gap is about 0.85 km, so the marker
		// moves 1/5 of the gap (0.002°) per call; a 0.01° latitude gap is 1.11 km, so it jumps
		// straight to the car and recenters. If the car coordinates do not parse, the catch
		// redraws the marker at its current spot.
		try {
			// 如果距离移动大于1km
			if (Math.abs(Double.valueOf(carinfo.getLongitude()) - longitude)
					* 111 * Math.cos(Math.toRadians(latitude)) > 1
					|| Math.abs(Double.valueOf(carinfo.getLatitude()) - latitude)
							* 111 > 1) {
				latitude = Double.valueOf(carinfo.getLatitude());
				longitude = Double.valueOf(carinfo.getLongitude());
				isSetMiddle = true;// 设置中心点在校车中，此项会在locInMiddle()中关闭
			} else {
				// 移动距离不大，平滑移动
				longitude += (Double.valueOf(carinfo.getLongitude()) - longitude) / 5;
				latitude += (Double.valueOf(carinfo.getLatitude()) - latitude) / 5;
			}

			locInMiddle();// 将地图中心点置于校车位置

			// 标注位置
			markPointOverlay();

		} catch (Exception e) {
			markPointOverlay();
		}
	}

	/**
	 * Clears all overlays first so only one marker is on the map.
	 */
	private void markPointOverlay() {
		point = new LatLng(latitude, longitude);
		option = new MarkerOptions().position(point).icon(bitmap);
		// 在地图上添加Marker，并显示
		mBaiduMap.clear();
		mBaiduMap.addOverlay(option);
	}

	private void markPoint() {
		// 构造定位数据
		mydata = new MyLocationData.Builder().latitude(latitude)
				.longitude(longitude).build();
		// 设置定位数据
		mBaiduMap.setMyLocationData(mydata);
	}

	/**
	 * Animates the map center to the marker only when isSetMiddle is set, then clears the flag so
	 * later redraws leave the user's panning alone.
	 */
	private void locInMiddle() {
		if (isSetMiddle) {
			isSetMiddle = false;
			LatLng ll = new LatLng(latitude, longitude);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
		case 4:
			finish();
			overridePendingTransition(R.anim.base_slide_left_in,R.anim.base_slide_right_out);
			break;
		case R.id.selectcar:
			showProgressDialog("正在加载，请稍候...");
			getSchoolCarList(false);
			break;
		case R.id.reset:
			// Reset button forces a one-time recenter on the current marker position.
			isSetMiddle=true;
			locInMiddle();
			break;
		}
	}

	private boolean isrunning = false;// 是否正在监听位置

	/**
	 * getNowLocation 刚开始，定时器自动获取当前位置
	 */
	public void getNowLocation() {
		// First poll after 500 ms, then every 4000 ms at a fixed rate.
		timer = new Timer();
		// schedule(task,time,period)等待time毫秒之后，开始每period毫秒执行一次task
		timer.scheduleAtFixedRate(timertask, 500, 4000);
	}

	/**
	 * 获取校车列表
	 */
	private void getSchoolCarList(final boolean isautodis) {
		// The list is fetched from the network only while the cached list is empty; after that,
		// each request reuses it.
		if (schoolcarlist.size() > 0) {
			// 通过Handler显示校车
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = Boolean.toString(isautodis);
			handler.sendMessage(msg);
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					httputils.send(HttpRequest.HttpMethod.GET, url_schoolcarlist, null,
							new RequestCallBack<String>() {
								@Override
								public void onFailure(HttpException error,
										String msg) {
									Log.e(TAG, "获取校车信息失败！");
									dismissProgressDialog();
									Toast.makeText(CarLocationActivity.this,
											"获取校车信息失败！", Toast.LENGTH_SHORT)
											.show();
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									String result = responseInfo.result;
									// Same unwrapping as in the polling task: text inside the
									// outer braces, then from the first "[".
									result = result.substring(result
											.indexOf("{") + 1, result
											.lastIndexOf("}"));
									if (result.contains("[")) {
										result = result.substring(result
												.indexOf("["));

										List<SchoolCar> list = gson
												.fromJson(result, type);
										// Appends to the cached list, which is empty whenever this
										// request is made.
										schoolcarlist.addAll(list);

										// 通过Handler显示校车
										Message msg = Message.obtain();
										msg.what = 1;
										msg.obj = Boolean.toString(isautodis);
										handler.sendMessage(msg);

									} else {
										// With auto-dismiss off, the user asked for the list, so
										// the empty result is reported and the progress dialog
										// closed.
										if (!isautodis) {
											Log.e(TAG, "无校车信息！");
											dismissProgressDialog();
											Toast.makeText(
													CarLocationActivity.this,
													"无校车信息！",
													Toast.LENGTH_SHORT).show();
										}
									}

								}
							});
				}
			});
		}
	}

	/**
	 * 显示校车
	 * 
	 * @param schoolCarlist
	 *            校车列表
	 * @param isautodis 是否在显示后延时自动关闭对话框，为true时自动关闭，为false时由用户手动选择并关闭
	 */
	private void showSchoolCars(List<SchoolCar> schoolCarlist,
			boolean isautodis) {
		if (schoolCarlist != null && schoolCarlist.size() > 0) {
			array_carname = new String[schoolCarlist.size()];
			array_carid = new String[schoolCarlist.size()];
			for (int i = 0; i < schoolCarlist.size(); i++) {
				array_carname[i] = schoolCarlist.get(i).getCarname();
				array_carid[i] = schoolCarlist.get(i).getId();
			}
			// Joins the ids without spaces, e.g. ids "3" and "12" give "[3,12]".
			String carIds=Arrays.toString(array_carid).replace(" ", "");

			// Requires a non-digit on each side of the chosen id, so "12" matches in "[3,12]" but
			// "2" does not match inside "12".
			String s=".*\\D{1}"+CHOICECARID+"\\D{1}.*";
			boolean boo=carIds.matches(s);
			//如果原先选择的车没了，则自动设“-1”为啥都没选
			int checkedID=0;

			// A stored choice that is no longer in the list falls back to "-1", which stops
			// polling; with no valid choice item 0 is the one preselected.
			if (CHOICECARID.equals("-1") || !boo) {
				CHOICECARID = "-1";
			} else {
				//找到之前选择的车在array_carid里面的位置
				for (int i=0;i<array_carid.length;i++) {
					if (CHOICECARID.equals(array_carid[i].trim())) {
						checkedID=i;
						break;
					}
				}

			}
			AlertDialog.Builder builder = new AlertDialog.Builder(
					contextThemeWrapper);
			builder.setSingleChoiceItems(array_carname, checkedID, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Ids and names are trimmed here because the list values are used as
							// stored.
							CHOICECARID = array_carid[which].trim();
							CHOICECARNAME=array_carname[which].trim();
							carname.setText(CHOICECARNAME);
							// A new car triggers one recenter once its first position is drawn.
							isSetMiddle=true;
							
							// 关闭校车列表框
							handler.sendEmptyMessage(2);
						}
					});
			dialog_selectschoolcar = builder.create();
			dialog_selectschoolcar.show();

			//自动消失校车列表框
			if (isautodis) {
				// Closes the dialog after 4000 ms on a background thread, sending message 2 so the
				// dismiss runs on the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// 延时4秒，然后自动消失
							new Thread();
							Thread.sleep(4000);
						} catch (InterruptedException e) {
						}
						// 关闭校车列表框
						handler.sendEmptyMessage(2);
					}
				}).start();
			}
		}
	}
}
