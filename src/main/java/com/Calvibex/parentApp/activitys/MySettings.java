/*
 * Settings screen for the parent app. It shows the size of downloaded photo and portrait folders
 * and of the per-user chat data folder, the stored chat text size, and the installed version name.
 * It also lets the user clear caches and chat records and check the server for a newer version.
 * onCreate calls initView to wire views, the database and the folder paths, then calculationSize
 * fills the cache labels; onResume refreshes those labels and the text-size label. Clicks route
 * through onClick either to other screens, to checkVersion, or to showDialog, whose confirm button
 * clears data and then recalculates sizes. A successful version mismatch is passed to the
 * main-thread handler, which offers the download.
 */
package com.Calvibex.parentApp.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.customer.CustomDialog;
import com.Calvibex.parentApp.entrys.Chat;
import com.Calvibex.parentApp.entrys.ChatHistory;
import com.Calvibex.parentApp.entrys.ChatKeng;
import com.Calvibex.parentApp.entrys.Diary;
import com.Calvibex.parentApp.entrys.OutlineRecord;
import com.Calvibex.parentApp.entrys.PhotoDetail;
import com.Calvibex.parentApp.hyphenate.DemoModel;
import com.Calvibex.parentApp.services.DownloadService;
import com.Calvibex.parentApp.utils.DataCleanManager;
import com.Calvibex.parentApp.utils.NetworkUtil;
import com.Calvibex.parentApp.utils.ToastUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 设置页面
 *
 */
public class MySettings extends Activity implements View.OnClickListener {
	/**
	 * Set in initView and used later for the password sent by checkVersion and the uid used by
	 * clearChatRecord.
	 */
	private YouAnTongApp app;
	private Context mContext = this;
	private SharedPreferences preferences;
	private ImageLoader imageloader;
	private TextView mTvDataCache;
	private TextView mTvChatCache;
	private TextView checkVersion;
	private TextView settingWarningtone;
	private RelativeLayout settingTextSize;
	private CheckBox sound, shake;
	private Dialog dialog;
	private Dialog warningtonedialog;
	private DbUtils db;
	/**
	 * Formatted size strings kept from the last calculationSize run; the clear methods write them
	 * back into the labels before sizes are recalculated.
	 */
	private String chatCache;
	private String dataCache;
	private TextView mTvSize;
	private DemoModel settingsModel;
	/**
	 * filePhoto and fileIcon are counted together as the data cache and deleted by clearCache;
	 * fileData is the per-user folder measured as chat cache.
	 */
	private File filePhoto;
	private File fileData;
	private File fileIcon;
	// 版本更新
	public static final int HaveNewVersion = 1;

	// 下载管理器
	private DownloadManager downloadManager;

	private DownloadManager.Request request;
	/**
	 * Used both by the update dialog in handler and by startLoad.
	 */
	private String downloadUrl = "http://www.kidsapp.example/CalviBexParent.apk";
	private long downloadId;
	private String curverName;
	private TextView tv_version;

