/*
 * Shows the parent's contacts as an expandable list of groups, each holding Contact children, with
 * a pinned header naming the top visible group and a search box that swaps the list for a flat
 * result list. Contacts come from a POST whose response is trimmed to its JSON array and parsed
 * into contactList; each parsed contact is also cached in DemoHelper as an EaseUser and sent to an
 * IM sign-up endpoint. Tapping a contact in group 0, or a search hit found in group 0, asks a
 * second endpoint whether that user has an IM account and, if so, opens a chat. contactList and
 * search are shared by both adapters, the click handlers and the network callbacks, and list
 * refreshes go through the handler.
 */
package com.Calvibex.parentApp.hyphenate.chatui.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.customer.CircleImageView;
import com.Calvibex.parentApp.customer.PinnedHeaderExpandableListView;
import com.Calvibex.parentApp.entrys.Contact;
import com.Calvibex.parentApp.entrys.ContactGroup;
import com.Calvibex.parentApp.entrys.ImisRegister;
import com.Calvibex.parentApp.entrys.User;
import com.Calvibex.parentApp.hyphenate.DemoHelper;
import com.Calvibex.parentApp.hyphenate.chatui.db.InviteMessgeDao;
import com.Calvibex.parentApp.hyphenate.chatui.widget.ContactItemView;
import com.Calvibex.parentApp.utils.SoftUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.easeui.domain.EaseUser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mogujie.tt.utils.IMUIHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * Acts as its own listener for child clicks, pinned-header updates, view clicks and search-text
 * changes. onCreate must run before onCreateView, because initView and the fetch rely on mContext,
 * mActivity and app being set.
 */
