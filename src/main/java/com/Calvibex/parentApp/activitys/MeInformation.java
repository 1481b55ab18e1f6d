/*
 * Shows a user profile and lets the signed-in user change their portrait and relation type, and
 * activate a class code. With no "id" extra it shows the signed-in user's own profile; with one it
 * shows another user read-only. Profile data comes from a GetUserByUid call, is appended to list,
 * and is drawn when the handler gets message 4. A portrait change runs as a chain: camera or album
 * result in onActivityResult, Base64 encoding in getbytefileStream, upload in upLoadportraitImage,
 * saving the returned URL in upLoadportrait, then refreshPortrait. Two popup windows, one for the
 * photo source and one for class-code entry, are built once in onCreate and closed with exit
 * animations on the back key.
 */
package com.Calvibex.parentApp.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.BaseActivity;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.customer.CircleImageView;
import com.Calvibex.parentApp.customer.CustomDialog;
import com.Calvibex.parentApp.entrys.ElseUser;
import com.Calvibex.parentApp.entrys.LoginInfo;
import com.Calvibex.parentApp.utils.FileSizeUtil;
import com.Calvibex.parentApp.utils.ImageCompressUtils;
import com.Calvibex.parentApp.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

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
 * The activity is the click listener for its own views and for the photo-menu buttons, and onClick
 * dispatches them by view id.
 */
public class MeInformation extends BaseActivity implements OnClickListener {


	private CircleImageView portrait;
	private TextView name;
	private TextView schoolName;
	private TextView className;
	private View v;
	private Button changePortrait;
	private RelativeLayout layout_type;
	private RelativeLayout meInfo_class;
	private RelativeLayout mycode;
	private View lastLine;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private YouAnTongApp app;
	private String id;
	/**
	 * Class-code entry popup; it is created focusable so its EditText can take keyboard input.
	 */
	private PopupWindow popWindow2;
	
	/**
	 * Bottom menu for choosing camera, album or cancel; it is created non-focusable.
	 */
	private PopupWindow changePortraitWindow;
	/**
	 * Handler message codes for the two-step portrait upload; GetUser also uses the literal code 4
	 * for loaded profile data.
	 */
	protected static final int UPLOADPHOTOSUCCESS = 0;
	protected static final int UPLOADPHOTOFAIL = 1;
	protected static final int UPLOADPHOTOURLSUCCESS = 2;
	protected static final int UPLOADPHOTOURLFAIL = 3;
	/**
	 * First upload step: receives the Base64 image and answers with the stored image URL.
	 */
	protected static final String UploadImage="https://service.example/LBBService.asmx/UploadImage";
	/**
	 * Second upload step: links the returned image URL to the user's n_id.
	 */
	protected static final String SaveUserImage="https://service.example/LBBService.asmx/UpdateRelativesImage";
	private DbUtils db;
	private List<ElseUser> list;
	private TextView info_type;
	
