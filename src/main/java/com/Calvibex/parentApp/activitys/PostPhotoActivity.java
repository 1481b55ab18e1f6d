/*
 * Shows a child's four-photo grid fetched from a web service and lets the user replace one slot
 * with a camera shot or a gallery image. Tapping a cell's change icon records the slot and opens a
 * relation picker, then a bottom popup to choose camera or gallery. onActivityResult reads the
 * chosen file, compresses it above 200 KB, Base64-encodes it and uploads it. A second request
 * attaches the returned image URL, relation and slot number to the child. Network callbacks report
 * only through the Handler, which chains the second request and triggers a pull-to-refresh that
 * reloads the grid.
 */
package com.Calvibex.parentApp.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.entrys.PhotoItem;
import com.Calvibex.parentApp.entrys.PostPhoto;
import com.Calvibex.parentApp.utils.FileSizeUtil;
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

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the whole upload chain; the fields guanxi, num, path and cpath carry state between the
 * dialog, the picker result and the two requests, so each must be set before the step that reads
 * it.
 */
public class PostPhotoActivity extends Activity implements View.OnClickListener {

	private ImageView back;
	private Button takePhoto;
	private Button selectAlbum;
	private Button cancle;
	private Button relat;
	private AlertDialog.Builder builder;
	private GridAdapter gridAdapter;
	private GridView postView;
	private PopupWindow postPhotoWindow;
	private ProgressDialog progressDialog;
	private SharedPreferences sp;
	private int position;
	private String guanxi;
	private String[] localUrl;
	private String[] relatives;
	private List<PostPhoto> photoList;
	private List<PhotoItem> list;
	private ImageLoader imageloader;
	private DisplayImageOptions options;
	/**
	 * Endpoint that returns the current four photo URLs and relations; read by getImgFromNet on
	 * start and on every pull-to-refresh.
	 */
	private String getImg = "http://app.service.example/LBBService.asmx/GetBabyImg";
	private YouAnTongApp app;
	private PtrClassicFrameLayout ptrFrame;
	private int num;
	private LinearLayout postPb;
	ContextThemeWrapper contextThemeWrapper;
	String path;
	String cpath;
	/**
	 * Message codes the network callbacks post to handler; code 5 (photos loaded) has no named
	 * constant.
	 */
	private static final int UPLOADPHOTOSUCCESS = 0;
	private static final int UPLOADPHOTOFAIL = 1;
	private static final int UPLOADPHOTOURLSUCCESS = 2;
	private static final int UPLOADPHOTOURLFAIL = 3;
	private static final int DOWNLOADFAIL = 4;
	/**
	 * Created during activity construction, so with no looper argument it binds to the main
	 * looper, and all UI changes after network replies happen in handleMessage.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// The raw image upload succeeded; its URL goes straight into the second request, so
			// the progress dialog stays open until that one finishes.
			case UPLOADPHOTOSUCCESS:
				String url = (String) msg.obj;
				upLoadportrait(url);
				break;
			case UPLOADPHOTOFAIL:
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
				break;
			// Close the popup and start a refresh, which calls getImgFromNet and redraws the grid
			// with the new photo.
			case UPLOADPHOTOURLSUCCESS:
				dismissPopupWindow();
				ptrFrame.autoRefresh();
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
				break;
			case UPLOADPHOTOURLFAIL:
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "上传失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			// Ends the refresh spinner so a failed load does not leave the pull-to-refresh header
			// stuck.
			case DOWNLOADFAIL:
				ptrFrame.refreshComplete();
				Toast.makeText(getApplicationContext(), "当前网络环境较差，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				// 照片列表已从服务器加载
				gridAdapter.notifyDataSetChanged();
				ptrFrame.refreshComplete();
				break;
			
			}
		}
	};
	View popView;
	Animation enterAnimation;
	Animation exitAnimation;

	/**
	 * initView must run first because it sets the app field that getImgFromNet reads for its
	 * request parameters.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postphoto);
		initView();
		initImageLoader();
		contextThemeWrapper = new ContextThemeWrapper(this,
				R.style.Alertdialog);
		// Relation names shown in the dialog opened from each cell's change icon; the chosen entry
		// becomes guanxi.
		relatives = getResources().getStringArray(R.array.relative);
		photoList = new ArrayList<PostPhoto>();
		list = new ArrayList<PhotoItem>();
		// Four placeholders with empty URLs give the grid four "no photo" cells before the server
		// answers; getView compares the URL with "", so it must not be null.
		for (int i = 0; i < 4; i++) {
			PhotoItem photoItem = new PhotoItem();
			photoItem.setGuanxi("");
			photoItem.setImgUrl("");
			list.add(photoItem);
		}
		getImgFromNet();
		gridAdapter = new GridAdapter();
		postView.setAdapter(gridAdapter);
		postView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the whole imgurls array plus the tapped index; entries stay null until
				// the first successful load fills them.
				startActivity(new Intent(PostPhotoActivity.this,
						ShowImageActivity.class).putExtra("photoUrl", imgurls)
						.putExtra("index", position));
				overridePendingTransition(R.anim.zoomin, 0);
			}
		});
		// Connects pull-to-refresh to getImgFromNet; the UPLOADPHOTOURLSUCCESS case relies on this
		// through autoRefresh.
		setptr();
		YouAnTongApp app = (YouAnTongApp) getApplication();
		app.addActivity(this);
	}

	/**
	 * Plays the exit animation on the popup content and dismisses the PopupWindow only when the
	 * animation ends, so the slide-out is visible.
	 */
	private void dismissPopupWindow() {
		
		popView.clearAnimation();
		popView.setAnimation(exitAnimation);
		exitAnimation.start();
		// The listener is attached right after start, but it still receives onAnimationEnd because
		// the animation runs on later frames.
		exitAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				postPhotoWindow.dismiss();
				
			}
		});
	}

	/**
	 * Posts the child id and password, then rebuilds list and imgurls from the first element of
	 * the returned array and posts message 5; on HTTP failure it posts DOWNLOADFAIL.
	 */
	private void getImgFromNet() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("babyid", app.getUid());
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, getImg, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						handler.sendEmptyMessage(DOWNLOADFAIL);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// Strips the outer braces and keeps the text from the first "["; for
						// {"d":[{"a":1}]} this leaves "d":[{"a":1}] and then [{"a":1}] for Gson.
						int index1 = result.indexOf("{");
						int index2 = result.lastIndexOf("}");
						result = result.substring(index1 + 1, index2);
						// With no "[" in the reply nothing changes and no message is sent, so the
						// grid keeps its previous items.
						if (result.indexOf("[") != -1) {
							int index = result.indexOf("[");
							result = result.substring(index);
							Gson gson = new Gson();
							Type type = new TypeToken<List<PostPhoto>>() {
							}.getType();
							ArrayList<PostPhoto> postPhotos = gson.fromJson(
									result, type);
							// The first record holds all four slots as numbered fields; each
							// becomes one PhotoItem in order, and the same URL is copied into
							// imgurls for the full-screen viewer.
							list.clear();
							PhotoItem photoItem = new PhotoItem();
							photoItem.setGuanxi(postPhotos.get(0).getGuanxi1());
							photoItem.setImgUrl(postPhotos.get(0).getImgurl1());
							imgurls[0] = postPhotos.get(0).getImgurl1();
							list.add(photoItem);
							PhotoItem photoItem1 = new PhotoItem();
							photoItem1.setGuanxi(postPhotos.get(0).getGuanxi2());
							photoItem1.setImgUrl(postPhotos.get(0).getImgurl2());
							imgurls[1] = postPhotos.get(0).getImgurl2();
							list.add(photoItem1);
							PhotoItem photoItem2 = new PhotoItem();
							photoItem2.setGuanxi(postPhotos.get(0).getGuanxi3());
							photoItem2.setImgUrl(postPhotos.get(0).getImgurl3());
							imgurls[2] = postPhotos.get(0).getImgurl3();
							list.add(photoItem2);
							PhotoItem photoItem3 = new PhotoItem();
							photoItem3.setGuanxi(postPhotos.get(0).getGuanxi4());
							photoItem3.setImgUrl(postPhotos.get(0).getImgurl4());
							imgurls[3] = postPhotos.get(0).getImgurl4();
							list.add(photoItem3);
							handler.sendEmptyMessage(5);
						}
					}
				});
	}

	/**
	 * Every grid image uses the nophoto drawable while loading, for empty URIs and on failure,
	 * with memory and disk caching and RGB_565 bitmaps, which use half the memory of ARGB_8888.
	 */
	private void initImageLoader() {
		imageloader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.nophoto)
				.showImageForEmptyUri(R.drawable.nophoto)
				.showImageOnFail(R.drawable.nophoto).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Builds the camera/gallery/cancel popup once; this activity is the click listener for its
	 * three buttons, handled in onClick.
	 */
	private void initPopupWindow() {
		
		popView = View.inflate(this, R.layout.bottompopupmenu, null);
		takePhoto = (Button) popView.findViewById(R.id.bottom_takephoto);
		selectAlbum = (Button) popView.findViewById(R.id.bottom_selectalbum);
		cancle = (Button) popView.findViewById(R.id.bottom_cancle);
		takePhoto.setOnClickListener(this);
		selectAlbum.setOnClickListener(this);
		cancle.setOnClickListener(this);
		enterAnimation = AnimationUtils.loadAnimation(this, R.anim.windowenter);
		exitAnimation = AnimationUtils.loadAnimation(this, R.anim.windowexit);
		// Full-screen and not focusable, with a semi-transparent black background that dims the
		// grid behind the menu buttons.
		postPhotoWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, false);
		postPhotoWindow
				.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
		postPhotoWindow.setTouchable(true);
		postPhotoWindow.setOutsideTouchable(true);

	}

	/**
	 * Also creates the shared progress dialog that both upload paths show and the Handler cases
	 * dismiss.
	 */
	private void initView() {
		app = (YouAnTongApp) getApplication();
		back = (ImageView) findViewById(R.id.back);
		postView = (GridView) findViewById(R.id.postView);
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.photo_ptrlayout);
		
		back.setOnClickListener(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("照片上传中..");
		initPopupWindow();
	}

	/**
	 * Handles the back arrow and the three popup buttons; camera and gallery first start the
	 * popup's exit animation, then launch the external activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.base_slide_left_in,
					R.anim.base_slide_right_out);
			break;
		
		// photo() sets path and cpath before launching the camera; request code 1 in
		// onActivityResult depends on them.
		case R.id.bottom_takephoto:
			dismissPopupWindow();
			photo();
			break;
		case R.id.bottom_selectalbum:
			dismissPopupWindow();
			selectAblum();
			break;
		case R.id.bottom_cancle:
			dismissPopupWindow();
			break;
		}
	}

	/**
	 * Four URLs in slot order, filled by getImgFromNet and handed to the image viewer.
	 */
	private String[] imgurls = new String[4];

	/**
	 * Request 1 is the camera result, 66 the gallery result; both end in getbytefileStream and
	 * upLoadportraitImage, and any read error closes the dialog with a failure toast.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera returns no data here; the picture was written to the file path that photo()
		// stored earlier.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (path != null) {
				progressDialog.show();
				try {
					upLoadportraitImage(getbytefileStream(path));
				} catch (IOException e) {
					e.printStackTrace();
					progressDialog.dismiss();
					Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT)
						.show();
			}
		}
		// For the gallery, path comes from resolving the returned URI; getPath1 returns null when
		// it cannot resolve it, which leads to the "send failed" toast.
		if (requestCode == 66 && resultCode == RESULT_OK) {

			path = getPath1(data.getData());
			// Compressed copies go into the private imagecompress folder, which onDestroy empties.
			File cfile = new File(getFilesDir() + "/imagecompress");
			if (!cfile.exists()) {
				cfile.mkdirs();
			}
			if (path != null) {
				// cpath keeps the source file name inside that folder, e.g. path
				// /sdcard/DCIM/123.jpg gives <filesDir>/imagecompress/123.jpg.
				cpath = cfile.getPath()
						+ path.substring(path.lastIndexOf("/"));
				progressDialog.show();
				try {
					upLoadportraitImage(getbytefileStream(path));
				} catch (IOException e) {
					e.printStackTrace();
					progressDialog.dismiss();
					Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT)
						.show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns the file's bytes as Base64 text; files over 200 KB are first compressed to cpath and
	 * the bytes are read from there instead.
	 */
	private String getbytefileStream(String path) throws IOException {
		StringBuffer buffer = new StringBuffer();
		double fileSize = 0L;
		InputStream is;
		byte[] b;
		boolean compress = false;
		// 文件大小，单位 KB
		fileSize = FileSizeUtil.getFileOrFilesSize(path, 2);
		// With a 350 KB photo, compress becomes true and cpath is read; a 150 KB photo is read
		// from path unchanged.
		if (fileSize > 200) {

			ImageCompressUtils utils = new ImageCompressUtils();
			utils.setFilename(cpath);

			if (path != null) {
				utils.compressImage(path, 200.0, false);
			}

			compress = true;
		}
		// Here cpath must already have been set by photo() or the gallery branch of
		// onActivityResult.
		if (compress) {

			is = new FileInputStream(cpath);

		} else {
			is = new FileInputStream(path);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		b = new byte[4096];
		int i = 0;
		while ((i = is.read(b)) != -1) {
			baos.write(b, 0, i);
		}
		// Base64 grows the data by about 4/3, so a 150 KB file becomes roughly 200 KB of text;
		// DEFAULT mode also inserts line breaks every 76 characters.
		byte[] b1 = Base64.encode(baos.toByteArray(), Base64.DEFAULT);
		Log.i(getClass().getSimpleName(), "" + b1.length);
		String s = new String(b1);
		buffer.append(s);
		is.close();
		baos.close();
		return buffer.toString();
	}

	/**
	 * Opens the system picker for one openable image and waits for request code 66.
	 */
	private void selectAblum() {
		Intent intent = new Intent();
		// From API 19 the document picker is used; its URIs carry document ids, which getPath1
		// handles in its API 19 branch.
		if (Build.VERSION.SDK_INT >= 19) {
			intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
		} else {
			intent.setAction(Intent.ACTION_GET_CONTENT);
		}
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");

		// If no activity can handle the intent, the exception is swallowed and nothing happens.
		try {
			startActivityForResult(intent, 66);
		} catch (Exception e) {

		}
	}

	/**
	 * Draws one cell per PhotoItem in list, always four after onCreate or a successful load.
	 */
	class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Cells are reused via a ViewHolder stored as the view tag, so the findViewById
			// lookups happen only when a cell is first inflated.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_postphoto, null);
				viewHolder = new ViewHolder();
				viewHolder.photo = (ImageView) convertView
						.findViewById(R.id.photo);
				viewHolder.change = (ImageView) convertView
						.findViewById(R.id.change);
				viewHolder.relative = (TextView) convertView
						.findViewById(R.id.relative);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// An empty URL shows the placeholder; otherwise the image loader fetches the URL
			// asynchronously and the relation label is set.
			if (list.get(position).getImgUrl().equals("")) {
				viewHolder.photo.setImageResource(R.drawable.nophoto);
			} else {
				imageloader.displayImage(list.get(position).getImgUrl(),
						viewHolder.photo, options);
				viewHolder.relative.setText(list.get(position).getGuanxi());
			}
			// A fresh listener is attached each time the cell is bound, so it always captures this
			// cell's current position.
			viewHolder.change.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PostPhotoActivity.this.position = position;
					num = position + 1;// position 从 0 开始，num 从 1 开始
					// Choosing a relation stores it in guanxi and opens the bottom popup; the slot
					// number set just above is what upLoadportrait sends as num.
					builder = new AlertDialog.Builder(contextThemeWrapper);
					builder.setItems(relatives,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									guanxi = relatives[which];
									showWindow();
								}
							});
					builder.show();
				}
			});

			return convertView;
		}

		class ViewHolder {
			ImageView photo;
			ImageView change;
			TextView relative;
		}
	}

	/**
	 * Refresh runs getImgFromNet; message 5 or DOWNLOADFAIL later calls refreshComplete to end it.
	 */
	private void setptr() {
		ptrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				getImgFromNet();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Allows the pull only when the grid is scrolled to the top, so normal scrolling
				// is not taken as a refresh.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});
		// Ties the header's last-updated time to this activity.
		ptrFrame.setLastUpdateTimeRelateObject(this);
	}

	/**
	 * Shows the popup anchored at the bottom of the root layout and plays the enter animation on
	 * its content.
	 */
	private void showWindow() {
		postPhotoWindow.showAtLocation((View) findViewById(R.id.postPhoto),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		popView.setAnimation(enterAnimation);
		enterAnimation.start();
	}

	/**
	 * Second request: links the uploaded image URL to the child with the chosen relation and slot.
	 * Any HTTP success counts as success, whatever the reply body says.
	 */
	private void upLoadportrait(String imageUrl) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("babyid", app.getUid());
		params.addBodyParameter("babyname", app.getUname());
		params.addBodyParameter("imgurl", imageUrl);
		params.addBodyParameter("guanxi", guanxi);
		// num is 1 to 4, set from the tapped cell, e.g. the third cell sends "3".
		params.addBodyParameter("num", num + "");
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils httputils = new HttpUtils();
		httputils.send(HttpRequest.HttpMethod.POST, postImg, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						handler.sendEmptyMessage(UPLOADPHOTOURLSUCCESS);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						handler.sendEmptyMessage(UPLOADPHOTOURLFAIL);
					}
				});
	}

	private String postImg = "http://app.service.example/LBBService.asmx/InserBabyImg";

	/**
	 * First request: sends the Base64 image under a time-based file name, e.g. 123.jpg, and
	 * expects the stored image URL in the reply.
	 */
	private void upLoadportraitImage(String bytefileStream) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("ImagefileName",
				String.valueOf(System.currentTimeMillis()) + ".jpg");
		params.addBodyParameter("byteFileStream", bytefileStream);
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils httputils = new HttpUtils();

		httputils.send(HttpRequest.HttpMethod.POST, UploadImage, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						handler.sendEmptyMessage(UPLOADPHOTOFAIL);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						// A null URL means the reply did not parse, and is reported the same way
						// as an HTTP failure.
						String imageUrl = getResultImageUrl(responseInfo.result);
						if (imageUrl == null) {
							handler.sendEmptyMessage(UPLOADPHOTOFAIL);
							return;
						}
						Message message = new Message();
						message.what = UPLOADPHOTOSUCCESS;
						message.obj = imageUrl;
						handler.sendMessage(message);
					}
				});

	}

	private static final String UploadImage = "http://app.service.example/LBBService.asmx/UploadImage";

	/**
	 * Takes the text between the first "[" and the last "]" as one JSON object and reads its
	 * imageurl field, e.g. [{"imageurl":"u"}] gives "u".
	 */
	protected String getResultImageUrl(String result) {

		// Only JSONException is caught, so a missing imageurl key or malformed object gives null
		// rather than a URL.
		String string = result.substring(result.indexOf("[") + 1,
				result.lastIndexOf("]"));// 去头去尾
		JSONObject jsonObject;
		String imageUrl = null;
		try {
			jsonObject = new JSONObject(string);
			imageUrl = jsonObject.getString("imageurl");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return imageUrl;
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		
	}

	/**
	 * Prepares a time-named target file for the camera and derives the matching cpath before
	 * launching with request code 1.
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		File cfile = new File(getFilesDir() + "/imagecompress");
		if (!cfile.exists()) {
			cfile.mkdirs();
		}
		File file;
		// Without mounted external storage the photo goes to the private files folder; otherwise
		// it goes to a myimage folder on external storage.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File folder = new File(getFilesDir() + "/myimage/");
			if (!folder.exists())
				folder.mkdirs();
			file = new File(getFilesDir() + "/myimage/",
					String.valueOf(System.currentTimeMillis()) + ".jpg");
		} else {
			File folder = new File(Environment.getExternalStorageDirectory()
					+ "/myimage/");
			if (!folder.exists())
				folder.mkdirs();
			file = new File(Environment.getExternalStorageDirectory()
					+ "/myimage/", String.valueOf(System.currentTimeMillis())
					+ ".jpg");
		}

		// Both paths are stored in fields because onActivityResult reads them after the camera
		// activity returns.
		path = file.getPath();
		cpath = cfile.getPath() + path.substring(path.lastIndexOf("/"));

		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// EXTRA_OUTPUT makes the camera write the full-size image to file instead of returning a
		// thumbnail in the intent.
		startActivityForResult(openCameraIntent, 1);
	}

	/**
	 * Converts a picked image URI into a file path through the MediaStore DATA column, or returns
	 * null if that fails.
	 */
	@SuppressLint("NewApi")
	private String getPath1(Uri uri) {
		if (null != uri) {
			if (Build.VERSION.SDK_INT < 19) {
				String[] proj = { MediaStore.Images.Media.DATA };
				@SuppressWarnings("deprecation")
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				return cursor.getString(column_index);
			} else {
				try {
					// A document id such as "image:42" is split to "42", which is then looked up
					// as a MediaStore _ID; any exception falls through to return null.
					String id = DocumentsContract.getDocumentId(uri).split(":")[1];
					String[] column = { MediaStore.Images.Media.DATA };
				String sel = MediaStore.Images.Media._ID + "=?";
				Cursor cursor = getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column,
						sel, new String[] { id }, null);
				int columnIndex = cursor.getColumnIndex(column[0]);
				String data = null;
				if (cursor.moveToFirst()) {

					data = cursor.getString(columnIndex);
				}
				cursor.close();
				return data;
				} catch (Exception e) {
					
				}
			}
		}
		return null;
	}

	/**
	 * Deletes the compressed copies made during uploads; the folder itself is removed only when it
	 * is already empty.
	 */
	@Override
	protected void onDestroy() {
		File file = new File(getFilesDir() + "/imagecompress");
		if (file.exists()) {
			File[] files = file.listFiles();
			if (files.length == 0) {
				file.delete();
			} else {
				for (int i = 0; i < files.length; i++) {
					files[i].delete();// 删除该目录下的所有文件
				}
			}
		}
		// Unregisters from the application's activity list, matching the addActivity call in
		// onCreate.
		YouAnTongApp app = (YouAnTongApp) getApplication();
		app.removeActivity(this);
		super.onDestroy();
	}

}
