/*
 * Shows an order confirmation screen for goods handed over in the intent, applies vouchers and
 * shipping to the total, and forwards the result to CheckstandActivity. onCreate reads the extras,
 * and initViews binds the views and fills in the saved delivery address. initData builds the name,
 * id and count strings, shows the undiscounted total and, for type 0, calls loadVouncher. Both
 * HTTP callbacks send message 6 to the handler, which runs initMoney and initVouncher to
 * auto-select vouchers and add shipping. onActivityResult recomputes payMoney, yhMoney and
 * selectedList after the voucher picker returns, and reloads the address after the address page
 * returns.
 */
package com.Calvibex.parentApp.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Calvibex.parentApp.BaseActivity;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.entrys.SellerBranch;
import com.Calvibex.parentApp.entrys.SellerItem;
import com.Calvibex.parentApp.entrys.Voluncher;
import com.Calvibex.parentApp.entrys.VoluncherDetail;
import com.Calvibex.parentApp.utils.Timeutil;
import com.Calvibex.parentApp.utils.ToastUtil;
import com.Calvibex.parentApp.utils.Util;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PostOrderActivity extends BaseActivity implements View.OnClickListener {
	private SharedPreferences preference;

	private StringBuilder goodNames;// 待结算的商家的宝贝list的宝贝名称集合
	private StringBuilder goodIds;// spid的集合
	private StringBuilder goodNums;// spNum的集合
	private float normalMoney;// 普通类型应支付的钱数
	private float yhMoney;// 普通类型优惠的钱数
	private float specialMoney;// 课程类型应支付的钱数
	/**
	 * The activity is registered with the application in onCreate and removed again in onDestroy.
	 */
	private YouAnTongApp app;
	private int softHeight;
	/**
	 * The delivery address id is read from preferences and passed to checkout. It stays null when
	 * no address is loaded.
	 */
	private String nid;
	private List<Voluncher> vList;// 优惠券信息集合
	private List<VoluncherDetail> unusedList;// 未使用的优惠券信息集合
	private List<SellerBranch> goods;// 商品集合
	private SellerItem item;// 专题类型
	private int type;// 商家类型
	private SellerBranch good;// 跳转到结算的宝贝
	private List<VoluncherDetail> canUseList;// 可使用的优惠券信息集合
	private List<VoluncherDetail> selectedList;// 选中使用的优惠券信息集合
	/**
	 * After initMoney this holds the normal plus course totals minus the voucher discount, plus
	 * any shipping charge.
	 */
	private float payMoney;// 单品或多品应支付的总钱数
	private int minBuy = 1;
	private int maxBuy = 1000;
	private boolean hasVip=false;//是否包含特卖商品

	private TextView singleMoney;// 商品件数
	private RelativeLayout rl_voluncher;// 优惠券布局

	private RelativeLayout rl_postorder;
	private TextView sure;
	private ImageView back;
	private ScrollView scrollview_postorder;
	private ImageView postorder_add;
	private ImageView postorder_del;
	private EditText tv_goodnum;
	private TextView tv_totalMoney;// 底部应付总额
	private RelativeLayout selectAdress;// 选择收货地址按钮
	private TextView name;// 收货联系人
	private TextView tel;// 收货联系电话
	private TextView myAdress;// 收货联系地址
	private TextView tv_goodname;// 商品名称
	private TextView discountPaper;// 优惠券优惠的钱数
	private TextView tv_extraMoney;// 优惠券总额
	private TextView extraMoney_canuse;// 可享用的优惠券额
	private TextView tv_leaveMoney;// 您应支付的费用
	private TextView expense;// 物流费用
	private EditText remark;// 备注
	private RelativeLayout rl_edit;
	private TextView t1;
	private TextView telephone;
	private TextView yhqDescripe;//优惠券介绍

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postorder);
		// The "LoginActivity" preferences hold the name, tel, address and nid values read here and
		// again when the address page returns.
		preference = getSharedPreferences("LoginActivity", Context.MODE_APPEND);
		app = (YouAnTongApp) getApplication();
		app.addActivity(this);
		app.addSellerActivity(this);
		goods = new ArrayList<SellerBranch>();
		vList = new ArrayList<Voluncher>();
		selectedList = new ArrayList<VoluncherDetail>();
		goodNames = new StringBuilder();
		goodIds = new StringBuilder();
		goodNums = new StringBuilder();
		canUseList = new ArrayList<VoluncherDetail>();
		unusedList = new ArrayList<VoluncherDetail>();
		// 首页跳转过来的和商家跳转过来的获取SellerItem类型的item
		item = getIntent().getParcelableExtra("item");
		/*
		 * 商品介绍界面跳转过来的获取SellerBranch类型的good
		 */
		good = getIntent().getParcelableExtra("good");
		// Only type 0 loads vouchers. That load is what triggers the discount and shipping
		// calculation.
		type = getIntent().getIntExtra("type", 0);// 获取商家的类型
		/*
		 * 从商家跳转到结算的商品集合获取List<SellerBranch> goods
		 */
		goods = getIntent().getParcelableArrayListExtra("goodsbuy");
		/*
		 * 如果goods为空表示是从商品介绍界面跳转过来的
		 */
		if (goods == null) {
			// Single-good path: the "good" extra must be present here, and its quantity is forced
			// to 1.
			goods = new ArrayList<SellerBranch>();
			good.setSpNum(1);
			goods.add(good);
		}
		/*
		 * 获取总的普通类型商品花费
		 */
		normalMoney = getIntent().getFloatExtra("normalMoney", 0);
		/*
		 * 获取总的课程类型商品花费
		 */
		specialMoney = getIntent().getFloatExtra("specialMoney", 0);
		// initViews must run before initData, because initData writes into the views bound there.
		initViews();
		initData();
	}

	/**
	 * 初始化Views
	 */
	private void initViews() {
		// Any good with isVIP "1" sets hasVip. In this class it only changes the voucher note
		// text.
		for (int i = 0; i < goods.size(); i++) {
			if("1".equals(goods.get(i).getIsVIP())){
				hasVip=true;
			}
		}
		rl_voluncher = (RelativeLayout) findViewById(R.id.r4);// 选择优惠券
		yhqDescripe = (TextView) findViewById(R.id.yhqDescripe);// 优惠券明细
		tv_goodname = (TextView) findViewById(R.id.tv_goodname);// 商品名称
		singleMoney = (TextView) findViewById(R.id.singleMoney);// 显示 共多少件商品
		tv_goodnum = (EditText) findViewById(R.id.tv_goodnum);// 商品的数量
		tv_totalMoney = (TextView) findViewById(R.id.tv_totalMoney);// 应付总额
		discountPaper = (TextView) findViewById(R.id.discountPaper);// 优惠券优惠的钱数
		tv_extraMoney = (TextView) findViewById(R.id.tv_extraMoney);// 优惠券总额
		extraMoney_canuse = (TextView) findViewById(R.id.extraMoney_canuse);// 可享用的优惠券额
		tv_leaveMoney = (TextView) findViewById(R.id.tv_leaveMoney);// 您应支付的费用
		expense = (TextView) findViewById(R.id.expense);// 物流费用
		name = (TextView) findViewById(R.id.tv_name);
		tel = (TextView) findViewById(R.id.tv_tel);
		telephone = (TextView) findViewById(R.id.telephone);
		sure = (TextView) findViewById(R.id.sure);
		back = (ImageView) findViewById(R.id.back);
		rl_postorder = (RelativeLayout) findViewById(R.id.rl_postorder);

		postorder_add = (ImageView) findViewById(R.id.postorder_add);
		postorder_del = (ImageView) findViewById(R.id.postorder_del);
		myAdress = (TextView) findViewById(R.id.address);
		remark = (EditText) findViewById(R.id.remark);
		rl_edit = (RelativeLayout) findViewById(R.id.r9);
		scrollview_postorder = (ScrollView) findViewById(R.id.scrollview_postorder);
		t1 = (TextView) findViewById(R.id.t1);
		if(hasVip){
			yhqDescripe.setText("(特卖商品不参与优惠)");
		}else{
			yhqDescripe.setText("");
		}
		selectAdress = (RelativeLayout) findViewById(R.id.r7);
		selectAdress.setOnClickListener(this);
		postorder_add.setOnClickListener(this);
		postorder_del.setOnClickListener(this);
		rl_voluncher.setOnClickListener(this);
		sure.setOnClickListener(this);
		back.setOnClickListener(this);
		// Item id "5" shows the address row and pre-fills it from preferences. Any other id hides
		// the row, and the address check in onClick is skipped. The item extra must be non-null
		// here.
		if ("5".equals(item.getId())) {
			if (TextUtils.isEmpty(preference.getString("address", ""))) {
				t1.setVisibility(View.VISIBLE);
			} else {
				t1.setVisibility(View.GONE);
				name.setText(preference.getString("name", ""));
				tel.setText(preference.getString("tel", ""));
				myAdress.setText(preference.getString("address", ""));
				nid = preference.getString("nid", "");
			}
			selectAdress.setVisibility(View.VISIBLE);
		} else {
			selectAdress.setVisibility(View.GONE);
		}
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoft(View v) {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		for (int i = 0; i < goods.size(); i++) {
			// 获取待结算的宝贝名称
			goodNames.append(goods.get(i).getB_title() + "、");
			goodIds.append(goods.get(i).getSpid() + ",");
			goodNums.append(goods.get(i).getSpNum() + ",");
		}
		// 获取应付的普通类型和课程类型的总费用，初始花费的默认优惠券为0
		tv_goodnum.setText(minBuy + "");// 商品的数量
		tv_goodname.setText(goodNames.substring(0, goodNames.length() - 1));// 显示商品名称
		singleMoney.setText("共" + goods.size() + "件");// 共多少商品
		discountPaper.setText("计算中...");
		// For example, normalMoney 80 and specialMoney 30 give 110 before any voucher or shipping.
		payMoney = normalMoney + specialMoney;// 单品或多品应支付的总钱数
		tv_leaveMoney.setText("￥" + payMoney);// 您应支付的费用
		tv_totalMoney.setText("￥" + payMoney);// 应付总额
		// For a non-zero type no request is sent, so message 6 never arrives and the voucher
		// selection and shipping line are not computed.
		if (type == 0) {
			loadVouncher();// 加载数据
		} else {
			discountPaper.setText("不可用");
		}
	}

	/**
	 * 加载优惠券数据
	 */
	private void loadVouncher() {
		RequestParams params = new RequestParams();
		// The user id comes from the application object.
		params.addBodyParameter("uid", app.getN_id());
		HttpUtils httpUtils = new HttpUtils();
		String url = "http://api.example/LBBService.asmx/GetVoucherByUid";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showText(PostOrderActivity.this, "网络异常，请检查网络");// 网络问题
				handler.sendEmptyMessage(6);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					// The text between the first "{" and the last "}" is kept. If there is no "}",
					// the end index is -1, and the caught exception leaves the result as an empty
					// string.
					result = result.substring(result.indexOf("{") + 1, result.lastIndexOf("}"));
				} catch (Exception e) {
					result = "";
				}
				// The JSON array from the first "[" to the end of the trimmed text is parsed into
				// voucher groups, and vList is replaced with them. Without a "[", vList keeps its
				// earlier contents, which are empty on the first load.
				if(result.indexOf("[")!=-1){
					String json = result.substring(result.indexOf("["));
					Gson gson = new Gson();
					Type vType = new TypeToken<List<Voluncher>>() {
					}.getType();
					List<Voluncher> list = gson.fromJson(json, vType);
					vList.clear();
					vList.addAll(list);
				}
				// Sending message 6 here as well means the totals are computed even when no
				// vouchers were parsed.
				handler.sendEmptyMessage(6);
			}
		});

	}

	/**
	 * The undiscounted sum goes into both price fields first. initVouncher then sets payMoney with
	 * the discount, and shipping is added last. tv_totalMoney keeps the undiscounted sum, while
	 * tv_leaveMoney gets the final amount.
	 */
	private void initMoney() {
		tv_leaveMoney.setText("￥" + (normalMoney + specialMoney));// 您应支付的费用
		tv_totalMoney.setText("￥" + (normalMoney + specialMoney));// 应付总额;
		initVouncher();
		// 订单满100免运费，否则邮费10
		if (type == 0) {
			// The 100 threshold is tested on the discounted total. For example, normal 80, special
			// 0 and no discount give 80, which is under 100, so payMoney becomes 90.
			if (payMoney < 100) {
				expense.setText("￥10");
				payMoney += 10;
			} else {
				expense.setText("免运费");
			}
		} else {
			expense.setText("免运费");
		}
		// 总订单
		tv_leaveMoney.setText("￥" + payMoney);// 您应支付的费用
		
	}

	/**
	 * 初始化优惠券信息
	 */
	private void initVouncher() {
		// The last group whose type name is "未使用" supplies unusedList. If none matches, it stays
		// the empty list created in onCreate.
		for (int i = 0; i < vList.size(); i++) {
			if ("未使用".equals(vList.get(i).getTypename()))
				unusedList = vList.get(i).getList();
		}

		// Only item "5" fills canUseList. For any other item it stays empty and the voucher row is
		// made unclickable.
		if (item.getId().equals("5")) {
			canUseList.clear();
			for (int i = 0; i < unusedList.size(); i++) {
				// A voucher qualifies when its first gz1 rule id is "1" and normalMoney reaches
				// its first gz2 money threshold. Only normalMoney counts, so with a threshold of
				// "50", normal 80 qualifies and normal 40 does not.
				if ((unusedList.get(i).getGz1().get(0).getId().equals("1"))
						&& (normalMoney >= Float.parseFloat(unusedList.get(i).getGz2().get(0).getMoney()))) {
					canUseList.add(unusedList.get(i));// 筛选出能使用的优惠券list列表
				}
			}

		}
		if (canUseList.size() > 0) {// 存在优惠券
			sortCanuseList();
			rl_voluncher.setClickable(true);
			// useNums is normalMoney / 50 rounded down: 80 gives 1 and 120 gives 2. After sorting,
			// the first useNums vouchers are added to selectedList and their usmoney values are
			// summed into yhMoney.
			int useNums = (int) (normalMoney / 50);// 每满50元可用一张优惠券
			for (int i = 0; i < canUseList.size(); i++) {
				if (i < useNums) {
					yhMoney += Float.parseFloat(canUseList.get(i).getGz2().get(0).getUsmoney());
					selectedList.add(canUseList.get(i));
				}
			}
			discountPaper.setText("-" + Util.subZeroAndDot(yhMoney + ""));
		} else {// 没有可用的优惠券
			discountPaper.setText("不可用");
			rl_voluncher.setClickable(false);
		}
		// For example, normal 120, special 0 and two vouchers of 10 give 120 - 20 = 100.
		payMoney = normalMoney + specialMoney;// 单品或多品应支付的总钱数
		payMoney = normalMoney + specialMoney - yhMoney;
	}

	/**
	 * 优惠券按创建时间升序排列
	 */
	private void sortCanuseList() {
		// Vouchers are compared by the values Timeutil.dateParseToSeconds yields for their
		// creattime. If parsing throws, the comparator returns 1, treating lhs as the later
		// voucher.
		Collections.sort(canUseList, new Comparator<VoluncherDetail>() {

			@Override
			public int compare(VoluncherDetail lhs, VoluncherDetail rhs) {
				int i = 1;
				try {
					i = Timeutil.dateParseToSeconds(lhs.getCreattime())
							.compareTo(Timeutil.dateParseToSeconds(rhs.getCreattime()));
				} catch (Exception e) {
				}
				return i;
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure:// 前往结账
			// The address is required only for item "5", the same case that shows the address row.
			if("5".equals(item.getId())){
				if (TextUtils.isEmpty(myAdress.getText())) {
					ToastUtil.showText(getApplicationContext(), "收货地址不能为空！");
					return;
				}
			}
			
			Intent i = new Intent(this, CheckstandActivity.class);
			i.putExtra("item", item);
			i.putExtra("good", good);
			i.putParcelableArrayListExtra("goodsbuy", (ArrayList) goods);
			// The amount is sent as a string and already includes the discount and any shipping.
			i.putExtra("money", payMoney + "");
			i.putExtra("yhMoney", yhMoney);
			// 生成的订单应保存的数据

			i.putExtra("names", goodNames.substring(0, goodNames.length() - 1));
			// The trailing comma is trimmed, or null is sent when no spid was appended.
			i.putExtra("spid", goodIds.length() > 0 ? goodIds.substring(0, goodIds.length() - 1) : null);
			i.putExtra("goodNum", goodNums.substring(0, goodNums.length() - 1));
			i.putExtra("nid", nid);
			// These are the auto-selected vouchers, or the ones returned by the picker on request
			// 3.
			i.putParcelableArrayListExtra("Vouncher", (ArrayList) selectedList);
			// An empty remark is sent as "".
			i.putExtra("remarks",
					TextUtils.isEmpty(remark.getText().toString()) ? "" : remark.getText().toString());
			startActivity(i);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
			break;
		case R.id.back:// 返回
			finish();
			overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
			break;
		case R.id.r4:// 优惠券
			// Request code 3 is handled in onActivityResult. The picker receives the candidates,
			// normalMoney and the current discount.
			Intent intent = new Intent(this, SelectVoluncher.class);
			intent.putParcelableArrayListExtra("vList", (ArrayList) canUseList);
			intent.putExtra("normalMoney", normalMoney);
			intent.putExtra("yhMoney", yhMoney);
			startActivityForResult(intent, 3);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
			break;
		case R.id.r7:// 查看我的地址
			// Request code 2 is handled in onActivityResult, which reloads the address from
			// preferences.
			Intent in = new Intent(this, MyAddressActivity.class);
			in.putExtra("type", 2);// 经由订单进入，调整地址的，需要一定的返回值
			startActivityForResult(in, 2);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// resultCode is not checked. The address is re-read from the shared preferences rather
		// than from data.
		if (requestCode == 2) {// 更新收货地址
			name.setText(preference.getString("name", ""));// 收货联系人
			tel.setText(preference.getString("tel", ""));// 收货联系电话
			myAdress.setText(preference.getString("address", ""));// 收货联系地址
			nid = preference.getString("nid", "");// 收货联系地址nid
			if (TextUtils.isEmpty(preference.getString("address", ""))) {
				t1.setVisibility(View.VISIBLE);
			} else {
				t1.setVisibility(View.GONE);
			}
		}

		// Only a non-null result is used; resultCode is ignored here too.
		if (requestCode ==3 && data != null) {
			// 优惠券信息
			selectedList.clear();
			// The returned list replaces the selection, and yhMoney is recomputed from zero. For
			// example, vouchers of 10 and 5 give 15, so normal 120 yields 105 with free shipping.
			selectedList = data.getParcelableArrayListExtra("selectedVolunchers");
			yhMoney = 0;
			for (int i = 0; i < selectedList.size(); i++) {
				yhMoney += Float.parseFloat(selectedList.get(i).getGz2().get(0).getUsmoney());// 更新优惠券钱数
			}
			String yyhMoney = Util.subZeroAndDot(yhMoney + "");
			discountPaper.setText("-" + yyhMoney);// 更新优惠券钱数
			payMoney = normalMoney + specialMoney - yhMoney;// 更新应付总额

			// Shipping is reapplied here for type 0 only, using the same rule of 10 when the
			// total is under 100.
			if (type == 0 && payMoney < 100) {
				expense.setText("￥10");
				payMoney += 10;
			} else {
				expense.setText("免运费");
			}

			tv_leaveMoney.setText("￥" + payMoney);// 剩余费用
		}
	}

	/**
	 * The handler is created on the main thread, so initMoney, reached through message 6 from the
	 * HTTP callbacks, runs there and can update the views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				ToastUtil.showText(getApplicationContext(), "未知异常");
				break;
			case 6:// 加载优惠券数据并初始化信息
				initMoney();
				break;
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This removal matches the two registrations made in onCreate.
		app.removeActivity(this);
		app.removeSellerActivity(this);
	}

}
