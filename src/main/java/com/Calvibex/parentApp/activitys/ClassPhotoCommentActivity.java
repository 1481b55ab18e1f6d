/*
 * Shows one class-album photo above a paged list of its comments and the users who liked it, and
 * lets the current user post and delete comments and like or unlike the photo. onCreate injects
 * views, initViews builds the list header and reads the photo id, URL and zid from the launching
 * intent, then getComment loads page 1 and getZan loads the likes. Comment paging shares
 * mCurrentPage, mIsLast and mIsLoading: each page that carries data is appended to comments and
 * advances the page, scrolling to the bottom asks for the next page, and posting or deleting
 * reloads from page 1. Like state lives in zansList and is drawn by setZanPeople; finish returns
 * result 1000 once the like checkbox has been tapped.
 */
package com.Calvibex.parentApp.activitys;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.adapter.ClassNewsCommentAdapter;
import com.Calvibex.parentApp.adapter.ZanAdapter;
import com.Calvibex.parentApp.customer.MyGridView;
import com.Calvibex.parentApp.entrys.BBSComment;
import com.Calvibex.parentApp.entrys.Likepeople;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 班级相册评论页面
 */
public class ClassPhotoCommentActivity extends Activity implements SwipeMenuListView.OnMenuItemClickListener {
	private Context mContext = this;
	private static final String TAG = "ClassPhotogalleryActivity";
	/**
	 * getComment cuts the total count after an "lbbnum:" marker, and a JSON array of comments, out
	 * of this endpoint's response text.
	 */
	private final static String GetComment = "http://app.example/LBBService.asmx/"
			+ "GetCommentInfoByInfoid1";// 获取评论接口地址
	private static final String SaveComment = "http://app.example/LBBService.asmx/"
			+ "SaveCommentInfo3";// 发表评论接口地址
	private static final String DeleteComment = "http://app.example/LBBService.asmx/"
			+ "DeleteCommentInfo";
	/**
	 * All three like endpoints get type "2" and synnum; only the insert call also gets zid and
	 * uname.
	 */
	public static final String InsertZan = "http://app.example/LBBService.asmx/"
			+ "InserBabyZan0804";// 点赞
	public static final String DelZan = "http://app.example/LBBService.asmx/"
			+ "DelBabyZan1";// 取消赞
	public static final String GetZan = "http://app.example/LBBService.asmx/"
			+ "GetBabyZan1";// 获取点赞
	private YouAnTongApp app;
	// 控件
	@ViewInject(R.id.btn_sendComment)
	private Button mBtPinglun;
	@ViewInject(R.id.et_comment)
	private EditText etComment;
	@ViewInject(R.id.photo_comment_list)
	private SwipeMenuListView mLvComments;
	@ViewInject(R.id.view_get_edit_click)
	private View viewClickHideEt;
	@ViewInject(R.id.layout_edit)
	private LinearLayout layoutEdit;

	// 适配器
	private ClassNewsCommentAdapter mAdapter;
	/** 没有更多数据的 底部视图 */
	private TextView mFooterView;
	/**
	 * Filled from the intent extras "photoNid" and "photoUrl"; photoId is the infoid or id in
	 * every request.
	 */
	private String photoId, photoUrl;// 被评论相片的id
	/**
	 * Next page to request, starting at 1; advanced only after a response that holds a JSON array,
	 * and reset to 1 after a post or a delete.
	 */
	private int mCurrentPage = 1;// 判断评论当前的页数
	/**
	 * Set when a page returns fewer than 10 comments; while true, scrolling requests nothing more.
	 */
	private boolean mIsLast = false;// 判断是否还有更多的数据
	/**
	 * True from sending a comment request until either callback runs, so onScroll cannot start a
	 * second request for the same page.
	 */
	private boolean mIsLoading = false;// 是否正在加载评论
	protected static final int DELETESUCCESS = 1;

	/**
	 * The same list instance is handed to the adapter, so it is cleared and refilled in place
	 * rather than replaced.
	 */
	private ArrayList<BBSComment> comments;

