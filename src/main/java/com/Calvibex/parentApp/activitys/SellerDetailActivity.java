/*
 * Shows one merchant's detail page: its header, rating, address, phone, goods list and the first
 * page of user comments. The seller comes either as a Parcelable "item" extra or, when the
 * "sellertype" extra is "lbbseller", from a POST to the business service that returns seller 0 of
 * the result. Network callbacks and the background blur thread hand their results to the
 * main-thread handler by message code, and the handler fills the views. initViews must run before
 * getSellerComment, because it creates the comments list that the comment callback appends to.
 */
package com.Calvibex.parentApp.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Calvibex.parentApp.BaseActivity;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.adapter.SellerCommentAdapter;
import com.Calvibex.parentApp.customer.CustomDialog;
import com.Calvibex.parentApp.customer.MyListView;
import com.Calvibex.parentApp.entrys.SellerBranch;
import com.Calvibex.parentApp.entrys.SellerComment;
import com.Calvibex.parentApp.entrys.SellerItem;
import com.Calvibex.parentApp.utils.ImageCompressUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SellerDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Application object; onCreate registers this activity with it and onDestroy removes it, and
	 * it also supplies the synnum value sent with every request.
	 */
	private YouAnTongApp app;
	private ImageView back;
	/**
	 * The seller on display; initViews, initData, the goods adapter and every click target read
	 * it, so it must be set before initViews runs.
	 */
	private SellerItem item;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageView sellerPic;
	private TextView sellerAddress;
	private TextView pingFen;
	private TextView title;
	private TextView sellerOnTime;
	private TextView yhmd;
	private TextView sellerdetailAddress;
	private TextView sellerName;
	private TextView phone;
	private RatingBar sellerDetail_ratingbar;
	private RelativeLayout rl_sellerTop;
	private RelativeLayout callPhone;
	private MyListView goodList;
	private MyListView lv_comment;
	private TextView seller_jb;
	private TextView commentNum;
	private TextView starNum;
	private View v1;
	private View v2;
	private View v3;
	/**
	 * Created empty in initViews and filled by the comment callback; message 1 reads it, so that
	 * message needs initViews to have run first.
	 */
	private List<SellerComment> comments;
	/**
	 * Comment total cut from the raw comment response text, shown as-is before the "people
	 * reviewed" label.
	 */
	private String num;
	private SellerCommentAdapter adapter;
	private TextView allComment;
	private View bottomline;
	private RatingBar commentRatingBar;
	private TextView sellerAssess;
	private RelativeLayout sellerLocation;
	private RelativeLayout openTime;
	private View opentimeLine;
	private LinearLayout seller_all;
	// 拨打商家电话的弹窗
	private CustomDialog dialog;
	// 进入界面时传入的商家类型，用于区分是否需要从接口获取商家信息
	private String type;
	/**
	 * Created on the main thread while the activity is built, so every message is handled on the
	 * UI thread; code 1 means comments arrived, 2 means the blurred header drawable is ready, 3
	 * means the seller record was fetched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// 获取该商家的用户评价集合的子线程成功后的逻辑——主要是设置界面的数据显示
				commentNum.setText(num + "人评价");
				if (comments.size() > 0) {
					adapter = new SellerCommentAdapter(SellerDetailActivity.this, comments);
					lv_comment.setAdapter(adapter);
					// The request asks for at most 3 comments, so the "view all comments" link and
					// its divider show only when all 3 came back; 1 or 2 comments hide them.
					if (comments.size() > 2) {
						allComment.setVisibility(View.VISIBLE);
						bottomline.setVisibility(View.VISIBLE);
						allComment.setText("查看全部评论");
					} else {
						allComment.setVisibility(View.GONE);
						bottomline.setVisibility(View.GONE);
					}
				} else {
					// With no comments the adapter is never set, so the list stays empty and only
					// this placeholder text shows.
					sellerAssess.setText("还没有用户评价哦");
				}
				break;

			case 2:
				// 获取完毕网络图片后的逻辑——设置为商家界面的背景图片
				rl_sellerTop.setBackgroundDrawable((Drawable) msg.obj);
				break;
			// 从接口获取到该商家的详细信息成功后的逻辑
			case 3:
				// Fetched-seller path: the page stays hidden and the progress dialog stays up
				// until here; views are bound first so that comments has been created before the
				// comment request's reply can arrive.
				dismissProgressDialog();
				item = (SellerItem) msg.obj;
				seller_all.setVisibility(View.VISIBLE);
				initViews();
				getSellerComment();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sellerdetails);
		// Decides where the seller comes from; any value other than "lbbseller" falls back to the
		// Parcelable extra.
		type = getIntent().getStringExtra("sellertype");
		app = (YouAnTongApp) getApplication();
		// Paired with removeActivity in onDestroy.
		app.addActivity(this);
		seller_all = (LinearLayout) findViewById(R.id.seller_all);
		openTime = (RelativeLayout) findViewById(R.id.openTime);
		opentimeLine = findViewById(R.id.opentimeLine);
		// For "lbbseller" nothing is bound yet; message 3 later binds the views and fetches
		// comments.
		if ("lbbseller".equals(type)) {
			getBusiness();
		} else {
			item = getIntent().getParcelableExtra("item");
			seller_all.setVisibility(View.VISIBLE);
			initViews();
		}
		// Comments are fetched here only when no type was passed; the "lbbseller" path fetches
		// them from message 3, and any other non-null type never fetches them.
		if (type == null) {
			getSellerComment();
		}
	}

	private void initViews() {
		back = (ImageView) findViewById(R.id.sellerDetailback);
		sellerPic = (ImageView) findViewById(R.id.sellerPic);
		sellerAddress = (TextView) findViewById(R.id.sellerAddress);
		pingFen = (TextView) findViewById(R.id.pingFen);
		sellerOnTime = (TextView) findViewById(R.id.sellerOnTime);
		yhmd = (TextView) findViewById(R.id.yhmd);
		sellerdetailAddress = (TextView) findViewById(R.id.sellerdetailAddress);
		sellerName = (TextView) findViewById(R.id.sellerName);
		phone = (TextView) findViewById(R.id.phone);
		sellerDetail_ratingbar = (RatingBar) findViewById(R.id.sellerDetail_ratingbar);
		rl_sellerTop = (RelativeLayout) findViewById(R.id.rl_sellerTop);
		callPhone = (RelativeLayout) findViewById(R.id.callPhone);
		goodList = (MyListView) findViewById(R.id.goodList);
		seller_jb = (TextView) findViewById(R.id.seller_jb);
		commentNum = (TextView) findViewById(R.id.commentNum);
		starNum = (TextView) findViewById(R.id.starNum);
		v1 = findViewById(R.id.v1);
		v2 = findViewById(R.id.v2);
		v3 = findViewById(R.id.v3);
		// 判断该商家的id是否为5，区别类型
		if ("5".equals(item.getId())) {
			opentimeLine.setVisibility(View.GONE);
			openTime.setVisibility(View.GONE);
			seller_jb.setVisibility(View.GONE);
		} else {
			opentimeLine.setVisibility(View.VISIBLE);
			openTime.setVisibility(View.VISIBLE);
			seller_jb.setVisibility(View.VISIBLE);
		}
		allComment = (TextView) findViewById(R.id.allComment);
		bottomline = (View) findViewById(R.id.bottomline);
		commentRatingBar = (RatingBar) findViewById(R.id.comment_ratingbar);
		lv_comment = (MyListView) findViewById(R.id.lv_comment);
		sellerAssess = (TextView) findViewById(R.id.sellerAssess);
		sellerLocation = (RelativeLayout) findViewById(R.id.sellerLocation);
		title = (TextView) findViewById(R.id.title);
		comments = new ArrayList<SellerComment>();
		seller_jb.setOnClickListener(this);
		callPhone.setOnClickListener(this);
		yhmd.setOnClickListener(this);
		back.setOnClickListener(this);
		allComment.setOnClickListener(this);
		sellerLocation.setOnClickListener(this);
		// Image loader options must exist before initData, which loads the seller picture with
		// them.
		initImageLoader();
		initData();
		// 设置listview选项之间的分割线有无
		if (item.getB_list() == null || item.getB_list().size() == 0) {
			v1.setVisibility(View.GONE);
			v2.setVisibility(View.GONE);
			v3.setVisibility(View.GONE);
		}
		goodList.setAdapter(new GoodAdapter(item.getB_list()));
		goodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(SellerDetailActivity.this,
						GoodDetailActivity.class);
				// Passes the tapped goods entry and its seller; the cast requires SellerBranch to
				// be Parcelable.
				i.putExtra("good", (Parcelable) item.getB_list().get(position));
				i.putExtra("item", item);
				startActivity(i);
				overridePendingTransition(R.anim.base_slide_right_in,
						R.anim.base_slide_left_out);
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Asks the business service for a seller list with fixed query values and shows only the first
	 * entry; on success message 3 binds it, and in every other case only the progress dialog is
	 * dismissed.
	 */
	private void getBusiness() {
		showProgressDialog("正在获取商品信息...");
		RequestParams params = new RequestParams();
		params.addBodyParameter("bid", "0");
		params.addBodyParameter("longitude", "1");
		params.addBodyParameter("latitude", "1");
		params.addBodyParameter("type", "888");
		params.addBodyParameter("sort", "1");
		params.addBodyParameter("num", "10");
		params.addBodyParameter("page", "1");
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://service.example/LBBService.asmx/GetBusiness",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							// A reply with no "[" means no list, so the whole page is hidden.
							if (result.indexOf("[") != -1) {
								// Strips the outer braces and keeps from the first "[" on: a reply
								// like {"data":[{...}]} becomes [{...}].
								String s1 = result.substring(result.indexOf("{")+1, result
												.lastIndexOf("}"));
								String json = s1.substring(s1.indexOf("["));
								// A list of 9 characters or fewer, such as "[]", counts as holding
								// no seller; the dialog closes and the page stays hidden.
								if (json.length() > 9) {
									Gson gson = new Gson();
									Type type = new TypeToken<ArrayList<SellerItem>>() {
									}.getType();
									ArrayList<SellerItem> list = gson.fromJson(
											json, type);
									Message msg = Message.obtain();
									msg.what = 3;
									// Only the first seller is used; a parse failure or a
									// non-numeric rating later in initViews is caught below here
									// only for the parse.
									msg.obj = list.get(0);
									handler.sendMessage(msg);
								}else{
									dismissProgressDialog();
								}
							}else{
								dismissProgressDialog();
								seller_all.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							dismissProgressDialog();
						}
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dismissProgressDialog();
					}
				});
	}

	/**
	 * Fills the text, rating and picture views from item; both Float.parseFloat calls require
	 * pingxing to be a numeric string such as "4.5".
	 */
	private void initData() {
		// Pay-at-store button shows only when daodianfu is exactly "1".
		if ("1".equals(item.getDaodianfu())) {
			yhmd.setVisibility(View.VISIBLE);
		} else {
			yhmd.setVisibility(View.GONE);
		}
		sellerName.setText(item.getName());
		phone.setText(item.getMobile());
		// The picture is shown as-is in sellerPic, and once loaded a blurred copy becomes the
		// header background.
		imageLoader.displayImage(item.getImgurl(), sellerPic, options,
				new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}
					
					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
					}
					
					@Override
					public void onLoadingComplete(String arg0, View arg1,
							final Bitmap arg2) {
						// Blurring runs on a worker thread to keep it off the UI thread, and the
						// result goes back through message 2 because views may only be changed on
						// the main thread.
						new Thread(new Runnable() {

							@Override
							public void run() {
								Drawable drawable = ImageCompressUtils
										.BoxBlurFilter(arg2);
								Message msg = Message.obtain();
								msg.what = 2;
								msg.obj = drawable;
								handler.sendMessage(msg);
							}
						}).start();
					}
					
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
		sellerAddress.setText(item.getCity());
		pingFen.setText(item.getPingxing());
		starNum.setText(item.getPingxing());
		sellerDetail_ratingbar.setRating(Float.parseFloat(item.getPingxing()));
		sellerOnTime.setText("正常营业时间准时开门");
		// Distance is shown in metres, followed by a bar and the street address.
		sellerdetailAddress.setText("距您约" + item.getDistance() + "米" + "|"
				+ item.getAddress());
		commentRatingBar.setRating(Float.parseFloat(item.getPingxing()));
		title.setText(item.getName());
		
	}

	/**
	 * Builds a confirm dialog; OK dials the seller's mobile number with ACTION_CALL, Cancel just
	 * closes it.
	 */
	private void showDialog() {
		dialog = new CustomDialog.Builder(this).setTitle("提示").setMessage("是否呼叫商家")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:" + item.getMobile()));
						startActivity(intent);
					}
				}).create();
		// Showing a dialog from a finishing activity fails, so it is skipped then.
		if (dialog != null && !dialog.isShowing() && !isFinishing()) {
			dialog.show();
		}
	}

	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		// The default icon stands in while loading, for an empty URL and on failure; RGB_565
		// stores 2 bytes per pixel instead of 4, halving bitmap memory.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_default)
				.showImageOnFail(R.drawable.ic_default).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Each target opens its screen with the same slide-in animation, and back uses the reverse
	 * slide; most pass the current seller along.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.allComment:
			Intent intent1 = new Intent(SellerDetailActivity.this,
					SellerCommentActivity.class);
			intent1.putExtra("item", item);
			startActivity(intent1);
			overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
			break;
		case R.id.sellerDetailback:
			finish();
			overridePendingTransition(R.anim.base_slide_left_in,
					R.anim.base_slide_right_out);
			break;
		case R.id.seller_jb:
			Intent in = new Intent(SellerDetailActivity.this,
					ReportActivity.class);
			in.putExtra("businessid", item.getId());
			startActivity(in);
			overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
			break;
		case R.id.yhmd:
			Intent i = new Intent(SellerDetailActivity.this,
					SellerPayActicity.class);
			i.putExtra("item", item);
			startActivity(i);
			overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
			break;
		case R.id.sellerLocation:
			Intent inn = new Intent(SellerDetailActivity.this,
					SellerLocationActivity.class);
			// Coordinates are sent as separate extras as well as inside the seller.
			inn.putExtra("longitude", item.getLongitude());
			inn.putExtra("latitude", item.getLatitude());
			inn.putExtra("item", item);
			startActivity(inn);
			overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
			break;
		case R.id.callPhone:
			showDialog();
			break;
		}
	}

	/** 获取当前商家的评论列表及评论总条数 */
	private void getSellerComment() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("businessid", item.getId());
		params.addBodyParameter("num", "3");
		params.addBodyParameter("page", "1");
		params.addBodyParameter("spid", item.getId());
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST,
				"https://service.example/LBBService.asmx/GetComment_Business0215",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							// The total sits after the last "}": for a tail like
							// }lbbnum:12</string>, num becomes "12".
							String s = result.substring(result.lastIndexOf("}"));
							num = s.substring(s.indexOf("lbbnum:") + 7,
									s.indexOf("</string>"));
							// The comment array is cut from the first "[" to the last "]" inside
							// the outer braces; with no "[" no message is sent and the comment
							// section keeps its initial state.
							String s11 = result.substring(
									result.indexOf("{") + 1,
									result.lastIndexOf("}"));
							if (s11.indexOf("[") != -1) {
								String json = s11.substring(s11.indexOf("["),
										s11.lastIndexOf("]") + 1);
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<SellerComment>>() {
								}.getType();
								List<SellerComment> list = gson.fromJson(json,
										type);
								if (list != null) {
									// Appends rather than replaces, so the list grows if this
									// request runs again.
									comments.addAll(list);
								}
								handler.sendEmptyMessage(1);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.removeActivity(this);
	}

	/**
	 * Binds each goods entry to an item_goods row: title, current and struck-through old price,
	 * sold count, optional image and a bottom divider.
	 */
	class GoodAdapter extends BaseAdapter {
		private List<SellerBranch> list;

		public GoodAdapter(List<SellerBranch> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so no row is asked for.
			return list == null ? 0 : list.size();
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
			ViewHolder holder = null;
			// Recycled rows reuse their ViewHolder from the tag, so findViewById runs once per row
			// view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_goods, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.hasSelled = (TextView) convertView
						.findViewById(R.id.hasSelled);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.oldPrice = (TextView) convertView
						.findViewById(R.id.oldPrice);
				holder.head = (ImageView) convertView.findViewById(R.id.head);
				holder.line = convertView.findViewById(R.id.line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				final SellerBranch item = list.get(position);
				holder.title.setText(item.getB_title());
				holder.price.setText("￥" + item.getX_price());
				holder.oldPrice.setText("￥" + item.getY_price());
				// setFlags replaces all paint flags with strike-through only.
				holder.oldPrice.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				// The sold label is set only when ys is non-empty.
				if (!TextUtils.isEmpty(item.getYs())) {
					holder.hasSelled.setText("已售" + item.getYs());
				}
				// Rows without an image URL hide the image entirely instead of showing the default
				// icon.
				if (TextUtils.isEmpty(item.getB_imgurl())) {
					holder.head.setVisibility(View.GONE);
				} else {
					holder.head.setVisibility(View.VISIBLE);
					imageLoader.displayImage(item.getB_imgurl(), holder.head,
							options);
				}
				// Only the last row hides its divider, so with 4 entries rows 0 to 2 show it and
				// row 3 does not.
				if (position == getCount() - 1) {
					holder.line.setVisibility(View.INVISIBLE);
				} else {
					holder.line.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
			}
			return convertView;
		}

		class ViewHolder {
			ImageView head;
			TextView hasSelled;
			TextView title;
			TextView price;
			TextView oldPrice;
			TextView tv_other;
			LinearLayout ll_foot;
			View line;
		}
	}

}