public class ContactListFragment_new extends Fragment implements ExpandableListView.OnChildClickListener,PinnedHeaderExpandableListView.OnHeaderUpdateListener,View.OnClickListener,TextWatcher,AdapterView.OnItemClickListener{
	private YouAnTongApp app;
	private EditText searchEdittext;
	private View mView;
	private PinnedHeaderExpandableListView contactsListview;
	/**
	 * Groups backing the expandable list. The adapters read this field directly, so reassigning it
	 * to the app's cached list works, and getContactInfo clears and refills it in place.
	 */
	private List<ContactGroup> contactList;
	private Context mContext;
	private ContactAdapter adapter;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private Timer timer;
	private ListView searchResultListview;
	private LinearLayout searchResultlayout;
	/**
	 * Flat copies of contacts whose truename contains the typed text. It is rebuilt on every text
	 * change and is read by SearchAdapter and by the result click listener by position.
	 */
	private List<Contact> search;
	private SearchAdapter searchAdapter;
	private InviteMessgeDao inviteMessgeDao;
	/**
	 * 申请与通知
	 */
	private ContactItemView applicationItem;
	public Button cancleSearchBt;
	private static final String imRegisterURL = "http://im.parentchat.example/login/teamtalk_regist";
	private String isimRegisterURL = "http://im.parentchat.example/login/judge_user_regist_or_not";//判断用户是否注册接口
	private Activity mActivity;
	/**
	 * Message 2 hides the soft keyboard, 3 refetches contacts and 6 refreshes the expandable list;
	 * getContactInfo posts 6 after every request, whether it succeeds or fails.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				SoftUtils.hideSoft(searchEdittext,mContext);
				break;
			case 3:
				getContactInfo();
				break;
			case 6:
				// adapter is created in initView, so this message is only safe once onCreateView
				// has run.
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is used for inflating rows and showing toasts; the activity is
		// used for the keyboard and to reach the app object.
		mContext = this.getActivity().getApplicationContext();
		mActivity = this.getActivity();
		app = (YouAnTongApp) mActivity.getApplication();
		initImageLoader();
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.layout_me_contacts2, null);
		// Fresh lists on every view creation; initView must come before the cache-or-fetch branch
		// below because it creates the adapter that branch refreshes.
		contactList = new ArrayList<ContactGroup>();
		search = new ArrayList<Contact>();
		initView();
		SoftUtils.hideSoft(mActivity);
		// Fetch now when the app has no cached list, otherwise reuse it; onResume fetches again in
		// either case, so the first show with no cache sends two requests.
		if (app.getContactList()==null) {
			//获取所有person的信息
			getContactInfo();
		}else{
			contactList = app.getContactList();
			if (adapter!=null) {
				adapter.notifyDataSetChanged();
			}
		}
		return mView;
	}

	private void initView() {
		searchEdittext = (EditText) mView.findViewById(R.id.me_contacts_search);
		cancleSearchBt = (Button) mView.findViewById(R.id.cancleserch);
		searchResultlayout = (LinearLayout) mView.findViewById(R.id.search_bg);
		searchResultListview = (ListView) mView.findViewById(R.id.searchResultlistview);
		// The field starts unfocusable, so a tap reaches onClick, where showSearch makes it
		// focusable and shows the keyboard.
		clearSearchFocus();
		searchEdittext.addTextChangedListener(this);
		searchEdittext.setOnClickListener(this);
		cancleSearchBt.setOnClickListener(this);
		//expandablelist
		contactsListview = (PinnedHeaderExpandableListView) mView.findViewById(R.id.contacts_expandablelistView);
		contactsListview.setOnHeaderUpdateListener(this);
		adapter = new ContactAdapter();
		searchAdapter = new SearchAdapter();
		searchResultListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes search, matching what SearchAdapter shows as long as the
				// text has not changed since the last refresh.
				String username = search.get(position).getUid();
				// Same rule as onChildClick: only contacts in the first group can be chatted with.
				if (isInFirstGroup(username)) {
					imRegister(username);
				} else {
					Toast.makeText(mContext, "同学之间不能相互聊天", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	/**
	 * True when any contact in group 0 has this uid. It is false for an empty list, for a group 0
	 * with no children, and for a null uid, because equals is called on each contact's uid.
	 */
	private boolean isInFirstGroup(String uid) {
		if (contactList.isEmpty() || contactList.get(0).getClassbaby() == null) {
			return false;
		}
		for (Contact c : contactList.get(0).getClassbaby()) {
			if (c.getUid() != null && c.getUid().equals(uid)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null) {
			// 设置adapter  
			contactsListview.setAdapter(adapter);  
		}
		if (searchAdapter!=null) {
			searchResultListview.setAdapter(searchAdapter);
		}
		// Group 0, the only group whose contacts open a chat, is expanded each time the page
		// resumes.
		contactsListview.expandGroup(0);  
		contactsListview.setOnChildClickListener(this);
		//每次进入页面都做一个通讯录网络更新
		getContactInfo();
	}

	/**
	 * 搜索时所用到的数据
	 * @param e
	 */
	private void setSearchDate(Editable e) {
		// Matching is a case-sensitive substring test of truename against the whole text. For
		// example, "Li" matches "Li Ming" but not "li ming". A contact listed in two groups yields
		// two entries, and only seven fields are copied into each entry.
		if (search != null) {
			search.clear();
		}
		for (int i = 0; i < contactList.size(); i++) {
			for (int j = 0; j < contactList.get(i).getClassbaby().size(); j++) {
				if (contactList.get(i).getClassbaby().get(j).getTruename().contains(e)) {
					Contact entry = new Contact();
					entry.setImageurl(contactList.get(i).getClassbaby().get(j).getImageurl());
					entry.setUid(contactList.get(i).getClassbaby().get(j).getUid());
					entry.setTruename(contactList.get(i).getClassbaby().get(j).getTruename());
					entry.setSex(contactList.get(i).getClassbaby().get(j).getSex());
					entry.setPopedom(contactList.get(i).getClassbaby().get(j).getPopedom());
					entry.setHuiyuan(contactList.get(i).getClassbaby().get(j).getHuiyuan());
					entry.setN_id(contactList.get(i).getClassbaby().get(j).getN_id());
					search.add(entry);
				}
			}
		}
	}
	/**
	 * 清除焦点
	 */
	private void clearSearchFocus() {
		// Disabling both focus modes stops the field from taking input until showSearch turns them
		// back on.
		searchEdittext.setFocusable(false);
		searchEdittext.setFocusableInTouchMode(false);
	}
	/**
	 * 强制显示软键盘
	 */
	private void showSoft() {
		InputMethodManager inputMethodManager = (InputMethodManager) searchEdittext
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forcing the soft input, then asking for it on the field, makes the keyboard appear even
		// though focus was only just granted in showSearch.
		inputMethodManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
		inputMethodManager.showSoftInput(searchEdittext, 0);
	}
	
	/**
	 * 异步加载图片
	 */
	private void initImageLoader() {
		// Identify image loader and load pictures asynchronously
		imageLoader = ImageLoader.getInstance();
		// Shows a placeholder while loading and a fallback image for empty or failed URLs, and
		// caches in memory and on disk. RGB_565 uses 2 bytes per pixel instead of the 4 used by
		// ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_default)
		.showImageForEmptyUri(R.drawable.no)
		.showImageOnFail(R.drawable.no).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// timer is only cancelled when one has been set.
		if (timer!=null) {
			timer.cancel();
		}
	}
	/**
	 * 获取联系人信息（教师，学生）
	 */
	private void getContactInfo() {
		RequestParams params = new RequestParams();
		// The account's uid and password identify the parent; the password is sent under the key
		// "synnum".
		params.addBodyParameter("uid", app.getUid());
		params.addBodyParameter("synnum",app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, YouAnTongApp.GetParentDirectories, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				String jsonresult = null;
				String jsonarray = "";
				try {
					// Keeps the text between the first "{" and the last "}", then from the first
					// "[" onward. For example, {"a":1,"data":[{"x":2}]} becomes
					// "a":1,"data":[{"x":2}] and then [{"x":2}]. With no braces the substring
					// throws and jsonresult becomes empty.
					jsonresult = result.substring(result.indexOf("{")+1,result.lastIndexOf("}"));
				} catch (Exception e) {
					jsonresult = "";
				}
				if (jsonresult.indexOf("[")!=-1) {
					jsonarray = jsonresult.substring(jsonresult.indexOf("["));
				}
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<List<ContactGroup>>(){}.getType();
					List<ContactGroup> jsonObec = gson.fromJson(jsonarray, type);
					// When no "[" was found, jsonarray stays empty and Gson yields null, so the
					// list is only refreshed and the old contents stay.
					if (jsonObec == null) {
						handler.sendEmptyMessage(6);
						return;
					}
					contactList.clear();
					contactList.addAll(jsonObec);
					// 緩存家長好友的信息
					HashMap<String,EaseUser> contactlist = new HashMap<String, EaseUser>();
					for (int i = 0; i < contactList.size(); i++) {
						for (int j = 0; j < contactList.get(i).getClassbaby().size(); j++) {
							EaseUser user = new EaseUser(contactList.get(i).getClassbaby().get(j).getN_id());
							user.setAvatar(contactList.get(i).getClassbaby().get(j).getImageurl());
							user.setNick(contactList.get(i).getClassbaby().get(j).getTruename());
							try {
								DemoHelper.getInstance().saveContact(user);
								contactlist.put(contactList.get(i).getClassbaby().get(j).getN_id(), user);
							} catch (Exception e) {
								//ignore
							}
						}
					}
					DemoHelper.getInstance().setContactList(contactlist);
					List<User> userlist = new ArrayList<User>();
					//将所有联系人存进一个集合
					for (int i = 0; i < jsonObec.size(); i++) {
						List<Contact> classBaby = jsonObec.get(i).getClassbaby();
						for (int j = 0; j < classBaby.size(); j++) {
							User user = new User();
							user.setId(classBaby.get(j).getUid());
							user.setName(classBaby.get(j).getTruename());
							userlist.add(user);
						}
					}
					//然后给所有联系人的IM同步登录账号
					for (int i = 0; i < userlist.size(); i++) {
						// One sign-up request per contact, all with the same fixed password. The
						// results are only logged and do not affect the list.
						imRegister(userlist.get(i).getId(),"888888",userlist.get(i).getName());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(6);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println(msg);
				handler.sendEmptyMessage(6);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Empty text clears the results; otherwise they are rebuilt. cancleSearch's setText("")
		// also comes through here, so cancelling empties the results.
		if (TextUtils.isEmpty(s)) {
			if (search!=null) {
				search.clear();
			}
		} else {
			setSearchDate(s);
		}
		searchAdapter.notifyDataSetChanged();
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_contacts_search://点击搜索按钮
			// A hidden cancel button means search mode is off, so repeated taps while searching do
			// nothing.
			if (cancleSearchBt.getVisibility() == View.GONE) {
				showSearch();
				showSoft();
			}
			break;
		case R.id.cancleserch:// 取消搜索
			cancleSearch();
			// The keyboard is hidden through handler message 2 rather than directly.
			handler.sendEmptyMessage(2);
			break;

		default:
			break;
		}
	}

	/**
	 * 取消搜索
	 */
	public void cancleSearch() {
		// Resetting the text first also empties search, via afterTextChanged.
		searchEdittext.setText("");
		clearSearchFocus();
		cancleSearchBt.setVisibility(View.GONE);
		searchResultlayout.setVisibility(View.GONE);
		contactsListview.setVisibility(View.VISIBLE);
	}
	/**
	 * 显示搜索结果
	 */
	private void showSearch() {
		searchEdittext.setFocusable(true);
		searchEdittext.setFocusableInTouchMode(true);
		searchEdittext.requestFocus();
		cancleSearchBt.setVisibility(View.VISIBLE);
		searchResultlayout.setVisibility(View.VISIBLE);
		contactsListview.setVisibility(View.GONE);
	}	

	@Override
	public View getPinnedHeader() {
		// Uses the same layout as the group rows, so the pinned header looks like the group row it
		// covers.
		View view = View.inflate(mContext.getApplicationContext(), R.layout.layout_me_contacts_group, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return view;
	}

	@Override
	public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
		TextView tv = (TextView) headerView.findViewById(R.id.group_text);
		// Any exception here is caught, so a position outside contactList, for example while it is
		// empty, leaves the header text unchanged.
		try {
			tv.setText(contactList.get(firstVisibleGroupPos).getNamelist());
		} catch (Exception e) {
		}

	}


	//孩子们的适配器
	class ContactAdapter extends BaseExpandableListAdapter{

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}
		/**
		 * Reuses convertView through the ViewHolder stored in its tag, then binds the child's
		 * truename and loads its avatar URL with the shared options.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView==null) {
				convertView = View.inflate(mContext, R.layout.layout_me_contacts_child, null);
				holder = new ViewHolder();
				holder.image = (CircleImageView) convertView.findViewById(R.id.child_pro);
				holder.tv_zhiwei=(TextView) convertView.findViewById(R.id.tv_zhiwei);
				holder.name = (TextView) convertView.findViewById(R.id.child_name);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(contactList.get(groupPosition).getClassbaby().get(childPosition).getTruename());
			imageLoader.displayImage(contactList.get(groupPosition).getClassbaby().get(childPosition).getImageurl(), holder.image, options);
			return convertView;
		}
		@Override
		public int getChildrenCount(int groupPosition) {
			// Returns 0 when the group's child list is null or the position is out of range,
			// because the exception is caught.
			int count = 0;
			try {
				count = contactList.get(groupPosition).getClassbaby().size();
			} catch (Exception e) {
			}
			return count;
		}
		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}
		@Override
		public int getGroupCount() {
			// Groups map one-to-one to contactList entries, so an empty list shows no groups.
			return contactList.size();
		}
		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Recycled group views are only re-labelled; a new one is inflated only when none is
			// given.
			if (convertView==null) {
				convertView = View.inflate(mContext.getApplicationContext(), R.layout.layout_me_contacts_group, null);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.group_text);
			textView.setText(contactList.get(groupPosition).getNamelist());
			return convertView;
		}
		@Override
		public boolean hasStableIds() {
			return false;
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		class ViewHolder{
			CircleImageView image;
			TextView tv_zhiwei;
			TextView name;
		}
	}
	/**
	 * item点击监听
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Looks up the uid before checking the group. Returning false leaves the list's default
		// click handling in place.
		String username = contactList.get(groupPosition).getClassbaby().get(childPosition).getUid();
		if(groupPosition<1) {	// 直接拉起聊天界面
			//判断用户是否注册
			imRegister(username);
		} else {
			Toast.makeText(mContext, "同学之间不能相互聊天", Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	/**
	 * 展开联系人item点击 请求IM登录连接
	 */
	public void imRegister(String user_name) {
		// Asks the server whether user_name has an IM account. When code is 1, opens a chat whose
		// session key is "1_" plus the returned id and whose peer id is that id parsed as an int,
		// so "42" gives "1_42" and 42. Any other code shows a toast, and request failures are
		// ignored.
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_name", user_name);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, isimRegisterURL, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Gson gson = new Gson();
				ImisRegister imisRegister = gson.fromJson(responseInfo.result, ImisRegister.class);
				if(imisRegister.getCode() == 1){
					//跳转页面
					String KEY_SESSION_name = imisRegister.getUser().getNick();
					String KEY_SESSION_PEER_ID = imisRegister.getUser().getId();
					IMUIHelper.openChatActivity(getActivity(), "1_" + KEY_SESSION_PEER_ID,Integer.parseInt(KEY_SESSION_PEER_ID),KEY_SESSION_name);
				} else {
					Toast.makeText(mContext, "该用户没有注册", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(HttpException e, String s) {

			}
		});
	}
	/***
	 * 获取到联系人信息之后，在去反查IM账号，相当于IM账号同步登录
	 */
	public void imRegister(String user_name,String password,String nick_name) {
		// Sends user_name, password and nick_name to the IM sign-up endpoint; the outcome is only
		// logged.
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_name", user_name);
		params.addBodyParameter("password", password);
		params.addBodyParameter("nick_name", nick_name);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, imRegisterURL, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("哈哈", "注册成功");
			}
			@Override
			public void onFailure(HttpException e, String s) {
				Log.d("哈哈", e.toString());
			}
		});
	}
	//搜索结果列表的适配器
	class SearchAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Rows mirror search, so an empty search list shows no rows.
			return search.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Uses the same row layout as the contact children, with its own ViewHolder reused
			// through the view tag.
			if (convertView==null) {
				convertView = View.inflate(mContext.getApplicationContext(), R.layout.layout_me_contacts_child, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.child_pro);
				holder.name = (TextView) convertView.findViewById(R.id.child_name);
				holder.zhiwei=(TextView)convertView.findViewById(R.id.tv_zhiwei);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(search.get(position).getTruename());
			imageLoader.displayImage(search.get(position).getImageurl(), holder.image, options);
			return convertView;
		}
		class ViewHolder{
			ImageView image;
			TextView name,zhiwei;
		}
	}


	/**
	 * header item click
	 */
	protected class HeaderItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Opens one of four activities, chosen by the clicked view's id; clicks on any other
			// view are ignored.
			switch (v.getId()) {
			case R.id.application_item:
				// 进入申请与通知页面
				startActivity(new Intent(getActivity(), NewFriendsMsgActivity.class));
				break;
			case R.id.group_item:
				// 进入群聊页面
				startActivity(new Intent(getActivity(), GroupsActivity.class));
				break;
			case R.id.chat_room_item:
				// 进入聊天室页面
				startActivity(new Intent(getActivity(), PublicChatRoomsActivity.class));
				break;
			case R.id.robot_item:
				// 进入Robot列表页面
				startActivity(new Intent(getActivity(), RobotsActivity.class));
				break;

			default:
				break;
			}
		}

	}

}