	private int currentPosition = 0;
	private ImageView imgPhoto;
	private LinearLayout layoutZan;
	private TextView tvZanNum;
	private TextView tvZanName;
	private LinearLayout likelayout2;
	private TextView tvCommentNum;
	private CheckBox cbZan;
	/**
	 * Total comment count text from the latest comment response; setAdapter shows it in the
	 * header.
	 */
	private String commentNum;
	/**
	 * From the intent extra "zid"; sent only when inserting a like.
	 */
	private String zid;
	private MyGridView grid_zan;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private DisplayImageOptions optionsBig;
	private ArrayList<Likepeople> zansList; // 点赞人集合

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before ViewUtils.inject, which resolves each @ViewInject id
		// against the views it has just inflated.
		setContentView(R.layout.activity_classphoto_comment);
		ViewUtils.inject(this);
		// Runs before the requests below, because they need photoId and app, both set inside
		// initViews.
		initViews();
		// Both requests are in flight at once; each callback updates its own part of the header
		// whenever its response arrives.
		getComment(currentPosition, mCurrentPage);
		getZan();
	}

	public void initViews() {
		imageLoader=ImageLoader.getInstance();
		app = (YouAnTongApp) getApplication();
		app.addActivity(this);
		// Must come before displayImage below, since imgPhoto only exists once the header has been
		// inflated.
		initHeaderView();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_default).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Used for the large header photo: disk cache only, no memory cache, and a separate error
		// drawable, whereas options above also caches in memory.
		optionsBig = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		photoId = this.getIntent().getStringExtra("photoNid");
		photoUrl = this.getIntent().getStringExtra("photoUrl");
		zid = this.getIntent().getStringExtra("zid");
		imageLoader.displayImage(photoUrl, imgPhoto, optionsBig);
		mFooterView = new TextView(mContext);
		mFooterView.setTextSize(14);
		mFooterView.setPadding(0, 10, 0, 10);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setText("已无更多数据");
		mFooterView.setTextColor(getResources().getColor(
				R.color.text_color_grey_b3));
		// Header and footer are both added before any adapter is set, so they wrap the comment
		// rows from the first page onward.
		mLvComments.addFooterView(mFooterView);
		// 设置footerview的宽高
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
		mFooterView.setLayoutParams(params);
		comments = new ArrayList<BBSComment>();
		mLvComments = (SwipeMenuListView) findViewById(R.id.photo_comment_list);
		// 创建mSwipeMenu
		SwipeMenuCreator creator = createSwipeMenu();
		// Every row gets the single delete item built by createSwipeMenu; taps on it reach
		// onMenuItemClick.
		mLvComments.setMenuCreator(creator);
		mLvComments.setOnMenuItemClickListener(this);
		addListener();
	}

	/**
	 * Inflates the header holding the photo, the like checkbox, names, count and grid, keeps those
	 * views in fields, and adds it as the list header so it scrolls with the comments.
	 */
	private void initHeaderView() {
		View headerview = LayoutInflater.from(mContext).inflate(
				R.layout.photocommentheader, null);
		imgPhoto = (ImageView)headerview.findViewById(R.id.img_photo);
		layoutZan = (LinearLayout) headerview.findViewById(R.id.layout_zan);
		tvZanNum = (TextView) headerview.findViewById(R.id.tv_zan_num);
		tvZanName = (TextView) headerview.findViewById(R.id.tv_zan_name);
		cbZan=(CheckBox) headerview.findViewById(R.id.cb_zan);
		likelayout2 = (LinearLayout) headerview.findViewById(R.id.layout_zan2);
		tvCommentNum = (TextView) headerview.findViewById(R.id.tv_comment_num);
		grid_zan = (MyGridView) headerview.findViewById(R.id.myGridView_zan);
		mLvComments.addHeaderView(headerview);
	}

	// 点击事件
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_sendComment:
			sendComment();
			break;
		case R.id.view_get_edit_click:
			hideSoft();
			layoutEdit.setVisibility(View.GONE);
			viewClickHideEt.setVisibility(View.GONE);
			break;
		case R.id.cb_zan:
			// Set on every tap, before the request result is known; finish then returns result
			// code 1000 with isChange in the intent.
			isChange=true;
			// Stays disabled until a callback re-enables it, so a second tap cannot start an
			// overlapping like request.
			cbZan.setEnabled(false);
			String url = "";
			RequestParams zanParams = new RequestParams();
			zanParams.addBodyParameter("id", photoId);
			zanParams.addBodyParameter("uid", app.getUid());
			// The CheckBox has already toggled itself when the click arrives, so isChecked is the
			// new state: checked inserts a like, unchecked deletes it.
			if (cbZan.isChecked()) {
				url = InsertZan;
				zanParams.addBodyParameter("zid", zid);
				zanParams.addBodyParameter("uname", app.getUname());
			} else {
				url = DelZan;
			}
			zanParams.addBodyParameter("type", "2");
			zanParams.addBodyParameter("synnum", app.getPassword());
			// 5000 ms timeout, shorter than the default the other requests here use.
			HttpUtils httpUtils = new HttpUtils(5000);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, zanParams,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							Log.i(getClass().getSimpleName(), "操作失败" + msg);
							cbZan.setEnabled(true);
							// Flipping again restores the state from before the tap, since the
							// server did not take the change.
							cbZan.setChecked(!cbZan.isChecked()); // 把选择状态取反
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							Log.i(getClass().getSimpleName(),
									"操作成功" + response.result);
							cbZan.setEnabled(true);

							// On success zansList is patched locally instead of re-fetched:
							// unliking removes the first entry whose uid matches the app's uid,
							// liking appends an entry built from the app's uid, name and image
							// URL.
							if (!cbZan.isChecked()) {
								for (int i = 0; i < zansList.size(); i++) {
									Likepeople zan = zansList.get(i);
									if (zan.getUid().equals(app.getUid())) {
										zansList.remove(i);
										break;
									}
								}
							} else {
								Likepeople zan = new Likepeople();
								zan.setUid(app.getUid());
								zan.setUname(app.getUname());
								zan.setImageurl(app.getImageUrl());
								// If zansList is still null, add throws and the catch starts a new
								// list holding only this entry.
								try {
									zansList.add(zan);
								} catch (Exception e) {
									zansList = new ArrayList<Likepeople>();
									zansList.add(zan);
								}
							}
							setZanPeople();
						}
					});
			break;

		case R.id.imgbtn_comment:
			// 显示输入框,弹出键盘
			if (layoutEdit.getVisibility() == View.GONE) {
				layoutEdit.setVisibility(View.VISIBLE);
				viewClickHideEt.setVisibility(View.VISIBLE);
				etComment.requestFocus();
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(etComment, 0);

			} else {// 隐藏输入框
				layoutEdit.setVisibility(View.GONE);
				hideSoft();
				viewClickHideEt.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Wires the send button, the back key inside the edit box, and scroll-driven loading of
	 * further comment pages.
	 */
	public void addListener() {
		// 发送按钮添加监听
		mBtPinglun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendComment();
			}
		});
		etComment.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back inside the edit box closes the editor and keyboard; returning false leaves
				// the event unconsumed for other handlers.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					hideSoft();
					layoutEdit.setVisibility(View.GONE);
					viewClickHideEt.setVisibility(View.GONE);
				}
				return false;
			}
		});
		mLvComments.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The sum equals totalItemCount when the last row, header and footer included, is
				// on screen; e.g. first 5, visible 6, total 11 means the end is shown.
				int lastItem = firstVisibleItem + visibleItemCount;
				if (lastItem == totalItemCount) {
					// 将listview最后一项的view赋给lastItemView
					View lastItemView = mLvComments.getChildAt(mLvComments
							.getChildCount() - 1);

					// Loads more only when the last child's bottom meets the list's bottom, the
					// first page has arrived (adapter exists), pages remain and no request is
					// running.
					if (mAdapter != null
							&& mLvComments.getBottom() == lastItemView
									.getBottom()
							&& mIsLast == false && !mIsLoading) {
						getComment(currentPosition, mCurrentPage);
					}
				}

			}

		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Turns true on the first like tap and never resets; finish reads it.
	 */
	private boolean isChange = false;

	@Override
	public void finish() {
		// setResult has to run before super.finish for the caller to receive code 1000 and the
		// launching intent carrying the isChange extra.
		if (isChange) {
			setResult(1000, getIntent().putExtra("isChange", isChange));
		}
		super.finish();
	}

	/**
	 * 判断自己是否点赞，适配点赞对象
	 */
	private void setZan() {
		// 判断自己是否点赞
		if (zansList == null) {
			zansList = new ArrayList<Likepeople>();
		}
		boolean isZan = false;
		for (int i = 0; i < zansList.size(); i++) {
			// A match here needs both uid and name equal, while the unlike path in onClick matches
			// on uid alone.
			if (app.getUid().equals(zansList.get(i).getUid())
					&& app.getUname().equals(zansList.get(i).getUname())) {
				isZan = true;
				break;
			}
		}
		// setChecked does not fire the click listener, so syncing the box here sends no like
		// request.
		if (isZan) {
			cbZan.setChecked(true);
		} else {
			cbZan.setChecked(false);
		}
		setZanPeople();
	}

	/**
	 * Posts id, type "2" and synnum; on success the text from the first "[" to the last "]" is
	 * parsed as a Likepeople list, replaces zansList and goes through setZan. A failure, or a
	 * response with no "[", changes nothing.
	 */
	private void getZan() {
		System.out.println("=========获取赞========");
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", photoId);
		params.addBodyParameter("type", "2");
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, GetZan, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println(responseInfo.result);
						String result = responseInfo.result;
						System.out.println("==结果集==" + result);
						if (result.indexOf("[") != -1) {
							String json = responseInfo.result.substring(responseInfo.result
									.indexOf("["), responseInfo.result
									.lastIndexOf("]") + 1);
							Type type = new TypeToken<ArrayList<Likepeople>>() {
							}.getType();
							Gson gson = new Gson();
							ArrayList<Likepeople> zans = gson.fromJson(json,
									type);
							zansList = zans;
							setZan();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}
				});
	}

	/**
	 * 设置喜欢的人
	 */
	private void setZanPeople() {
		tvZanName.setText("");
		if (zansList != null) {
			tvZanName.setVisibility(View.VISIBLE);
			// Above five likes, the first six names are joined by commas, then the total count and
			// the feelgood string follow; e.g. 8 likes gives six names, then "等8人" plus feelgood.
			if (zansList.size() > 5) {
				for (int i = 0; i < 6; i++) {
					if (i < 5)
						tvZanName.append(zansList.get(i).getUname() + ",");
					else {
						tvZanName.append(zansList.get(i).getUname());
					}
				}
				tvZanName.append("等"+zansList.size()+"人"+getResources().getString(R.string.feelgood));
			} else {
				// Five or fewer: every name, with a comma after each except the last.
				for (int i = 0; i < zansList.size(); i++) {
					if (i < zansList.size() - 1)
						tvZanName.append(zansList.get(i).getUname() + ",");
					else {
						tvZanName.append(zansList.get(i).getUname());
					}
				}
			}
		} else {
			tvZanName.setVisibility(View.GONE);
		}
		if (zansList != null)
			tvZanNum.setText("" + zansList.size());
		// Empty text, whether from a null or empty list or blank names, hides both like layouts;
		// otherwise only likelayout2 shows.
		if (tvZanName.getText() == null
				|| tvZanName.getText().toString().trim().equals("")) {
			layoutZan.setVisibility(View.GONE);
			likelayout2.setVisibility(View.GONE);
		} else {
			// The count badge gets a different background past 99, e.g. 100 likes uses zannum3 and
			// 99 uses zannum2.
			if (zansList.size() > 99) {
				tvZanNum.setBackgroundResource(R.drawable.zannum3);
			} else {
				tvZanNum.setBackgroundResource(R.drawable.zannum2);

			}
			layoutZan.setVisibility(View.GONE);
			likelayout2.setVisibility(View.VISIBLE);

		}
		// A new grid adapter is built on every call, so the grid always reflects the current
		// zansList.
		grid_zan.setAdapter(new ZanAdapter(zansList,
				ClassPhotoCommentActivity.this, 3));
	}

	/*
	 * 发表评论
	 */
	public void sendComment() {
		// Posts the trimmed text as a comment; only success resets paging and reloads page 1 so
		// the new comment appears.
		String content = etComment.getText().toString().trim();
		// Text after the first ":" must also be non-empty: "Re:" is rejected, while with no colon
		// indexOf gives -1, the substring starts at 0 and the whole text is checked.
		if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(content.substring(content.indexOf(":") + 1))) {
			
			YouAnTongApp app = (YouAnTongApp) getApplication();
			RequestParams params = new RequestParams();
			params.addBodyParameter("comid", app.getComid());
			params.addBodyParameter("infoid", photoId);// 被评论的消息id
			params.addBodyParameter("infotype", "BabyFrist");// 评论的类别
			params.addBodyParameter("content", content);// 评论内容
			// Sent time is built on the device in its own time zone, in the form yyyy-MM-dd
			// HH:mm:ss.
			SimpleDateFormat dateFormater = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date date = new Date(System.currentTimeMillis());
			String commentTime = dateFormater.format(date);
			params.addBodyParameter("commenttime", commentTime);// 评论时间
			params.addBodyParameter("commentuid", app.getUid());// 评论者id
			params.addBodyParameter("commentuname", app.getUname());// 评论者昵称
			params.addBodyParameter("commentutype", app.getUserflag() + "");// 用户类型
			params.addBodyParameter("synnum", app.getPassword());// 密码

			HttpUtils util = new HttpUtils();
			util.send(HttpRequest.HttpMethod.POST, SaveComment, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							System.out.println("======" + responseInfo.result);
							// Takes the text between the first "\">" and the following "</", e.g.
							// ok from <string x="y">ok</string>; if "</" is missing the result is
							// empty. It is only logged.
							int start = responseInfo.result.indexOf("\">") + 2;
							int end = responseInfo.result.indexOf("</", start);
							String result = end < 0 ? "" : responseInfo.result
									.substring(start, end);
							System.out.println("=====点击发表按钮====" + result);
							
							mBtPinglun.setEnabled(true);
							// Page 1 with mIsLast cleared makes getComment clear the list in place
							// and refill it from the first page.
							mCurrentPage = 1;
							mIsLast = false;
							getComment(currentPosition, mCurrentPage);
							Toast.makeText(ClassPhotoCommentActivity.this
									.getApplicationContext(), "评论成功",
									Toast.LENGTH_SHORT).show();
							hideSoft();
							etComment.setText("");
							layoutEdit.setVisibility(View.GONE);
							viewClickHideEt.setVisibility(View.GONE);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// On failure only the button is re-enabled; the editor stays open with
							// the text still in it.
							print("返回的信息" + msg);
							mBtPinglun.setEnabled(true);
						}
					});
		} else {
			Toast.makeText(this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 向服务器端获取评论内容
	 * 
	 * @param page
	 *            请求的页数
	 */
	private void getComment(final int currentPosition, int page) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("infoid", photoId);// 被评论的目标文章id
		// Set before sending and cleared in both callbacks, so exactly one page request can be
		// pending.
		mIsLoading = true;
		params.addBodyParameter("num", "10");// 请求的评论数量
		params.addBodyParameter("page", page + "");// 请求的页数
		params.addBodyParameter("synnum", app.getPassword());// 当前登录用户密码
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, GetComment, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						mIsLoading = false;
						String result = response.result;
						// The +7 skips the seven characters of "lbbnum:"; e.g.
						// "...lbbnum:25</string>" gives "25".
						commentNum = result
								.substring(result.indexOf("lbbnum:") + 7,
										result.indexOf("</string>"));
						if ("0".equals(commentNum)) {
						}
						print("返回的值:" + result);
						if (result.indexOf("[") != -1) {

							String json = result.substring(result.indexOf("["),
									result.lastIndexOf("]") + 1);
							Type type = new TypeToken<ArrayList<BBSComment>>() {
							}.getType();
							Gson gson = new Gson();
							// On a page-1 reload the list is emptied first, so a refresh replaces
							// rows instead of appending to them; this checks the field, not the
							// page argument.
							if (comments == null) {
								comments = new ArrayList<BBSComment>();
							} else if (mCurrentPage == 1) {
								comments.clear();
								mFooterView.setText("加载中···");
							}
							ArrayList<BBSComment> pageComments = gson
									.fromJson(json, type);
							// 本页不足10条即为最后一页
							if (pageComments.size() < 10) {
								// E.g. 7 rows marks the end; exactly 10 lets one more request go
								// out, and an empty "[]" page then marks the end.
								mIsLast = true;
								mFooterView.setText("已无更多数据");
							}
							comments.addAll(pageComments);
							mCurrentPage++;
							setAdapter();
						} else {
							// With no array in the response, the page does not advance and mIsLast
							// is left as it was.
							mFooterView.setText("已无更多数据");
							setAdapter();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The page is not advanced on failure, so the next scroll to the bottom
						// asks for the same page again.
						mIsLoading = false;
						print(msg);
					}
				});
	}

	/**
	 * 设置适配器
	 */
	public void setAdapter() {
		// The first call creates the adapter over comments and attaches it; later calls only
		// notify it, since the list instance it holds is the same one. Both update the count
		// label.
		if (mAdapter == null) {
			mAdapter = new ClassNewsCommentAdapter(mContext, comments);
			tvCommentNum.setText("评论：" + commentNum);
			mLvComments.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
			tvCommentNum.setText("评论：" + commentNum);

		}
	}

	/**
	 * Builds one delete item per row with a red background, a 90 dp width and a delete icon; it is
	 * index 0 in onMenuItemClick.
	 */
	private SwipeMenuCreator createSwipeMenu() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem
						.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
								0x25)));

				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);

			}
		};
		return creator;
	}

	/**
	 * Converts dp to pixels with the screen density; e.g. 90 dp at density 2.0 gives 180 px, and
	 * the cast truncates fractions.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * Both callbacks reset to page 1 and reload, so the list matches the server again whether or
	 * not the delete worked.
	 */
	private void deleteComment(String comid, String id) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", comid);
		params.addBodyParameter("id", id);
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, DeleteComment, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						mCurrentPage = 1;
						mIsLast = false;
						getComment(currentPosition, mCurrentPage);
						Toast.makeText(getApplication(), "删除评论失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						mCurrentPage = 1;
						mIsLast = false;
						getComment(currentPosition, mCurrentPage);
						Toast.makeText(getApplication(), "删除评论成功",
								Toast.LENGTH_SHORT).show();

					}
				});
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		// Index 0 is the only item the swipe menu creates: delete.
		switch (index) {
		case 0:
			YouAnTongApp app = (YouAnTongApp) getApplication();
			// Only the comment's author, whose commentuid equals the app's uid, may delete; the
			// row is removed locally at once and the reload in deleteComment follows.
			if (comments.get(position).getCommentuid().equals(app.getUid())) {
				deleteComment(app.getComid(), comments.get(position).getId());
				comments.remove(position);
				mAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(getApplication(), "无法删除", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
		return false;
	}

	/**
	 * 隐藏键盘
	 */
	private void hideSoft() {
		// 隐藏键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etComment.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 隐藏编辑框
	 * 
	 * @param v
	 *            :附加关联此onClice的容器控件
	 */
	public void hideEdit(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// 隐藏软件盘
		imm.hideSoftInputFromWindow(etComment.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		layoutEdit.setVisibility(View.GONE);
	}

	/**
	 * Writes the message at info level under the class name tag.
	 */
	private void print(String msg) {
		Log.i("ClassPhotoCommentActivity", msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		YouAnTongApp app=(YouAnTongApp)getApplication();
		// Undoes the addActivity registration made in initViews.
		app.removeActivity(this);
	}

}
