/*
 * Binds shop reviews to rows with a rating bar, a formatted review time, the reviewer's login name
 * and the review text. getView fills each part in its own try block, so one bad field blanks only
 * that part of the row. setContent writes the name and text, and uses the text as stored with no
 * decoding. Constructing the adapter initialises the process-wide image loader with a default
 * configuration and sets the drawables for loading, empty and failed images.
 */
package com.Calvibex.parentApp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.customer.CircleImageView;
import com.Calvibex.parentApp.entrys.SellerComment;
import com.Calvibex.parentApp.utils.Timeutil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class SellerCommentAdapter extends BaseAdapter {
	private List<SellerComment> comments;
	protected Context context;

	// ImageLoader显示效果设置
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	// 构造方法1
	public SellerCommentAdapter() {
		super();
	}

	// 构造方法2
	public SellerCommentAdapter(Context context, List<SellerComment> comments) {
		this.comments = comments;
		this.context = context;
		initImageLoader();
	}

	// 成员方法，获取list的长度
	public int getCount() {
		return comments.size();
	}

	// 成员方法，获取item
	public Object getItem(int position) {
		return null;
	}

	// 成员方法，获取id
	public long getItemId(int position) {
		return 0;
	}

	// 成员方法，获取item的view
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Comments comment;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.layout_seller_comments_item, null);
			comment = new Comments();
			comment.content = (TextView) convertView
					.findViewById(R.id.seller_comment_content);
			comment.uname = (TextView) convertView
					.findViewById(R.id.seller_comment_name);
			comment.header = (CircleImageView) convertView.findViewById(R.id.seller_comment_head);
			// The rating bar and time view are looked up once per inflated row and reused later
			// through the tag.
			comment.commentRatingBar=(RatingBar) convertView.findViewById(R.id.comment_ratingbar);
			comment.time=(TextView) convertView.findViewById(R.id.seller_commenttime);
			convertView.setTag(comment);
		} else {
			comment = (Comments) convertView.getTag();
		}
		// The rating bar is made visible on every bind, so a recycled row shows it whatever its
		// earlier state.
		comment.commentRatingBar.setVisibility(View.VISIBLE);
			// Each part is bound in its own try. Any exception, such as a non-numeric rating or a
			// null field, clears only that part of a recycled row and the rest is still bound.
			try {

				// The rating string is parsed as a float, e.g. "4.5" gives four and a half stars.
				comment.commentRatingBar.setRating(Float.parseFloat(comments.get(position)
						.getPingxing()));
			} catch (Exception e) {
				comment.commentRatingBar.setRating(0);
			}
			try {
				comment.time.setText(Timeutil.parseTime(comments.get(position).getCommenttime()));
			} catch (Exception e) {
				comment.time.setText("");
			}
			try {
				// setContent throws on a null review type because equals is called on it; the
				// catch then blanks both the name and the text.
				setContent(position, comment.content, comment.header, comment.uname);
			} catch (Exception e) {
				comment.uname.setText("");
				comment.content.setText("");
			}
		return convertView;
	}

	// 成员方法，设置评论内容
	protected void setContent(int position, TextView tv, CircleImageView head,
			TextView uname) {
		// Unlike the other comment adapters, the content is shown as stored and is not
		// Base64-decoded.
		String commentContent = comments.get(position).getContent();
		// Only the types "0" and "1" bind the views, and both bind them the same way: the coloured
		// login name goes into the name view and non-null content into the text view.
		if (comments.get(position).getCommenttype().equals("0")) {
			SpannableString name = new SpannableString(
					comments.get(position).getLogin_name());// 获取评论者姓名
			ForegroundColorSpan nameColor = new ForegroundColorSpan(
					Color.parseColor("#353535"));
			// 33 is Spanned.SPAN_EXCLUSIVE_INCLUSIVE. The span covers the whole name, for example
			// 0 to 4 for a four-character name.
			name.setSpan(nameColor, 0, name.length(), 33);
			uname.setText(name);
			if (commentContent != null)
				tv.setText(commentContent);
		} else if (comments.get(position).getCommenttype().equals("1")) {
			SpannableString name = new SpannableString(
					comments.get(position).getLogin_name());// 获取评论者姓名
			ForegroundColorSpan nameColor = new ForegroundColorSpan(
					Color.parseColor("#353535"));
			name.setSpan(nameColor, 0, name.length(), 33);
			uname.setText(name);
			if (commentContent != null)
				tv.setText(commentContent);
		}
	}

	// 成员方法，初始化ImageLoader
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration config = ImageLoaderConfiguration
				.createDefault(context);
		imageLoader.init(config);
		// ic_default is shown while an image loads; an empty URL or a failed load shows the
		// drawable named no.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default) // resource or
															// drawable
				.showImageForEmptyUri(R.drawable.no) // resource or drawable
				.showImageOnFail(R.drawable.no) // resource or drawable
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	protected class Comments {
		TextView type;// 未定
		TextView time;// 评论时间
		TextView uname;// 评论者姓名
		CircleImageView header;// 评论者头像
		RatingBar commentRatingBar;//评论的星星点
		TextView content;// 评论内容
	}

}
