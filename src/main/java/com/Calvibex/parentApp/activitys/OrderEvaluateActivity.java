/*
 * Shows one order's product details and lets the user give a whole-number rating, write up to 500
 * characters and attach photos, then posts the review to a web service. Photo paths live in the
 * shared static Bimp.drr list and their decoded bitmaps in Bimp.bmp, with Bimp.max counting how
 * many paths have been decoded; GridAdapter.loading() decodes on a background thread and sends the
 * Handler message 1 to refresh the grid. On submit, uploadImage sends the photos one at a time,
 * calling itself again with the next sendCount and collecting the returned URLs. After the last
 * upload the Handler calls insertTeacherGrowdiary, which posts the text, score and joined URLs.
 * The Handler's message codes drive the progress dialog, the toasts and finishing with result code
 * 2.
 */
package com.Calvibex.parentApp.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.BaseActivity;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.entrys.OrderMessage;
import com.Calvibex.parentApp.sendspeech.PhotoActivity;
import com.Calvibex.parentApp.uploadpic.Bimp;
import com.Calvibex.parentApp.uploadpic.BucketPicActivity;
import com.Calvibex.parentApp.uploadpic.FileUtils;
import com.Calvibex.parentApp.utils.FileSizeUtil;
import com.Calvibex.parentApp.utils.ImageCompressUtils;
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
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

