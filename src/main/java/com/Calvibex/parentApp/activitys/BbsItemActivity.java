/*
 * Shows one forum post with its list of replies, and lets the user post a reply or swipe to delete
 * a reply of their own. The post's id, title, time and body come from the launching Intent in
 * init. Each onResume fetches the replies by POST and refills bbsitem. The network callbacks
 * mostly report back by sending message codes to handler, which then updates the list, the
 * empty-state text, the offline flag and the reply editor. After a successful reply the list is
 * fetched again, and after a delete the list entry is removed and the adapter refreshed.
 */
package com.Calvibex.parentApp.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.adapter.BBSAdapter;
import com.Calvibex.parentApp.entrys.Comment;
import com.Calvibex.parentApp.utils.SoftUtils;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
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

public class BbsItemActivity extends Activity implements View.OnClickListener,
		SwipeMenuListView.OnMenuItemClickListener {
	private static final String TAG = "BBSItem";
	private static final String AnswerBBS = "https://api.example/LBBService.asmx/AnswerBBS";
	private static final String DeleteCommentInfo = "https://api.example/LBBService.asmx/deleteBBSbyId";
	private LinearLayout mEditLayout;
	private SwipeMenuListView bbsitemListView;
	private LinearLayout pbLayout;
	private TextView defaulttext;
	/**
	 * Refilled in place with clear and addAll rather than reassigned, so the object given to
	 * BBSAdapter stays the one being updated.
	 */
	private ArrayList<Comment> bbsitem;
	// 加载下来的数据
	private static final int LOADDOWN = 0;
	// 发送data成功
	private static final int SENDSUCCESS = 1;
	// 删除data成功
	private static final int DELETESUCCESS = 2;
	// 无网络-无法获取数据
	private static final int OUTLINE = 3;
	// 删除评论的，网络问题
	private static final int DELETEFAIL = 4;
	// 无法连接网络-
	private boolean isoutline;
	private YouAnTongApp application;

	/**
	 * These four values are copied from the Intent extras in init and are used both for display
	 * and as request parameters.
	 */
	private String parentid;
	private String title;
	private String addtime;
	private String content;
	private TextView titleview;
	private TextView addtimeview;
	private TextView contentview;
	private Button sendBt;
	private EditText sendEdittext;

	private BBSAdapter adapter;
	/**
	 * Stays 1 here, and startAccessInternet sends a literal page number instead of reading it.
	 */
	private int page = 1;
	private TextView topTitleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dynamic_bbs_list_item);
		init();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so coming back to the screen reloads the replies.
		startAccessInternet();// 开启网络线程获取网络bbs
		YouAnTongApp app = (YouAnTongApp) getApplication();
		app.addActivity(this);
		// On the first resume the adapter is only created, and handler attaches it to the list
		// once LOADDOWN arrives. On later resumes it is attached again right away.
		if (adapter == null) {
			adapter = new BBSAdapter(getApplicationContext(), bbsitem);
		} else {
			bbsitemListView.setAdapter(adapter);
		}

		// step 1个创建 item
		SwipeMenuCreator creator = createSwipeMenu();
		// set creator
		bbsitemListView.setMenuCreator(creator);
		// step 2 左滑项监听
		bbsitemListView.setOnMenuItemClickListener(this);
		super.onResume();
	}

	private void init() {
		mEditLayout = (LinearLayout) findViewById(R.id.layout_edit);
		application = (YouAnTongApp) getApplication();
		bbsitem = new ArrayList<Comment>();

		// 获取上个activity传递过来的bbsitem里的内容信息
		parentid = getIntent().getStringExtra("parentid");
		title = getIntent().getStringExtra("title");
		addtime = getIntent().getStringExtra("addtime");
		content = getIntent().getStringExtra("content");
		bbsitemListView = (SwipeMenuListView) findViewById(R.id.bbs_item_comment_list);
		titleview = (TextView) findViewById(R.id.bbs_item_title);
		addtimeview = (TextView) findViewById(R.id.bbs_item_addtime);
		contentview = (TextView) findViewById(R.id.bbs_item_content);
		pbLayout = (LinearLayout) findViewById(R.id.pb_layout);
		defaulttext = (TextView) findViewById(R.id.text);
		sendBt = (Button) findViewById(R.id.bbs_item_sendReplay);
		sendBt.setOnClickListener(this);
		sendEdittext = (EditText) findViewById(R.id.send_edittext);
		topTitleView = (TextView) findViewById(R.id.bbs_item_toptitle);
		titleview.setText(title);
		addtimeview.setText("发布时间：" + addtime);
		contentview.setText(content);
		topTitleView.setText(title);
	}

	/**
	 * Asks for at most 10 replies of page 1 under parentid, so replies past the first ten are
	 * never loaded.
	 */
	private void startAccessInternet() {
		RequestParams params = new RequestParams();
		// 页码固定为1
		params.addBodyParameter("parentid", parentid);
		params.addBodyParameter("num", "10");
		params.addBodyParameter("page", "1");
		params.addBodyParameter("synnum", application.getPassword());

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://api.example/LBBService.asmx/GetBBSReplyByParentID", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						handler.sendEmptyMessage(OUTLINE);
						print("访问网络失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String result = response.result;
						// A reply with no '[' leaves bbsitem unchanged, but LOADDOWN is still
						// sent. Otherwise the text from the first '[' to the last ']' inclusive is
						// parsed as a list, so a body like {"d":[{..},{..}]} yields [{..},{..}].
						if (result.indexOf("[") != -1) {
							String json = result.substring(result.indexOf("["),
									result.lastIndexOf("]") + 1);
							Gson gson = new Gson();
							Type type = new TypeToken<ArrayList<Comment>>() {
							}.getType();
							// Clearing before addAll replaces the old replies instead of appending
							// duplicates on each reload.
							bbsitem.clear();
							bbsitem.addAll(gson.fromJson(
									json, type));
						}
						handler.sendEmptyMessage(LOADDOWN);
					}
				});
	}

	private void print(String msg) {
		Log.i(TAG, msg);
	}

	public void back(View v) {
		stopActivity();
	}

	/**
	 * 回复详细的按钮
	 * 
	 * @param v
	 */
	public void reply(View v) {
		// isoutline is set by the OUTLINE message and cleared by LOADDOWN, so the editor can only
		// be opened after the last fetch got a response.
		if (isoutline == false) {

			Toast.makeText(getApplicationContext(), "点击回复按钮", 0);
			// Toggles the editor: if it is hidden, it is shown and the keyboard raised; if it is
			// visible, it is hidden and the keyboard dropped.
			if (mEditLayout.getVisibility() == View.GONE) {
				mEditLayout.setVisibility(View.VISIBLE);
				SoftUtils.showSoft(getApplication());

			} else if (mEditLayout.getVisibility() == View.VISIBLE) {
				mEditLayout.setVisibility(View.GONE);
				SoftUtils.hideSoft(mEditLayout, getApplication());
			}
		} else {
			Toast.makeText(getApplicationContext(), "无法发送评论", 0).show();
		}
	}

	/**
	 * 点击发送回复
	 */
	public void send() {

		YouAnTongApp app = (YouAnTongApp) getApplication();
		// Blank input makes no request and only shows a toast.
		if (!TextUtils.isEmpty(sendEdittext.getText())) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("ID", parentid);
			params.addBodyParameter("Title", title);

			params.addBodyParameter("Title", title);
			params.addBodyParameter("Content", sendEdittext.getText()
					.toString());
			// 表示作者ID
			params.addBodyParameter("AuthorID", app.getUid());
			params.addBodyParameter("Author", app.getUname());// 作者姓名
			params.addBodyParameter("Addutype", app.getUserflag() + "");// 身份
			params.addBodyParameter("ComID", app.getComid());// 园所id
			params.addBodyParameter("ClassID", app.getClassid());// 班级id
			params.addBodyParameter("Addip", "");// 用户IP地址
			params.addBodyParameter("synnum", app.getPassword());
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, AnswerBBS, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							// On failure the typed text and the open editor are kept, so the user
							// can press send again.
							toast("回复失败，请检查网络");
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							handler.sendEmptyMessage(SENDSUCCESS);// 回复成功
						}
					});
		} else {
			toast("发送消息不能为空");
		}

	}

	/**
	 * Created while the activity is being constructed, so handleMessage runs on that thread's
	 * looper. Each case below matches one of the message codes declared above.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADDOWN:
				isoutline = false;
				pbLayout.setVisibility(View.GONE);
				defaulttext.setVisibility(View.GONE);
				// The empty-state text is hidden first, then shown again only when no replies were
				// loaded.
				if (bbsitem.size() == 0) {
					defaulttext.setVisibility(View.VISIBLE);
					defaulttext.setText("暂无评论！");
				}
				// The null checks cover the first resume, when this message can arrive before or
				// after the adapter exists.
				if (adapter != null && bbsitemListView != null) {
					bbsitemListView.setAdapter(adapter);
				}
				break;
			case SENDSUCCESS:
				// Reloads from the server so that the new reply shows up in the list.
				startAccessInternet();
				Toast.makeText(getApplication(), "回复成功", 0).show();
				sendEdittext.setText("");
				mEditLayout.setVisibility(View.GONE);
				SoftUtils.hideSoft(mEditLayout, getApplicationContext());
				break;
			case DELETESUCCESS:

				toast("删除成功");
				// On delete success, bbsitem.remove is done in the callback rather than here, so
				// this only redraws the list.
				adapter.notifyDataSetChanged();
				break;
			case OUTLINE:
				defaulttext.setText("无法获取评论，请检查网络");
				isoutline = true;
				break;
			case DELETEFAIL:
				toast("删除失败，请检查网络");
				adapter.notifyDataSetChanged();
				break;
			}

		};
	};

	/**
	 * Finishes with a slide animation, used by both the back button view and the hardware back
	 * key.
	 */
	private void stopActivity() {
		finish();
		overridePendingTransition(com.Calvibex.parentApp.R.anim.base_slide_left_in,
				com.Calvibex.parentApp.R.anim.base_slide_right_out);
	}

	@Override
	public void onClick(View v) {
		// Only the send button registers this listener in init, so the btn_report case is reached
		// only if that view is wired elsewhere.
		switch (v.getId()) {
		case R.id.btn_report:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("你确定举报该条信息");
			builder.setNegativeButton("取消", null);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.create().show();
			break;
		case R.id.bbs_item_sendReplay:
			// 点击发送回复
			send();
			break;
		}
	}

	private void toast(String msg) {
		Toast.makeText(getApplication(), msg, 0).show();
	}

	/**
	 * 向左滑样式
	 * 
	 * @return
	 */
	private SwipeMenuCreator createSwipeMenu() {
		// 步骤1
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// Builds one red delete item, 90 dp wide, so the only menu index that
				// onMenuItemClick can receive is 0.
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(com.Calvibex.parentApp.R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		return creator;
	}

	/**
	 * Converts dp to pixels using the screen density. For example, 90 dp at density 2.0 gives 180
	 * px, and any fraction is cut off by the int cast.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * position is final so that the callback removes the same index that was swiped. That index is
	 * only correct if the list has not been reloaded in the meantime.
	 */
	private void deleteComment(final int position, String id) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		params.addBodyParameter("synnum", application.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, DeleteCommentInfo, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						handler.sendEmptyMessage(DELETEFAIL);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						handler.sendEmptyMessage(DELETESUCCESS);
						bbsitem.remove(position);
					}
				});
	}

	/**
	 * 步骤2，想左滑 点击
	 * 
	 * @param position
	 * @param index
	 */
	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		switch (index) {
		case 0:
			YouAnTongApp app = (YouAnTongApp) getApplication();
			// The delete request is sent only when the reply's adduid equals the current user's
			// uid. Any other reply just gets a toast.
			if (bbsitem.get(position).getAdduid().equals(app.getUid())) {
				deleteComment(position, bbsitem.get(position).getId());
			} else {
				Toast.makeText(getApplication(), "无法删除", 0).show();
			}

			break;
		}
		return false;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes through stopActivity and is then passed on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending messages so that a late network callback cannot make handleMessage touch
		// views after destroy.
		handler.removeCallbacksAndMessages(null);
		// Undoes the addActivity registration that is made in onResume.
		YouAnTongApp app = (YouAnTongApp) getApplication();
		app.removeActivity(this);
	}
}
