/*
 * Shows one product's detail screen. The product (good) and its seller (item) arrive as Intent
 * parcelables, along with the user's coordinates, and are written into the views. A POST request
 * then fetches the first three comments. onCreate must call initImageLoader before initView, and
 * initView before getSellerComment: the network callback fills the comments list created in
 * initView, then posts message 1 to handler, which updates the comment count and list on the main
 * thread. Taps go through onClick, which opens ordering, the map location, a call dialog, the web
 * detail page or all comments, or finishes the screen.
 */
package com.Calvibex.parentApp.activitys;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.adapter.SellerCommentAdapter;
import com.Calvibex.parentApp.customer.CustomDialog;
import com.Calvibex.parentApp.customer.DampView;
import com.Calvibex.parentApp.customer.MyListView;
import com.Calvibex.parentApp.entrys.SellerBranch;
import com.Calvibex.parentApp.entrys.SellerComment;
import com.Calvibex.parentApp.entrys.SellerItem;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 三级展示页面
 */
public class GoodDetailActivity extends Activity implements View.OnClickListener {
	private TextView goodName;
	private TextView goodDetail;
	private TextView goodDetail2;//图文详情
	private TextView goodHasSelled;
	private TextView buy;
	private TextView distance;
	private TextView bGoodName;
	private RelativeLayout goodDescripe;//图文详情
	private ImageView back;
	private ImageView phone;
	private YouAnTongApp app;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageView topImg;
	/**
	 * Comment total cut out of the response text; it stays null until a response is parsed and is
	 * read only by handler.
	 */
	private String num;
	private TextView title;
	private TextView sellerAddress;
	private TextView nowPrice;
	private TextView oldPrice;
	private TextView allComment;
	private TextView starNum;
	private TextView commentNum;
	private MyListView lv_comment;
	private View bottomline;
	private TextView sellerAssess;
	private TextView twxq;

	private RatingBar commentRatingBar;
	private SellerCommentAdapter adapter;

