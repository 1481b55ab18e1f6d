/*
 * Lists parent comments from an ArrayList of Comment held here. It reuses the context field and
 * the Comments view holder inherited from CommentAdapter, but replaces the count and the row
 * binding. Each row gets a square avatar sized from the application's width value, the commenter's
 * name, a fixed role label, a formatted time and HTML-rendered content. The comment does not carry
 * an avatar URL, so getHeaderimgurl looks the commenter's uid up in the teacher, classmate and
 * friend lists held by the application object.
 */
package com.Calvibex.parentApp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.customer.CircleImageView;
import com.Calvibex.parentApp.entrys.Classmate;
import com.Calvibex.parentApp.entrys.Comment;
import com.Calvibex.parentApp.entrys.Friend;
import com.Calvibex.parentApp.entrys.Teacher;
import com.Calvibex.parentApp.utils.Timeutil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;

public class BBSAdapter extends CommentAdapter {
	
	/*
	 * 成员变量
	 * options imageloader 显示效果
	 * Comment
	 * */
	private ArrayList<Comment> BBScomments;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	/*
	 * 构造方法
	 * 初始化ImageLoader
	 * */
	public BBSAdapter(Context context,ArrayList<Comment> BBSComments){
		// The implicit super call is the no-argument constructor, so the parent's own comment list
		// stays unset. That is why getCount and getView here must read BBScomments.
		this.context = context;
		BBScomments = BBSComments;
		initImageLoader();
	} 
	
	/*
	 * 初始化ImageLoader
	 * */
	private void initImageLoader() {
		// getInstance returns the shared loader, but this class never calls init on it, so the
		// loader must already be initialised before a row is shown. A null URL from
		// getHeaderimgurl shows ic_empty, and ic_default covers loading and failure.
		imageLoader = ImageLoader.getInstance();
	    options = new DisplayImageOptions.Builder()
	        .showImageOnLoading(R.drawable.ic_default) // resource or drawable
			.showImageForEmptyUri(R.drawable.ic_empty) // resource or drawable
			.showImageOnFail(R.drawable.ic_default) // resource or drawable
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	   }
	
	/*
	 * 重写父类的方法
	 * */
	@Override
	public int getCount() {
		return BBScomments.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Comments comment;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.layout_comments_item,
					null);
			comment = new Comments();
			comment.header = (CircleImageView) convertView.findViewById(R.id.baobaozhuye_comments_pro);
			comment.uname = (TextView) convertView.findViewById(R.id.baobaozhuye_commenter);
			comment.type = (TextView) convertView.findViewById(R.id.baobaozhuye_commment_type);
			comment.time = (TextView) convertView.findViewById(R.id.baobaozhuye_comment_time);
			comment.content = (TextView) convertView.findViewById(R.id.baobaozhuye_comment_content);
			
			// The header is made square only when a row is inflated, and recycled rows keep these
			// params. For example, a width of 120 gives a 120 by 120 avatar.
			RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) comment.header.getLayoutParams();
	        YouAnTongApp app =(YouAnTongApp)(context.getApplicationContext());
			params.width=app.gethWidth();
			params.height=  params.width;
			comment.header.setLayoutParams(params);
			convertView.setTag(comment);
		} else {
			comment = (Comments) convertView.getTag();
		}
		String uid = BBScomments.get(position).getAdduid();
		String imgurl = getHeaderimgurl(uid);
	    imageLoader.displayImage(imgurl, comment.header, options);
		comment.uname.setText(BBScomments.get(position).getAdduname());
		// Every row gets the same fixed role label, whichever list the uid was found in.
		comment.type.setText("家长");
		comment.time.setText(Timeutil.parseTime(BBScomments.get(position).getLasttime()));
		// Content is parsed as HTML, so tags in it are rendered rather than shown as text.
		comment.content.setText(Html.fromHtml(BBScomments.get(position).getContent()));
		return convertView;
	}
	
	/*
	 * 依次在老师、同学、好友中按uid查找这个评论者的imgurl，找不到返回null
	 * */
	protected String getHeaderimgurl(String uid){
		YouAnTongApp app = (YouAnTongApp)context.getApplicationContext();
		if(app.getTeachers().size()>0){
			for(Teacher view:app.getTeachers()){
				if(view.getUid().equals(uid)){
					return view.getImageurl();
				}
			}
		}
		if(app.getClassmates().size()>0){
			for(Classmate view:app.getClassmates()){
				if(view.getUid().equals(uid)){
					return view.getImageurl();
				}
			}
		}
		if(app.getFriends().size()>0){
			for(Friend view:app.getFriends()){
				if(view.getFriendID().equals(uid)){
					return view.getImageurl();
				}
			}
		}
		return null;
	}
	
}
