/*
 * Shows a personal page for a baby, or for the logged-in user when no baby is given. The page is a
 * pull-to-refresh expandable list of posts loaded page by page from a web service, with a header
 * showing avatar, growth points, level and school rank, and an inline comment box. onCreate builds
 * the header and footer, requests growth points and rank, and starts the first load. onResume
 * creates the adapter over the shared diarys list and wires its comment and delete callbacks.
 * Network callbacks parse responses by slicing strings and hand UI updates to one handler keyed by
 * message code.
 */
package com.Calvibex.parentApp.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.adapter.MyDynamicAdapter2;
import com.Calvibex.parentApp.customer.CircleImageView;
import com.Calvibex.parentApp.customer.CustomDialog;
import com.Calvibex.parentApp.dynamic.activity.BabyIndexItem;
import com.Calvibex.parentApp.entrys.BBSComment;
import com.Calvibex.parentApp.entrys.Diary;
import com.Calvibex.parentApp.utils.Base64Util;
import com.Calvibex.parentApp.utils.DisplayUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Registers itself as scroll, click and group-click listener, so list events drive the paging and
 * navigation logic below.
 */
public class PersonalActivity extends Activity implements AbsListView.OnScrollListener,
		View.OnClickListener, ExpandableListView.OnGroupClickListener {
	private static final String TAG = "babyIndex";
	private YouAnTongApp app;
	/**
	 * Returns one page of posts for a baby id; startload posts to it for both refresh and
	 * load-more.
	 */
	private static final String URL = "http://service.kidcare.example/LBBService.asmx/GetBabyAllContentByBabyid";
	public static final String DeleteDynamic = "http://service.kidcare.example/LBBService.asmx/DelContent";
	public static final String SaveComment = "http://service.kidcare.example/LBBService.asmx/SaveBabyCommentInfo2";
	private Context mContext = this;
	/**
	 * Handler message codes; they must stay distinct from the CMODE values, because startload
	 * sends its mode to the same handler as a message code.
	 */
	private static final int FAIL = 1, SENDSUCCESS = 2, DELETESUCCESS = 3,
			DELETEFail = 4;
	/**
	 * Load modes: FIRST and REFRESH restart at page 1, LOADMORE asks for the next page; the values
	 * double as handler message codes.
	 */
	public static final int CMODE_FIRST = 6, CMODE_REFRESH = 7,
			CMODE_LOADMORE = 8;
	public LinearLayout mLayoutEdit;
	/**
	 * Index into diarys of the post targeted by the last comment or delete action; sendReply and
	 * the delete dialog read it afterwards.
	 */
	private int listposition;
	private Button btnSend;
	private EditText editText;
	/**
	 * Last page number requested: reset to 1 on first load or refresh, raised before a load-more
	 * request and lowered again if that request fails.
	 */
	private int currentPage = 1;
	private View getEditClickView;
	private ExpandableListView pulldynamic;
	private PtrClassicFrameLayout ptrFrame;
	private LinearLayout progressBar;
	private Animation enterAnimation;
	private DbUtils db;
	private List<Diary> diarys;
	private MyDynamicAdapter2 myadapter;
	/**
	 * Set after a successful comment or delete and cleared when a delete fails.
	 */
	private boolean mDataIsChange = false;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Button popButton;
	private boolean mLastItemVisible;
	private TextView footerTextView;
	private LinearLayout layout;
	/**
	 * Header view inflated in onCreate; it is added to the list only once growth points arrive or
	 * fail to load.
	 */
	private View v;
	/**
	 * id is the uid whose posts, growth points and rank are requested: the intent extra, otherwise
	 * the logged-in user's uid.
	 */
	private String babyName, imageUrl, id;
	private ImageView back, bg;
	private TextView title;
	private CircleImageView portritedview;
	private LinearLayout top;
	private TextView growNumber;
	private View popView; // 弹出框的布局
	private Bitmap bm;
	/**
	 * Growth points parsed from the service; update() turns them into a level label.
	 */
	private int growUpNumber;
	private TextView tv_level, tv_rank;

	/**
	 * Applies network results to the views, one case per message code sent by the callbacks below.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAIL:
				progressBar.setVisibility(View.GONE);
				// Ends the pull-to-refresh animation whichever load failed, so the header does not
				// spin forever.
				ptrFrame.refreshComplete();
				Toast.makeText(mContext, "当前网络环境较差", Toast.LENGTH_SHORT).show();
				break;

			// The server accepted the comment: clear and close the comment box; the send button
			// comes back only here or on a send failure, so no second send can start meanwhile.
			case SENDSUCCESS:
				mDataIsChange = true;
				editText.setText("");
				TableActivity.showTab();
				mLayoutEdit.setVisibility(View.GONE);
				hideSoft(mLayoutEdit);
				getEditClickView.setVisibility(View.GONE);
				Toast.makeText(mContext, "评论成功", Toast.LENGTH_SHORT).show();
				btnSend.setEnabled(true);
				break;
			case DELETESUCCESS:
				mDataIsChange = true;
				// autoRefresh reloads page 1 through the PtrHandler, so the deleted post drops out
				// of the list.
				ptrFrame.autoRefresh(true);
				myadapter.notifyDataSetChanged();
				Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
				break;
			case DELETEFail:
				mDataIsChange = false;
				Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
				break;
			case CMODE_FIRST:
				progressBar.setVisibility(View.GONE);
				break;
			case CMODE_REFRESH:
				ptrFrame.refreshComplete();
				break;
			// Growth points arrived; the header is added to the list here, after its texts are
			// set, rather than in onCreate.
			case 9:// 成长值:
				growNumber.setText("" + growUpNumber + "点");
				update();
				pulldynamic.addHeaderView(v);
				break;
			// Carries the rank text in msg.obj, which is "0" when the response could not be
			// sliced.
			case 10:
				tv_rank.setText("本园排名：" + msg.obj.toString());
				break;
			default:
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dynamic_baobaozhuye);
		try {
			app = (YouAnTongApp) getApplication();
		} catch (Exception e) {
			app = (YouAnTongApp) getApplication();
		}
		app.addActivity(this);
		// The shared DbUtils is created lazily the first time any screen needs it.
		if (app.db == null)
			app.createDbUtil();
		db = app.db;
		try {
			db.createTableIfNotExist(Diary.class);
		} catch (DbException e) {
			// 如果已存在则不会创建
			e.printStackTrace();
		}
		// init has to run first: it reads the intent extras into babyName, imageUrl and id,
		// prepares imageLoader and finds the views used below.
		init();
		v = View.inflate(mContext, R.layout.top_headlayout, null);
		top = (LinearLayout) v.findViewById(R.id.topLayout);
		// 设置头部背景图片的。从资源中获取图片
		Bitmap bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.bigphoto);
		// Header background comes from a bundled resource; onDestroy recycles this bitmap.
		BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
		top.setBackgroundDrawable(bd);

		portritedview = (CircleImageView) v.findViewById(R.id.top_portrait);
		portritedview.setImageResource(R.drawable.jihuipic);
		TextView name = (TextView) v.findViewById(R.id.top_name);
		growNumber = (TextView) v.findViewById(R.id.tv_grow);
		tv_level = (TextView) v.findViewById(R.id.tv_level);
		tv_rank = (TextView) v.findViewById(R.id.rank);
		// Both requests send id, which is why they are issued only after init has resolved it.
		getGrowNumber();
		getGrowRank();
		// 获取屏幕信息
		android.widget.LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) portritedview
				.getLayoutParams();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(displayMetrics);
		// Forces the avatar to 90dp in both dimensions, converted with the screen density.
		params.width = DisplayUtil.dip2px(90, displayMetrics.density);
		params.height = DisplayUtil.dip2px(90, displayMetrics.density);
		portritedview.setLayoutParams(params);

		// The baby view is used only when both the name and image URL extras are present;
		// otherwise the page shows the logged-in user and id is reset to their uid.
		if (babyName != null && imageUrl != null) {
			title.setText(babyName + "的主页");
			name.setText(app.getClassname() + "  " + babyName);
			imageLoader.displayImage(imageUrl, portritedview, options);
		} else {
			title.setText("我的主页");
			id = app.getUid();
			name.setText(app.getClassname() + "  " + app.getUname());
			imageLoader.displayImage(app.getImageUrl(), portritedview, options);
		}
		// setfooterView also creates footerTextView, which every load response writes to, so it
		// must exist before a response can arrive.
		layout = setfooterView();
		pulldynamic.addFooterView(layout);

		// The back key in the edit box closes the comment box and keyboard; returning false lets
		// the key go on to its normal handling.
		editText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					mLayoutEdit.setVisibility(View.GONE);
					hideSoft(mLayoutEdit);
					getEditClickView.setVisibility(View.GONE);
				}
				return false;
			}
		});

		// autoRefresh shows the refresh header, while startload(CMODE_FIRST) requests page 1; its
		// handler message then hides the progress bar.
		ptrFrame.autoRefresh(true);
		startload(CMODE_FIRST);

		isCreated = true;
	}

	/**
	 * Reads the extras, falls back to the logged-in uid when no id is given (so app must already
	 * be set), then finds views and registers listeners.
	 */
	private void init() {
		babyName = getIntent().getStringExtra("name");
		imageUrl = getIntent().getStringExtra("imageUrl");
		id = getIntent().getStringExtra("id");
		if (id == null)
			id = app.getUid();
		initImageLoader();
		back = (ImageView) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		editText = (EditText) findViewById(R.id.et_comment);
		btnSend = (Button) findViewById(R.id.btn_send);
		mLayoutEdit = (LinearLayout) findViewById(R.id.layout_edit);
		getEditClickView = (View) findViewById(R.id.view_get_edit_click);
		pulldynamic = (ExpandableListView) findViewById(R.id.dynamiclistview);
		pulldynamic.setOnScrollListener(this);
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.refreshtextframelayout);
		popButton = (Button) findViewById(R.id.topmenubt);
		popButton.setVisibility(View.GONE);
		pulldynamic.setOnGroupClickListener(this);
		getEditClickView.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		back.setOnClickListener(this);
		setptr();
		setprogress();
	}

	/**
	 * diarys is always a fresh empty list here, so the progress bar stays visible until a
	 * CMODE_FIRST or FAIL message hides it.
	 */
	private void setprogress() {
		progressBar = (LinearLayout) findViewById(R.id.baopb);
		diarys = new ArrayList<Diary>();
		if (diarys.size() == 0) {
			diarys = new ArrayList<Diary>();
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}

	private void setptr() {
		// A pull gesture reloads page 1; checkContentCanBePulledDown allows the pull only when the
		// list cannot scroll further up.
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				startload(CMODE_REFRESH);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});
		// Keys the "last updated" time shown in the pull header to this activity.
		ptrFrame.setLastUpdateTimeRelateObject(this);
	}

	/**
	 * Requests 10 posts per page, with the page chosen by mode. On success it merges them into
	 * diarys, updates the footer, and sends mode to the handler.
	 */
	private void startload(final int mode) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("babyid", id);
		params.addBodyParameter("num", "10");
		params.addBodyParameter("ppage", "1");
		params.addBodyParameter("pnum", "3");
		if (mode == CMODE_FIRST || mode == CMODE_REFRESH) {
			// 从第一页重新加载，后续加载更多要从第二页开始
			currentPage = 1;
			params.addBodyParameter("page", "1");
		}
		// Example: after a first load currentPage is 1, so the first load-more sends page 2 and
		// the next one page 3.
		if (mode == CMODE_LOADMORE) {
			currentPage++;
			params.addBodyParameter("page", "" + currentPage);
		}
		//验证密码
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.i(TAG, "babyindex_result:" + result);
						String jsonBody = "";
						// The JSON arrives wrapped in markup, so only the text between the first
						// "{" and the last "}" is kept. If there is no "}", substring throws and
						// jsonBody ends up empty, which is handled as no data.
						try {
							jsonBody = result.substring(result.indexOf("{") + 1,
									result.lastIndexOf("}"));
						} catch (Exception e) {
							jsonBody = "";
						}
						if (jsonBody.indexOf("[") != -1) {
							try {
								// Takes everything from the first "[" to the end, which is the
								// post array, since the closing "}" was already cut off.
								String json = jsonBody.substring(jsonBody
										.indexOf("["));
								System.out.println(json);
								// Arrays of 9 characters or fewer count as empty: "[]" is 2, so
								// diarys and the footer are left unchanged.
								if (json.length() > 9) {
									Gson gson = new Gson();
									Type listType = new TypeToken<List<Diary>>() {
									}.getType();
									ArrayList<Diary> list = gson.fromJson(json,
											listType);
									for (Diary diary : list) {
										// Every parsed post is tagged with the logged-in user's
										// uid before it joins the list.
										diary.setUid(app.getUid());
									}
									// First load and refresh replace the list; load-more appends
									// to it.
									if (mode == CMODE_FIRST) {
										diarys.clear();
										diarys.addAll(list);

									} else if (mode == CMODE_REFRESH) {
										diarys.clear();
										diarys.addAll(list);
									} else if (mode == CMODE_LOADMORE) {
										diarys.addAll(list);
									}
									// A page shorter than the 10 requested means the last page was
									// reached: 7 posts give "没有更多了", exactly 10 keep "加载中...".
									if (list.size() < 10) {
										footerTextView.setText("没有更多了");

									} else {
										footerTextView.setText("加载中...");
									}
									myadapter.notifyDataSetChanged();
								}
							} catch (Exception e) {
								Log.i(TAG, "解析数据出错: " + e.getMessage());
								// Steps the page back so the next scroll to the bottom asks for
								// the same page again.
								if (mode == CMODE_LOADMORE) {
									currentPage--;
								}
								footerTextView.setText("加载失败");
								Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
							}

						} else {
							// No "[" means no list; only load-more reports that there is nothing
							// more.
							if (mode == CMODE_LOADMORE) {
								footerTextView.setText("没有更多了");
							}
						}
						// Sent on every successful response, so FIRST hides the progress bar and
						// REFRESH ends the pull header; LOADMORE has no case in the handler.
						handler.sendEmptyMessage(mode);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i(TAG, "访问" + URL + "出错: " + msg);
						// The pull header is ended right here; for first load and refresh, FAIL
						// also shows the network toast.
						ptrFrame.refreshComplete();
						if (mode == CMODE_LOADMORE) {
							currentPage--;
							footerTextView.setText("无法加载，请检查网络");
						} else {

							handler.sendEmptyMessage(FAIL);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.view_get_edit_click:
			mLayoutEdit.setVisibility(View.GONE);
			hideSoft(mLayoutEdit);
			getEditClickView.setVisibility(View.GONE);
			TableActivity.showTab();
			break;
		case R.id.btn_send:
			String content = editText.getText().toString();
			// Rejects empty text and text that is empty after the first ":". With no ":" indexOf
			// gives -1, so the whole text is checked. "回复:" is rejected, "回复:好" is sent.
			if (!TextUtils.isEmpty(content)
					&& !TextUtils.isEmpty(content.substring(content
							.indexOf(":") + 1))) {
				// Disabled until the comment request reports back, so a double tap cannot post the
				// comment twice.
				btnSend.setEnabled(false);
				sendReply();
			} else
				Toast.makeText(mContext, "发送内容不能为空", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.dynamicmenu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Opens the background picker with where = 0, using request code 2.
		case R.id.action_change:
			Intent i = new Intent(PersonalActivity.this,
					DynamicBgActivity.class);
			i.putExtra("where", 0);
			startActivityForResult(i, 2);
			break;
		}
		return super.onContextItemSelected(item);
	}
	private boolean isCreated;
	@Override
	public void onResume() {
		app = (YouAnTongApp) getApplication();
		// Requests page 1 whenever the list is still empty on resume, such as the first resume
		// right after onCreate.
		if(diarys.size()==0)startload(CMODE_FIRST);
		// The adapter is created only once and keeps diarys itself; later changes to the list show
		// after notifyDataSetChanged.
		if (myadapter == null) {
			myadapter = new MyDynamicAdapter2(mContext, diarys, pulldynamic,
					imageLoader, options, this, 2);
			pulldynamic.setAdapter(myadapter);
			myadapter.setmOnPubComment(new MyDynamicAdapter2.OnPubComment() {

				@Override
				public void pubComment(int position) {
					listposition = position;
					// 发表评论
					// 如果view看不见，则说明未弹出软键盘
					if (mLayoutEdit.getVisibility() == View.GONE) {
						mLayoutEdit.setVisibility(View.VISIBLE);
						getEditClickView.setVisibility(View.VISIBLE);
						editText.requestFocus();
						showSoft();
					} else {
						mLayoutEdit.setVisibility(View.GONE);
						hideSoft(mLayoutEdit);
						getEditClickView.setVisibility(View.GONE);
					}

				}
			});
			myadapter
					.setmOnDeleteDynamic(new MyDynamicAdapter2.OnDeleteDynamic() {
						@Override
						public void deleteDynamic(int position) {
							listposition = position;
							// 判断是否为该用户发送的动态
							if (app.getUid().equals(
									diarys.get(listposition).getBabyid())) {
								new CustomDialog.Builder(mContext)
										.setTitle("提示")
										.setMessage("确定要删除这条动态吗？")
										.setNegativeButton(R.string.cancel,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												})
										.setPositiveButton(R.string.ok,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// Reads listposition when OK is tapped; it still
														// holds the position passed to this delete request
														// unless another action changed it.
														delDynamic(diarys
																.get(listposition)
																.getNid());

														dialog.dismiss();
													}
												}).create().show();
							} else
								Toast.makeText(mContext, "无法删除",
										Toast.LENGTH_SHORT).show();
						}
					});
		}
		super.onResume();
	}

	/**
	 * Posts the delete request for one post id. The handler reports the outcome, and autoRefresh
	 * reloads the list on success.
	 */
	private void delDynamic(String nid) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("nid", nid);
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, DeleteDynamic, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("BabyIndex", "删除失败");
						btnSend.setEnabled(true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("BabyIndex", responseInfo.result);
						String result = responseInfo.result;
						System.out.println("======：" + result);
						// Takes the text after the second ">" up to the next "<", the root
						// element's body after a declaration: "<?xml …?><int>1</int>" gives "1".
						// Only "1" and "0" send a message; any other text does nothing.
						String s1 = result.substring(
								result.indexOf(">",
										result.indexOf(">") + 1) + 1);
						String flag = s1.substring(0, s1.indexOf("<"));
						if (flag.equals("1")) {
							handler.sendEmptyMessage(DELETESUCCESS);
						} else if (flag.equals("0")) {
							handler.sendEmptyMessage(DELETEFail);
						}
					}
				});
	}

	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		// Placeholder images for loading, empty URI and failure; memory and disk caching; RGB_565
		// uses half the memory of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.no)
				.showImageOnFail(R.drawable.ic_default).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Builds the footer that holds footerTextView, the line showing empty, loading, no-more and
	 * error states.
	 */
	private LinearLayout setfooterView() {
		LinearLayout layout = new LinearLayout(mContext);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		layout.setGravity(Gravity.CENTER);
		footerTextView = new TextView(mContext);
		// Called from onCreate while diarys is still empty, so the footer starts with the
		// empty-state text until a load replaces it.
		if (diarys.size() == 0) {
			footerTextView.setText("暂无动态");
		} else {
			footerTextView.setText("加载中...");
		}
		footerTextView.setPadding(10, 10, 10, 10);
		footerTextView.setTextSize(16);
		footerTextView.setTextColor(Color.GRAY);
		layout.addView(footerTextView);
		return layout;
	}

	/**
	 * 弹出软键盘
	 */
	private void showSoft() {
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the keyboard and then explicitly asks to show it for editText, which has just
		// requested focus.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		imm.showSoftInput(editText, 0);
	}

	/**
	 * 隐藏键盘
	 */
	private void hideSoft(View v) {
		InputMethodManager manager = ((InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		manager.hideSoftInputFromWindow(v.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		// Also hides the comment box itself, so callers get both the keyboard and the box closed.
		mLayoutEdit.setVisibility(View.GONE);
	}

	// 评论动态上传
	private void sendReply() {
		// Builds a local comment from the user and current time, posts the raw text to the server,
		// and on success inserts the local comment at the head of the post's comments.
		YouAnTongApp application = (YouAnTongApp) getApplication();

		BBSComment addComment = new BBSComment();
		addComment
				.setCommenttime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new Date(System.currentTimeMillis())));
		addComment.setCommentuid(application.getUid());
		addComment.setCommentuname(application.getUname());
		addComment.setCommentutype("" + application.getUserflag());
		// The local copy keeps the text Base64-encoded, while the request below sends the plain
		// text.
		addComment.setContent(Base64Util.getBase64(editText.getText()
				.toString().trim()));
		addComment.setDynamiID(diarys.get(listposition).getId());
		// The post is captured now, so the callback updates this post even if listposition or
		// diarys change before the response arrives.
		final Diary target = diarys.get(listposition);
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("comid", application.getComid());
		requestParams.addBodyParameter("infoid", diarys.get(listposition)
				.getId());
		requestParams.addBodyParameter("infotype", diarys.get(listposition)
				.getN_Type());
		requestParams.addBodyParameter("babyid", diarys.get(listposition)
				.getBabyid());
		requestParams.addBodyParameter("content", editText.getText().toString());
		requestParams.addBodyParameter("commenttime",
				addComment.getCommenttime());
		requestParams.addBodyParameter("commentuid", application.getUid());
		requestParams.addBodyParameter("commentuname", application.getUname());
		requestParams.addBodyParameter("commentutype",
				"" + application.getUserflag());
		requestParams.addBodyParameter("synnum", app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, SaveComment,
				requestParams, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("BabyIndexItem", responseInfo.result);
						Diary diary = target;
						List<BBSComment> commentList = target
								.getPinglun();
						// Index 0 puts the new comment first in the post's comment list.
						commentList.add(0, addComment);
						diary.setPinglun(commentList);
						// indexOf finds the post only if it is still in diarys; after a reload
						// that replaced it, only the captured object is updated.
						int index = diarys.indexOf(diary);
						if (index >= 0)
							diarys.set(index,
									diary);
						myadapter
								.notifyDataSetChanged();
						handler.sendEmptyMessage(SENDSUCCESS);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("BabyIndexItem", "发送失败");
						btnSend.setEnabled(true);
					}
				});
	}

	/**
	 * Opens the detail screen for the tapped post; returning true stops the group from expanding.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {

		Intent intentc = new Intent(PersonalActivity.this,
				BabyIndexItem.class);
		intentc.putExtra("diary", diarys.get(groupPosition));
		intentc.putExtra("whattodo", "to_view_comments");
		startActivityForResult(intentc, 1);
		overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_left_out);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			app.removeActivity(this);
			// Releases the header background bitmap created in onCreate; any exception during
			// teardown is ignored.
			BitmapDrawable bd = (BitmapDrawable) top.getBackground();
			if (bd != null) {
				top.setBackgroundResource(0);
				bd.setCallback(null);
				bd.getBitmap().recycle();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Requests the growth points for id. Success or failure both lead to the header being added to
	 * the list.
	 */
	private void getGrowNumber() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", id);
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils httputils = new HttpUtils();
		httputils.send(HttpRequest.HttpMethod.POST,
				"http://service.kidcare.example/LBBService.asmx/GetGrowUpCount",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(mContext, "获取成长值失败", Toast.LENGTH_SHORT)
								.show();
						pulldynamic.addHeaderView(v);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						String growText = "0";
						try {
							// Cuts after the first ">", then keeps the text between the next ">"
							// and the last "<": "<?xml …?><int>120</int>" gives "120". If slicing
							// fails, growText stays "0".
							result = result.substring(result.indexOf(">") + 1);
							growText = result.substring(result.indexOf(">") + 1,
									result.lastIndexOf("<"));
						} catch (Exception e) {

						}
						growUpNumber = Integer.parseInt(growText);
						handler.sendEmptyMessage(9);
					}
				});
	}

	/**
	 * Each level's upper bound doubles from 1000: 800 gives LV1, 1500 LV2, 3000 LV3, 10000 LV5.
	 * Values outside 0 to 512000 leave the label unchanged.
	 */
	public void update() {
		if (growUpNumber >= 0 && growUpNumber <= 1000) {
			tv_level.setText("LV1");
		} else if (growUpNumber > 1000 && growUpNumber <= 2000) {
			tv_level.setText("LV2");
		} else if (growUpNumber > 2000 && growUpNumber <= 4000) {
			tv_level.setText("LV3");
		} else if (growUpNumber > 4000 && growUpNumber <= 8000) {
			tv_level.setText("LV4");
		} else if (growUpNumber > 8000 && growUpNumber <= 16000) {
			tv_level.setText("LV5");
		} else if (growUpNumber > 16000 && growUpNumber <= 32000) {
			tv_level.setText("LV6");
		} else if (growUpNumber > 32000 && growUpNumber <= 64000) {
			tv_level.setText("LV7");
		} else if (growUpNumber > 64000 && growUpNumber <= 128000) {
			tv_level.setText("LV8");
		} else if (growUpNumber > 128000 && growUpNumber <= 256000) {
			tv_level.setText("LV9");
		} else if (growUpNumber > 256000 && growUpNumber <= 512000) {
			tv_level.setText("LV10");
		}
	}

	/**
	 * Requests this uid's rank within the school (comid). On failure nothing happens and the rank
	 * text keeps its layout default.
	 */
	private void getGrowRank() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", id);
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils httputils = new HttpUtils();
		httputils.send(HttpRequest.HttpMethod.POST,
				"http://service.kidcare.example/LBBService.asmx/GetUidByRank",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						String rankText = "0";
						try {
							result = result.substring(result.indexOf(">") + 1);
							rankText = result.substring(
									result.indexOf(">") + 1,
									result.lastIndexOf("<"));
						} catch (Exception e) {

						}
						Message message = Message.obtain();
						message.what = 10;
						message.obj = rankText;
						handler.sendMessage(message);
					}
				});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			// 停止滚动且已滑到底部时加载更多
			if (isBottom && isFullScreen()) {
				footerTextView.setVisibility(View.VISIBLE);
				startload(CMODE_LOADMORE);
			}
			break;
		case SCROLL_STATE_FLING:
			break;
		case SCROLL_STATE_TOUCH_SCROLL:
			break;
		}
	}
	boolean isBottom;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes header and footer rows, so this is true once the footer row is
		// on screen.
		isBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
	}

	/**
	 * Adds up the heights of only the on-screen rows; the list counts as full when they reach its
	 * own height.
	 */
	private boolean isFullScreen() {
		int allItemHeight = 0;
		for (int i = 0; i < pulldynamic.getChildCount(); i++) {
			allItemHeight += pulldynamic.getChildAt(i).getHeight();
		}
		if (allItemHeight >= pulldynamic.getHeight()) {
			return true;
		}
		return false;
	}
}
