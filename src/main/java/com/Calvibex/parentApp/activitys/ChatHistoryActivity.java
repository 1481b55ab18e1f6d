/*
 * Shows the paged chat history between the current user (sid) and one other party (rid). onResume
 * asks for page 1, and each pull-down on the refresh frame asks for the next older page. The
 * service response is parsed into Chat rows, which are placed in or prepended to chatList. Network
 * callbacks change chatList and then post a message to the handler, which notifies the adapter
 * and, for load-more, restores the scroll position and closes the refresh header. The adapter
 * draws each row in the self or other layout as text with emoticons, an image, or a voice record
 * labelled by seconds. Record content carries its duration after a comma, and both the adapter and
 * playRecord split it back out.
 */
package com.Calvibex.parentApp.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.chatface.FaceConversionUtil;
import com.Calvibex.parentApp.customer.CircleImageView;
import com.Calvibex.parentApp.customer.SplashTextView;
import com.Calvibex.parentApp.entrys.Chat;
import com.Calvibex.parentApp.entrys.HistoryRecord;
import com.Calvibex.parentApp.utils.DisplayUtil;
import com.Calvibex.parentApp.utils.ToastUtil;
import com.Calvibex.parentApp.utils.VeDate;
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
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatHistoryActivity extends Activity {

	private YouAnTongApp app;

	/**
	 * Rows in display order, with the oldest at the top; the adapter, the load callbacks and
	 * playRecord all share it. A load-more inserts at index 0, so every existing row's position
	 * shifts by the number of rows added.
	 */
	private List<Chat> chatList;

	private PtrClassicFrameLayout ptrFrame;

	/**
	 * sid is the current user's id from the application, compared with each record's send id to
	 * choose a row's side; rid and heur (the other party's avatar URL) come from the launching
	 * Intent's extras.
	 */
	private String sid;
	private String rid;
	private String meurl;
	private String heur;
	private ListView lv_chathistory;
	private ImageView back;
	/**
	 * The page number last requested: reset to 1 for first and refresh loads, increased before a
	 * load-more request and decreased again if that request fails, so a failed pull does not skip
	 * a page.
	 */
	private int page = 1;

	/**
	 * Row types stored in Chat.type, mapped in toChatList from the record type strings "text",
	 * "image" and "record".
	 */
	private static final int TYPE_TEXT = 0;
	private static final int TYPE_IMG = 1;
	private static final int TYPE_RECORD = 2;

	/**
	 * Load modes passed to loadData; CMODE_FIRST and CMODE_LOADMORE also serve as the handler's
	 * message codes.
	 */
	private static final int CMODE_FIRST = 1;
	private static final int CMODE_REFRESH = 2;
	private static final int CMODE_LOADMORE = 3;

	/**
	 * For CMODE_LOADMORE, arg1 is the number of rows prepended, so selecting that index keeps the
	 * row that was previously on top in view. For example, 10 older rows added give
	 * setSelection(10), where the old first row now sits; a failure sends 0.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CMODE_FIRST:
				if (adapter != null)
					adapter.notifyDataSetChanged();
				break;
			case CMODE_LOADMORE:
				if (adapter != null)
					adapter.notifyDataSetChanged();
				lv_chathistory.setSelection(msg.arg1);
				ptrFrame.refreshComplete();
				break;
			}
		}

	};
	private MyChatAdapter adapter;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private DisplayImageOptions options2;
	/**
	 * A new player is created for each playback in playRecord; isplaying turns true only after
	 * start succeeds and false on completion.
	 */
	private MediaPlayer player;
	/**
	 * Text size in sp taken from the "textsize" extra, 14 when absent, and applied to every
	 * message text view.
	 */
	private int textSize;;

	// 判断播放标志位
	private boolean isplaying = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chathistory);
		app = (YouAnTongApp) getApplication();

		chatList = new ArrayList<Chat>();

		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.chathistory_refreshtextframelayout);
		lv_chathistory = (ListView) findViewById(R.id.chathistory_contentlist);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.base_slide_left_in,
						R.anim.base_slide_right_out);
			}
		});
		sid = app.getUid();
		rid = getIntent().getStringExtra("rid");
		meurl = app.getImageUrl();
		heur = getIntent().getStringExtra("heur");
		textSize = getIntent().getIntExtra("textsize", 14);
		// Must run before the adapter is set, because getView uses imageLoader and both option
		// sets.
		initImageLoader();
		setptr();
		adapter = new MyChatAdapter();
		lv_chathistory.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including a return from ShowImageActivity, so the list is reset to
		// page 1 each time.
		loadData(CMODE_FIRST);
	}

	/**
	 * 设置下拉刷新控件
	 */
	private void setptr() {
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// The selection and refresh completion are done by the handler once the
				// response arrives, keeping the previously top message in view.
				loadData(CMODE_LOADMORE);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});
		ptrFrame.setLastUpdateTimeRelateObject(this);
		// The header must be pulled to 1.2 times its height, against a resistance of 1.7. With
		// pull-to-refresh off, the refresh starts on release rather than during the pull.
		ptrFrame.setResistance(1.7f);
		ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		ptrFrame.setDurationToClose(100);
		ptrFrame.setDurationToCloseHeader(500);
		ptrFrame.setPullToRefresh(false);
		ptrFrame.setKeepHeaderWhenRefresh(true);
	}

	/**
	 * 加载数据
	 * 
	 * @param mode
	 *            提交方式
	 */
	private void loadData(final int mode) {
		// Posts sid, rid, a page size of 10, the page number and app.getPassword() under "synnum";
		// the mode decides both the page arithmetic and how the result is merged.
		RequestParams params = new RequestParams();
		params.addBodyParameter("sid", sid);
		params.addBodyParameter("rid", rid);
		// Page sequence: a first load uses 1, and successive pull-downs use 2, 3 and so on.
		if (mode == CMODE_FIRST || mode == CMODE_REFRESH)
			page = 1;
		if (mode == CMODE_LOADMORE)
			page++;
		params.addBodyParameter("num", "10");
		params.addBodyParameter("page", page + "");
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils utils = new HttpUtils();
		String url = "https://app2016.example/LBBService.asmx/GetAllSlms";
		utils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error,
							String msg) {
						ToastUtil.showText(ChatHistoryActivity.this,
								"网络异常，请检查网络");
						// A failed load-more still sends the handler message so the refresh header
						// closes; arg1 is 0, which selects the first row.
						if (mode == CMODE_LOADMORE) {
							page--;
							handler.obtainMessage(CMODE_LOADMORE, 0, 0).sendToTarget();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The body is cut to the text between the first "{" and the last "}", then
						// from the first "[" onward, and that part is parsed as a JSON array of
						// HistoryRecord. For x{"rows":[{...}]}y this yields [{...}]. A body with
						// no "{" makes substring throw; the empty catch leaves chatList unchanged.
						String result = responseInfo.result;
						int added = 0;
						try {
							String adapt = result.substring(
									result.indexOf("{") + 1, result.lastIndexOf("}"));
							if (adapt.indexOf("[") != -1) {
								adapt = adapt
										.substring(adapt.indexOf("["));
								Gson gson = new Gson();
								Type lt = new TypeToken<List<HistoryRecord>>() {
								}.getType();
								ArrayList<HistoryRecord> arrayList = gson
										.fromJson(adapt, lt);
								List<Chat> cl = toChatList(arrayList);
								// A first load replaces the list even with an empty page; a
								// refresh replaces it only when the page has rows, so an empty
								// refresh keeps what is shown.
								if (mode == CMODE_FIRST) {
									chatList.clear();
									chatList.addAll(cl);
								}
								if (mode == CMODE_REFRESH && arrayList.size() > 0) {
									chatList.clear();
									chatList.addAll(cl);
								}
								// Older messages go in front, and added records how many so the
								// handler can restore the scroll position.
								if (mode == CMODE_LOADMORE) {
									chatList.addAll(0, cl);
									added = cl.size();
								}
							}
						} catch (Exception e) {

						}
						// CMODE_FIRST is the "data changed" signal for first and refresh loads; a
						// load-more sends CMODE_LOADMORE with the number of inserted rows. Either
						// is also sent after a swallowed parse error.
						if (mode == CMODE_LOADMORE)
							handler.obtainMessage(CMODE_LOADMORE, added, 0).sendToTarget();
						else
							handler.sendEmptyMessage(CMODE_FIRST);
					}
				});
	}

	/**
	 * 转化数据成自定义类型
	 * 
	 * @param arrayList
	 */
	private List<Chat> toChatList(List<HistoryRecord> arrayList) {
		// Converts each HistoryRecord into a Chat, then sorts the page using Chat's own ordering,
		// so each page is ordered before it is merged into chatList.
		List<Chat> list = new ArrayList<>();
		for (HistoryRecord chatK : arrayList) {
			Chat chat = new Chat();
			// The id is the current time in milliseconds, so rows converted within the same
			// millisecond share an id.
			chat.set_id(System.currentTimeMillis() + "");
			chat.setRId(chatK.getReceiveid());
			chat.setRName(chatK.getUname());
			chat.setTime(chatK.getSendtime());
			chat.setSId(chatK.getSendid());
			// A type string other than the three known ones leaves the Chat's type as the Chat
			// class sets it.
			if (chatK.getType().equals("text")) {
				chat.setType(TYPE_TEXT);
			}
			String content = chatK.getScontent();
			if (chatK.getType().equals("image")) {
				chat.setType(TYPE_IMG);
			}
			chat.setContent(content);
			// For records the content becomes "path,seconds", for example "path,5" for a 4500 ms
			// file. getDuration opens each record file synchronously during conversion.
			if (chatK.getType().equals("record")) {
				chat.setType(TYPE_RECORD);
				int duration = getDuration(content);
				chat.setContent(content + "," + duration);
			}
			// 0 marks the user's own messages, drawn with the self layout; 1 marks the other
			// party's.
			if (chatK.getSendid().equals(sid)) {
				chat.setSendOrRecieve(0);
			} else {
				chat.setSendOrRecieve(1);
			}
			list.add(chat);
		}

		Collections.sort(list);
		return list;
	}

	/**
	 * 解析录音长度
	 * 
	 * @param filename
	 *            录音本地文件地址
	 * @return 秒
	 */
	public static int getDuration(String filename) {
		// If setDataSource or prepare throws, the stack trace is printed and the duration is still
		// read from the same player; release runs in every case.
		MediaPlayer mp = new MediaPlayer();// 新建多媒体对象
		try {
			mp.setDataSource(filename);// 指定音频文件
			// 指定音频文件路径，让指定路径为mp对象做准备
			mp.prepare(); // 准备
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		int duration = mp.getDuration();// 获取音频总时长
		mp.release();
		// duration is in milliseconds; the result is rounded to whole seconds. For example,
		// 4500 ms gives 5.
		return Math.round(duration / 1000f);
	}

	/**
	 * 初始化图片加载器
	 */
	private void initImageLoader() {
		// The singleton loader is initialized with the default configuration and the application
		// context.
		imageLoader = ImageLoader.getInstance();
		imageLoader
				.init(ImageLoaderConfiguration
						.createDefault(getApplicationContext()));

		// options is used for avatars and shows the "no" drawable for an empty or failed URI;
		// options2 is used for message images, with rounded corners of radius 15 and the default
		// icon in every placeholder state. Both decode to RGB_565, which uses half the memory of
		// ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.no)
				.showImageOnFail(R.drawable.no).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_default)
				.showImageOnFail(R.drawable.ic_default).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(15)).build();
	}

	/**
	 * 播放录音
	 * 
	 * @param textview
	 * @param ad
	 * @param position
	 */
	private void playRecord(final TextView textview, final AnimationDrawable ad,
			final int position) {
		// Acts only on record rows and plays the path part before the comma.
		if (chatList.get(position).getType() == TYPE_RECORD) {
			String[] s = chatList.get(position).getContent().split(",");
			final String localUrl;
			if (s.length == 2) {
				localUrl = s[0];
			} else {
				localUrl = s[0];
			}
			player = new MediaPlayer();
			// Preparing and starting are posted to the handler, so they run on a later main-loop
			// turn. The completion listener below is attached before that runnable runs.
			handler.post(new Runnable() {
				public void run() {
					try {
						player.setDataSource(localUrl);
						player.prepare();
						player.start();
						isplaying = true;
						ad.start();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
			ad.start();
			// On completion, the static speaker drawable is restored on the bubble side that
			// matches the sender: right for the user's own messages, left for the other party's.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					isplaying = false;
					ad.stop();
					if (chatList.get(position).getSendOrRecieve() == 0) {
						Drawable drawableright = getApplication()
								.getResources().getDrawable(
										R.drawable.one_two_three_fourright);
						// 这一步必须要做,否则不会显示.
						textview.setCompoundDrawablesWithIntrinsicBounds(null,
								null, drawableright, null);
					} else {
						Drawable drawableright = getApplication()
								.getResources().getDrawable(
										R.drawable.one_two_three_four);
						// 这一步必须要做,否则不会显示.
						textview.setCompoundDrawablesWithIntrinsicBounds(
								drawableright, null, null, null);
					}
				}
			});
		}
	}

	/**
	 * Reads chatList directly, so every change to the list must be followed by
	 * notifyDataSetChanged on the main thread; the handler does this.
	 */
	class MyChatAdapter extends BaseAdapter {

		public MyChatAdapter() {
		}

		@Override
		public int getCount() {
			return chatList.size();
		}

		@Override
		public Object getItem(int position) {
			return chatList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Takes the screen width minus DisplayUtil.dip2px(200, density), divides it by the text
		 * size in pixels, and raises the result to the next even number above. For example, 480 px
		 * left over and 42 px text give 11, which becomes 12; 480 and 40 give 12, which becomes
		 * 14.
		 */
		private int getMaxEms(float testSize) {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			Display display = getWindowManager().getDefaultDisplay();
			display.getMetrics(displayMetrics);

			Point outSize = new Point();
			display.getSize(outSize);
			int tlength = (display.getWidth() - DisplayUtil.dip2px(200,
					displayMetrics.density));
			int ems = (int) (tlength / testSize);

			if (ems % 2 == 0) {
				ems += 2;
			} else {
				ems += 1;
			}
			return ems;
		}

		@SuppressLint("UseValueOf")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call, whatever convertView holds, so no state from
			// another row carries over. Any exception in the body is swallowed, and the partly
			// filled view is returned.
			try {
				if (chatList.get(position).getSendOrRecieve() == 0) {// 自己发送的消息
					convertView = View.inflate(getApplicationContext(),
							R.layout.layout_chat_item_self, null);
					ViewHolder holder = new ViewHolder();
					holder.pro = (CircleImageView) convertView
							.findViewById(R.id.send_chat_pro);
					holder.text = (TextView) convertView
							.findViewById(R.id.send_chat_text);
					holder.image = (ImageView) convertView
							.findViewById(R.id.send_chat_image);
					holder.imgUnSend = (ImageView) convertView
							.findViewById(R.id.img_un_send);
					holder.qipao = (RelativeLayout) convertView
							.findViewById(R.id.qipao);

					// On this side the text size is set before the max ems are computed, so
					// getMaxEms uses the new size; the other side computes ems from the layout's
					// size first.
					holder.text.setTextSize(textSize);
					holder.text.setMaxEms(getMaxEms(holder.text.getTextSize()));

					holder.image.setImageBitmap(null);

					// Record content is "path,seconds"; the label shows the seconds followed by
					// two apostrophes, for example "5''  ".
					if (chatList.get(position).getType() == TYPE_RECORD) {
						String s2 = chatList.get(position).getContent();
						String[] s = s2.split(",");
						holder.text.setText(new Integer(s[1]) + "''  ");
						Drawable drawableright = getApplication()
								.getResources().getDrawable(
										R.drawable.one_two_three_fourright);
						holder.text.setCompoundDrawablesWithIntrinsicBounds(
								null, null, drawableright, null);
					}
					// The image view is made a square twice app.gethWidth(). Content with a comma
					// is treated as a local path in its first part and wrapped with the file
					// scheme; otherwise the whole content is loaded as a URI.
					if (chatList.get(position).getType() == TYPE_IMG) {
						holder.qipao.setPadding(6, 6, 26, 6);

						RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) holder.image
								.getLayoutParams();
						imgParams.width = app.gethWidth() * 2;
						imgParams.height = app.gethWidth() * 2;
						holder.image.setLayoutParams(imgParams);
						String[] s = chatList.get(position).getContent()
								.split(",");
						if (s.length > 1) {
							String url = ImageDownloader.Scheme.FILE.wrap(s[0]);
							imageLoader.displayImage(url, holder.image,
									options2);
						} else {
							imageLoader.displayImage(s[0], holder.image,
									options2);
						}

						final String[] photoUrls = new String[1];
						photoUrls[0] = s[s.length > 1 ? 1 : 0].toString();
					}
					// Text is converted to a SpannableString by FaceConversionUtil before display.
					if (chatList.get(position).getType() == TYPE_TEXT) {
						SpannableString stringsend = FaceConversionUtil
								.getInstace().getExpressionString(
										getApplicationContext(),
										chatList.get(position).getContent());
						holder.text.setText(stringsend);
					}

					holder.text
							.setOnClickListener(new RecordClick(holder.text, position));

					// The avatar is set to a square of app.gethWidth() on each side.
					LinearLayout.LayoutParams paramsR = (LinearLayout.LayoutParams) holder.pro
							.getLayoutParams();
					paramsR.height = app.gethWidth();
					paramsR.width = app.gethWidth();
					holder.pro.setLayoutParams(paramsR);
					try {
						imageLoader.displayImage(meurl, holder.pro, options);
					} catch (Exception e) {
						holder.pro.setImageResource(R.drawable.no);
					}
				} else {// 对方发送的消息
					convertView = View.inflate(getApplicationContext(),
							R.layout.layout_chat_item_other, null);
					ViewHolder holder = new ViewHolder();
					holder.pro = (CircleImageView) convertView
							.findViewById(R.id.other_pro);
					holder.text = (TextView) convertView
							.findViewById(R.id.other_text);
					holder.image = (ImageView) convertView
							.findViewById(R.id.other_image);
					holder.qipao = (RelativeLayout) convertView
							.findViewById(R.id.qipao1);

					// The "no" drawable is shown until the other party's avatar loads, and again
					// if displayImage throws.
					holder.pro.setImageResource(R.drawable.no);
					try {
						imageLoader.displayImage(heur, holder.pro, options);
					} catch (Exception e) {
						holder.pro.setImageResource(R.drawable.no);
					}

					holder.text.setMaxEms(getMaxEms(holder.text.getTextSize()));
					holder.text.setTextSize(textSize);

					if (chatList.get(position).getType() == TYPE_RECORD) {
						String s2 = chatList.get(position).getContent();
						String[] s = s2.split(",");
						// Both branches parse the seconds part; in the else branch a missing part
						// throws and is caught, leaving the label text unset.
						if (s.length == 2) {
							holder.text.setText("   " + new Integer(s[1]) + "''");
						} else {
							try {
								holder.text.setText("   " + new Integer(s[1])
										+ "''");
							} catch (Exception e) {
							}
						}
						Drawable drawableright = getApplication()
								.getResources().getDrawable(
										R.drawable.one_two_three_four);
						holder.text.setCompoundDrawablesWithIntrinsicBounds(
								drawableright, null, null, null);
					}

					if (chatList.get(position).getType() == TYPE_IMG) {
						holder.qipao.setPadding(20, 6, 6, 6);
						RelativeLayout.LayoutParams imgParams2 = (RelativeLayout.LayoutParams) holder.image
								.getLayoutParams();
						imgParams2.width = app.gethWidth() * 2;
						imgParams2.height = app.gethWidth() * 2;
						holder.image.setLayoutParams(imgParams2);
						String[] s = chatList.get(position).getContent()
								.split(",");
						if (s.length > 1) {
							String url = ImageDownloader.Scheme.FILE.wrap(s[0]);
							imageLoader.displayImage(url, holder.image, options2);
						} else {
							imageLoader.displayImage(s[0], holder.image,
									options2);
						}

						// A tap opens ShowImageActivity with the split content array as
						// "photoUrl", starting at index 0.
						final String[] photoUrls = s;
						holder.image.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								startActivity(new Intent(
										ChatHistoryActivity.this,
										ShowImageActivity.class)
										.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
										.putExtra("photoUrl", photoUrls)
										.putExtra("index", 0));
								overridePendingTransition(R.anim.zoomin, 0);
							}
						});
					}
					if (chatList.get(position).getType() == TYPE_TEXT) {
						SpannableString stringsend = FaceConversionUtil
								.getInstace().getExpressionString(
										getApplicationContext(),
										chatList.get(position).getContent());
						holder.text.setText(stringsend);
					}

					holder.text.setOnClickListener(new RecordClick(
							holder.text, position));
					LinearLayout.LayoutParams paramsL = (LinearLayout.LayoutParams) holder.pro
							.getLayoutParams();
					paramsL.height = app.gethWidth();
					paramsL.width = app.gethWidth();
					holder.pro.setLayoutParams(paramsL);

				}
				TextView timeView = (TextView) convertView
						.findViewById(R.id.tv_chat_time_show);

				// A time header appears only when more than 300000 ms have passed since the
				// previous row, with the last three characters cut off. For example, rows at
				// 10:00:00 and 10:06:00 are 360000 ms apart, so the header shows; 10:04:00 (240000
				// ms) hides it.
				if (position > 0) {
					String currentTime = chatList.get(position).getTime();
					if ((VeDate.strToDateLong(currentTime).getTime() - (VeDate
							.strToDateLong(chatList.get(position - 1).getTime())
							.getTime())) > 300000) {
						timeView.setText(currentTime.substring(0,
								currentTime.length() - 3));
						timeView.setVisibility(View.VISIBLE);
					} else {
						timeView.setVisibility(View.GONE);
					}
				} else {
					// Row 0 never shows a time.
					timeView.setVisibility(View.GONE);
				}
			} catch (Exception e) {

			}

			return convertView;
		}

		/**
		 * Keeps the row position, and optionally the row's text view, for the click handler.
		 */
		class RecordClick implements View.OnClickListener {
			private int position;
			private TextView recordtext;

			public RecordClick(int position) {
				this.position = position;
			}

			public RecordClick(TextView textview, int position) {
				this.recordtext = textview;
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				// Clicks are ignored while isplaying is true.
				if (!isplaying) {
					if (chatList.get(position).getType() == TYPE_RECORD) {
						if (chatList.get(position).getSendOrRecieve() == 0) {
						}
					}
				}
			}
		}

		/**
		 * Holds the views of one inflated row; getView fills a fresh holder on each call.
		 */
		class ViewHolder {
			CircleImageView pro;
			TextView text;
			TextView duraton;
			SplashTextView sendtext;
			ImageView record;
			ImageView image;
			ImageView imgUnSend;
			RelativeLayout qipao;
			TextView textTime;
		}
	}
}
