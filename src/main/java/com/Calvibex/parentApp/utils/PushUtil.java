/*
 * Pulls short messages and notices from a web service with asynchronous POSTs, takes the JSON
 * array found in each response, saves new records through DbUtils, and reports the outcome to the
 * caller's Handler as numbered messages. After a pull that yields items, update posts their ids,
 * joined by commas, to the UpdateSlms or UpdateNotices endpoint, and re-sends on failure using the
 * shared static retryCount. getDynamicNumber and getFirstState instead cut one text value out of
 * an XML-style reply and pass it as Message.obj. Results arrive only in callbacks, so callers
 * learn of them only through their Handler.
 */
package com.Calvibex.parentApp.utils;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.activitys.ChatActivity;
import com.Calvibex.parentApp.entrys.ChatKeng;
import com.Calvibex.parentApp.entrys.OutlineRecord;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PushUtil {
	private static final String GetSlms = "http://api.parent-service.example/Service.asmx/GetSlms1";
	private static final String GetSlms2 = "http://api.parent-service.example/Service.asmx/GetSlms1013";
	private static final String UpdateSlms = "http://api.parent-service.example/Service.asmx/UpdateSlms1013";
	private static final String UpdateNotices = "http://api.parent-service.example/Service.asmx/UpdateNotice1028";
	private static final String GetNoticeByRid = "http://api.parent-service.example/Service.asmx/GetNoticeByRid";
	private static final String GetNoticeByRid_Type = "http://api.parent-service.example/Service.asmx/GetNoticeByRid_Type";
	/**
	 * Shared by every update call on any endpoint: a failure re-sends while the counter is not 3
	 * and then raises it, and a success or reaching 3 resets it to 0.
	 */
	private static int retryCount=0;//只更新3次
	
	/**
	 * 获取短消息
	 * @param rid
	 * @param handler
	 */
	public static void getSlms(final String rid, final Handler handler,
			final DbUtils db, final YouAnTongApp app) {
			// Posts rid plus the app password as synnum; the handler gets 4115 on a transport or
			// processing failure, 4116 when the reply has no '[', and 4114 with the parsed list
			// otherwise.
			RequestParams params = new RequestParams();	
			params.addBodyParameter("rid", rid);
			params.addBodyParameter("synnum", app.getPassword());
			HttpUtils utils = new HttpUtils();		
			utils.send(HttpRequest.HttpMethod.POST, GetSlms2, params,
					new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					handler.sendEmptyMessage(4115);
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result=responseInfo.result;
					Log.i("PushUtil", "拉倒的消息"+result);
					// indexOf is turned into text and compared with "-1", so parsing runs only
					// when the reply contains a '['.
					String suosou=result.indexOf("[")+"";
					if(!suosou.equals("-1")){
						Log.i("PushUtil", "取到数据解析中");
						// Keeps everything from the first '[' to the last ']' inclusive, dropping
						// any wrapper around the array, e.g. "<string>[{..}]</string>" gives
						// "[{..}]".
						String substring1 = result.substring(result.indexOf("["), result.lastIndexOf("]")+1);
						Gson gson = new Gson();
						Type type = new TypeToken<List<ChatKeng>>(){}.getType();
						ArrayList<ChatKeng> keng=null;
						try {
							// A Gson failure is swallowed and leaves keng null; keng.size() in the
							// loop below then throws, and the catch turns that into 4115.
							keng = gson.fromJson(substring1, type);
						} catch (Exception e) {
						}
						StringBuilder stringBuilder=new StringBuilder();
						ArrayList<OutlineRecord> pulledChats=new ArrayList<>();
						try {
							for (int i = 0; i < keng.size(); i++) {
								// Every id is followed by a comma; the last comma is cut off
								// before update is called.
								stringBuilder.append(keng.get(i).getId()+",");
								OutlineRecord chat = new OutlineRecord();
								// The local id is the current millisecond count plus the index, so
								// items built within the same millisecond still differ, e.g. base
								// 1000 gives 1000, 1001, 1002.
								chat.set_id((System.currentTimeMillis()+i)+"");
								chat.setRId(keng.get(i).getSendid());
								chat.setRName(keng.get(i).getSendname());
								chat.setTime(keng.get(i).getSendtime());
								Log.i("BackgroundServices", "type:"+keng.get(i).getType());

								// "text" maps to 0, "image" to 1 and "record" to 2; any other type
								// leaves setType uncalled.
								if (keng.get(i).getType().equals("text")) {
									chat.setType(0);
								}
								// Content arrives Base64-encoded (flag 0 is Base64.DEFAULT); for
								// records the decoded text is used as a MediaPlayer data source
								// and the whole-second duration is put in front of it, e.g. 5 and
								// "a.amr" give "5a.amr".
								String contentString = new String(Base64.decode(keng.get(i).getScontent().getBytes(), 0));
								if (keng.get(i).getType().equals("record")) {
									chat.setType(2);
									// 获取语音文件的时长
									int duration = getDuration(contentString);
									chat.setContent(duration + contentString);
								}
								if (keng.get(i).getType().equals("image")) {
									chat.setType(1);
								}
								// Non-record items store the decoded text unchanged.
								if (!keng.get(i).getType().equals("record")) {
									chat.setContent(new String(Base64.decode(keng.get(i).getScontent()
											.getBytes(), 0)));
								}
								// Each pulled item is tagged with setSendOrRecieve(1), setFlag(1)
								// and the requested rid.
								chat.setSendOrRecieve(1);
								chat.setFlag(1);
								chat.setUid(rid);
								pulledChats.add(chat);								
								// Saved here only while ChatActivity.isTopActivity is false;
								// otherwise the records reach the handler only in the Bundle. An
								// existing row with the same time counts as a duplicate and blocks
								// the save.
								if(!ChatActivity.isTopActivity){
									List<OutlineRecord> findAll = db.findAll(Selector.from(OutlineRecord.class).where("time","=",chat.getTime()));
									if(findAll.size()==0){
										db.save(chat);
									}
								}
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(4115);
							return;
						}
						if(keng!=null&&keng.size()>0){
							// Runs only when at least one item parsed; the substring drops the
							// last comma, e.g. "7,9," becomes "7,9".
							update(stringBuilder.toString().substring(0, stringBuilder.toString().length()-1), app, UpdateSlms);
						}						
						// The whole pulled list, saved or not, goes out as the parcelable list
						// "chats" under 4114.
						Bundle bundle=new Bundle();
						bundle.putParcelableArrayList("chats", pulledChats);
						Message message=new Message();
						message.setData(bundle);
						message.what=4114;
						handler.sendMessage(message);
					}else{
						handler.sendEmptyMessage(4116);
					}
				}
			});
	}
	/**
	 * 获取新动态数量
	 */
	public static void getDynamicNumber(final YouAnTongApp app,final Handler handler){
		// Does nothing unless YouAnTongApp.NewDynamicWarn is set; a failed request sends no
		// message at all.
		if (YouAnTongApp.NewDynamicWarn) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("classid", app.getClassid());
		params.addBodyParameter("babyid", app.getUid());
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils httputils = new HttpUtils();		
		httputils.send(HttpRequest.HttpMethod.POST, "http://api.parent-service.example/Service.asmx/GetBabyAllContentCount", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				String replace ="0";
				try {
					// Skips past the first '>' and takes the text between the next '>' and the
					// last '<', e.g. "<?xml ..?><int>3</int>" gives "3"; if either cut throws, "0"
					// is sent.
					String substring = result.substring(result.indexOf(">")+1);
					 replace = substring.substring(substring.indexOf(">")+1, substring.lastIndexOf("<"));
				} catch (Exception e) {
				}
				Message message = Message.obtain();
				message.what=4120;
				message.obj=replace;
				handler.sendMessage(message);
			}
		});
		}
	}
	/**
	 * 七条推送
	 */
	public static void getFirstState(final YouAnTongApp app,final Handler handler,String time1,String time2,String time3,String time4,String time5,String time6,String time7){
		// Sends seven last-seen times, one per parameter key, and posts the server's extracted
		// reply text under 4121; failures are ignored.
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("classid", app.getClassid());
		params.addBodyParameter("uid", app.getUid());
		params.addBodyParameter("jxnrtime", time1);
		params.addBodyParameter("bjzptime", time2);
		params.addBodyParameter("spxxtime", time3);
		params.addBodyParameter("ysdttime", time4);
		params.addBodyParameter("ysjjtime", time5);
		params.addBodyParameter("ysjftime", time6);
		params.addBodyParameter("shpttime", time7);
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils httputils = new HttpUtils();		
		httputils.send(HttpRequest.HttpMethod.POST, "http://api.parent-service.example/Service.asmx/GetIsNewsByAllLastTime", params, new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException arg0, String arg1) {
						
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String result = responseInfo.result;
			// Seven comma-separated zeros, sent when the value can't be cut out of the reply.
			String replace ="0,0,0,0,0,0,0";
			try {
				String substring = result.substring(result.indexOf(">")+1);//+1是不包含第一个
				 replace = substring.substring(substring.indexOf(">")+1, substring.lastIndexOf("<"));
			} catch (Exception e) {
			}	
			Message message = Message.obtain();
			message.what=4121;
			message.obj=replace;
			handler.sendMessage(message);
			}});
	}
	/**
	 * 
	 * @param handler
	 * @param db
	 * @param app
	 */
	public static void getNotices(final Handler handler, final DbUtils db,
			final YouAnTongApp app) {
		// Asks GetNoticeByRid_Type for type 3; every parsed notice is marked readFlag 0, given the
		// app uid and noticeType 3 before it is saved.
		RequestParams params = new RequestParams();
		params.addBodyParameter("rid", app.getUid());
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("type", "3");
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils utils = new HttpUtils();		
		utils.send(HttpRequest.HttpMethod.POST, GetNoticeByRid_Type, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				handler.sendEmptyMessage(4115);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				Log.i("PushUtil", "拉倒的通知"+result);
				String suosou=result.indexOf("[")+"";
				if(!suosou.equals("-1")){
					try {
						String substring1 = result.substring(result.indexOf("["), result.lastIndexOf("]")+1);
						Log.i("PushUtil", "===="+substring1);					
						Gson gson = new Gson();
						Type type = new TypeToken<List<ChatKeng>>(){}.getType();
						ArrayList<ChatKeng> keng = null;
						try {
							keng = gson.fromJson(substring1, type);
						} catch (Exception e) {
						}
						StringBuilder stringBuilder =new StringBuilder();
						// Ids are sent to UpdateNotices before the local save, so a later database
						// error still yields 4118 after the ids were posted.
						if(keng!=null&&keng.size()>0){
							for (ChatKeng chatKeng : keng) {
								chatKeng.setReadFlag(0);
								chatKeng.setUid(app.getUid());
								chatKeng.setNoticeType(3);
								stringBuilder.append(chatKeng.getId()+",");
							}
							String substring = stringBuilder.toString().substring(0, stringBuilder.toString().length()-1);
							update(substring, app, UpdateNotices);
						}
						// If parsing left keng null, this loop throws and the catch sends 4118.
						for (ChatKeng chatKeng : keng) {
							// sendtime is the duplicate key: a notice whose sendtime already
							// exists is not saved again.
							List<ChatKeng> findAll = db.findAll(Selector.from(ChatKeng.class).where("sendtime","=",chatKeng.getSendtime()));
							if(findAll.size()==0){
								db.save(chatKeng);
							}
						}
						
						// An empty array sends no message at all, only a non-empty one sends 4117.
						if(keng.size()>0){
							handler.sendEmptyMessage(4117);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(4118);
					e.printStackTrace();
					}
				}else{
					handler.sendEmptyMessage(4118);
				}
			}
		});
	}
	/**
	 * 
	 * @param handler
	 * @param db
	 * @param app
	 */
		public static void getCardNotices(final Handler handler, final DbUtils db,
			final YouAnTongApp app) {
		// Same flow as getNotices, but asks for type 2 and stores noticeType 4.
		RequestParams params = new RequestParams();
		params.addBodyParameter("rid", app.getUid());
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("type", "2");
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils utils = new HttpUtils();		
		utils.send(HttpRequest.HttpMethod.POST, GetNoticeByRid_Type, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				handler.sendEmptyMessage(4115);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				Log.i("PushUtil", "拉倒的通知"+result);
				String suosou=result.indexOf("[")+"";
				if(!suosou.equals("-1")){
					try {
						String substring1 = result.substring(result.indexOf("["), result.lastIndexOf("]")+1);
						Log.i("PushUtil", "===="+substring1);					
						Gson gson = new Gson();
						Type type = new TypeToken<List<ChatKeng>>(){}.getType();
						ArrayList<ChatKeng> keng = null;
						try {
							keng = gson.fromJson(substring1, type);
						} catch (Exception e) {
						}
						StringBuilder stringBuilder =new StringBuilder();
						if(keng!=null&&keng.size()>0){
							for (ChatKeng chatKeng : keng) {
								chatKeng.setReadFlag(0);
								chatKeng.setUid(app.getUid());
								chatKeng.setNoticeType(4);
								stringBuilder.append(chatKeng.getId()+",");
							}
							String substring = stringBuilder.toString().substring(0, stringBuilder.toString().length()-1);
							update(substring, app, UpdateNotices);
						}				
						for (ChatKeng chatKeng : keng) {
							List<ChatKeng> findAll = db.findAll(Selector.from(ChatKeng.class).where("sendtime","=",chatKeng.getSendtime()));
							if(findAll.size()==0){
								db.save(chatKeng);
							}
						}
						if(keng.size()>0){
							handler.sendEmptyMessage(4117);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(4118);
					e.printStackTrace();
					}
				}else{
					handler.sendEmptyMessage(4118);
				}
			}
		});
	}
	
	
	/**
	 * 更新推送消息状态
	 * @param id
	 * @param app
	 */
	public static void update(final String id,final YouAnTongApp app,final String url) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id",id);
		// comid is added only when url equals the UpdateNotices constant.
		if(url.equals(UpdateNotices)){
			params.addBodyParameter("comid", app.getComid());
		}
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils utils = new HttpUtils();		
		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// With the counter at 0, a failing endpoint gets the first try plus three
				// re-sends, after which the counter goes back to 0.
				if(retryCount!=3){
				update(id, app, url);
				retryCount++;
				}else{
				retryCount=0;
				}
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				retryCount=0;
				Log.i("dddddddd", "dddddddd"+responseInfo.result);
			}});
	}
	
	/**
	 * 获取音频时长
	 * @param filename
	 * @return
	 */
	public static int getDuration(String filename){
		// Prepares the player synchronously on the given path only to read its length; exceptions
		// are printed, not thrown, and the player is released before returning.
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(filename);
			player.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		int duration = player.getDuration();
		player.release();
		// Milliseconds are rounded to whole seconds, e.g. 2500 gives 3 and 1499 gives 1.
		return Math.round(duration/1000f);
	}

}