	private ContextThemeWrapper contextThemeWrapper;
	private AlertDialog.Builder builder;
	/**
	 * Parallel arrays: the item picked in initDialog reads the same index from both.
	 */
	private String[] relatives;
	private String[] relativeIds;
	private Button takePhoto;
	private Button selectAlbum;
	private Button cancle;
	View popView;
	private TextView fix;
	Animation enterAnimation;
	Animation exitAnimation;
	Animation enterAnimation2;
	Animation exitAnimation2;
	private String id2 = "";
	private EditText edit_message;
	/**
	 * Trimmed class-code text, set by the confirm button and read by UpdateSmsRecipe.
	 */
	private String content = "";
	private String date = "";
	private Button posButton;
	private Button negButton;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_me_information);
		// initDialog uses this themed context, so the relation picker gets the dialog style.
		contextThemeWrapper = new ContextThemeWrapper(this, R.style.Alertdialog);
		initViews();
		initPopupWindow();
		initPopWindow2();
		
		app.addActivity(this);
	}
	
	private void initPopupWindow() {
		popView =View.inflate(MeInformation.this, R.layout.bottompopupmenu, null);
		 takePhoto=(Button) popView.findViewById(R.id.bottom_takephoto);
		 selectAlbum=(Button) popView.findViewById(R.id.bottom_selectalbum);
		 cancle=(Button) popView.findViewById(R.id.bottom_cancle);
		takePhoto.setOnClickListener(this);
		selectAlbum.setOnClickListener(this);
		cancle.setOnClickListener(this);
		
		enterAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.windowenter);
		exitAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.windowexit);
		// The window is full screen with a half-transparent black background, so the page behind
		// it is dimmed while the menu shows.
		changePortraitWindow=new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,false);
		changePortraitWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
		changePortraitWindow.setTouchable(true);
		changePortraitWindow.setOutsideTouchable(true);
	}

	private void initPopWindow2() {
		v = View.inflate(this, R.layout.pop_detail, null);
		// Focusable, so the code field can get the soft keyboard.
		popWindow2 = new PopupWindow(v, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true); // 创建一个PopUpWindow对象

		enterAnimation2 = AnimationUtils.loadAnimation(this,
				R.anim.zoomin);
		exitAnimation2 = AnimationUtils.loadAnimation(this,
				R.anim.zoomout);

		edit_message = (EditText) v.findViewById(R.id.edit_message);
		posButton = (Button) v.findViewById(R.id.posButton);
		negButton = (Button) v.findViewById(R.id.negButton);
		// ADJUST_RESIZE shrinks the popup above the soft keyboard so the buttons stay visible.
		popWindow2.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		posButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming makes whitespace-only input count as empty in UpdateSmsRecipe.
				content = edit_message.getText().toString().trim();
				UpdateSmsRecipe();
			}
		});

		negButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (popWindow2.isShowing()) {
					popWindow2.dismiss();
				}
			}
		});

	}

	/**
	 * Shown only after a successful activation; OK sends the "unlogin" broadcast and opens
	 * LoginActivity so the user signs in again.
	 */
	private void initCusomerDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(MeInformation.this);
		builder.setTitle("提示");
		builder.setMessage("激活成功,请重新登录");
		builder.setPositiveButton(R.string.ok,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						sendBroadcast(new Intent("unlogin"));
						dialog.dismiss();
						startActivity(new Intent(MeInformation.this, LoginActivity.class));
						overridePendingTransition(R.anim.base_slide_right_in,
								R.anim.base_slide_left_out);

					}
				});
		builder.create().show();
	}

	private void UpdateSmsRecipe() {
		// The progress dialog is dismissed on every path: empty input, network failure and any
		// parsed response.
		showProgressDialog("正在验证班级码...");
		if (content.equals("")) {
			dismissProgressDialog();
			ToastUtil.showText(getApplicationContext(), "请填写班级码!");
		} else {

			if (popWindow2.isShowing()) {
				popWindow2.dismiss();
			}
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", app.getUid());
			params.addBodyParameter("classnum", content);
			HttpUtils utils = new HttpUtils();
			utils.send(HttpMethod.POST,
					"http://service.example/LBBService.asmx/CheckActivationCode", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(MeInformation.this, "网络异常，请稍后重试",
									Toast.LENGTH_SHORT).show();
							dismissProgressDialog();

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							String state="";

							// Parsing drops everything up to the first '>' and then takes the text
							// between the next '>' and the last '<'; e.g. "<?xml ...?><string
							// ...>1</string>" gives "1". Any exception from these cuts is treated
							// as state "0".
							try {
								result = result.substring(
										result.indexOf(">") + 1);
								state = result.substring(result.indexOf(">")+1,
										result.lastIndexOf("<"));

							} catch (Exception e) {
								state = "0";

							}
							// "0" means busy or unparsable, "1" means activated, and any other
							// value means a wrong code.
							if (state.equals("0")) {
								Toast.makeText(MeInformation.this,
										"系统繁忙，请稍候再试",
										Toast.LENGTH_SHORT).show();
							} else if (state.equals("1")) {
								initCusomerDialog();
							} else {
								Toast.makeText(MeInformation.this, "班级码错误，请输入正确的班级码",
										Toast.LENGTH_SHORT).show();

							}
							dismissProgressDialog();
						}
					});

		}

	}
	@Override
	protected void onResume() {
		// Closes the photo menu when the user returns from the camera or album.
		if (changePortraitWindow!=null&&changePortraitWindow.isShowing()) {
			changePortraitWindow.dismiss();
		}
		super.onResume();
	}

	ProgressDialog progressDialog;
	/**
	 * initViews calls this directly only to build progressDialog; the built dialog is kept in the
	 * field and not returned. The handler and onActivityResult use the field, so it must exist
	 * before any upload starts.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		progressDialog=new ProgressDialog(this);
		progressDialog.setMessage("头像上传中，请稍等...");
		return super.onCreateDialog(id);
	}
	private void initViews() {
		relatives=getResources().getStringArray(R.array.relative2);
		relativeIds=getResources().getStringArray(R.array.relativeIds);
		app=(YouAnTongApp) getApplication();
		list=new ArrayList<ElseUser>();
		initImageLoader();
		name=(TextView) findViewById(R.id.info_username);
		schoolName=(TextView) findViewById(R.id.info_schoolname);
		className=(TextView) findViewById(R.id.info_classname);
		portrait=(CircleImageView) findViewById(R.id.contact_header);
		changePortrait=(Button) findViewById(R.id.info_changeportrait);
		layout_type=(RelativeLayout) findViewById(R.id.layout_type);
		mycode=(RelativeLayout) findViewById(R.id.mycode);
		meInfo_class=(RelativeLayout) findViewById(R.id.meInfo_class);
		fix=(TextView) findViewById(R.id.fix);
		fix.setOnClickListener(this);
		meInfo_class.setOnClickListener(this);
		lastLine=findViewById(R.id.lastLine);
		info_type=(TextView) findViewById(R.id.info_type);
		changePortrait.setOnClickListener(this);
		mycode.setOnClickListener(this);
		// The portrait is made square, with both sides set to the app-provided width.
		LayoutParams params = portrait.getLayoutParams();
		params.width = app.gethWidth();
		params.height = app.gethWidth();
		portrait.setLayoutParams(params);
		// An "id" extra means another user's profile: the code, feedback and change-portrait
		// controls are hidden, and the type row stays visible but gets no click listener.
		id=getIntent().getStringExtra("id");
		onCreateDialog(1);
		if (id!=null) {
			mycode.setVisibility(View.GONE);
			lastLine.setVisibility(View.GONE);
			changePortrait.setVisibility(View.GONE); 
			fix.setVisibility(View.GONE);
			layout_type.setVisibility(View.VISIBLE);
			GetUser();
		} else {
			// Own profile: the fields are filled at once from cached app values and overwritten by
			// GetUser's result when it arrives.
			id=app.getN_id();
			name.setText(app.getUname());
			schoolName.setText(app.getComName());					
			className.setText(app.getClassname());					
			lastLine.setVisibility(View.VISIBLE);
			layout_type.setVisibility(View.VISIBLE);
			layout_type.setOnClickListener(this);
			
			GetUser();
		}
	}
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		// RGB_565 halves bitmap memory compared with ARGB_8888; ic_default is shown while loading
		// and on failure, and "no" is shown for an empty URL.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.no).showImageOnFail(R.drawable.ic_default)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	/**
	 * A new list dialog is built on each tap; only the display name of the picked relation is sent
	 * on.
	 */
	private void initDialog() {
		builder=new AlertDialog.Builder(contextThemeWrapper);
		builder.setItems(relatives, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				updateRelative(relativeIds[which],relatives[which]);
			}
		});
		builder.show();
	}

	@Override
	public void onClick(View v) {
		// Every click handled by this activity arrives here and is routed by view id.
		switch (v.getId()) {
		case R.id.back:
			stopActivity2();
			break;
		case R.id.bottom_takephoto:
			photo();

			break;
		case R.id.bottom_selectalbum:
			selectAblum();
			
			break;
		case R.id.bottom_cancle:
			dismissPopupWindow();
			
			break;
		case R.id.fix:
			Intent feed = new Intent(this, FeedBackActivity.class);
			feed.putExtra("where", 2);
			startActivity(feed);
			overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
			break;
		case R.id.meInfo_class:
			// The popup is anchored to the page root and centred, and the zoom-in animation runs
			// on its content view v.
			popWindow2.showAtLocation((View) findViewById(R.id.me_info), Gravity.CENTER,
					0, 0);
			MeInformation.this.v.setAnimation(enterAnimation2);
			enterAnimation2.start();
			break;
		case R.id.mycode:
			startActivity(new Intent(MeInformation.this,CodeDialogActivity.class));
			overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
			break;
		case R.id.layout_type:
				initDialog();
			break;
		case R.id.info_changeportrait:
			// The photo menu is anchored at the bottom centre, and its enter animation runs on
			// popView.
			changePortraitWindow.showAtLocation((View) findViewById(R.id.me_info), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			popView.setAnimation(enterAnimation);
			enterAnimation.start();
			
			break;
		}
	}

	private void stopActivity2() {
		finish();
		overridePendingTransition(R.anim.base_slide_left_in,
				R.anim.base_slide_right_out);
	}

	/**
	 * Posts the profile id as "uid". The reply keeps the text between the first '{' and the last
	 * '}', then from the first '[' to the end; e.g. '{"d":[{...}]}' becomes '[{...}]', which Gson
	 * reads as a list of ElseUser. Results are appended without clearing list, and message 4 is
	 * sent even when no '[' was found.
	 */
	private void GetUser() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", id);
		HttpUtils httputils = new HttpUtils();
		httputils.send(HttpMethod.POST, "http://service.example/LBBService.asmx/GetUserByUid", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(MeInformation.this, "网络异常，请稍后重试",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						result = result.substring(
								result.indexOf("{") + 1,
								result.lastIndexOf("}"));
						if (result.indexOf("[") != -1) {
							result = result.substring(result
									.indexOf("["));
							Gson gson = new Gson();
							Type type = new TypeToken<ArrayList<ElseUser>>() {
							}.getType();
							List<ElseUser> list2 = gson.fromJson(
									result, type);
							list.addAll(list2);
						}
						handler.sendEmptyMessage(4);
					}
				});
	}
	
	/**
	 * The window is dismissed only when the exit animation ends, so the menu stays visible while
	 * it slides out.
	 */
	private void dismissPopupWindow(){
		popView.clearAnimation();
		popView.setAnimation(exitAnimation);
		exitAnimation.start();
		exitAnimation.setAnimationListener(new AnimationListener() {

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
	/**
	 * Same animate-then-dismiss pattern for the class-code popup, using the zoom-out animation.
	 */
	private void dismissPopupWindow2() {
		v.clearAnimation();
		v.setAnimation(exitAnimation2);
		exitAnimation2.start();
		exitAnimation2.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				popWindow2.dismiss();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (popWindow2.isShowing()) {
				dismissPopupWindow2();
				return true;
			}
			if (changePortraitWindow.isShowing()) {
				dismissPopupWindow();
				return true;
			}
			stopActivity2();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Set by photo() before the camera opens, or by the album result; onActivityResult and
	 * getbytefileStream read it.
	 */
	String path;//照片路径
    /**
     * Network callbacks post here, so view changes and dialog dismissal happen through the
     * handler; progressDialog must already exist.
     */
    Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOADPHOTOFAIL:
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "上传失败，请检查网络", 0).show();
				break;
			case UPLOADPHOTOSUCCESS:
				String imageUrl=(String) msg.obj;
				// Success of the first step starts the second step with the returned URL;
				// progressDialog stays up until that step ends.
				upLoadportrait(imageUrl);
				break;
			case UPLOADPHOTOURLSUCCESS:
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "上传成功", 0).show();
				// refreshPortrait reads app.getImageUrl(), which upLoadportrait's success callback
				// sets.
				refreshPortrait();
				break;
			case UPLOADPHOTOURLFAIL:
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "上传失败，请检查网络", 0).show();
				break;
			case 4:
				
				// Only the first ElseUser is shown, and the type label is that user's name
				// followed by their relation.
				if (list.size()!=0) {
					imageLoader.displayImage(list.get(0).getS_url(),
							portrait, options);
					name.setText(list.get(0).getS_Name());
					schoolName.setText(list.get(0)
							.getComName());
					info_type.setText(list.get(0).getS_Name()+list.get(0).getS_Relation());
				}
				break;
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//拍照
		if (requestCode==1&&resultCode==-1) {
			// The camera writes to the file chosen in photo(), so the result intent is not read
			// here; encoding runs before the upload request is sent.
			if(path!=null){
				progressDialog.show();
				try {
					upLoadportraitImage(getbytefileStream(path));
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(UPLOADPHOTOFAIL);
				}
			}else{
				Toast.makeText(getApplicationContext(), "发送失败", 0).show();
			}
		}
		//选择相册
		if (requestCode==10&&resultCode==-1) {
			System.out.println("1004");
			// The content URI is turned into a file path; cpath is set to the compress folder plus
			// the same file name, so getbytefileStream can write a compressed copy there.
			String path2 = getPath(data.getData());
			path = path2;
			File cfile = new File(getFilesDir() + "/imagecompress");
	        if (!cfile.exists()) {
	            cfile.mkdirs();
	        }
	        if(path!=null){
				cpath = cfile.getPath() + "/" + path.substring(path.lastIndexOf("/") + 1);
				progressDialog.show();
				try {
					upLoadportraitImage(getbytefileStream(path));
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(UPLOADPHOTOFAIL);
				}
			}else{
				Toast.makeText(getApplicationContext(), "发送失败", 0).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("NewApi")
	private String getPath(Uri uri) {
		if (uri != null) {
			// KITKAT
			if (Build.VERSION.SDK_INT>=19) {
		            try {
		            	String id = DocumentsContract.getDocumentId(uri).split(":")[1];
		                String[] column = { MediaStore.Images.Media.DATA };
		                String sel = MediaStore.Images.Media._ID + "=?";
		                Cursor cursor = getContentResolver().query(
		                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		                        column, sel, new String[] { id }, null);
		                int columnIndex = cursor.getColumnIndex(column[0]);
		                try {
		                    if (cursor.moveToFirst()) {
		                        return cursor.getString(columnIndex);
		                    }
		                } finally {
		                    cursor.close();
		                }
		            } catch (Exception e) {
		            }
		    } else {
		    	String[] proj = { MediaStore.Images.Media.DATA };
		    	try {
		    		Cursor cursor = managedQuery(uri, proj, null, null, null);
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

	// 从相册获取图片
	private void selectAblum() {
		try {
            Intent intent = new Intent();
            // ACTION_OPEN_DOCUMENT on API 19 and up returns a document URI, which is the form
            // getPath's first branch expects.
            if (Build.VERSION.SDK_INT >= 19) {
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            } else {
                intent.setAction(Intent.ACTION_GET_CONTENT);
            }
                System.out.println("1002");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent,
                        10);
                System.out.println("1003");
        } catch (Exception e) {
                System.out.println("1001");
        }
	}
	// 拍照
	String cpath;
	    /**
	     * The file is named by the current time in milliseconds and saved under /myimage/, on
	     * external storage when it is mounted and in internal files otherwise. EXTRA_OUTPUT makes
	     * the camera write the full image there. E.g. path ".../myimage/12345.jpg" gives cpath
	     * ".../imagecompress/12345.jpg".
	     */
	    public void photo() {
	        Intent openCameraIntent = new Intent(
	                MediaStore.ACTION_IMAGE_CAPTURE);
	        // 用来保存压缩图片的库
	        File cfile = new File(getFilesDir() + "/imagecompress");
	        if (!cfile.exists()) {
	            cfile.mkdirs();
	        }
	        File file;
	        // 用来保存原始图片的库
	        if (!Environment.getExternalStorageState().equals(
	                Environment.MEDIA_MOUNTED)) {
	            File folder = new File(getFilesDir() + "/myimage/");
	            if (!folder.exists()) {
	                folder.mkdirs();
	            }
	            file = new File(getFilesDir() + "/myimage/",
	                    String.valueOf(System.currentTimeMillis()) + ".jpg");
	        } else {
	            File folder = new File(Environment.getExternalStorageDirectory()
	                    + "/myimage/");
	            if (!folder.exists()) {
	                folder.mkdirs();
	            }
	            file = new File(Environment.getExternalStorageDirectory()
	                    + "/myimage/", String.valueOf(System.currentTimeMillis())
	                    + ".jpg");
	        }
	        path = file.getPath();
	        cpath = cfile.getPath() + "/"
	                + path.substring(path.lastIndexOf("/") + 1);
	        Uri imageUri = Uri.fromFile(file);
	        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
	        startActivityForResult(openCameraIntent, 1);
	    }
	/**
	 * Sends the Base64 text with a time-based file name and the app password as "synnum". A reply
	 * with no readable "imageurl" is reported as UPLOADPHOTOFAIL; otherwise the URL goes to the
	 * handler in msg.obj.
	 */
	private void upLoadportraitImage(final String bytefileStream) {
		RequestParams params=new RequestParams();
		params.addBodyParameter("ImagefileName", System.currentTimeMillis()+".jpg");
		params.addBodyParameter("byteFileStream", bytefileStream);
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils utils=new HttpUtils();
		utils.send(HttpMethod.POST, UploadImage, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				handler.sendEmptyMessage(UPLOADPHOTOFAIL);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String imageUrl=getResultImageUrl(responseInfo.result);
				if (imageUrl == null) {
					handler.sendEmptyMessage(UPLOADPHOTOFAIL);
					return;
				}
				Message msg=new Message();
				msg.what=UPLOADPHOTOSUCCESS;
				msg.obj=imageUrl;
				handler.sendMessage(msg);
			}
			
		});
		
	}
	/**
	 * Second step: sends n_id, the image URL and "synnum". Any HTTP success counts as saved
	 * without reading the body, and the URL is then stored on the app for refreshPortrait.
	 */
	private void upLoadportrait(final String imageUrl) {
		RequestParams params=new RequestParams();
		String nid=app.getN_id();
		System.out.println(nid.toString());
		params.addBodyParameter("n_id", app.getN_id());
		params.addBodyParameter("image", imageUrl);
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils utils=new HttpUtils();
		utils.send(HttpMethod.POST, SaveUserImage, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				handler.sendEmptyMessage(UPLOADPHOTOURLFAIL);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				handler.sendEmptyMessage(UPLOADPHOTOURLSUCCESS);
				app.setImageUrl(imageUrl);
			}
			
		});
	}
	/**
	 * Reply parsing skips past the second '>' and keeps the text up to the next '<'; e.g. "<?xml
	 * ...?><int ...>1</int>" gives "1". Only "1" updates the label; any exception is ignored
	 * without a message.
	 */
	private void updateRelative(String typeid,final String type) {
		RequestParams params=new RequestParams();
		params.addBodyParameter("nid", app.getN_id());
		params.addBodyParameter("type", type);
		HttpUtils utils=new HttpUtils();
		utils.send(HttpMethod.POST, "http://service.example/LBBService.asmx/UpdateUserType", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtil.showText(MeInformation.this, "修改失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				result = result.substring(result.indexOf(">",result.indexOf(">")+1)+1);
				try {
					result = result.substring(0,result.indexOf("<"));
					if (result.equals("1")) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// With list empty, the label shows only the chosen type.
								info_type.setText((list.isEmpty() ? "" : list.get(0).getS_Name())+type);
							}
						});
						
					} else {
						ToastUtil.showText(MeInformation.this, "修改失败");
					}
				} catch (Exception e) {}
			}
			
		});
	}
	 /**
	  * Takes the text between the first '[' and the last ']' and reads "imageurl" from it as a
	  * JSON object; e.g. '[{"imageurl":"a.jpg"}]' gives "a.jpg". With no '[' the text stays "",
	  * parsing fails and null is returned, which the caller treats as failure.
	  */
	 protected String getResultImageUrl(String entity) {  
			String result="";
			if (entity.indexOf("[")!=-1) {
				 result=entity.substring(entity.indexOf("[")+1, entity.lastIndexOf("]"));
			}
	        String imageUrl = null; 
	        try {  
	        	JSONObject jobject=new JSONObject(result);
	            imageUrl=jobject.getString("imageurl");
	        } catch (JSONException e) {  
	            e.printStackTrace();  
	        }  
	        return imageUrl;  
	    }
	/**
	 * Files over 200 (unit 2 of FileSizeUtil; the comment below calls it KB) are compressed into
	 * cpath and read from there; smaller ones are read as they are. The bytes are read in
	 * 4096-byte chunks and Base64-encoded with DEFAULT flags, which add line breaks, so the text
	 * is about 4/3 of the file size.
	 */
	private String getbytefileStream(String path) throws IOException{
		StringBuffer bytefileStream = new StringBuffer();
		InputStream is = null;
		boolean isCompress = false;
		// 大于200KB时先压缩
		if (FileSizeUtil.getFileOrFilesSize(path, 2) > 200) {
			ImageCompressUtils compressUtils = new ImageCompressUtils();
			compressUtils.setFilename(cpath);
			compressUtils.compressImage(path, 200, false);
			isCompress = true;
		} 
		if (isCompress) {
			is = new FileInputStream(cpath);
		} else {
			is = new FileInputStream(path);
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count = 0;
		while ((count = is.read(buffer)) != -1) {
			baos.write(buffer, 0, count);
		}
		byte[] data = baos.toByteArray();
		// 对图片进行base64编码
		data = Base64.encode(data, Base64.DEFAULT);

		Log.i(getClass().getSimpleName(), "" + data.length);
		String s = new String(data);
		bytefileStream.append(s);

		is.close();
		baos.close();

		return bytefileStream.toString();
	}
	 /**
	  * Deletes the compressed copies; the imagecompress folder itself is removed only if it was
	  * already empty. It then removes this activity from the app's list.
	  */
	 protected void onDestroy() {
	        File cfile = new File(getFilesDir() + "/imagecompress");
	        File[] datas;
	        if (cfile.exists()) {
	            datas = cfile.listFiles();
	            if (datas.length == 0) {
	                cfile.delete();
	            } else {
	                for (int i = 0; i < datas.length; i++) {
	                    datas[i].delete();
	                }
	            }
	        }
	        YouAnTongApp app = (YouAnTongApp) getApplication();
			app.removeActivity(this);
	        super.onDestroy();
	    }
	/**
	 * 刷新头像
	 */
	private void refreshPortrait() {
		// Shows the new portrait and saves the URL into the imageurl column of the stored
		// LoginInfo row for this uid, so later sessions load it; the database helper is created
		// first if missing. If no row exists, nothing is written.
		imageLoader.displayImage(app.getImageUrl(),
				portrait, options);
		
		YouAnTongApp app = (YouAnTongApp) getApplication();
		if (app.db == null) {
			app.createDbUtil();
		}
		db = app.db;
		LoginInfo info=null;
		try {
			info = db.findById(LoginInfo.class, app.getUid());
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (info != null) {
			info.setImageurl(app.getImageUrl());
			try {
				db.update(info, "imageurl");
			} catch (DbException e) {

				e.printStackTrace();
			}
		
	}
}
}