//订单评价界面
public class OrderEvaluateActivity extends BaseActivity implements OnClickListener {
	/**
	 * Message codes read by the Handler below; the value 1, used for grid refreshes, is written as
	 * a literal rather than a named constant.
	 */
	protected static final int INSERTBABYPHOTOOK = 4;
	protected static final int INSERTTEACHERPHOTOFAIL = 6;
	protected static final int INSERTTEACHERROWDIARYFAIL = 5;
	protected static final int UPLOADFAIL = 7;
	protected static final int UPLOADSUCCESS = 3;
	protected static final int UPLOADSUCCESSANDDISMISSDIALOG = 2;
	private Button report_editor;// 提交按钮
	private ImageView order_item_image;// 商品图片
	private EditText order_evaluate_et_content;// 留言内容
	private TextView order_evaluate_tv_surplus;// 提示内容
	private YouAnTongApp app;// 公共参数
	/**
	 * Index in Bimp.drr of the photo being uploaded; it is reset to 0 after the last upload or on
	 * failure, and the failure toasts show it as the number already sent.
	 */
	private int sendCount=0;//发送的照片次数
	// 用于保存返回的图片地址
	private ArrayList<String> returnImageUrlLists;
	private DisplayImageOptions options;// ImageLoader的配置参数
	private ImageLoader imageLoader;// 获取网络图片
	private GridView order_evaluate_gv;// 添加照片
	private GridAdapter adapter;
	private OrderMessage orderMessage;//接收订单详情对象
	private TextView order_name;
	private TextView order_total;
	private TextView order_num;
	private TextView order_assess;//下单时间
	private RatingBar ratingBar;//动态评价控件
	private TextView score;//实时显示动态评价几分
	/**
	 * Whole-number score sent as "pingxing"; it stays "0" if the bar is never touched and the
	 * order has no earlier rating.
	 */
	private String evaluate_score="0";//提交的评分
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_evaluate);
		// The caller must put an OrderMessage under "ordermessage"; setDates and the submit code
		// read it without a null check.
		orderMessage = (OrderMessage)getIntent().getSerializableExtra("ordermessage");
		app = (YouAnTongApp) getApplication();
		app.addActivity(this);
		// 初始化操作
		Bimp.bmp.clear();
		// Clearing the bitmaps and resetting max together makes loading() decode every path still
		// in Bimp.drr from index 0.
		Bimp.max = 0;
		// initViews must run first because setDates writes into the views it looks up.
		initViews();
		setDates();
	}
	private void initViews() {
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();// 构建完成
		order_item_image = (ImageView) findViewById(R.id.order_item_image);
		order_name = (TextView) findViewById(R.id.order_name);
		order_total = (TextView) findViewById(R.id.order_total);
		order_num = (TextView) findViewById(R.id.order_num);
		order_assess = (TextView) findViewById(R.id.order_assess);
		order_evaluate_et_content = (EditText) findViewById(R.id.order_evaluate_et_content);
		order_evaluate_tv_surplus = (TextView) findViewById(R.id.order_evaluate_tv_surplus);
		report_editor = (Button) findViewById(R.id.report_editor);
		order_evaluate_gv = (GridView) findViewById(R.id.order_evaluate_gv);
		ratingBar = (RatingBar)findViewById(R.id.rating);
		score = (TextView)findViewById(R.id.order_evalute_collectivity_score);
		report_editor.setOnClickListener(this);
		ratingBar.setOnRatingBarChangeListener(
                new RatingBar.OnRatingBarChangeListener() {
	                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
	                	// The cast drops the fraction, so a rating of 3.5 is stored and shown as
	                	// 3.
	                	evaluate_score=(int)rating+"";
	                   score.setText((int)rating+"分");
	                }
           });
		order_evaluate_gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// 添加监听
		order_evaluate_et_content.addTextChangedListener(mTextWatcher);
		// 初始化GridView
		adapter = new GridAdapter(this);
		// update() only starts the background decode; the grid shows the finished bitmaps when
		// message 1 arrives at the Handler.
		adapter.update();
		order_evaluate_gv.setAdapter(adapter);
		order_evaluate_gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getCount is one more than the bitmap count, so the last cell is the add tile and
				// opens the photo-source popup; any other cell opens PhotoActivity at that index,
				// and request code 9 reloads the grid on return.
				if (position == Bimp.bmp.size()) {
					new PopupWindows(OrderEvaluateActivity.this,
							order_evaluate_gv);
				} else {
					Intent intent = new Intent(OrderEvaluateActivity.this,
							PhotoActivity.class);
					intent.putExtra("ID", position);
					startActivityForResult(intent, 9);// 让gridview重新加载图片
				}
			}
		});
	}
	// 刚进界面的时候给控件加载数据
	private void setDates() {
		// An empty pingxing means the order has not been rated yet; otherwise the earlier score is
		// restored into the bar, label and evaluate_score, and it must be a numeric string or
		// parseFloat throws.
		if(orderMessage.getPingxing().isEmpty()){
			report_editor.setText("提交评价");
		}else{
			report_editor.setText("");
			ratingBar.setRating(Float.parseFloat(orderMessage.getPingxing()));
			score.setText(orderMessage.getPingxing()+"分");
			evaluate_score=orderMessage.getPingxing();
		}
		imageLoader.displayImage(orderMessage.getImgurl(), order_item_image,
				options);
		order_name.setText(orderMessage.getB_title());
		order_total.setText(orderMessage.getPrice());
		order_num.setText(orderMessage.getNumber());
		order_assess.setText(orderMessage.getAddtime());
	}

	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;// 监听前的文本
		private int editStart;// 光标开始位置
		private int editEnd;// 光标结束位置

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// The length of temp is what both the limit check and the counter below read.
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = order_evaluate_et_content.getSelectionStart();
			editEnd = order_evaluate_et_content.getSelectionEnd();
			// Over 500 characters, the character just before the cursor is removed; with the
			// cursor at 501 and no selection, the range 500 to 501 is deleted and the text is set
			// back.
			if (temp.length() > 500) {
				Toast.makeText(OrderEvaluateActivity.this, "输入的字数已经超过了限制！",
						Toast.LENGTH_SHORT).show();
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				order_evaluate_et_content.setText(s);
				order_evaluate_et_content.setSelection(tempSelection);
			} else {
				// Shows the count against the limit, e.g. "123/500".
				order_evaluate_tv_surplus.setText(temp.length() + "/500");
			}
		}
	};

	/**
	 * Set by photo() and read in onActivityResult case 1 as the file the camera wrote.
	 */
	private String path = "";
	/**
	 * Names the capture file with the current time in milliseconds, in external storage's myimage
	 * folder when it is mounted and otherwise in the app files folder. It also creates the
	 * imagecompress folder that getbytefileStream writes into when storage is not mounted.
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File cfile = new File(getFilesDir() + "/imagecompress");
		if (!cfile.exists()) { // 如果不存在
			cfile.mkdirs();
		}
		File file;
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File folder = new File(getFilesDir() + "/myimage/");
			if (!folder.exists()) { // 如果不存在
				folder.mkdirs();
			}
			file = new File(getFilesDir() + "/myimage/",
					String.valueOf(System.currentTimeMillis()) + ".jpg");
		} else {
			File folder = new File(Environment.getExternalStorageDirectory()
					+ "/myimage/");
			if (!folder.exists()) { // 如果不存在
				folder.mkdirs();
			}
			file = new File(Environment.getExternalStorageDirectory()
					+ "/myimage/", String.valueOf(System.currentTimeMillis())
					+ ".jpg");
		}
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// Request code 1 routes the result to the camera branch of onActivityResult.
		startActivityForResult(openCameraIntent, 1);
	}
	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}
		public void update() {
			loading();
		}
		@Override
		public int getCount() {
			return (Bimp.bmp.size() + 1);
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}
		public int getSelectedPosition() {
			return selectedPosition;
		}
		/**
		 * GridView Item设置
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Six bitmaps put the add tile at position 6, where it is hidden, so no seventh photo
			// can be added from the grid.
			if (position == Bimp.bmp.size()) {
				holder.image.setImageBitmap(readBitMap(
						OrderEvaluateActivity.this, R.drawable.icon_addpic_unfocused));
				if (position == 6) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(Bimp.bmp.get(position));
			}
			return convertView;
		}
		public class ViewHolder {
			public ImageView image;
		}
		/**
		 * Decodes each path in Bimp.drr from index Bimp.max onward, appends the bitmap to Bimp.bmp
		 * and advances max, so the two lists stay index-aligned.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					// Locking on Bimp.class keeps overlapping update() calls from decoding the
					// same index twice and adding a duplicate bitmap.
					synchronized (Bimp.class) {
					while (Bimp.max < Bimp.drr.size()) {
						try {
							String path = Bimp.drr.get(Bimp.max);
							System.out.println(path);
							Bitmap bm = Bimp.revitionImageSize(path);
							Bimp.bmp.add(bm);// 一个完整的压缩后的图片
							// Keeps only the file name without folder or extension, e.g.
							// "/x/myimage/123.jpg" becomes "123", as the name for
							// FileUtils.saveBitmap.
							String newStr = path.substring(
									path.lastIndexOf("/") + 1,
									path.lastIndexOf("."));
							FileUtils.saveBitmap(bm, "" + newStr);
							Bimp.max++;
							Message message = new Message();
							message.what = 1;
							// One refresh message per decoded photo, so the grid fills in as each
							// finishes.
							handler.sendMessage(message);
						} catch (IOException e) {
							e.printStackTrace();
							// On a read failure, max advances if a bitmap already exists at that
							// index; otherwise the path is removed so the loop retries the same
							// index with the next path.
							if (Bimp.bmp.size() > Bimp.max) {
								Bimp.max++;
							} else {
								Bimp.drr.remove(Bimp.max);
							}
						}
					}
					}
					// This final refresh is sent even when nothing new was decoded, so the grid
					// always redraws after an update.
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			}).start();
		}
	}
	
	/**
	 * Constructing it shows a full-screen sheet at once, with camera, gallery and cancel buttons.
	 */
	public class PopupWindows extends PopupWindow {
		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			bgoom = (RelativeLayout) view.findViewById(R.id.bgoom);
			// Kept in the activity field so onDestroy can recycle it; each new popup overwrites
			// the field.
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg_transparent);
			BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
			bgoom.setBackgroundDrawable(bd);// 把模糊背景资源设置进布局。
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));// 对控件的属性变化
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			// With a background set and focus and outside touch enabled, a touch outside the
			// content or the back key dismisses the popup.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);// 展示，在父界面的底部，位置分别是相对横坐标和竖坐标
			update();
			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new OnClickListener() {
				// 拍照
				@Override
				public void onClick(View v) {
					photo();
					dismiss();
				}
			});
			bt2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderEvaluateActivity.this,
							BucketPicActivity.class);// 本地图片获取activity
					// Opens the gallery picker with request code 2; on return, case 2 only reloads
					// the grid from Bimp.drr.
					intent.putExtra("where", "publishspeech");
					startActivityForResult(intent, 2);
					dismiss();
				}
			});
			bt3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
	private Bitmap bitmap;
	private RelativeLayout bgoom;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:// 拍照
			if (resultCode == RESULT_OK) {
				// The photo is compressed with 100.0 as ImageCompressUtils defines it, and the
				// result path is added only while fewer than six are held; with six, the shot is
				// dropped but the grid still reloads.
				if (Bimp.drr.size() < 6 && resultCode == RESULT_OK) {
					ImageCompressUtils compressUtils = new ImageCompressUtils();
					String s = compressUtils.compressImage(path, 100.0, true);
					Bimp.drr.add(s);
				}
				adapter.update();
			}
			break;
		// Returning from PhotoActivity or the picker reruns loading(), which decodes any paths
		// added to Bimp.drr past max.
		case 9:
			adapter.update();
			break;

		case 2:
			adapter.update();
			break;
		default:
			break;
		}
	}
	/**
	 * Decodes a drawable resource as RGB_565 with the purgeable flags; the stream is closed in
	 * finally even if decoding throws, and errors from close are ignored.
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Bimp.drr is static and shared, so it is cleared here so that the next screen starts with
		// no photos.
		Bimp.drr.clear();
		Bimp.max = 0;
		app.removeActivity(this);// 退出记录
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	/**
	 * 提交按钮的处理：<br>
	 * 1：上传图片<br>
	 * 2：提交评价内容<br>
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.report_editor:
			// A new list for each submit, so URLs returned on an earlier attempt are not sent
			// again.
			returnImageUrlLists=new ArrayList<String>();
			showProgressDialog("正在提交...");
			mDialog.setCanceledOnTouchOutside(true);
			// The network work runs off the main thread: with photos, the upload chain starts at
			// sendCount; without any, the review is posted directly.
			new Thread() {
				public void run() {
					// The test counts decoded bitmaps, while the uploads read paths from Bimp.drr.
					if (Bimp.bmp.size() > 0) {
						try {
							uploadImage(getfile(sendCount),getbytefileStream(sendCount));
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(UPLOADFAIL);
						}
					} else {
						insertTeacherGrowdiary();
					}
				};
			}.start();
			break;
		default:
			break;
		}
	}
	/**
	 * Runs on the main thread and turns the background and callback results into UI changes by
	 * message code.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				adapter.notifyDataSetChanged();
				break;
			case UPLOADSUCCESS:
				// All photos are uploaded at this point, so FileUtils.deleteDir() is called before
				// the review itself is posted.
				FileUtils.deleteDir();
				// 提交评价内容
				insertTeacherGrowdiary();
				break;
			case UPLOADSUCCESSANDDISMISSDIALOG:
				dismissProgressDialog();
				adapter.notifyDataSetChanged();
			    Intent in = new Intent();
			    // The caller receives result code 2 with the float rating under "rating".
			    in.putExtra("rating", ratingBar.getRating());
				setResult(2, in);
			    finish();
				break;
			// 提交评价失败
			case INSERTTEACHERROWDIARYFAIL:
				dismissProgressDialog();
				Toast.makeText(getApplicationContext(), "提交失败",
						Toast.LENGTH_SHORT).show();
				break;
			// 提交成功，1秒后关闭界面
			case INSERTBABYPHOTOOK:
				// Waits 1000 ms so the success toast stays visible before the screen closes.
				postDelayed(new Runnable() {
					public void run() {
						handler.sendEmptyMessage(UPLOADSUCCESSANDDISMISSDIALOG);
					}
				}, 1000);
				break;
			case INSERTTEACHERPHOTOFAIL:
				Toast.makeText(getApplicationContext(), "提交失败，成功"+sendCount+"个",
						Toast.LENGTH_SHORT).show();
				// Drops the first sendCount URLs and resets the counter, then closes the screen
				// after one second.
				for (int i = 0; i<sendCount; i++){
					returnImageUrlLists.remove(0);
				}
				sendCount=0;
				// 延长1秒
				postDelayed(new Runnable() {
					public void run() {
						handler.sendEmptyMessage(UPLOADSUCCESSANDDISMISSDIALOG);
					}
				}, 1000);
				Toast.makeText(getApplicationContext(), "请重新提交",
						Toast.LENGTH_SHORT).show();
				break;
			//上传图片失败
			case UPLOADFAIL:
				Toast.makeText(getApplicationContext(), "提交失败，成功"+sendCount+"个",
						Toast.LENGTH_SHORT).show();
				// Removes the paths already uploaded so a new submit starts with the rest; e.g.
				// four photos with the third failing at sendCount 2 leave two paths.
				for (int i = 0; i<sendCount; i++){
					Bimp.drr.remove(0);
				}
				sendCount=0;// 先清掉之前的资源
				//更新图片的显示
				adapter.update();
				// Only the dialog is closed, so the screen stays open for the user to submit
				// again.
				postDelayed(new Runnable() {
					public void run() {
						dismissProgressDialog();
					}
				}, 1000);
				Toast.makeText(getApplicationContext(), "请重新提交",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 获取图片文件的fileName
	private String getfile(int sendCount) {
		// Returns the file name after the last "/", e.g. "123.jpg"; it returns null when the index
		// is past the end, and exceptions are swallowed.
		String str = null;
		try {
			if (Bimp.drr.size() > sendCount)
				str = Bimp.drr.get(sendCount).substring(
						Bimp.drr.get(sendCount).lastIndexOf("/") + 1);
		} catch (Exception e) {
		}
		// 传递过来的图片名字
		return str;
	}

	//取到二进制流
    private String getbytefileStream(int sendCount) throws Exception { 
        //获取输入流,即可以读取数据的一个途径
        InputStream is = null;  
        boolean isCompress=false;
        String compressedPath = null;
		StringBuffer sbStream = new StringBuffer();
		// The size is taken in unit code 2 as FileSizeUtil defines it; above 200 the photo is
		// recompressed and the compressed file is read instead.
		double filesize = FileSizeUtil.getFileOrFilesSize(Bimp.drr.get(sendCount), 2);
		if(filesize>200){
			ImageCompressUtils imageCompressUtils = new ImageCompressUtils();
			// Without mounted external storage, the compressed output goes under the app's
			// imagecompress folder.
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				imageCompressUtils.setFilename(getFilesDir() + "/imagecompress" + getfile(sendCount));
			}
			compressedPath = imageCompressUtils.compressImage(Bimp.drr.get(sendCount),200.0,false);
			isCompress=true;
		}
		if(isCompress){
			is=new FileInputStream(compressedPath);
		}else{
			is=new FileInputStream(Bimp.drr.get(sendCount));
		}
		//读取字节的过程
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int i = -1;  //每次读取到的数目
        byte[] buff = new byte[4096]; //读取缓冲区
        // Copies the file in 4096-byte chunks until read returns -1.
        while((i = is.read(buff))!=-1){//把读取的内容写入字节数组输出流
            baos.write(buff,0,i);
        }
        byte[] ns = baos.toByteArray();  
        // Base64.DEFAULT adds line breaks to the encoded text, and the server receives that text
        // as byteFileStream.
        byte[] bse = Base64.encode(ns, Base64.DEFAULT);
        String photostr= new String(bse);
        sbStream.append(photostr);// 追加传递过去的bytefile流
        is.close();
        baos.close();
		return sbStream.toString();
	}
	//上传图片
	private void uploadImage(String imagefileName,String fileStream) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("ImagefileName", imagefileName);
		params.addBodyParameter("byteFileStream",fileStream);
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils http = new HttpUtils();
		// Each photo is a separate POST with its name and Base64 body; any failure sends
		// UPLOADFAIL and stops the chain.
		http.send(HttpRequest.HttpMethod.POST,
				"http://app.service.example/AppService.asmx/DynamicUpload_File",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						handler.sendEmptyMessage(UPLOADFAIL);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						getResultImageUrl(responseInfo.result);// 可以获得当前上传成功的图片地址
						// Stops after the last index of Bimp.drr; e.g. with three photos, the
						// upload at index 2 resets the counter and sends UPLOADSUCCESS, and each
						// earlier one uploads the next index.
						if (sendCount== Bimp.drr.size()-1) {
							sendCount=0;
							handler.sendEmptyMessage(UPLOADSUCCESS);
						} else {
							sendCount++;
							//二次请求
							try {
								uploadImage(getfile(sendCount),getbytefileStream(sendCount));
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(UPLOADFAIL);
							}
						}
					}
				});
	}
	/**
	 * Parses the text between the first "[" and the last "]" as a JSON object and stores its
	 * "imageurl". Without brackets the empty string fails to parse, the error is logged and
	 * nothing is added, so the list can hold fewer URLs than photos.
	 */
	protected void getResultImageUrl(String result) {
		String resultImageUrl="";
		if(result.contains("[")&&result.contains("]"))
			resultImageUrl=result.substring(result.indexOf("[")+1,result.lastIndexOf("]"));
		try {
			JSONObject json=new JSONObject(resultImageUrl);
			returnImageUrlLists.add(json.getString("imageurl"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 提交订单评价，图片地址用"|"拼接
	 */
	private void insertTeacherGrowdiary() {
		// Sends the order, product and business ids from the OrderMessage with the user fields
		// from the app object, the text, the score and the photo URLs.
		RequestParams params = new RequestParams();
		params.addBodyParameter("ddid", orderMessage.getDdid());
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("spid", orderMessage.getSpid());
		params.addBodyParameter("businessid", orderMessage.getBusinessid());
		params.addBodyParameter("content", order_evaluate_et_content.getText().toString());
		StringBuffer photourl=new StringBuffer();
		// Joins the URLs with "|", so a, b and c give "a|b|c"; an empty list gives "".
		for(int i=0;i<returnImageUrlLists.size();i++){
			if(i!=returnImageUrlLists.size()-1){
		      photourl.append(returnImageUrlLists.get(i)+"|");
				}else{
			  photourl.append(returnImageUrlLists.get(i));
			}
		}
		params.addBodyParameter("imageurl", photourl.toString());
		params.addBodyParameter("sid",app.getN_id());
		params.addBodyParameter("sname", app.getUname());
		params.addBodyParameter("rid", "");
		params.addBodyParameter("rname", "");
		params.addBodyParameter("type", "0");
		params.addBodyParameter("pingxing", evaluate_score);
		params.addBodyParameter("nm", "0");
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,"http://app.service.example/AppService.asmx/InsertComment_Business0215",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						handler.sendEmptyMessage(INSERTTEACHERROWDIARYFAIL);
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// Skips past the first ">" and splits the rest on "<". A reply like <?xml
						// ...?><string>1</string> gives the parts "", "string>1" and "/string>",
						// three in all, and the flag is the text after the second ">", here "1".
						String mResult=result.substring(result.indexOf(">")+1);
						String[] sOrf = mResult.split("<");
						if(sOrf.length==3){
							// 取第二个">"之后、下一个"<"之前的标志位
							String s2 = result.substring(result.indexOf(">", result.indexOf(">")+1)+1);
							String s = s2.substring(0, s2.indexOf("<"));
							if(s.equals("1")){
								Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
								handler.sendEmptyMessage(INSERTBABYPHOTOOK);
							}else if(s.equals("0")){
								// A flag other than "1" or "0" shows no toast and leaves the
								// progress dialog open.
								Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
								dismissProgressDialog();
							}
						}else{
							// Any reply not splitting into three parts is reported as text over
							// 500 characters, and the dialog is closed.
							dismissProgressDialog();
							Toast.makeText(getApplicationContext(), "字数超过500，请重新发送", Toast.LENGTH_SHORT).show();
						}
					}
			});
	}
}
