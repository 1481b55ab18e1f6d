/*
 * Registration screen whose shown logic changes the head portrait. A popup offers the camera or
 * the gallery, and the chosen image is read, compressed first when large, and Base64-encoded for
 * upload. The upload response yields an image URL, which handler passes to a second request that
 * saves it against the user ID from the application object; on success the stored URL is displayed
 * with ImageLoader. The fields path and cpath are shared by the picker methods, onActivityResult
 * and getbytefileStream, so one of the two pickers must set them before encoding. Compressed
 * copies go under imagecompress in the app files directory and are cleared in onDestroy.
 */
package com.Calvibex.parentApp.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.Calvibex.parentApp.BaseActivity;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.customer.CircleImageView;
import com.Calvibex.parentApp.utils.FileSizeUtil;
import com.Calvibex.parentApp.utils.ImageCompressUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 *注册页 
 */
public class RegisterAactivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Endpoint for the Base64 image upload; its response is parsed by getResultImageUrl for the
	 * imageurl field.
	 */
	protected static final String UploadImage = "https://app2016.example/LBBService.asmx/UploadImage";

	/**
	 * Endpoint that stores an already uploaded image URL against the user's n_id.
	 */
	protected static final String SaveUserImage = "https://app2016.example/LBBService.asmx/UpdateRelativesImage";

	/**
	 * Handler message codes: the first two report the image upload, the last two report the URL
	 * save.
	 */
	protected static final int UPLOADPHOTOSUCCESS = 0;

	protected static final int UPLOADPHOTOFAIL = 1;

	protected static final int UPLOADPHOTOURLSUCCESS = 2;

	protected static final int UPLOADPHOTOURLFAIL = 3;

	private EditText userName;// 用户名

	private EditText comName;// 单位名称

	private EditText className;// 班级

	private EditText tel;// 手机号

	private EditText psw;// 密码

	private Button changePortrait;

	private DbUtils db;

	/**
	 * File to encode: either the camera output file chosen in photo() or the gallery file resolved
	 * in onActivityResult.
	 */
	String path;

	/**
	 * Target of the compressed copy, with the same file name as path but under imagecompress;
	 * getbytefileStream reads from here whenever it compressed.
	 */
	String cpath;

	private CircleImageView head_portrait;

	private YouAnTongApp app;

	// 用于显示头像
	private ImageLoader imageLoader;

	private DisplayImageOptions options;

	// 更换头像弹窗布局
	View popView;

	/**
	 * Full-screen, non-focusable popup holding the camera, album and cancel buttons; it is shown
	 * when the portrait is tapped.
	 */
	private PopupWindow changePortraitWindow;

	private Button takePhoto;

	private Button selectAlbum;

	private Button cancle;

	Animation enterAnimation;

	Animation exitAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// The loader and its options must exist before handler displays the saved portrait.
		initImageLoader();
		initViews();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		app = (YouAnTongApp) getApplication();
		/**
		 * 获得注册用户信息
		 */
		userName = (EditText) findViewById(R.id.userName);
		comName = (EditText) findViewById(R.id.comName);
		className = (EditText) findViewById(R.id.className);
		tel = (EditText) findViewById(R.id.tel);
		psw = (EditText) findViewById(R.id.psw);

		/**
		 * 头像信息
		 */
		head_portrait = (CircleImageView) findViewById(R.id.head_portrait);
		head_portrait.setOnClickListener(this);
		// The popup is built once here; onClick and onKeyDown assume changePortraitWindow is
		// already set.
		initPopupWindow();
	}

	private void initImageLoader() {
		// ImageLoader配置
		imageLoader = ImageLoader.getInstance();
		// These options are reused for every portrait display; RGB_565 uses two bytes per pixel
		// instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				// 默认图片
				.showImageForEmptyUri(R.drawable.no)
				// 地址为空时显示图片
				.showImageOnFail(R.drawable.ic_default)
				// 图片加载失败显示
				.cacheInMemory(true)
				// 开启内存缓存
				.cacheOnDisk(true)
				// 开启本地缓存
				.considerExifParams(true)
				// 图片可旋转
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private void initPopupWindow() {
		popView = View.inflate(RegisterAactivity.this,
				R.layout.bottompopupmenu, null);
		takePhoto = (Button) popView.findViewById(R.id.bottom_takephoto);
		selectAlbum = (Button) popView.findViewById(R.id.bottom_selectalbum);
		cancle = (Button) popView.findViewById(R.id.bottom_cancle);

		takePhoto.setOnClickListener(this);
		selectAlbum.setOnClickListener(this);
		cancle.setOnClickListener(this);

		enterAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.windowenter);
		exitAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.windowexit);

		// 创建window
		changePortraitWindow = new PopupWindow(popView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);

		// A half-transparent black fill dims the screen behind the menu.
		changePortraitWindow.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#80000000")));

		changePortraitWindow.setTouchable(true);
		changePortraitWindow.setOutsideTouchable(true);
	}

	/**
	 * Plays the exit animation and dismisses the window only when it ends, so the menu animates
	 * out instead of vanishing.
	 */
	private void dismissPopupWindow() {
		popView.clearAnimation();
		popView.setAnimation(exitAnimation);
		exitAnimation.start();
		exitAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				changePortraitWindow.dismiss();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open menu and consumes the key; otherwise stopActivity runs and the
		// key still goes on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (changePortraitWindow.isShowing()) {
				dismissPopupWindow();
				return true;
			} else {
				stopActivity();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the camera: the photo was written to the path chosen in photo(), so the
		// result intent is not read.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (path != null) {
				dismissProgressDialog();
				try {
					upLoadportraitImage(getbytefileStream(path));
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "发送失败", 0).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "发送失败", 0).show();
			}
		}

		// Request 10 is the gallery: the returned URI is turned into a file path, and cpath is
		// rebuilt from its file name, so /x/y/pic.jpg gives imagecompress/pic.jpg.
		if (requestCode == 10 && resultCode == RESULT_OK) {
			System.out.println("1004");
			path = getPath(data.getData());
			File cfile = new File(getFilesDir() + "/imagecompress");
			// The compress directory must exist before ImageCompressUtils writes to cpath.
			if (!cfile.exists()) {
				cfile.mkdirs();
			}
			if (path != null) {
				cpath = cfile.getPath()
						+ path.substring(path.lastIndexOf("/"));

				dismissProgressDialog();
				try {
					upLoadportraitImage(getbytefileStream(path));
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "发送失败", 0).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "发送失败", 0).show();
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns the file path of an image URI, or null when the URI is null, the lookup throws or no
	 * row matches. From API 19 a document ID such as image:42 is split at the colon, and 42 is
	 * looked up by _ID among external images. Below that, the URI itself is queried for the DATA
	 * column. Every exception is swallowed, so the caller only sees null and shows its failure
	 * toast.
	 */
	@SuppressLint("NewApi")
	private String getPath(Uri data) {
		if (data != null) {
			int sdkVersion = Build.VERSION.SDK_INT;
			if (sdkVersion >= 19) {

				try {
					String wholeID = DocumentsContract.getDocumentId(data);
					String id = wholeID.split(":")[1];

					String[] colum = { MediaStore.Images.Media.DATA };

					String sel = MediaStore.Images.Media._ID + "=?";

					Cursor cursor = getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							colum, sel, new String[] { id }, null);

					try {
						int columnIndex = cursor.getColumnIndex(colum[0]);
						if (cursor.moveToFirst()) {
							return cursor.getString(columnIndex);
						}
					} finally {
						cursor.close();
					}
				} catch (Exception e) {
				}
			} else {
				try {
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(data, proj, null, null, null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					return cursor.getString(column_index);
				} catch (Exception e) {
				}
			}
		}
		return null;
	}

	/**
	 * 打开相册选择图片
	 * 
	 */
	private void selectAblum() {
		try {
			Intent intent = new Intent();
			int sdkVersion = Build.VERSION.SDK_INT;
			// From API 19, ACTION_OPEN_DOCUMENT returns document URIs, which getPath resolves
			// through DocumentsContract.
			if (sdkVersion >= 19) { // api 版本4.4及以上
				intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
			} else {
				intent.setAction(Intent.ACTION_GET_CONTENT);
			}
			System.out.println("1002");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");

			// Request code 10 sends the result to the gallery branch of onActivityResult.
			startActivityForResult(intent, 10);
			System.out.println("1003");
		} catch (Exception e) {
			System.out.println("1001");
		}
	}

	/**
	 * Opens the camera with a timestamp-named .jpg as its output, on external storage when it is
	 * mounted and in app files otherwise, and records path and cpath for request 1 in
	 * onActivityResult.
	 */
	public void photo() {

		File file_cache;
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// 尝试创建临时存储文件夹
		File cfile = new File(getFilesDir() + "/imagecompress");
		if (!cfile.exists()) {
			cfile.mkdirs();
		}
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			File folder = new File(getFilesDir() + "/myimage/");
			if (!folder.exists()) {
				folder.mkdirs();
			}
			file_cache = new File(getFilesDir() + "/myimage/",
					String.valueOf(System.currentTimeMillis()) + ".jpg");

		} else {

			File folder = new File(Environment.getExternalStorageDirectory()
					+ "/myimage/");
			if (!folder.exists()) {
				folder.mkdirs();
			}
			file_cache = new File(Environment.getExternalStorageDirectory()
					+ "/myimage/",
					String.valueOf(System.currentTimeMillis()) + ".jpg");
		}

		// Stored now because the camera result is handled later from this field, not from the
		// returned intent.
		path = file_cache.getPath();

		cpath = cfile.getPath()
				+ path.substring(path.lastIndexOf("/"));

		Uri imageUri = Uri.fromFile(file_cache);

		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, 1);
	}

	/**
	 * 上传图片
	 * 
	 * @param byteFileStream
	 */
	private void upLoadportraitImage(String byteFileStream) {
		RequestParams params = new RequestParams();
		// Each upload gets a new millisecond-timestamp name ending in .jpg, whatever the source
		// file was called.
		String ImagefileName = String.valueOf(System.currentTimeMillis())
				+ ".jpg";
		params.addBodyParameter("ImagefileName", ImagefileName);
		params.addBodyParameter("byteFileStream", byteFileStream);
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, UploadImage, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						handler.sendEmptyMessage(UPLOADPHOTOFAIL);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A null URL, meaning no parsable imageurl, is reported as
						// UPLOADPHOTOFAIL, so the save step only ever runs with a URL in msg.obj.
						String imageUrl = getResultImageUrl(responseInfo.result);
						Message message = new Message();
						message.what = imageUrl != null ? UPLOADPHOTOSUCCESS
								: UPLOADPHOTOFAIL;
						message.obj = imageUrl;
						handler.sendMessage(message);
					}
				});
	}

	/**
	 * Second step, started from handler after a successful image upload: links imageUrl to the
	 * user's n_id on the server.
	 */
	private void upLoadportrait(final String imageUrl) {
		RequestParams params = new RequestParams();
		String aString = app.getN_id();
		System.out.println(aString.toString());
		params.addBodyParameter("n_id", app.getN_id());
		params.addBodyParameter("image", imageUrl);
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, SaveUserImage, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						handler.sendEmptyMessage(UPLOADPHOTOURLFAIL);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						handler.sendEmptyMessage(UPLOADPHOTOURLSUCCESS);
						// handler displays app.getImageUrl(), so the new URL has to be stored
						// before that message is processed.
						app.setImageUrl(imageUrl);
					}
				});
	}

	/**
	 * 解析返回结果
	 * 
	 * @param s
	 * @return
	 */
	protected String getResultImageUrl(String s) {
		// Without a [ the parse runs on an empty string, the JSON constructor throws and null is
		// returned; with one, the text between the first [ and the last ] is parsed as an object.
		String result = "";
		if (s.indexOf("[") != -1) {
			result = s.substring(s.indexOf("[") + 1, s.lastIndexOf("]"));
		}
		String url = null;
		try {
			JSONObject object = new JSONObject(result);
			url = object.getString("imageurl");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return url;
	}

	/**
	 * 读取图片文件（超过200Kb时先压缩），返回Base64编码内容
	 * 
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	private String getbytefileStream(String fileName) throws IOException {
		StringBuffer bytefileStream = new StringBuffer();
		boolean flag = false;// 默认为false，未压缩
		// Above 200, the image is compressed into cpath and that copy is read instead of the
		// original.
		double size = FileSizeUtil.getFileOrFilesSize(fileName, 2);
		if (size > 200) {
			ImageCompressUtils icu = new ImageCompressUtils();
			icu.setFilename(cpath);
			icu.compressImage(fileName, 200.0, false);// 原图片path、压缩后大小200Kb,是否质量压缩（false）。
			flag = true;// 压缩了。
		}
		InputStream is = null;
		if (flag) {
			is = new FileInputStream(cpath);
		} else {
			is = new FileInputStream(fileName);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int i;
		while ((i = is.read(b)) != -1) {
			baos.write(b, 0, i);
		}
		// Base64.DEFAULT adds line breaks to the text that is sent as byteFileStream.
		b = Base64.encode(baos.toByteArray(), Base64.DEFAULT);
		Log.i(getClass().getSimpleName(), "" + b.length);
		final String content = new String(b);
		bytefileStream.append(content);
		is.close();
		baos.close();

		return bytefileStream.toString();
	}

	/**
	 * Handles every upload outcome on the main thread; UPLOADPHOTOSUCCESS chains the URL save
	 * instead of ending the flow.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPLOADPHOTOFAIL:
				dismissProgressDialog();
				Toast.makeText(getApplicationContext(), "上传失败，请检查网络", 0)
						.show();
				break;
			case UPLOADPHOTOSUCCESS:
				String imageUrl = (String) msg.obj;
				upLoadportrait(imageUrl);
				break;
			case UPLOADPHOTOURLSUCCESS:
				dismissProgressDialog();
				Toast.makeText(getApplicationContext(), "上传成功", 0).show();
				imageLoader.displayImage(app.getImageUrl(), head_portrait,
						options);
				break;
			case UPLOADPHOTOURLFAIL:
				dismissProgressDialog();
				Toast.makeText(getApplicationContext(), "上传失败，请检查网络", 0)
						.show();
				break;
			}
		};
	};

	/**
	 * 清除任何压缩操作的缓存
	 */
	@Override
	protected void onDestroy() {
		// Deletes the files in imagecompress, or the directory itself when it is already empty,
		// then unregisters this activity from the application before the superclass teardown.
		File file = new File(getFilesDir() + "/imagecompress");
		if (file.exists()) {
			File[] files = file.listFiles();

			if (files.length == 0) {
				file.delete();
			} else {
				for (int i = 0; i < files.length; i++) {
					files[i].delete();
				}
			}
		}
		YouAnTongApp app = (YouAnTongApp) getApplication();
		app.removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			stopActivity();
			break;
		case R.id.head_portrait:
			// Anchored at the bottom of the me_info view; the enter animation is replayed on
			// popView each time the menu opens.
			changePortraitWindow.showAtLocation(
					(View) findViewById(R.id.me_info), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			popView.setAnimation(enterAnimation);
			enterAnimation.start();
			break;
		case R.id.bottom_takephoto:
			// 拍照
			photo();
			break;
		case R.id.bottom_selectalbum:
			// 进入相册选择界面
			selectAblum();
			break;
		case R.id.bottom_cancle:
			dismissPopupWindow();
			break;
		default:
			break;
		}
	}

}
