/*
 * Base adapter for comments shown as single text lines, each a coloured name followed by
 * Base64-decoded content, with a divider under every row but the last. setContent chooses the
 * wording. With a comment uid, the row is the commenter's name and a full-width colon before the
 * content. Without one, the row reads as the current user replying to the named user. BBSAdapter
 * extends it, reusing the context field and the Comments holder while replacing the count and the
 * row binding.
 */
package com.Calvibex.parentApp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.customer.CircleImageView;
import com.Calvibex.parentApp.entrys.BBSComment;
import com.Calvibex.parentApp.utils.Base64Util;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
	private List<BBSComment> comments;
	protected Context context;

	/*
	 * 构造1
	 * */
	public CommentAdapter() {
		super();
	}
	
	/*
	 * 构造2
	 * */
	public CommentAdapter(Context context, List<BBSComment> comments) {
		this.comments = comments;
		this.context = context;
	}

	/*
	 * (non-Javadoc)重写父类方法
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		return comments.size();
	}

	/*
	 * (non-Javadoc)重写父类方法
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int position) {
		return null;
	}

	/*
	 * (non-Javadoc)重写父类方法
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position) {
		return 0;
	}

	/*
	 * (non-Javadoc)重写父类方法
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Comments comment;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.layout_dynamic_baobaozhuye_comments_item,null);
			comment = new Comments();
			comment.content = (TextView) convertView.findViewById(R.id.baobaozhuye_comment_content);
			comment.line = convertView.findViewById(R.id.line);
			convertView.setTag(comment);
		} else {
			comment = (Comments) convertView.getTag();
		}
	    setContent(position, comment.content);
	    // The divider is set both ways because rows are recycled. For example, with 3 comments
	    // position 2 hides it, and a view later reused for position 0 must show it again.
	    if (position == comments.size() - 1) {
			comment.line.setVisibility(View.GONE);
		} else {
			comment.line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/*
	 * 设置评论内容
	 * */
	protected void setContent(int position, TextView tv) {
		String commentContent = Base64Util.decodeBase64(comments.get(position).getContent());
		if (comments.get(position).getCommentuid() != null) {
			SpannableString name = new SpannableString(comments.get(position).getCommentuname()+"：");//获取评论者姓名
			// The span covers the name and its colon, so only the appended content keeps the
			// default text colour.
			ForegroundColorSpan nameColor = new ForegroundColorSpan(context.getResources().getColor(R.color.theme_color_green));
			name.setSpan(nameColor, 0, name.length(), 33);
			tv.setText(name);
			if (commentContent != null) 
				tv.append(commentContent);
		} else {
			// With no comment uid, the row reads as the current user replying to the comment's
			// named user. Each name gets its own span object of the same colour.
			ForegroundColorSpan nameColor = new ForegroundColorSpan(Color.parseColor("#28c100"));
			YouAnTongApp app = (YouAnTongApp) context.getApplicationContext();
			SpannableString namebs = new SpannableString(app.getUname());//获取当前用户姓名
			// The span length comes from a second getUname call, so that call must return the same
			// string that built namebs.
			namebs.setSpan(nameColor, 0, app.getUname().length(), 33);
			SpannableString namefs = new SpannableString(comments.get(position).getCommentuname());//获取评论中的用户名
			namefs.setSpan(new ForegroundColorSpan(Color.parseColor("#28c100")), 0, comments.get(position).getCommentuname().length(), 33);
			tv.setText(namebs);
			tv.append("回复");
			tv.append(namefs);
			tv.append("：");
			if (commentContent != null) {
			    tv.append(commentContent);
			}
			// Prints the undecoded content to standard output for every reply row bound.
			System.out.println("这是评论 "+comments.get(position).getContent());
		}
	}
	
	/*
	 * 评论类，用于缓存
	 * */
	protected class Comments {
		TextView type;//评论者身份
		TextView time;//评论时间
		TextView uname;//评论者姓名
		CircleImageView header;//评论者头像
		TextView content;//评论内容
		/**
		 * The divider view under each row. Of the other holder fields, this class fills only
		 * content; BBSAdapter fills header, uname, type and time.
		 */
		View line;
	}
	
}
