/*
 * Shows one shop product in a detail screen and lets the user pick an option label and a quantity
 * and add the product to the cart. onCreate reads the product passed in the intent, fills the
 * header, prices, countdown and embedded web page, then starts two POST requests: one for
 * comments, one for option labels. Their callbacks post codes 1 and 6 to mHandler, which builds
 * the comment list and the label rows. The order path also runs through mHandler: code 2 posts an
 * order, code 5 posts a bill for the returned order id, and code 3 opens the wallet payment
 * screen.
 */
package com.Calvibex.parentApp.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Calvibex.parentApp.BaseActivity;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.adapter.SellerCommentAdapter;
import com.Calvibex.parentApp.customer.DampView;
import com.Calvibex.parentApp.customer.DampView.OnScrollChangedListener;
import com.Calvibex.parentApp.customer.MyListView;
import com.Calvibex.parentApp.entrys.SellerBranch;
import com.Calvibex.parentApp.entrys.SellerComment;
import com.Calvibex.parentApp.entrys.SellerItem;
import com.Calvibex.parentApp.entrys.SpLabel;
import com.Calvibex.parentApp.utils.ToastUtil;
import com.Calvibex.parentApp.utils.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity for a single product; it is its own click listener for the fixed buttons on the screen,
 * while label chips and popup buttons get their own anonymous listeners.
 */
public class HappyBabyShopDetailsActivity extends BaseActivity implements OnClickListener{
	private ImageView back;
	private DampView shopDetailScrollView;
	private LinearLayout shopDetailWeb_pb;
	private RatingBar commentRatingBar;
	private ImageView happy_shop_details_image;
	private TextView happy_shop_details_title,happy_shop_details_tname,
	happy_shop_details_price,happy_shop_details_abstract,happy_shop_details_abstract_price;
	private TextView sellerAssess;
	private TextView allComment;
	private RelativeLayout happy_baby_shop_details; // 顶部布局
	private RelativeLayout shopdetail;// 顶部布局

	private ImageLoader imageLoader;
	private SellerBranch shop;

	/** 拥有的所有标签 */
	private List<SpLabel> labelList;
	/** 拥有的所有标签控件 */
	private List<TextView> label_tvList;

	/**
	 * Quantity chosen in the popup, kept between shop.getBuynum() as the floor and
	 * shop.getLimitNum() as the ceiling.
	 */
	private int buyNum;
	/** 默认份数 */
	private TextView good_everyNum;
	/** 倒计时 */
	private TextView good_djs;
	/** 价格 */
	private TextView oldPrice;
	private MyListView lv_comment;
	private TextView tv_Parameter;
	private TextView goodDetail2;

	private WebView  web_goodDetail;// 内嵌网页
	private RelativeLayout topImg;
	private TextView order_toCart;
	private TextView order_delete;
	private TextView starNum;
	private RelativeLayout goodDescripe;
	/**
	 * Comment count text cut from the comment response, shown as the count in the comment header.
	 */
	private String num;
	/**
	 * Value of the intent extra "type": 0 and 1 enable the two bottom buttons, 2 and 3 grey them
	 * out, and any other value leaves the layout defaults.
	 */
	private int type;
	private SellerItem item;
	private List<SellerComment> comments;
	private SellerCommentAdapter adapter;
	private TextView goodPrice,textview1;
	private LinearLayout labels_layout;
	/**
	 * Length in milliseconds of the start countdown, kept so the end countdown can subtract the
	 * time already waited.
	 */
	private long timescale=0l;
	/**
	 * Holds only the latest countdown; when the start countdown finishes, setDates replaces it
	 * with the end countdown, and onDestroy cancels whichever is current.
	 */
	private CountDownTimer timer;
	private View popView;
	private PopupWindow popupWindow;
	private View bottomline;
	private YouAnTongApp app;
	/**
	 * These constants double as mHandler message codes: 3 opens payment, 4 shows the failure
	 * toast, 5 posts the bill, and 2 starts the order.
	 */
	private static final int POSTSUCCESS = 3;
	private static final int POSTFAILLE = 4;
	private static final int LBBPAY = 5;
	private static final int INTENTLBBPAY = 2;

