/*
 * Shows one diary post with its author, text, photos or video, the people who liked it and its
 * latest comments, and lets the user post a comment. onCreate reads the post from the intent and
 * puts a fixed header above the comment list. setHead fills that header and getComments loads the
 * comments. Sending disables the button and posts the comment; on success it reloads the comments
 * and sets result code 5 for the calling screen.
 */
package com.Calvibex.parentApp.dynamic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.BaseActivity;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.activitys.PingLunListActivity;
import com.Calvibex.parentApp.activitys.PlayVideoActivity;
import com.Calvibex.parentApp.activitys.ShowImageActivity;
import com.Calvibex.parentApp.adapter.CommentAdapter;
import com.Calvibex.parentApp.adapter.GridImageAdapter;
import com.Calvibex.parentApp.adapter.ZanAdapter;
import com.Calvibex.parentApp.customer.CircleImageView;
import com.Calvibex.parentApp.customer.MyGridView;
import com.Calvibex.parentApp.entrys.BBSComment;
import com.Calvibex.parentApp.entrys.Diary;
import com.Calvibex.parentApp.entrys.Likepeople;
import com.Calvibex.parentApp.utils.Base64Util;
import com.Calvibex.parentApp.utils.Timeutil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 一条动态的详情：全文、图片或视频、点赞的人、评论，并可发表评论
 */
