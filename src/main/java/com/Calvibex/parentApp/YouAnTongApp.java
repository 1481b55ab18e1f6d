/*
 * Holds process-wide state for the app: the logged-in user's session fields, contact lists, static
 * flags and counters, the local database, an in-memory bitmap cache and two registries of open
 * activities. onCreate sets the static context, starts the image loader and sizes the cache.
 * Screens register with addActivity, and shopping and payment screens also with addSellerActivity,
 * then unregister in onDestroy, so finishActivity or finishSellerActivity can close a whole group
 * at once. Callers must make sure db exists through createDbUtil before using it, as the screens
 * here do by checking it for null first.
 */
package com.Calvibex.parentApp;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.Calvibex.parentApp.entrys.Chat;
import com.Calvibex.parentApp.entrys.Classmate;
import com.Calvibex.parentApp.entrys.ContactGroup;
import com.Calvibex.parentApp.entrys.Friend;
import com.Calvibex.parentApp.entrys.Teacher;
import com.lidroid.xutils.DbUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用对象：登录会话、全局开关、本地数据库和打开的界面。
 */
public class YouAnTongApp extends Application {

	public static final String GetGgImg = "http://app.example/LBBService.asmx/GetGgImg";
	public static final String GetGoodsGG = "http://app.mall.example/LBBService.asmx/GetGoodsGG";
	public static final String GetMoney0418 = "http://app.wallet-service.example/LBBService.asmx/GetMoney0418";
	public static final String GetParentDirectories = "http://api.parentapp.example/AppService.asmx/GetParentDirectories";

	/**
	 * Set to the application itself in onCreate, so it is null only before that runs and
	 * afterwards lives as long as the process.
	 */
	public static Context s_context;
	public static boolean isFirstLogin;
	public static boolean checkVersion;
	public static boolean group;
	public static boolean NewDynamicWarn;
	public static boolean NewMessageWarn;
	public static boolean NewMessageSound;
	public static boolean NewMessageShake;
	public static int b;
	public static int TOWHERE;
	public static int NowDynamicNumber;
	public static int OldDynamicNumber;
	public static int hintShown;
	public static String SOCKET_SERVER;
	public static int SOCKET_PORT;
	public static String SELLERTYPE;
	public static String cartDelIds;
	/**
	 * Null until assigned, unlike allnumbers, which starts as an empty list.
	 */
	public static List<Chat> chatlist;
	public static List<String> allnumbers = new ArrayList<String>();

	/**
	 * Null until createDbUtil runs; screens check for null and call it before reading this field.
	 */
	public DbUtils db;

	private String uid, uname, classid, classname, comid, comName, imageUrl, sex, n_id, password, huiyuan, huiyuanendtime;
	private int userflag;
	private int hWidth;
	private boolean outService2, video;
	private List<Teacher> teachers;
	private List<Classmate> classmates;
	private List<Friend> friends;
	private List<ContactGroup> contactList;
	private LruCache<String, Bitmap> mMemoryCache;
	/**
	 * Filled by addActivity; a screen may also sit in sellerActivities, as the checkout screen
	 * adds itself to both.
	 */
	private List<Activity> activities = new LinkedList<Activity>();
	private List<Activity> sellerActivities = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		s_context = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// The cap is an eighth of the heap limit, counted in bytes because sizeOf returns each
		// bitmap's byte count; with a 256 MB limit the cache keeps about 32 MB of bitmaps before
		// evicting the least recently used.
		mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	/** 创建本地数据库（已创建则不变） */
	public void createDbUtil() {
		if (db == null) {
			db = DbUtils.create(this);
		}
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** 关闭所有打开的界面 */
	public void finishActivity() {
		// Loops over a copy so the registry can change while activities are being finished;
		// clearing afterwards means later removeActivity calls from their onDestroy find nothing
		// and do nothing.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}

	public void addSellerActivity(Activity activity) {
		sellerActivities.add(activity);
	}

	public void removeSellerActivity(Activity activity) {
		sellerActivities.remove(activity);
	}

	/** 关闭购物、支付流程中打开的界面 */
	public void finishSellerActivity() {
		// Same pattern as finishActivity but only for the shopping and payment screens; they stay
		// in the main registry until their own onDestroy removes them.
		for (Activity activity : new ArrayList<Activity>(sellerActivities)) {
			activity.finish();
		}
		sellerActivities.clear();
	}

	public LruCache<String, Bitmap> getmMemoryCache() {
		return mMemoryCache;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getComid() {
		return comid;
	}

	public void setComid(String comid) {
		this.comid = comid;
	}

	public String getComName() {
		return comName;
	}

	public void setComName(String comName) {
		this.comName = comName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getN_id() {
		return n_id;
	}

	public void setN_id(String n_id) {
		this.n_id = n_id;
	}

	/** 请求口令 synnum：comid + "," + 密码 */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getHuiyuan() {
		return huiyuan;
	}

	public void setHuiyuan(String huiyuan) {
		this.huiyuan = huiyuan;
	}

	public String getHuiyuanendtime() {
		return huiyuanendtime;
	}

	public void setHuiyuanendtime(String huiyuanendtime) {
		this.huiyuanendtime = huiyuanendtime;
	}

	public int getUserflag() {
		return userflag;
	}

	public void setUserflag(int userflag) {
		this.userflag = userflag;
	}

	public int gethWidth() {
		return hWidth;
	}

	public void sethWidth(int hWidth) {
		this.hWidth = hWidth;
	}

	public void setOutService2(boolean outService2) {
		this.outService2 = outService2;
	}

	public void setVideo(boolean video) {
		this.video = video;
	}

	public List<Teacher> getTeachers() {
		return teachers;
	}

	public void setTeachers(List<Teacher> teachers) {
		this.teachers = teachers;
	}

	public List<Classmate> getClassmates() {
		return classmates;
	}

	public void setClassmates(List<Classmate> classmates) {
		this.classmates = classmates;
	}

	public List<Friend> getFriends() {
		return friends;
	}

	public void setFriends(List<Friend> friends) {
		this.friends = friends;
	}

	public List<ContactGroup> getContactList() {
		return contactList;
	}
}