	/**
	 * Order matters here. initImageLoader must set imageLoader and options before initViews uses
	 * them. initViews, through initPopView, creates goodPrice and labels_layout before any label
	 * response can reach addLabel. setDates runs after initViews, so its enable or disable of the
	 * buttons overrides the one chosen by type.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.happy_baby_shop_details);
		// The whole screen needs this parcelable; every later step dereferences shop, so an intent
		// without it fails at once.
		shop=(SellerBranch) getIntent().getParcelableExtra("shop");
		type=getIntent().getIntExtra("type", 0);
		// Fixed item passed on to the full comment screen; its id "5" is the same literal sent as
		// businessid in the comment and order requests.
		item = new SellerItem();
		item.setId("5");
		item.setName("示例商城");

		initImageLoader();
		initViews();
		setDates();
		getSellerComment();
		getLabel();
	}
	/**
	 * Besides building the image options, registers this activity with the application object;
	 * onDestroy removes it again.
	 */
	private void initImageLoader() {
		app=(YouAnTongApp) getApplication();
		app.addActivity(this);
		app.addSellerActivity(this);
		imageLoader = ImageLoader.getInstance();
		// Options for the large header image, held in the field of the same name: memory and disk
		// caching, and RGB_565 bitmaps to halve memory per pixel.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_default) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.no) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.no) // 设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build(); // 创建配置过得DisplayImageOption对象  
	}
	/**
	 * Finds every view, sets the initial look of the header and buttons, fills product text and
	 * prices, and then builds the web view and the purchase popup.
	 */
	private void initViews() {
		label_tvList=new ArrayList<TextView>();
		labelList=new ArrayList<SpLabel>();
		comments=new ArrayList<SellerComment>();
		order_toCart=(TextView) findViewById(R.id.order_toCart);

		shopdetail=(RelativeLayout) findViewById(R.id.shopDetail);
		happy_shop_details_title=(TextView) findViewById(R.id.happy_shop_details_title);
		happy_shop_details_image=(ImageView) findViewById(R.id.happy_shop_details_image);
		happy_shop_details_tname=(TextView) findViewById(R.id.happy_shop_details_tname);
		happy_shop_details_price=(TextView) findViewById(R.id.happy_shop_details_price);
		happy_baby_shop_details=(RelativeLayout) findViewById(R.id.happy_baby_shop_details);
		back=(ImageView) findViewById(R.id.back);
		shopDetailScrollView=(DampView) findViewById(R.id.shopDetailScrollView);
		shopDetailWeb_pb=(LinearLayout) findViewById(R.id.shopDetailWeb_pl);
		topImg=(RelativeLayout) findViewById(R.id.topImg);
		web_goodDetail=(WebView) findViewById(R.id.web_gooddetail);
		order_delete=(TextView) findViewById(R.id.order_delete);

		// The title bar starts fully transparent, title hidden, and the scroll listener fades both
		// in.
		happy_baby_shop_details.getBackground().setAlpha(0);
		happy_shop_details_title.setText(shop.getB_title());
		happy_shop_details_title.setAlpha(0);
		back.setImageResource(R.drawable.backarrow3);

		// setOnClickListener marks a view clickable, so in the grey branch no listener is attached
		// and setClickable(false) stays in effect.
		if(type==1||type==0){
			order_toCart.setBackgroundResource(R.drawable.orangebgbt);
			order_toCart.setOnClickListener(this);
			order_toCart.setClickable(true);
			order_delete.setBackgroundResource(R.drawable.redbgbt2);
			order_delete.setOnClickListener(this);
			order_delete.setClickable(true);
		}else if(type==2||type==3){
			order_toCart.setBackgroundColor(getResources().getColor(R.color.grey4));
			order_toCart.setClickable(false);
			order_delete.setBackgroundColor(getResources().getColor(R.color.grey4));
			order_delete.setClickable(false);
		}

		// Fades the title bar in as the header image scrolls away, using t, the new vertical
		// scroll offset.
		shopDetailScrollView.setOnScrollChangedListener(new OnScrollChangedListener() {
			@Override
			public void onScrollChanged(DampView so, int l, int t,
					int oldl, int oldt) {
				if (topImg != null&&topImg.getHeight()>0) {
					// temp is the scroll offset at which the header image's bottom meets the title
					// bar's bottom.
					int temp = topImg.getHeight() - happy_baby_shop_details.getHeight();
					// With image height 600 and bar height 100, temp is 500; any t up to 400 keeps
					// the bar fully transparent.
					if (t < temp && temp - t >=happy_baby_shop_details.getHeight()) {
						happy_shop_details_title.setAlpha(0);
						happy_baby_shop_details.getBackground().setAlpha(0);
						back.setImageResource(R.drawable.backarrow3);
					} else if (t < temp&& temp - t <happy_baby_shop_details.getHeight()) {
						// Partial fade between temp minus bar height and temp. With temp 500 and t
						// 450: 450/500*200 = 180 background alpha, and the title alpha is 180/255,
						// about 0.71.
						int tempAlpha = (int) ((new Float(t) /new Float(temp)) * 200);
						happy_shop_details_title.setAlpha(tempAlpha / 255f);
						happy_baby_shop_details.getBackground().setAlpha(tempAlpha);
						back.setImageResource(R.drawable.backarrow3);
					} else if (t >= temp) {
						// Once the image has scrolled under the bar, the bar is opaque and the
						// back arrow switches to the white icon.
						happy_shop_details_title.setAlpha(1f);
						back.setImageResource(R.drawable.whiteback);
						happy_baby_shop_details.getBackground().setAlpha(255);
					}
				}
			}
		});

		good_djs=(TextView) findViewById(R.id.good_djs);
		oldPrice=(TextView) findViewById(R.id.oldPrice);
		// Strikes through the original price so it reads as the price before discount.
		oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
		good_everyNum=(TextView) findViewById(R.id.good_everyNum);
		starNum=(TextView) findViewById(R.id.starNum);
		sellerAssess=(TextView) findViewById(R.id.sellerAssess);
		tv_Parameter=(TextView) findViewById(R.id.tv_Parameter);

		commentRatingBar=(RatingBar) findViewById(R.id.comment_ratingbar);
		allComment=(TextView) findViewById(R.id.allComment);
		bottomline=(View) findViewById(R.id.bottomline);
		goodDescripe=(RelativeLayout) findViewById(R.id.goodDescripe);
		lv_comment=(MyListView) findViewById(R.id.lv_comment);
		goodDetail2=(TextView) findViewById(R.id.goodDetail2);

		goodDescripe.setOnClickListener(this);
		allComment.setOnClickListener(this);
		// Attaches the cart listener again for every type other than 2 and 3, including types
		// outside 0 to 3 that the branch above left untouched.
		if(type!=2&&type!=3){
			order_toCart.setOnClickListener(this);
		}

		imageLoader.displayImage(shop.getB_imgurl(), happy_shop_details_image, options);
		happy_shop_details_tname.setText(shop.getB_title());
		oldPrice.setText(shop.getY_price());
		happy_shop_details_price.setText("￥"+shop.getX_price());

		// Both helpers read shop, so they run after the text fields are filled from it.
		initWebView();
		initPopView();
	}