public class BabyIndexItem extends BaseActivity implements View.OnClickListener {
	/**
	 * Endpoint for loading a post's comments. It is posted the post id, page size, page number and
	 * the synnum value.
	 */
	public static final String GetComment = "http://app.service.example/LBBService.asmx/GetCommentInfoByInfoid1";
	public static final String SaveComment = "https://service.example/LBBService.asmx/SaveBabyCommentInfo2";
	private YouAnTongApp app;
	private Diary diary;
	/**
	 * Shared with CommentAdapter. getComments replaces its contents in place so the adapter sees
	 * the change.
	 */
	private List<BBSComment> comments = new ArrayList<BBSComment>();
	private CommentAdapter adapter;
	private EditText editText;
	private Button btnSend;
	/**
	 * URLs decoded from the post content for photo and video posts; null for other types.
	 */
	private String[] imageUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_babyindex_item);
		app = (YouAnTongApp) getApplication();
		// The "diary" extra must be present, because every later step reads it without a null
		// check.
		diary = getIntent().getParcelableExtra("diary");
		ListView list = (ListView) findViewById(R.id.item_comments);
		View head = View.inflate(this, R.layout.babyindex_item_head, null);
		// Added as a non-selectable header so the post scrolls together with the comments.
		list.addHeaderView(head, null, false);
		adapter = new CommentAdapter(this, comments);
		list.setAdapter(adapter);
		editText = (EditText) findViewById(R.id.et_comment);
		btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		setHead(head);
		getComments();
	}

	private void setHead(View head) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(diary.getImageurl(), (CircleImageView) head.findViewById(R.id.item_portrait));
		((TextView) head.findViewById(R.id.item_name)).setText(diary.getUname());
		((TextView) head.findViewById(R.id.item_time)).setText(Timeutil.parseTime(diary.getWdate()));
		TextView content = (TextView) head.findViewById(R.id.item_content);
		ImageView single = (ImageView) head.findViewById(R.id.item_single_image);
		MyGridView images = (MyGridView) head.findViewById(R.id.item_images);
		// Photo and video posts keep their text in the title and store Base64-encoded media URLs,
		// joined by '|', in the content. Other posts store Base64-encoded HTML.
		if ("BabyPhoto".equals(diary.getN_Type()) || "BabyVideo".equals(diary.getN_Type())) {
			content.setText(diary.getTitle());
			imageUrls = Base64Util.decodeBase64Img(diary.getContent()).split("\\|");
			// Several URLs on a photo post go to the grid. A single URL, or any video post, shows
			// only the first URL in the single image, which opens a viewer on tap.
			if (imageUrls.length > 1 && "BabyPhoto".equals(diary.getN_Type())) {
				images.setVisibility(View.VISIBLE);
				images.setAdapter(new GridImageAdapter(this, imageUrls, null, imageLoader, this));
			} else {
				single.setVisibility(View.VISIBLE);
				imageLoader.displayImage(imageUrls[0], single);
				single.setOnClickListener(this);
			}
		} else {
			content.setText(Html.fromHtml(Base64Util.decodeBase64(diary.getContent()).trim()));
		}
		// A like list passed with the intent takes priority over the one in the post.
		List<Likepeople> zan = getIntent().getParcelableArrayListExtra("zan");
		if (zan == null) {
			zan = diary.getZan();
		}
		// With no likes, the count and the grid are left as the layout defines them.
		if (zan != null && zan.size() > 0) {
			((TextView) head.findViewById(R.id.item_like_num)).setText(zan.size() + "人觉得很赞");
			((MyGridView) head.findViewById(R.id.item_likes)).setAdapter(new ZanAdapter(zan, this, 2));
		}
		head.findViewById(R.id.item_all_comments).setOnClickListener(this);
	}

	/**
	 * 取最新的评论
	 */
	private void getComments() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("infoid", diary.getId());
		// Only the newest 10 comments (page 1) are fetched; the full list is opened from
		// item_all_comments.
		params.addBodyParameter("num", "10");
		params.addBodyParameter("page", "1");
		params.addBodyParameter("synnum", app.getPassword());
		new HttpUtils().send(HttpRequest.HttpMethod.POST, GetComment, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// The JSON array is cut out from the first '[' to the last ']', so any text around
				// it is ignored. A response without '[' leaves the current comments unchanged.
				if (result.indexOf("[") != -1) {
					List<BBSComment> list = new Gson().fromJson(result.substring(result.indexOf("["),
							result.lastIndexOf("]") + 1), new TypeToken<List<BBSComment>>() {}.getType());
					comments.clear();
					comments.addAll(list);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(BabyIndexItem.this, "当前网络环境较差", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 发送评论
	 */
	private void sendReply(String content) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("infoid", diary.getId());
		params.addBodyParameter("infotype", diary.getN_Type());
		params.addBodyParameter("babyid", diary.getBabyid());
		params.addBodyParameter("content", content);
		// The comment time is the device's local time in this format.
		params.addBodyParameter("commenttime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		params.addBodyParameter("commentuid", app.getUid());
		params.addBodyParameter("commentuname", app.getUname());
		// The numeric user flag is sent as text.
		params.addBodyParameter("commentutype", app.getUserflag() + "");
		params.addBodyParameter("synnum", app.getPassword());
		new HttpUtils().send(HttpRequest.HttpMethod.POST, SaveComment, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Success is reported whatever the response body contains.
				editText.setText("");
				btnSend.setEnabled(true);
				Toast.makeText(BabyIndexItem.this, "评论成功", Toast.LENGTH_SHORT).show();
				// Result code 5 tells the opening screen that a comment was added.
				setResult(5);
				getComments();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				btnSend.setEnabled(true);
				Toast.makeText(BabyIndexItem.this, "评论失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			back(v);
			break;
		case R.id.btn_send:
			String content = editText.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
			} else {
				// The button stays disabled until the request ends either way, so a second tap
				// can't send the same comment twice.
				btnSend.setEnabled(false);
				sendReply(content);
			}
			break;
		case R.id.item_single_image:
			if ("BabyVideo".equals(diary.getN_Type())) {
				// For video posts, the whole decoded content is passed as the path.
				startActivity(new Intent(this, PlayVideoActivity.class).putExtra("VIDEO_PATH",
						Base64Util.decodeBase64Img(diary.getContent())));
			} else {
				// Opens the image viewer on the first image.
				startActivity(new Intent(this, ShowImageActivity.class).putExtra("photoUrl", imageUrls).putExtra("index", 0));
			}
			break;
		case R.id.item_all_comments:
			// Opens the full comment list with type "2" and the post id.
			startActivity(new Intent(this, PingLunListActivity.class).putExtra("typeintent", "2")
					.putExtra("typeid", diary.getId()));
			break;
		default:
			break;
		}
	}
}
