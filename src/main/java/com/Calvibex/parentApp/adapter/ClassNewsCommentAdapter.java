/*
 * Binds class news comments to rows that hold a round avatar loaded from each comment's image URL,
 * a name view and a text view. setContent decodes the Base64 content and picks one of two layouts.
 * A comment with a uid puts the coloured commenter name in its own view. A reply with no uid joins
 * the replier's name, the reply word, a target name parsed from the content and the rest of the
 * content in the text view. Constructing the adapter also initialises the shared image loader with
 * a default configuration.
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
import android.widget.TextView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.customer.CircleImageView;
import com.Calvibex.parentApp.entrys.BBSComment;
import com.Calvibex.parentApp.utils.Base64Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class ClassNewsCommentAdapter extends BaseAdapter {
	private List<BBSComment> comments;
	protected Context context;

	
	//ImageLoader显示效果设置
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	//构造方法1
	public ClassNewsCommentAdapter() {
		super();
	}
	
	//构造方法2
	public ClassNewsCommentAdapter(Context context, List<BBSComment> comments) {
		this.comments = comments;
		this.context = context;
		initImageLoader();
	}

	//成员方法，获取list的长度
	public int getCount() {
		return comments.size();
	}

	//成员方法，获取item
	public Object getItem(int position) {
		return null;
	}

	//成员方法，获取id
	public long getItemId(int position) {
		return 0;
	}
	
	//成员方法，获取item的view
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Comments comment;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.layout_class_news_comments_item,null);
			comment = new Comments();
			comment.content = (TextView) convertView.findViewById(R.id.classnews_comment_content);
			comment.uname = (TextView) convertView.findViewById(R.id.classnews_comment_name);
			comment.header = (CircleImageView) convertView.findViewById(R.id.classnews_comment_head);
			convertView.setTag(comment);
		} else {
			comment = (Comments) convertView.getTag();
		}
	    // The avatar is requested on every bind, so a recycled row shows the loading drawable
	    // until this comment's image arrives.
	    imageLoader.displayImage(comments.get(position).getImageurl(), comment.header, options);
	    setContent(position, comment.content, comment.header, comment.uname);
		return convertView;
	}
	
	//成员方法，设置评论内容
	protected void setContent(int position, TextView tv,CircleImageView head,TextView uname) {
		String commentContent = Base64Util.decodeBase64(comments.get(position).getContent());
		if(comments.get(position).getCommentuid()!=null){
			SpannableString name = new SpannableString(comments.get(position).getCommentuname());//获取评论者姓名
			ForegroundColorSpan nameColor = new ForegroundColorSpan(Color.parseColor("#01b4bb"));
			// 33 is Spanned.SPAN_EXCLUSIVE_INCLUSIVE: text inserted at the span's start is not
			// coloured, while text appended at its end is.
			name.setSpan(nameColor, 0, name.length(), 33);
			uname.setText(name);
			if (commentContent != null) 
				tv.setText(commentContent);
		}else{
			// The name view is cleared because in a reply both names go into the text view, and a
			// recycled row would otherwise keep an earlier name.
			uname.setText("");
			String namef = comments.get(position).getCommentuname();//回复者的姓名
			// In a reply, the target's name sits inside the decoded content, from index 2 up to
			// the first ASCII colon, or the first full-width colon if there is no ASCII one. If
			// neither is found at or after index 2, the name is left empty.
			String nameb = "";//被回复者的姓名
			if (commentContent != null) {
				int nameEnd = commentContent.indexOf(":");
				if (nameEnd < 0)
					nameEnd = commentContent.indexOf("：");
				if (nameEnd >= 2)
					nameb = commentContent.substring(2, nameEnd);
			}
				//设置回复者和被回复者姓名的颜色
				ForegroundColorSpan nameColorf = new ForegroundColorSpan(Color.parseColor("#01b4bb"));
				ForegroundColorSpan nameColorb = new ForegroundColorSpan(Color.parseColor("#01b4bb"));
				SpannableString namefs = new SpannableString(namef);
				SpannableString namebs = new SpannableString(nameb);
				//回复者的名字放在内容里，不设置uname
				namefs.setSpan(nameColorf, 0, namef.length(), 33);
				namebs.setSpan(nameColorb, 0, nameb.length(), 33);
				tv.setText(namefs);
				tv.append("回复");
				tv.append(namebs);
			if (commentContent != null) {
				// The tail starts at the first full-width colon, even when an ASCII colon ended
				// the name. For example, decoded "abLi：ok" gives nameb "Li" (indices 2 to 4) and
				// this tail "：ok", so the row reads the replier, the reply word, "Li", then "：ok".
				String content = commentContent.substring(commentContent.indexOf("："));
				tv.append(content);
			}
		}
	}
	
	//成员方法，初始化ImageLoader
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
	    // init is called on the process-wide loader each time this adapter is built. BBSAdapter
	    // and ZanAdapter only call getInstance, so their images depend on an init such as this one
	    // having run first.
	    ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
	    imageLoader.init(config);
	    options = new DisplayImageOptions.Builder()
		        .showImageOnLoading(R.drawable.ic_default) // resource or drawable
				.showImageForEmptyUri(R.drawable.no) // resource or drawable
				.showImageOnFail(R.drawable.no) // resource or drawable
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		   }
	
	protected class Comments {
		TextView type;//未定
		TextView time;//未定
		TextView uname;//评论者姓名
		CircleImageView header;//评论者头像
		TextView content;//评论内容
	}
	
}