	/**
	 * Loads the product page from shop.getB_url() into the embedded view, with JavaScript, plugins
	 * and script-opened windows allowed.
	 */
	private void initWebView() {
		WebSettings settings = web_goodDetail.getSettings();        

		settings.setJavaScriptEnabled(true);  
		settings.setDefaultTextEncodingName("utf-8");                   
		settings.setPluginState(PluginState.ON);  
		settings.setJavaScriptCanOpenWindowsAutomatically(true); 

		web_goodDetail.setWebViewClient(new WebViewClient() {
			@Override//开始加载网页的回调处
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override//结束加载的回调
			public void onPageFinished(WebView view, String url) {
				// The loading indicator is hidden only when a page finishes; nothing hides it if
				// loading never completes.
				shopDetailWeb_pb.setVisibility(View.GONE);
			}
		}
				);

		web_goodDetail.loadUrl(shop.getB_url());
	}

	/**
	 * Index into labelList and label_tvList of the one selected label, or -1 when none is
	 * selected; addCart reads it to choose the option sent.
	 */
	private int checkPosition=-1;//判断标签是否被选中。默认为-1
	/** 按标签长度分行排列标签，每行满5个单位后换行 */
	private void addLabel() {
		// label_tvList is rebuilt in the same order as labelList, so a chip's tag index finds both
		// its label data and its view.
		if(label_tvList.size()!=0){
			label_tvList.clear();
		}

		// One shared LayoutParams object serves every row: full width, with 14 and 8 margins.
		int size=labelList.size();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(14, 8, 14, 8);

		ArrayList<TextView> childBtns=new ArrayList<TextView>();

		String item;
		int totoalBtns=0;
		for (int i=0; i < size; i++){
			item=labelList.get(i).getSptype();
			LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			// Label text length sets a width cost: under 4 characters costs 1, under 8 costs 2,
			// else 3. Lengths 2, 5 and 9 cost 1+2+3 = 6, which reaches 5 on the third label and
			// closes a row holding all three.
			final int length=item.length();
			if (length < 4) {
				totoalBtns++; //small btns take 1 points
			}else if (length < 8) {
				totoalBtns+=2; //medium btns take 2 points
			} else {
				totoalBtns+=3; //large btns take 3 points
			}
			itemParams.width=LayoutParams.WRAP_CONTENT;
			itemParams.setMargins(8, 8, 8, 8);
			final TextView childBtn=(TextView) LayoutInflater.from(this).inflate(R.layout.item_tv, null);
			childBtn.setText(item);
			// The tag stores the position i, which the click handler unboxes to index labelList
			// and label_tvList.
			childBtn.setTag(i);
			childBtn.setBackgroundResource(R.drawable.goodlabel);
			label_tvList.add(childBtn);
			childBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Selecting an unchecked label first resets the previous selection's data,
						// text colour and background, so at most one label is checked at a time.
						if(!labelList.get((Integer)v.getTag()).isIscheck()){
							if(checkPosition!=-1){
								labelList.get(checkPosition).setIscheck(false);
								label_tvList.get(checkPosition).setTextColor(getResources().getColor(R.color.mblack));
								label_tvList.get(checkPosition).setBackgroundResource(R.drawable.goodlabel);
							}
							childBtn.setTextColor(getResources().getColor(R.color.lightred));
							childBtn.setBackgroundResource(R.drawable.goodlabelchecked);
							labelList.get((Integer)v.getTag()).setIscheck(true);
							checkPosition=(Integer)v.getTag();
							// The popup price switches to the selected label's money; deselecting
							// falls back to shop.getX_price().
							goodPrice.setText("￥"+labelList.get(checkPosition).getMoney());
						}else{
							childBtn.setTextColor(getResources().getColor(R.color.mblack));
							childBtn.setBackgroundResource(R.drawable.goodlabel);
							// Only the currently selected label can be cleared; checkPosition and
							// the price revert only when the tapped tag matches it.
							if(checkPosition==(Integer)v.getTag()){
								labelList.get(checkPosition).setIscheck(false);
								checkPosition=-1;
								goodPrice.setText("￥"+shop.getX_price());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			childBtn.setLayoutParams(itemParams);
			childBtns.add(childBtn);

			// A row is flushed as soon as its cost reaches 5, so a row can hold up to 7 points
			// when a large label lands last.
			if(totoalBtns >=5) {
				LinearLayout horizLL = new LinearLayout(this);
				horizLL.setOrientation(LinearLayout.HORIZONTAL);
				horizLL.setLayoutParams(layoutParams);
				for (final TextView addTv : childBtns) {
					horizLL.addView(addTv);
				}
				labels_layout.addView(horizLL);
				childBtns.clear();
				totoalBtns=0;
			}
		}
		// Labels left over after the loop, with a cost under 5, form a final shorter row.
		if(!childBtns.isEmpty()) {
			LinearLayout horizLL = new LinearLayout(this);
			horizLL.setOrientation(LinearLayout.HORIZONTAL);
			horizLL.setLayoutParams(layoutParams);
			for (TextView tv : childBtns) {
				horizLL.addView(tv);
			}
			labels_layout.addView(horizLL);
			childBtns.clear();
		}
	}


	private ImageView goodImage,close,num_add,num_del;
	private TextView goodName,sure,goodNum,tv_goodnum;
	private DisplayImageOptions options;

	/**
	 * Builds the purchase popup once. It fills image, name, price and quantity unit from shop, and
	 * wires the quantity buttons, the close button and the confirm button, which dismisses and
	 * then calls addCart.
	 */
	private void initPopView() {
		popView=View.inflate(this, R.layout.pop_happyshopdetail, null);
		popupWindow=new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);

		goodImage=(ImageView) popView.findViewById(R.id.goodImage2);
		close=(ImageView) popView.findViewById(R.id.close1);
		num_add=(ImageView) popView.findViewById(R.id.num_add1);
		num_del=(ImageView) popView.findViewById(R.id.num_del1);
		goodName=(TextView) popView.findViewById(R.id.goodName2);
		goodPrice=(TextView) popView.findViewById(R.id.goodPrice1);
		sure=(TextView) popView.findViewById(R.id.sure1);
		goodNum=(TextView) popView.findViewById(R.id.tv_goodNum);
		textview1=(TextView) popView.findViewById(R.id.textView1);

		tv_goodnum=(TextView) popView.findViewById(R.id.tv_goodnum1);
		labels_layout=(LinearLayout) popView.findViewById(R.id.labels_layout);

		// shop.getBuynum() must parse as an integer; it is both the starting quantity and the
		// lowest value num_del allows.
		buyNum=Integer.parseInt(shop.getBuynum());
		tv_goodnum.setText(""+buyNum);

		popupWindow.setAnimationStyle(R.style.popshopDetail_anim_style);
		// Focusable and outside-touchable are set after construction, which passed false for
		// focus, so the popup can take input while shown.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// 设置图片显示相关参数
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_default)
		.showImageForEmptyUri(R.drawable.ic_default)
		.showImageOnFail(R.drawable.ic_default)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(10))
		.build();