	/**
	 * A Handler built with no Looper binds to the thread that creates it, here the UI thread, so
	 * the update dialog can be shown from the network callback through HaveNewVersion.
	 */
	Handler handler = new Handler() {
		// -------更新------------------
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HaveNewVersion:
				new CustomDialog.Builder(MySettings.this).setTitle("提示")
						.setMessage("检测到新版本，您需要更新吗？")
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							// 确定
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Hands the download to DownloadService with the URL, a target
								// file name and a notification title.
								DownloadService.DownloadDialog(mContext, downloadUrl, "乐宝贝家长版.apk",
										"乐宝贝家长版版本更新", false);
								dialog.dismiss();
							}
						}).create().show();
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because findViewById returns null without it.
		this.setContentView(R.layout.layout_me_setings);
		imageloader = ImageLoader.getInstance();
		initView();
		// Must come after initView, which sets db and the File fields this method reads.
		calculationSize();
		YouAnTongApp app = (YouAnTongApp) this.getApplication();
		// Registers the screen with the application; onDestroy removes it again.
		app.addActivity(this);
	}

	private void initShow(){
		// Reads the chatSetting preference, with 16 as the default, so a fresh install shows "大".
		// Only 12, 14, 16, 18 and 20 have labels; any other value leaves the label as it was.
		int textSize = this.getSharedPreferences("chatSetting", Context.MODE_PRIVATE).getInt("textsize",16);
		switch (textSize) {
		case 12:
			mTvSize.setText("小");
			break;
		case 14:
			mTvSize.setText("标准");
			break;
		case 16:
			mTvSize.setText("大");
			break;
		case 18:
			mTvSize.setText("特大");
			break;
		case 20:
			mTvSize.setText("超大");
			break;
		default:
			break;
		}
	}
	public void initView() {
		mTvSize = (TextView) findViewById(R.id.tv_size);
		settingTextSize = (RelativeLayout) findViewById(R.id.setting_textsize);
		mTvChatCache = (TextView) findViewById(R.id.setting_clearchatrecord);
		mTvDataCache = (TextView) findViewById(R.id.setting_clearcache);
		settingWarningtone = (TextView) findViewById(R.id.warningtone);
		checkVersion = (TextView) findViewById(R.id.checkversion);
		tv_version = (TextView) findViewById(R.id.version);
		checkVersion.setOnClickListener(this);
		settingWarningtone.setOnClickListener(this);
		// Built once here, so the sound and shake checkboxes reflect the preferences as they were
		// when the screen opened.
		warningtonedialog = onCreateDialog(0);
		mTvChatCache.setOnClickListener(this);
		mTvDataCache.setOnClickListener(this);
		settingTextSize.setOnClickListener(this);
		app = (YouAnTongApp) getApplication();
		// The shared DbUtils is created lazily on the application, so it is made here if no other
		// screen has done so yet.
		if (app.db == null) {
			app.createDbUtil();
		}
		db = app.db;
		filePhoto = new File("mnt/sdcard/calvibex/img/photo");
		fileIcon = new File("mnt/sdcard/calvibex/img/portrait");
		// Chat data lives in an app-private folder named after the current user id.
		fileData = new File(getFilesDir() + "/" + app.getUid());
		
		// 当前版本号
		PackageManager pm = getPackageManager();
		PackageInfo info;
		try {
			info = pm.getPackageInfo(getPackageName(),0);
			// Kept for checkVersion, which compares it with the server's version name.
			curverName = info.versionName;
			tv_version.setText("当前版本号："+ curverName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queues the APK with the system DownloadManager into the public "download" folder, with a
	 * notification that stays after completion. The returned id is stored under "plato" in the
	 * downloadplato preferences.
	 */
	private void startLoad() {
		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		request = new DownloadManager.Request(Uri.parse(downloadUrl));
		request.setTitle("乐宝贝家长版下载");
		request.setDescription("CalviBexParent.apk");
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalPublicDir("download",
				"CalviBexParent.apk");
		request.allowScanningByMediaScanner();
		// This replaces the description set a few lines up, because the last setDescription call
		// wins.
		request.setDescription("乐宝贝家长版版本更新");
		request.setMimeType("application/cn.trinea.download.file");
		downloadId = downloadManager.enqueue(request);
		SharedPreferences sPreferences = getSharedPreferences("downloadplato",
				Context.MODE_PRIVATE);
		sPreferences.edit().putLong("plato", downloadId).commit();
	}

	@Override
	protected void onResume() {
		// Runs on every return to this screen, so sizes and the text-size label are up to date
		// after SettingTextSizeActivity or a clear action.
		calculationSize();
		initShow();
		super.onResume();
	}

	/**
	 * Adds the photo and portrait folder sizes and formats the total with getFormatSize into the
	 * cleardate text. The chat folder is measured only when Chat, ChatHistory and OutlineRecord
	 * together hold at least one row; otherwise the chat size is 0. Any exception, such as a
	 * database error, is printed and leaves the remaining labels unchanged.
	 */
	public void calculationSize() {
		try {
			long fileCache = DataCleanManager.getFolderSize(filePhoto);
			long filepCache = DataCleanManager
					.getFolderSize(fileIcon);
			long totalFileCache = fileCache + filepCache;
			dataCache = DataCleanManager.getFormatSize(totalFileCache);
			mTvDataCache.setText(String.format(getText(R.string.cleardate)
					.toString(), dataCache));

			long chatsCache = 0;
			if (db.count(Chat.class) + db.count(ChatHistory.class)
					+ db.count(OutlineRecord.class) != 0) {
				chatsCache = DataCleanManager
						.getFolderSize(fileData);
			}

			chatCache = DataCleanManager.getFormatSize(chatsCache);
			mTvChatCache.setText(String.format(getText(R.string.clearrecord)
					.toString(), chatCache));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Only id 0 builds a dialog; any other id returns null.
		switch (id) {
		case 0:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("消息提示音").setView(setDialogView())
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Saves both checkbox states in the "settings" preferences
									// under issound and isshake, the keys that setDialogView reads
									// back.
									preferences = getSharedPreferences("settings", MODE_APPEND);
									SharedPreferences.Editor editor = preferences.edit();
									editor.putBoolean("issound", sound.isChecked());
									editor.putBoolean("isshake", shake.isChecked());
									editor.commit();
								}
							});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					warningtonedialog.dismiss();
				}
			});
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	public void back(View v) {
		stopActivity();
	}

	public void warningtone(View v) {
		warningtonedialog.show();
	}

	/**
	 * Builds a vertical layout with two checkboxes, each unchecked unless its stored preference is
	 * true. They are stored in the sound and shake fields so the dialog's confirm button can read
	 * them.
	 */
	private View setDialogView() {
		preferences = getSharedPreferences("settings", MODE_PRIVATE);
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		sound = new CheckBox(this);
		sound.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		sound.setText("声音");
		sound.setTextColor(Color.WHITE);
		sound.setChecked(preferences.getBoolean("issound", false));
		layout.addView(sound);
		shake = new CheckBox(this);
		shake.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		shake.setText("振动");
		shake.setTextColor(Color.WHITE);
		shake.setChecked(preferences.getBoolean("isshake", false));
		layout.addView(shake);
		return layout;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with the slide-out animation; the event is still passed on to
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void stopActivity() {
		// overridePendingTransition must follow finish() directly to replace the default exit
		// animation.
		this.finish();
		overridePendingTransition(R.anim.base_slide_left_in,
				R.anim.base_slide_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_textsize:// 聊天文字大小
			Intent intent = new Intent(this, SettingTextSizeActivity.class);
			// Request code 0 matches the case in onActivityResult that reads the "size" extra into
			// mTvSize.
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
			break;
		case R.id.warningtone: // 消息提示音
			Intent intent2 = new Intent(this, WarnSetActivity.class);
			startActivity(intent2);
			overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
			break;
		case R.id.checkversion:
			checkVersion(mContext);
			break;
		case R.id.setting_clearcache:
			// Flag 0 selects clearCache and flag 1 selects clearChatRecord in showDialog.
			showDialog("清除缓存记录", "将清除已下载的照片和动态数据，请确认", 0);
			break;
		case R.id.setting_clearchatrecord:
			showDialog("清空聊天记录", "将清空您的聊天记录，请确认", 1);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		YouAnTongApp app = (YouAnTongApp) this.getApplication();
		app.removeActivity(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are used, so cancelling the text-size screen leaves the label
		// untouched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				mTvSize.setText(data.getStringExtra("size"));
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * @Title: checkVersion @description: 版本更新检查 @param @param
	 * mContext 上下文 @return void @throws
	 */
	private void checkVersion(Context mContext) {
		// When offline, only a toast is shown and no request is sent.
		if (!NetworkUtil.isConnect(mContext)) {
			ToastUtil.showText(mContext, R.string.network_disconnect);
		} else {
			RequestParams params = new RequestParams();
			// Posts type "1" with the account password as synnum, with a 5000 ms timeout.
			params.addBodyParameter("type", "1");
			params.addBodyParameter("synnum", app.getPassword());
			HttpUtils utils = new HttpUtils(5000);
			utils.send(HttpRequest.HttpMethod.POST,
					"http://api.kidsapp.example/LBBService.asmx/GetVersion",
						params, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(getApplicationContext(), "网络异常，请检查网络", Toast.LENGTH_SHORT).show();						}
						@Override
						public void onSuccess(ResponseInfo<String> info) {
							String result = info.result;
							// The version is taken as the text after the second '>' up to the next
							// '<'. For "<?xml ...?><string>1.3</string>", the first '>' ends the
							// XML header, the second ends "<string>", and "1.3" is extracted. With
							// no '<' after that point the response counts as a failure.
							if (result.indexOf("<", result.indexOf(">", result.indexOf(">")+1)+1) < 0) {
								Toast.makeText(getApplicationContext(), "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
								return;
							}
							String s1 = result.substring(result.indexOf(">", result.indexOf(">")+1)+1);
							String verName = s1.substring(0,s1.indexOf("<"));
							System.out.println("=====result："+result);
							System.out.println("=====verName："+verName);
							// Any difference from the installed versionName, not only a higher
							// number, counts as a new version.
							if(curverName.equals(verName)){
								Toast.makeText(getApplicationContext(), "当前版本为最新版本", Toast.LENGTH_SHORT).show();
							} else {
								handler.sendEmptyMessage(HaveNewVersion);
							}
				}
			});
		}

	}

	/**
	 * Empties the Chat, ChatHistory and OutlineRecord tables entirely, but deletes ChatKeng rows
	 * only for the current uid. The calculationSize call in showDialog then replaces the label
	 * text.
	 */
	private void clearChatRecord() {
		try {
			db.deleteAll(Chat.class);
			db.deleteAll(ChatHistory.class);
			db.deleteAll(OutlineRecord.class);
			db.delete(ChatKeng.class, WhereBuilder.b("uid", "=", app.getUid()));
			mTvChatCache.setText(String.format(getApplicationContext()
					.getText(R.string.clearrecord).toString(), chatCache));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes both image folders, then clears ImageLoader's memory and disk caches, ignoring any
	 * failure there, and empties the Diary and PhotoDetail tables.
	 */
	private void clearCache() {
		DeleteFile(filePhoto);
		DeleteFile(fileIcon);
		try {
			imageloader.clearMemoryCache();
			imageloader.clearDiskCache();
		} catch (Exception e) {
		}
		try {
			db.deleteAll(Diary.class);
			db.deleteAll(PhotoDetail.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		mTvDataCache.setText(String.format(getApplicationContext()
				.getText(R.string.cleardate).toString(), dataCache));
	}

	/**
	 * 递归删除文件夹
	 * 
	 * @param file
	 */
	public void DeleteFile(File file) {
		// Deletes depth-first. Children go before their directory because File.delete fails on a
		// non-empty directory, and a null listFiles result (an I/O error) is handled like an empty
		// folder.
		if (file.exists() == false) {
			return;
		} else {
			if (file.isFile()) {
				file.delete();
				return;
			}
			if (file.isDirectory()) {
				File[] childFile = file.listFiles();
				if (childFile == null || childFile.length == 0) {
					file.delete();
					return;
				}
				for (File f : childFile) {
					DeleteFile(f);
				}
				file.delete();
			}
		}
	}

	/**
	 * Builds a new confirmation dialog on each call and keeps it in the dialog field. The confirm
	 * button runs the action chosen by flag and then recalculates both sizes; cancel does nothing.
	 */
	private void showDialog(String title, String message, final int flag) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("清除", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (flag == 0) {
					clearCache();
					Toast.makeText(getApplicationContext(), "缓存已清空", Toast.LENGTH_SHORT).show();
				}
				if (flag == 1) {
					clearChatRecord();
					Toast.makeText(getApplicationContext(), "缓存已清空", Toast.LENGTH_SHORT).show();
				}
				calculationSize();
			}
		});
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog = builder.create();
		dialog.show();
	}
}
