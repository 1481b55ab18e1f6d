/*
 * Posts either a text entry or a photo entry to the server. The "where" extra picks the mode; in
 * photo mode a grid lists the picked image Uris plus an add cell that opens the system picker.
 * Publishing checks the input first. For photos it then uploads each image in turn as Base64 and
 * collects the returned URLs, and only after the last one sends the entry with the URLs joined by
 * "|". Any failure in the chain dismisses the progress dialog and shows one toast; a successful
 * post raises the app's dynamic counter, sets result 5 and finishes.
 */
package com.Calvibex.parentApp.sendspeech;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.BaseActivity;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 发表动态：where 为 "sendspech" 时发文字，为 "uploadpic" 时从相册选照片配上说明发表
 */
public class PublishedActivity extends BaseActivity implements View.OnClickListener {
	public static final String UploadImage = "https://app2016.example/LBBService.asmx/DynamicUploadImage";
	public static final String InsertDiary = "https://app2016.example/LBBService.asmx/InsertBabyGrowdiary0415";
	private static final int SELECTPHOTO = 88;
	/**
	 * Cap on picked photos; extra picks are trimmed in onActivityResult, and the grid drops the
	 * add cell at this count.
	 */
	private static final int MAXPHOTO = 9;
	private YouAnTongApp app;
	private boolean uploadpic;
	private EditText content;
	private List<Uri> photos = new ArrayList<Uri>();
	/**
	 * Server image URLs in upload order; cleared before each publish so a retry starts from an
	 * empty list.
	 */
	private List<String> urls = new ArrayList<String>();
	private PhotoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_published);
		app = (YouAnTongApp) getApplication();
		uploadpic = "uploadpic".equals(getIntent().getStringExtra("where"));
		((TextView) findViewById(R.id.title)).setText(uploadpic ? "发表照片" : "发表文字");
		content = (EditText) findViewById(R.id.published_content);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_publish).setOnClickListener(this);
		GridView grid = (GridView) findViewById(R.id.published_grid);
		if (uploadpic) {
			adapter = new PhotoAdapter();
			grid.setAdapter(adapter);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position equal to the photo count is the trailing add cell; tapping any
					// other cell removes that photo.
					if (position == photos.size()) {
						selectAlbum();
					} else {
						photos.remove(position);
						adapter.notifyDataSetChanged();
					}
				}
			});
		} else {
			grid.setVisibility(View.GONE);
		}
	}

	/**
	 * 打开相册，可多选
	 */
	private void selectAlbum() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// Multiple selection comes back as ClipData, a single pick may come back only through
		// getData; onActivityResult handles both.
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		startActivityForResult(intent, SELECTPHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECTPHOTO && resultCode == RESULT_OK && data != null) {
			if (data.getClipData() != null) {
				for (int i = 0; i < data.getClipData().getItemCount(); i++) {
					photos.add(data.getClipData().getItemAt(i).getUri());
				}
			} else if (data.getData() != null) {
				photos.add(data.getData());
			}
			// Example: 7 photos already chosen plus 4 new picks gives 11, and the last 2 added are
			// dropped to keep 9.
			while (photos.size() > MAXPHOTO) {
				photos.remove(photos.size() - 1);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			back(v);
			break;
		case R.id.btn_publish:
			// Trimmed text is required only in text mode; in photo mode it becomes the title and
			// may be empty.
			String text = content.getText().toString().trim();
			if (uploadpic && photos.isEmpty()) {
				Toast.makeText(this, "请选择照片", Toast.LENGTH_SHORT).show();
			} else if (!uploadpic && TextUtils.isEmpty(text)) {
				Toast.makeText(this, "发表内容不能为空", Toast.LENGTH_SHORT).show();
			} else {
				showProgressDialog("发表中...");
				urls.clear();
				if (uploadpic) {
					uploadImage(0);
				} else {
					// Text mode sends type 1 with an empty title and the text as content.
					insertDiary("1", "", text);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 逐张上传照片，全部传完后发表
	 */
	private void uploadImage(final int index) {
		// The recursion ends here: once every upload is done, type 2 is sent with the caption as
		// title and the URLs, such as "a|b|c", as content.
		if (index == photos.size()) {
			insertDiary("2", content.getText().toString().trim(), TextUtils.join("|", urls));
			return;
		}
		RequestParams params = new RequestParams();
		try {
			// The file name joins the current millis and the index, so names differ within one
			// publish.
			params.addBodyParameter("ImagefileName", System.currentTimeMillis() + "_" + index + ".jpg");
			params.addBodyParameter("byteFileStream", readBase64(photos.get(index)));
		} catch (Exception e) {
			fail();
			return;
		}
		params.addBodyParameter("synnum", app.getPassword());
		new HttpUtils().send(HttpRequest.HttpMethod.POST, UploadImage, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String s = responseInfo.result;
				try {
					// Takes the text between the first '[' and the last ']' as a JSON object and
					// reads imageurl; any parse failure stops the chain.
					urls.add(new JSONObject(s.substring(s.indexOf("[") + 1, s.lastIndexOf("]"))).getString("imageurl"));
				} catch (Exception e) {
					fail();
					return;
				}
				// The next upload starts only from this callback, so images go one at a time in
				// list order.
				uploadImage(index + 1);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				fail();
			}
		});
	}

	private String readBase64(Uri uri) throws Exception {
		InputStream is = getContentResolver().openInputStream(uri);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// Copies the stream in 4 KB chunks until read returns -1.
		for (int i; (i = is.read(b)) != -1;) {
			baos.write(b, 0, i);
		}
		is.close();
		return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * 发表动态，type 1 文字，2 照片
	 */
	private void insertDiary(String type, String title, String text) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("babyid", app.getUid());
		params.addBodyParameter("type", type);
		params.addBodyParameter("title", title);
		params.addBodyParameter("content", text);
		params.addBodyParameter("synnum", app.getPassword());
		new HttpUtils().send(HttpRequest.HttpMethod.POST, InsertDiary, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The shared counter is raised before finishing, and result code 5 is what the
				// starting activity receives.
				YouAnTongApp.OldDynamicNumber++;
				dismissProgressDialog();
				Toast.makeText(PublishedActivity.this, "发表成功", Toast.LENGTH_SHORT).show();
				setResult(5);
				finish();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				fail();
			}
		});
	}

	private void fail() {
		dismissProgressDialog();
		Toast.makeText(this, "发表失败", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 已选照片，最后一格是添加按钮
	 */
	private class PhotoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One extra cell is shown for the add button until 9 photos are chosen. Example: 3
			// photos give 4 cells, 9 photos give 9 cells.
			return photos.size() < MAXPHOTO ? photos.size() + 1 : MAXPHOTO;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call builds a new square ImageView a quarter of the screen width wide;
			// convertView is not reused.
			ImageView image = new ImageView(PublishedActivity.this);
			int size = getResources().getDisplayMetrics().widthPixels / 4;
			image.setLayoutParams(new AbsListView.LayoutParams(size, size));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (position == photos.size()) {
				image.setImageResource(R.drawable.icon_addpic_unfocused);
			} else {
				ImageLoader.getInstance().displayImage(photos.get(position).toString(), image);
			}
			return image;
		}
	}
}