	private List<SellerComment> comments;
	/**
	 * The user's position, read from the Intent; each coordinate is 0 when its extra is absent.
	 */
	private Double latitude;
	private Double longitude;
	/**
	 * Fixed end point passed to both startNavi and startWebNavi; nothing in this class assigns
	 * these fields.
	 */
	double mLat2=40.056858;
	double mLon2=116.308194;
	private RelativeLayout rl_sellerdetail;
	private RelativeLayout top;
	private SellerItem item;
	private CustomDialog dialog;
	private SellerBranch good;
	private String type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gooddetail);
		app=(YouAnTongApp)getApplication();
		longitude=getIntent().getDoubleExtra("longitude", 0);
		latitude=getIntent().getDoubleExtra("latitude", 0);
		// item and good are dereferenced in initView, initData and getSellerComment without null
		// checks, so the launching Intent must supply both.
		item=getIntent().getParcelableExtra("item");
		good=getIntent().getParcelableExtra("good");
		app.addActivity(this);
		app.addSellerActivity(this);
		// initView calls imageLoader.displayImage with options, so both must be set before it
		// runs.
		initImageLoader();
		initView();
		initData();
		getSellerComment();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		comments=new ArrayList<SellerComment>();
		goodDescripe=(RelativeLayout) findViewById(R.id.goodDescripe);
		rl_sellerdetail=(RelativeLayout) findViewById(R.id.rl_sellerdetail);
		topImg=(ImageView) findViewById(R.id.img);
		imageLoader.displayImage(good.getB_imgurl(), topImg, options);
		final DampView view=(DampView) findViewById(R.id.dampView);
		view.setRelativeLayout(rl_sellerdetail);
		top=(RelativeLayout) findViewById(R.id.top_gooddetail);
		// The top bar starts fully transparent, and the scroll listener below raises its alpha as
		// the banner scrolls away.
		top.getBackground().setAlpha(0);

		title=(TextView) findViewById(R.id.title);
		sellerAddress=(TextView) findViewById(R.id.sellerAddress);
		nowPrice=(TextView) findViewById(R.id.nowPrice);
		oldPrice=(TextView) findViewById(R.id.oldPrice);
		oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		allComment=(TextView) findViewById(R.id.allComment);
		bottomline=(View) findViewById(R.id.bottomline);
		twxq=(TextView) findViewById(R.id.twxq);
		commentNum=(TextView) findViewById(R.id.commentNum);
		starNum=(TextView) findViewById(R.id.starNum);
		goodDetail2=(TextView) findViewById(R.id.goodDetail2);
		commentRatingBar=(RatingBar) findViewById(R.id.comment_ratingbar);
		lv_comment=(MyListView) findViewById(R.id.lv_comment);
		sellerAssess=(TextView) findViewById(R.id.sellerAssess);
		phone=(ImageView) findViewById(R.id.phone);
		back=(ImageView) findViewById(R.id.sellerDback);
		goodHasSelled=(TextView) findViewById(R.id.goodHasSelled);
		goodDetail=(TextView) findViewById(R.id.goodDetail);
		goodName=(TextView) findViewById(R.id.goodName);
		bGoodName=(TextView) findViewById(R.id.bGoodName);//图文详情底部商品名字
		distance=(TextView) findViewById(R.id.distance);
		buy=(TextView) findViewById(R.id.buy);
		// The image-and-text row gets a click listener only when the product has a URL, so the
		// goodDescripe case in onClick runs only then.
		if(!TextUtils.isEmpty(good.getB_url())){
			twxq.setVisibility(View.VISIBLE);
			goodDescripe.setOnClickListener(this);;
		}else{
			twxq.setVisibility(View.GONE);
		}
		buy.setOnClickListener(this);
		phone.setOnClickListener(this);
		sellerAddress.setOnClickListener(this);
		back.setOnClickListener(this);
		allComment.setOnClickListener(this);

		view.setOnScrollChangedListener(new DampView.OnScrollChangedListener() {

			@Override
			public void onScrollChanged(DampView who, int l, int t, int oldl,
					int oldt) {
				// Heights are 0 before layout, so this check skips scroll events that come before
				// the banner has been measured.
				if(rl_sellerdetail!=null&&rl_sellerdetail.getHeight()>0){
					// Fade distance is the banner height minus the top bar height, so the bar is
					// opaque once the banner is hidden behind it. Example: banner 600, bar 100
					// gives 500; scroll t=250 gives alpha (250/500)*200=100; at t≥500 alpha jumps
					// to 255.
					int height=rl_sellerdetail.getHeight()-top.getHeight();
					if(t<height){
						int alpha=(int) ((new Float(t)/new Float(height))*200);
						top.getBackground().setAlpha(alpha);
					}else{
						top.getBackground().setAlpha(255);
					}
				}
			}
		});
	}
	private void initData() {
		goodHasSelled.setText("已售 "+good.getYs());
		goodName.setText(good.getB_title());
		bGoodName.setText(item.getName());
		goodDetail2.setText(good.getB_content());
		nowPrice.setText("￥"+good.getX_price());
		oldPrice.setText("￥"+good.getY_price());
		sellerAssess.setText("用户评价");
		distance.setText("大约距离您"+item.getDistance()+"米");
		starNum.setText(item.getPingxing());
		// pingxing must be a numeric string, because Float.parseFloat throws on anything else and
		// the star count and rating bar both use it.
		commentRatingBar.setRating(Float.parseFloat(item.getPingxing()));
	}
	/**
	 * Opens Baidu Map app navigation from the user's coordinates to the fixed end point, labelled
	 * with the seller's address; if the app cannot navigate, the call-the-seller dialog is shown
	 * instead.
	 */
	private void startNavi() {
		LatLng pt1 = new LatLng(latitude, longitude);
		// 构建 导航参数
		LatLng pt2 = new LatLng(mLat2, mLon2);
		NaviParaOption para = new NaviParaOption()
		.startPoint(pt1).endPoint(pt2)
		.startName("").endName(item.getAddress());
		try {
			BaiduMapNavigation.openBaiduMapNavi(para, this);
		} catch (BaiduMapAppNotSupportNaviException e) {
			e.printStackTrace();
			showDialog();
		}
	}
	/**
	 * Same route as startNavi but opened as Baidu's web navigation, with no place names.
	 */
	public void startWebNavi(){
		LatLng pt1 = new LatLng(latitude, longitude);
		// 构建 导航参数
		LatLng pt2 = new LatLng(mLat2, mLon2);
		NaviParaOption para = new NaviParaOption()
		.startPoint(pt1)
		.endPoint(pt2);
		BaiduMapNavigation.openWebBaiduMapNavi(para, this);
	}
	private void initImageLoader() {
		imageLoader=ImageLoader.getInstance();
		// A default drawable covers loading, empty URIs and failures; RGB_565 uses 2 bytes per
		// pixel instead of 4, which halves bitmap memory.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_default) 
		.showImageForEmptyUri(R.drawable.ic_default) 
		.showImageOnFail(R.drawable.ic_default) 
		.cacheInMemory(true) 
		.cacheOnDisk(true) 
		.considerExifParams(true) 
		.bitmapConfig(Bitmap.Config.RGB_565) 
		.build(); 
	}

	private void showDialog() {
		// The positive button dials the seller's mobile with ACTION_CALL, which needs the
		// CALL_PHONE permission.
		dialog = new CustomDialog.Builder(this).setTitle("提示").setMessage("是否呼叫商家").setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+item.getMobile()));
				startActivity(intent);
			}
		}).create();
		// The dialog is shown only while the activity is not finishing, because showing a window
		// for a finishing activity can fail.
		if(dialog!=null&&!dialog.isShowing()&&!isFinishing()){
			dialog.show();
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buy://购买
			Intent intent = new Intent(GoodDetailActivity.this,PostOrderActivity.class);
			intent.putExtra("good", good);
			intent.putExtra("item", item);
			// x_price must parse as a float; type 2 is passed along to PostOrderActivity with the
			// product and seller.
			intent.putExtra("normalMoney", Float.parseFloat(good.getX_price()));
			intent.putExtra("type", 2);
			startActivity(intent);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
			break;
		case R.id.sellerAddress://点击地址
			Intent i=new Intent(GoodDetailActivity.this,SellerLocationActivity.class);
			i.putExtra("longitude", item.getLongitude());
			i.putExtra("latitude", item.getLatitude());
			i.putExtra("item", item);
			startActivity(i);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
			break;
		case R.id.phone://拨打电话
			showDialog();
			break;
		case R.id.goodDescripe://图文详情
			Intent intent2 = new Intent(GoodDetailActivity.this,AdDetailActivity.class);
			intent2.putExtra("url", good.getB_url());
			intent2.putExtra("title", good.getB_title());
			startActivity(intent2);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
			break;
		case R.id.allComment://全部评论
			Intent intent1 = new Intent(GoodDetailActivity.this,SellerCommentActivity.class);
			intent1.putExtra("good", good);
			intent1.putExtra("item", item);
			startActivity(intent1);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
			break;
		case R.id.sellerDback://返回
			finish();
			// The slide animations mirror those used when opening screens, so the exit slides back
			// the other way.
			overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
			break;
		default:
			break;
		}
	}
	//获得商品对应的评论内容
	private void getSellerComment() {
		// Asks for page 1 with 3 comments for this seller (businessid) and product (spid), sending
		// the app password as synnum.
		RequestParams params=new RequestParams();
		params.addBodyParameter("businessid", item.getId()); 
		params.addBodyParameter("spid", good.getSpid()); 
		params.addBodyParameter("num", "3"); 
		params.addBodyParameter("page", "1"); 
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils utils=new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, "https://api.example/LBBService.asmx/GetComment_Business0215", params,new RequestCallBack<String>() {

			// Failures are ignored: no message is sent, so the count and list keep their layout
			// defaults.
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				// 评论总数跟在最后一个 "}" 之后，格式为 "lbbnum:<数量></string>"
				String s=result.substring(result.lastIndexOf("}"));
				num=s.substring(s.indexOf("lbbnum:")+7, s.indexOf("</string>"));
				try {
					// Takes the text between the first "{" and the last "}", then the span from
					// the first "[" through the last "]", and parses that span with Gson as a
					// SellerComment list.
					String s11=result.substring(result.indexOf("{")+1, result.lastIndexOf("}"));
					// If the response holds no "[", no message is posted, so the count text is not
					// updated.
					if(s11.indexOf("[")!=-1){
						String s1=s11.substring(s11.indexOf("["), s11.lastIndexOf("]")+1);
						Gson gson=new  Gson();
						Type type=new TypeToken<ArrayList<SellerComment>>() {
						}.getType();
						List<SellerComment> list=gson.fromJson(s1, type);
						if(list!=null){
							comments.addAll(list);
						}
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// After a parse error the message is still posted, so the count is shown with
					// whatever comments were already added.
					handler.sendEmptyMessage(1);
				}
			}

		});
	}
	/**
	 * Created on the main thread during construction, so handleMessage runs there and may touch
	 * views posted from the HTTP callback.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				commentNum.setText(num+"人评价");
				// Example: 3 comments show the list and the "view all comments" link, 2 comments
				// hide the link and its line, and 0 comments replace the review heading with a
				// no-reviews message.
				if(comments.size()>0){
					adapter=new SellerCommentAdapter(GoodDetailActivity.this,comments);
					lv_comment.setAdapter(adapter);
					if(comments.size()>2){
						allComment.setVisibility(View.VISIBLE);
						bottomline.setVisibility(View.VISIBLE);
						allComment.setText("查看全部评论");
					}else{
						allComment.setVisibility(View.GONE);
						bottomline.setVisibility(View.GONE);
					}
				}else{
					sellerAssess.setText("还没有用户评价哦");
				}
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes both registrations made in onCreate.
		app.removeActivity(this);
		app.removeSellerActivity(this);
	}
}