		// Uses the local options declared above, which round the corners with radius 10 and use
		// ic_default for every placeholder, not the options field used for the header.
		imageLoader.displayImage(shop.getB_imgurl(), goodImage, options);
		goodName.setText(shop.getB_title());
		goodPrice.setText("￥"+shop.getX_price());
		sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing first runs the dismiss listener, which restores the window alpha
				// before the cart request shows its progress dialog.
				popupWindow.dismiss();
				addCart();
			}
		});
		goodNum.setText("购买数量("+shop.getBuyunit()+")");
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		num_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Increments only while below the limit. With buynum 2 and limit 5, the quantity
				// can range from 2 to 5.
				if(buyNum < Integer.valueOf(shop.getLimitNum())){
					buyNum++;
					tv_goodnum.setText(""+buyNum);
				}
			}
		});
		num_del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Decrements only while above the starting quantity, so it never drops below the
				// minimum purchase.
				if(buyNum > Integer.valueOf(shop.getBuynum())){
					buyNum--;
					tv_goodnum.setText(""+buyNum);
				}
			}
		});
		// The screen is dimmed to 0.5 when the popup opens; each dismissal restores it to 1.
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				Util.backgroundAlpha(1f,HappyBabyShopDetailsActivity.this);
			}
		});
	}

	/**
	 * Fetches page 1 of comments, 3 per page, for this product and hands the parsed list to
	 * mHandler code 1.
	 */
	private void getSellerComment() {
		RequestParams params=new RequestParams();
		params.addBodyParameter("businessid", "5");
		params.addBodyParameter("spid", shop.getId());
		params.addBodyParameter("num", "3");
		params.addBodyParameter("page", "1");
		params.addBodyParameter("synnum", app.getPassword());
		System.out.println("====="+shop.getId());
		HttpUtils utils=new HttpUtils();
		utils.send(HttpMethod.POST, "http://app.mall.example/LBBService.asmx/GetComment_Business0215", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A failed request still posts code 1, so the header and image sizing in the
				// handler still run.
				mHandler.sendEmptyMessage(1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				// The count comes from the text after the last '}': what lies between "lbbnum:"
				// and the closing string tag. For a tail of lbbnum:12</string>, num is "12". This
				// runs outside the try, so a response without those markers throws here.
				String s = result.substring(result.lastIndexOf("}"));
				num = s.substring(s.indexOf("lbbnum:")+7, s.indexOf("</string>"));

				try {
					// Strips the outer braces, then takes the comment array from the first '[' to
					// the last ']' inside them.
					String s11 = result.substring(result.indexOf("{")+1, result.lastIndexOf("}"));

					int index = s11.indexOf("[");

					if(index!=-1){
						String json = s11.substring(s11.indexOf("["), s11.lastIndexOf("]")+1);
						Gson gson=new Gson();
						Type type = new TypeToken<ArrayList<SellerComment>>() {
						}.getType();
						List<SellerComment> list = gson.fromJson(json, type);
						if (list != null) {
							comments.addAll(list);
						}
						// Code 1 is posted only when an array is present; a body with no '[' posts
						// nothing and leaves the comment area unset.
						mHandler.sendEmptyMessage(1);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}
	/**
	 * Fetches the option labels for shop.getSpid(), appends them to labelList and posts code 6 so
	 * the popup can draw them.
	 */
	private void getLabel() {
		RequestParams params=new RequestParams();
		params.addBodyParameter("spid", shop.getSpid());
		HttpUtils utils=new HttpUtils();
		utils.send(HttpMethod.POST, "http://app.mall.example/LBBService.asmx/GetBusinessListBySpid", params, new RequestCallBack<String>() {
			

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On failure, code 6 with an empty labelList hides the label header in the popup.
				mHandler.sendEmptyMessage(6);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				try {
					String s1 = result.substring(result.indexOf("{")+1, result.lastIndexOf("}"));

					int index = s1.indexOf("[");

					if(index!=-1){
						// Unlike the comment parser, the array ends at the first ']' after the
						// first '['.
						String json = s1.substring(s1.indexOf("["), s1.indexOf("]")+1);
						Gson gson=new Gson();
						Type type = new TypeToken<ArrayList<SpLabel>>() {
						}.getType();
						List<SpLabel> list = gson.fromJson(json, type);
						if (list != null) {
							labelList.addAll(list);
						}
					}
					// Posted whether or not an array was found, so the handler always decides
					// whether to show labels.
					mHandler.sendEmptyMessage(6);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Created as a field during construction, so it is bound to the thread that creates the
	 * activity, and all view updates from request callbacks go through it.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Any comments make the list; more than 2 also reveals the "view all" link and its
				// divider line.
				sellerAssess.setText("商品评价("+num+")");
				if(comments.size()>0){

					adapter=new SellerCommentAdapter(HappyBabyShopDetailsActivity.this, comments);
					lv_comment.setAdapter(adapter);
					if(comments.size()>2){
						allComment.setVisibility(View.VISIBLE);
						bottomline.setVisibility(View.VISIBLE);
						allComment.setText("查看全部评价");
					}else {
						allComment.setVisibility(View.GONE);
						bottomline.setVisibility(View.GONE);
					}
				}else {

					sellerAssess.setText("还没有用户评价哦");
				}
				// Sizes the header image to the screen width and 3/5 of the screen height. Integer
				// division runs first, so a 1920 pixel height gives 1920/5*3 = 1152. Until this
				// runs, the scroll listener skips work because the image height is 0.
				WindowManager wm = getWindowManager();
				LayoutParams params = topImg.getLayoutParams();
				params.width = wm.getDefaultDisplay().getWidth();
				params.height = (wm.getDefaultDisplay().getHeight() / 5) * 3; 
				topImg.setLayoutParams(params);
				break;
			// Starts the order chain: postOrder sends no order id and asks for the reply under
			// code 5.
			case 2:
				postOrder("", LBBPAY, null);
				break;
			// The order id arrives in msg.obj from postLbbpayOrder; the wallet screen receives the
			// sale price, the order id and the title.
			case 3:
				dismissProgressDialog();
				Intent i=new Intent(HappyBabyShopDetailsActivity.this,WalletPayActivity.class);
				i.putExtra("needPay", shop.getX_price());
				i.putExtra("ddid", msg.obj.toString());
				i.putExtra("name", shop.getB_title());
				startActivity(i);		
				overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
				break;
			case 4:
				ToastUtil.showText(getApplicationContext(), "订单提交异常!");
				break;
			// msg.obj is the inner text of the postOrder reply, used as the order id for the bill.
			case 5:
				postLbbpayOrder(msg.obj.toString());
				break;
			// Builds the label rows only when some labels arrived; otherwise the label header is
			// hidden.
			case 6:
				if(labelList.size()==0){
					textview1.setVisibility(View.GONE);
				}else {
					textview1.setVisibility(View.VISIBLE);
					addLabel();}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Sends the quantity and the selected option to the cart service; with no label selected, both
	 * option fields are "0".
	 */
	private void addCart(){
		showProgressDialog("");
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", app.getN_id());
		params.addBodyParameter("spid", shop.getId());
		params.addBodyParameter("num", buyNum+"");
		// typeid carries the label's sptype text and typemoeny its money, both read through
		// checkPosition.
		params.addBodyParameter("typeid", checkPosition==-1?"0":labelList.get(checkPosition).getSptype());
		params.addBodyParameter("typemoeny", checkPosition==-1?"0":labelList.get(checkPosition).getMoney());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, "http://app.mall.example/LBBService.asmx/SaveGoods160908",
				params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dismissProgressDialog();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				String s2="";
				try {
					// Takes the inner text of the reply element: skip past the first '>', then
					// read from the next '>' to the last '<'. For a reply of an XML declaration
					// followed by a string element holding 1, s2 becomes "1". A parse error leaves
					// s2 empty, which counts as failure.
					String s1 = result.substring(result.indexOf(">") +1);
					s2 = s1.substring(s1.indexOf(">")+1, s1.lastIndexOf("<"));
				} catch (Exception e) {
				}
				// Only the exact reply "1" is success.
				if(!s2.equals("1")){
					ToastUtil.showToastInCenter(HappyBabyShopDetailsActivity.this, 1, "加入购物车失败！", 0);
				}else{
					ToastUtil.showToastInCenter(HappyBabyShopDetailsActivity.this, 2, "加入购物车成功！", 0);
				}
				dismissProgressDialog();
			}
		});
	}
	/**
	 * Sets the minimum-purchase text and the countdown state for VIP products. Any exception, such
	 * as a non-numeric time, is swallowed and skips everything after it, including the detail
	 * text.
	 */
	private void setDates() {
		try {
			// "99999" as the limit means the per-order limit is left out of the text.
			if (shop.getIsVIP().equals("1")) {
				if("99999".equals(shop.getLimitNum())){
					good_everyNum.setText("起售" + shop.getBuynum()+shop.getUnit());
				}else{
					good_everyNum.setText("起售" + shop.getBuynum()+shop.getUnit()+",每单限购"+shop.getLimitNum()+shop.getUnit());
				}
				good_djs.setVisibility(View.VISIBLE);
				// starttimenum and stoptimenum are seconds counted from the same moment; a
				// positive start means the sale has not begun.
				if (Long.parseLong(shop.getStarttimenum()) > 0) {
					// 距活动开始的时间（毫秒）
					long timestamp =Long.parseLong(shop.getStarttimenum()) * 1000;
					// Remembered so the end countdown can later subtract it.
					timescale=timestamp;
					// Ticks once a second with the remaining whole seconds formatted by dealTime.
					timer = new CountDownTimer(timestamp, 1000) {

						@Override
						public void onTick(long millisUntilFinished) {
							good_djs.setText("距活动开始还有"+ dealTime(millisUntilFinished / 1000));
						}

						@Override
						public void onFinish() {
							// Zeroing the start time and calling setDates again makes the second
							// pass take the end-countdown branch.
							shop.setStarttimenum("0");
							setDates();
						}
					};
					timer.start();

				} else if (Long.parseLong(shop.getStoptimenum()) > 0) {
					// During the sale the buttons are enabled here whatever type chose earlier.
					order_toCart.setBackgroundResource(R.drawable.orangebgbt);
					order_toCart.setOnClickListener(this);
					order_toCart.setClickable(true);
					order_delete.setBackgroundResource(R.drawable.redbgbt2);
					order_delete.setOnClickListener(this);
					order_delete.setClickable(true);
					// 距活动结束的时间（毫秒），扣除已等待的开始倒计时
					long timestamp = Long.parseLong(shop.getStoptimenum()) * 1000-timescale;

					// The end time is reduced by the start wait. With start 60 and stop 3660
					// seconds, the first countdown lasts 60000 ms and this one 3660000 - 60000 =
					// 3600000 ms, one hour.
					timer = new CountDownTimer(timestamp, 1000) {

						@Override
						public void onTick(long millisUntilFinished) {
							good_djs.setText("距活动结束还有"+ dealTime(millisUntilFinished / 1000));
						}

						@Override
						public void onFinish() {
							good_djs.setText("活动已结束");
							order_toCart.setBackgroundColor(getResources().getColor(R.color.grey4));
							order_toCart.setClickable(false);
							order_delete.setBackgroundColor(getResources().getColor(R.color.grey4));
							order_delete.setClickable(false);
						}
					};
					timer.start();
				} else {
					// Neither time is positive, so the sale has ended: the buttons are greyed, and
					// setClickable(false) comes after any earlier setOnClickListener so it takes
					// effect.
					good_djs.setText("活动已结束");
					order_toCart.setBackgroundColor(getResources().getColor(R.color.grey4));
					order_toCart.setClickable(false);
					order_delete.setBackgroundColor(getResources().getColor(R.color.grey4));
					order_delete.setClickable(false);
				}
			} else {
				good_djs.setVisibility(View.GONE);
			}

			// Runs only when every step above succeeded.
			goodDetail2.setText(shop.getB_content());
		} catch (Exception e) {
		}
	}
	/**
	 * Handles the fixed views: the description row opens the web page screen, the "view all" link
	 * opens the full comments, the buy button shows the popup, and the cart button opens the cart.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.goodDescripe:
			intent=new Intent(HappyBabyShopDetailsActivity.this,AdDetailActivity.class);
			intent.putExtra("url", shop.getB_url());
			intent.putExtra("title", shop.getB_title());
			startActivity(intent);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
			break;
		case R.id.allComment:
			intent=new Intent(HappyBabyShopDetailsActivity.this,SellerCommentActivity.class);
			intent.putExtra("good", shop);
			intent.putExtra("item", item);
			startActivity(intent);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
			break;
		case R.id.order_delete:
			// Dims the window before showing the popup; the popup's dismiss listener undoes it.
			Util.backgroundAlpha(0.5f,HappyBabyShopDetailsActivity.this);
			// Anchored to the root layout and centred at the bottom, using the slide animation
			// style set in initPopView.
			popupWindow.showAtLocation((View) findViewById(R.id.shopDetail),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.order_toCart:
			Intent in=new Intent(HappyBabyShopDetailsActivity.this,ShoppingCart.class);
			startActivity(in);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
			break;
		default:
			break;
		}
	}


	//时间显示函数
	public static Spanned dealTime(long time) {

		// Formats a count of seconds as days, hours, minutes and seconds, with the unit words set
		// to absolute size 16.
		StringBuffer returnString = new StringBuffer();

		// Splits the seconds by 86400, 3600 and 60. For 90061: 1 day, 1 hour, 1 minute and 1
		// second, giving "1天01小时01分钟01秒".
		long day = time / (24 * 3600);
		long hours = time % (24 * 3600) / 3600;
		long minutes = time % (24 * 3600) % 3600 / 60;
		long second = time % (24 * 3600) % 3600 % 60;


		String dayStr = String.valueOf(day);
		String hoursStr = timeStrFormat(String.valueOf(hours));
		String minutesStr = timeStrFormat(String.valueOf(minutes));
		String secondStr = timeStrFormat(String.valueOf(second));

		returnString.append(dayStr).append("天").append(hoursStr).append("小时").
		append(minutesStr).append("分钟").append(secondStr).append("秒");

		// Converting through Html.fromHtml yields a Spanned; the casts below add size spans to it
		// in place.
		Spanned str = Html.fromHtml(returnString.toString());

		// Span offsets cover the unit words and assume a fixed layout. With a one-digit day, 天 is
		// at 1, 小时 at 4-6, 分钟 at 8-10 and 秒 at 12. A two-digit day shifts each by one. A day count
		// of 100 or more would shift them off the unit words.
		if (day >= 10) {

			((Spannable) str).setSpan(new AbsoluteSizeSpan(16), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) str).setSpan(new AbsoluteSizeSpan(16), 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) str).setSpan(new AbsoluteSizeSpan(16), 9, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) str).setSpan(new AbsoluteSizeSpan(16), 13, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			((Spannable) str).setSpan(new AbsoluteSizeSpan(16), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) str).setSpan(new AbsoluteSizeSpan(16), 4, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) str).setSpan(new AbsoluteSizeSpan(16), 8, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((Spannable) str).setSpan(new AbsoluteSizeSpan(16), 12, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// The spans make only the unit words size 16, which leaves the digits in the TextView's
		// own size.
		return str;
	}
	/**
	 * Left-pads a one-character number with "0": "7" becomes "07", while "12" stays as it is.
	 */
	private static String timeStrFormat(String timeStr) {
		switch (timeStr.length()) {
		case 1:
			timeStr = "0" + timeStr;
			break;
		}
		return timeStr;
	}
	public class MyThread implements  Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(2000);
				Message m = new Message();
				m.what = INTENTLBBPAY;
				mHandler.sendMessage(m);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}
	/**
	 * Posts a single-unit order at the current sale price and forwards the reply's inner text to
	 * mHandler under the given message code, so the caller chooses the next step.
	 */
	private void postOrder(final String ddid, final int type,final PayReq req){
		RequestParams params = new RequestParams();
		params.addBodyParameter("ddid", ddid);
		params.addBodyParameter("businessid", "5");
		params.addBodyParameter("spid", shop.getId());
		// Quantity is always "1" here, independent of buyNum chosen in the popup.
		params.addBodyParameter("number", "1");
		params.addBodyParameter("price", shop.getX_price());
		params.addBodyParameter("uid", app.getN_id());
		params.addBodyParameter("uname", app.getUname());
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, "http://app.mall.example/LBBService.asmx/InsertLBBBusinessBuyAddRemarks", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dismissProgressDialog();
				mHandler.sendEmptyMessage(POSTFAILLE);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				String s2="";
				try {
					// Same inner-text extraction as in addCart; a parse failure sends an empty
					// string as the order id.
					String s1 = result.substring(result.indexOf(">") +1);
					s2 = s1.substring(s1.indexOf(">")+1, s1.lastIndexOf("<"));
				} catch (Exception e) {
				}
				// Message.obtain reuses a pooled message; the code comes from the type parameter,
				// which shadows the field of the same name.
				Message msg = Message.obtain();
				msg.what = type;
				msg.obj = s2;
				mHandler.sendMessage(msg);
			}
		});
	}
	/**
	 * Creates a bill for the order id and, when the reply body is exactly "ok", posts code 3 with
	 * that id so payment can start.
	 */
	private void postLbbpayOrder(final String orderId){
		RequestParams params = new RequestParams();
		params.addBodyParameter("ddid", orderId);
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("uid", app.getN_id());
		params.addBodyParameter("spid", shop.getId());
		params.addBodyParameter("spmc", shop.getB_title());
		params.addBodyParameter("money", shop.getX_price());
		params.addBodyParameter("spnote", "示例商城");
		HttpUtils httputils=new HttpUtils();
		httputils.send(HttpMethod.POST, "http://pay.mall.example/AddBill.aspx", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dismissProgressDialog();
				mHandler.sendEmptyMessage(POSTFAILLE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Any other reply, including one with surrounding whitespace, goes to the failure
				// toast.
				if(responseInfo.result.equals("ok")){
					Message msg = Message.obtain();
					msg.what = POSTSUCCESS;
					msg.obj = orderId;
					mHandler.sendMessage(msg);
				}else{
					mHandler.sendEmptyMessage(POSTFAILLE);
				}
			}
		});
	} 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the current countdown so no tick or finish callback touches views after
		// destruction.
		if (timer != null) {
			timer.cancel();
		}

		// Undoes the two registrations made in initImageLoader.
		app.removeActivity(this);
		app.removeSellerActivity(this);

	}
}
