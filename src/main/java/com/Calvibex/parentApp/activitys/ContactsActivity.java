/*
 * Shows the signed-in user's teachers, classmates and friends as three expandable groups, plus a
 * name search over the same contacts. The lists come from the application object; setDate copies
 * them into fields along with cached portrait paths and the database handle. A pull-to-refresh
 * sends three POST requests. Each response replaces one list on the application object and its
 * rows in the local database, then signals the handler. After all three have reported, the handler
 * reloads the data and redraws both adapters. Tapping a row opens a chat, and tapping a portrait
 * opens a profile screen.
 */
package com.Calvibex.parentApp.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.customer.PinnedHeaderExpandableListView;
import com.Calvibex.parentApp.entrys.Classmate;
import com.Calvibex.parentApp.entrys.Friend;
import com.Calvibex.parentApp.entrys.SearchEntry;
import com.Calvibex.parentApp.entrys.Teacher;
import com.Calvibex.parentApp.utils.FileUtils;
import com.Calvibex.parentApp.utils.ImageDownUtil;
import com.Calvibex.parentApp.utils.SoftUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ContactsActivity extends Activity implements
		ExpandableListView.OnChildClickListener,
		PinnedHeaderExpandableListView.OnHeaderUpdateListener,
		View.OnClickListener,TextWatcher,AdapterView.OnItemClickListener
{
	protected static final String TAG = null;
	private PinnedHeaderExpandableListView contactsListview;
	private MyExpandableAdapter adapter;
	private PtrClassicFrameLayout ptrFrame;
	private ImageDownUtil downUtil;
	private YouAnTongApp app;
	private ArrayList<String> group;
	private List<Teacher> teachers;
	private List<Classmate> classmates;
	private List<Friend> friends;
	private String[] teacherUrls;
	private String[] classmateUrls;
	private String[] friendsUrls;
	private EditText searchEdittext;
	private ListView searchResultListview;
	private LinearLayout searchResultlayout;
	private ArrayList<SearchEntry> search;
	private Button cancleSearchBt;
	private RelativeLayout topLayout;
	private SearchAdapter searchAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_me_contacts);
		// This local variable shadows the app field. The field is only assigned in setDate, which
		// first runs from onResume.
		YouAnTongApp app = (YouAnTongApp) getApplication();
		app.addActivity(this);
		SoftUtils.hideSoft(ContactsActivity.this);
		initView();
	}

	@Override
	protected void onResume() {
		// setDate runs on every resume, so data stored while another screen was showing appears
		// when this one comes back.
		setDate();
		
		if(adapter !=null){
			contactsListview.setAdapter(adapter);
		}
		if(searchAdapter != null){
			searchResultListview.setAdapter(searchAdapter);
		}
		
		// Loops over the list's current item count and expands each index as a group, so every
		// contact group opens already expanded.
		int count = contactsListview.getCount();
		for (int i = 0; i < count; i++) {
			contactsListview.expandGroup(i);
		}
		
		contactsListview.setOnChildClickListener(this);
		contactsListview.setOnHeaderUpdateListener(this);
		searchResultListview.setOnItemClickListener(this);
		super.onResume();
	}

	private void initView() {
		searchEdittext = (EditText) findViewById(R.id.me_contacts_search);
		cancleSearchBt = (Button) findViewById(R.id.cancleserch);
		topLayout = (RelativeLayout) findViewById(R.id.top);
		searchResultlayout = (LinearLayout) findViewById(R.id.search_bg);
		searchResultListview = (ListView) findViewById(R.id.searchResultlistview);

		clearSearchFocus();

		searchEdittext.addTextChangedListener(this);
		searchEdittext.setOnClickListener(this);
		cancleSearchBt.setOnClickListener(this);
		
		contactsListview = (PinnedHeaderExpandableListView) findViewById(R.id.contacts_expandablelistView);
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.contacts_ptrlayout);
		downUtil = new ImageDownUtil();

		adapter = new MyExpandableAdapter();
		searchAdapter = new SearchAdapter();
		setPtr();
	}

	private void setPtr() {
		// Each refresh resets the finished-request counter and fires all three list requests at
		// once. The handler completes the refresh only after three callbacks, so the counter must
		// be cleared before any request is sent.
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {

				requestcount = 0;
				RequestParams tp = new RequestParams();
				// Every request posts the same two fields taken from the application object. The
				// URL alone tells loadfromnet which list the response belongs to.
				tp.addBodyParameter("uid", app.getUid());
				tp.addBodyParameter("synnum", app.getPassword());
				loadfromnet(app, tp, "https://api.example/Service.asmx/GetTeacher");

				RequestParams cp = new RequestParams();
				cp.addBodyParameter("uid", app.getUid());
				cp.addBodyParameter("synnum", app.getPassword());
				loadfromnet(app, cp, "https://api.example/Service.asmx/GetGetClassMate");

				RequestParams fp = new RequestParams();
				fp.addBodyParameter("uid", app.getUid());
				fp.addBodyParameter("synnum", app.getPassword());
				loadfromnet(app, fp, "https://api.example/Service.asmx/GetFriends");
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,content, header);
			}
		});

		// These settings tune the pull gesture: resistance while dragging, how far past the header
		// height releases a refresh, close animation times, and keeping the header visible until
		// refreshComplete is called.
		ptrFrame.setLastUpdateTimeRelateObject(this);
		ptrFrame.setResistance(1.7f);
		ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		ptrFrame.setDurationToClose(200);
		ptrFrame.setDurationToCloseHeader(500);
		ptrFrame.setPullToRefresh(false);
		ptrFrame.setKeepHeaderWhenRefresh(true);
	}

	// number of finished list requests in the current refresh
	private int requestcount;

	/**
	 * The URL passed in is compared again in onSuccess to pick the entity type, database table and
	 * group number, so it must equal one of the three literals exactly. Both success and failure
	 * send message 1, so a refresh always counts toward three and the spinner closes even when a
	 * request fails.
	 */
	private void loadfromnet(final YouAnTongApp app, RequestParams params,
			final String url) {
		HttpUtils utils = new HttpUtils();

		utils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;

						// Only the text from the first '[' to the last ']' is parsed, so any
						// wrapper around the JSON array is dropped. A body with no '[' stores
						// nothing but still signals the handler.
						if (result.indexOf("[") != -1) {
							String json = result.substring(
									result.indexOf("["),
									result.lastIndexOf("]") + 1);
							Gson gson = new Gson();

							// shorter results are treated as an empty list
							if (json.length() >= 9) {

								if (url.equals("https://api.example/Service.asmx/GetTeacher")) {
									Type lt = new TypeToken<List<Teacher>>() {
									}.getType();
									// The parsed list replaces the one on the application object,
									// and the loop then tags each teacher in that same list with
									// group 1 and the current uid before saving.
									app.setTeachers(gson
											.fromJson(json, lt));

									for (Teacher teacher : app.getTeachers()) {
										teacher.setGroup(1);
										teacher.setSid(app.getUid());
										teacher.setCurruid(app.getUid());
									}

									try {
										// Existing teacher rows for this user are deleted before
										// the new list is saved, so teachers that were removed on
										// the server also disappear locally. A DbException is only
										// printed, which can leave the table partly updated.
										db.delete(
												Teacher.class,
												WhereBuilder.b("curruid", "=",
														app.getUid()));
										db.saveOrUpdateAll(app.getTeachers());
									} catch (DbException e) {
										e.printStackTrace();
									}

								}

								if (url.equals("https://api.example/Service.asmx/GetGetClassMate")) {
									Type lt = new TypeToken<List<Classmate>>() {
									}.getType();
									app.setClassmates(gson
											.fromJson(json, lt));
									for (Classmate classm : app.getClassmates()) {
										// Classmates are tagged with group 2 and, like teachers,
										// are replaced by matching the curruid column.
										classm.setGroup(2);
										classm.setCurruid(app.getUid());
									}

									try {
										db.delete(
												Classmate.class,
												WhereBuilder.b("curruid", "=",
														app.getUid()));
										db.saveOrUpdateAll(app.getClassmates());
									} catch (DbException e) {
										e.printStackTrace();
									}
								}

								if (url.equals("https://api.example/Service.asmx/GetFriends")) {
									Type lt = new TypeToken<List<Friend>>() {
									}.getType();
									app.setFriends(gson
											.fromJson(json, lt));
									for (Friend friend : app.getFriends()) {
										// Friends are tagged with group 3 and keyed by the uid
										// column instead of curruid, so the delete below filters
										// on uid.
										friend.setGroup(3);
										friend.setSid(app.getUid());
										friend.setUid(app.getUid());
									}

									try {
										db.delete(Friend.class, WhereBuilder.b(
												"uid", "=", app.getUid()));
										db.saveOrUpdateAll(app.getFriends());
									} catch (DbException e) {
										e.printStackTrace();
									}
								}
							}

							Log.i(TAG, "加载列表完成");
						}

						if (handler != null) {
							handler.sendEmptyMessage(1);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (handler != null) {
							handler.sendEmptyMessage(1);
						}
						Log.i(TAG, "加载失败");
					}
				});
	}

	private DbUtils db;

	/**
	 * Rebuilds every derived field from the application object. Lists that have not loaded become
	 * empty lists, so the adapters never see null. The group titles are added in the same order as
	 * positions 0, 1 and 2 (teachers, classmates, friends), which openActivity, getChildrenCount
	 * and the header code all switch on.
	 */
	private void setDate() {

		app = (YouAnTongApp) getApplication();
		group = new ArrayList<String>();
		// A fresh search list is created here. SearchAdapter reads the field on each call, so it
		// picks up the new list on its next notify.
		search = new ArrayList<SearchEntry>();

		if (app.getTeachers() != null) {
			teachers = app.getTeachers();
		} else {
			teachers = new ArrayList<Teacher>();
		}

		if (app.getClassmates() != null) {
			// This is the application object's own list, not a copy, so cutSelf also removes
			// entries from the list the application holds.
			classmates = app.getClassmates();
			cutSelf();
		} else {
			classmates = new ArrayList<Classmate>();
		}

		if (app.getFriends() != null) {
			friends = app.getFriends();
		} else {
			friends = new ArrayList<Friend>();
		}

		group.add("教师列表");
		group.add("同学列表");
		group.add("朋友列表");

		FileUtils utils = new FileUtils(ContactsActivity.this);
		// These arrays hold local portrait paths indexed by child position in the matching list.
		// Recomputing them right after the lists keeps each index aligned with its contact.
		teacherUrls = utils.getTecLocPicUrl(teachers);
		classmateUrls = utils.getClaLocPicUrl(classmates);
		friendsUrls = utils.getFriLocPicUrl(friends);

		// The database handle is created on first use and stored on the application object.
		// loadfromnet reads the db field, so a refresh depends on setDate having run first.
		if (app.db == null) {
			app.createDbUtil();
		}
		db = app.db;
	}

	/**
	 * Removes the signed-in user from the classmate list by comparing uids.
	 */
	private void cutSelf() {
		for (int i = 0; i < classmates.size(); i++) {
			if (classmates.get(i).getUid().equals(app.getUid())) {
				classmates.remove(i);
			}
		}
	}

	public void back(View v) {
		stopActivity();
	}

	private void stopActivity() {
		this.finish();
		overridePendingTransition(R.anim.base_slide_left_in,
				R.anim.base_slide_right_out);
	}


	/**
	 * Returns false, so the click is not marked as consumed and the list's own click handling
	 * still runs after the chat screen is started.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		openActivity(groupPosition, childPosition);
		return false;
	}

	private void openActivity(int groupPosition, int childPosition) {
		// The chat screen gets the contact's id as "rid" and display name as "rn". Teachers use
		// their real name, while classmates and friends use the baby name. Friends are addressed
		// by friend id rather than uid.
		Intent intent = new Intent(ContactsActivity.this, ChatActivity.class);

		switch (groupPosition) {

		case 0:
			intent.putExtra("rid", teachers.get(childPosition).getUid());
			intent.putExtra("rn", teachers.get(childPosition).getTruename());
			break;
		case 1:
			intent.putExtra("rid", classmates.get(childPosition).getUid());
			intent.putExtra("rn", classmates.get(childPosition).getBabyname());
			break;
		case 2:
			intent.putExtra("rid", friends.get(childPosition).getFriendID());
			intent.putExtra("rn", friends.get(childPosition).getBabyname());
			break;
		// A group position other than 0 to 2 still starts the chat, with no extras.
		default:
			break;
		}
		startActivity(intent);
		overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_left_out);
	}

	@Override
	public View getPinnedHeader() {
		View view = View.inflate(getApplicationContext(),
				R.layout.layout_me_contacts_group, null);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(lp);
		return view;
	}

	@Override
	public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {

		TextView textView = (TextView) headerView.findViewById(R.id.group_text);
		textView.setText(group.get(firstVisibleGroupPos));
		switch (firstVisibleGroupPos) {

		case 0:
			textView.append("(" + teachers.size() + ")");
			break;
		case 1:
			textView.append("(" + classmates.size() + ")");
			break;

		case 2:
			textView.append("(" + friends.size() + ")");
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.me_contacts_search:

			// The search field is not focusable outside search mode, so a tap arrives here as a
			// click. The visibility check keeps taps inside an open search from running showSearch
			// again.
			if (cancleSearchBt.getVisibility() == View.GONE)
			{
				showSearch();
			}
			break;

		case R.id.cancleserch:

			cancleSearch();
			break;
		}
	}

	/**
	 * Clearing the text fires afterTextChanged, which empties the search results. Focus is then
	 * removed so the next tap on the field reaches onClick and opens search again.
	 */
	private void cancleSearch() {
		hideSoft();
		SoftUtils.hideSoft(searchEdittext, getApplicationContext());
		topLayout.setVisibility(View.VISIBLE);
		searchEdittext.setText("");
		clearSearchFocus();

		cancleSearchBt.setVisibility(View.GONE);
		searchResultlayout.setVisibility(View.GONE);
	}

	private void showSearch() {
		showSoft();
		// Focusability is turned back on before requestFocus; while the field is not focusable it
		// cannot take focus or typing.
		searchEdittext.setFocusable(true);
		searchEdittext.setFocusableInTouchMode(true);
		searchEdittext.requestFocus();

		topLayout.setVisibility(View.GONE);
		cancleSearchBt.setVisibility(View.VISIBLE);
		searchResultlayout.setVisibility(View.VISIBLE);
	}

	
	private void showSoft(){
		InputMethodManager imm = (InputMethodManager) searchEdittext.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Toggles the keyboard and then asks for it to be shown on the search field.
		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
		imm.showSoftInput(searchEdittext, 0);
	}
	
	private void hideSoft()
	{
		InputMethodManager imm = (InputMethodManager) searchEdittext
				.getContext().getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEdittext.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		
		Log.i("ContactsActivity", "搜索框中的文字" + s);
		// An empty query clears the results instead of matching every contact. Either way the
		// adapter is notified so the result list redraws.
		if(TextUtils.isEmpty(s)){
			if (search != null) {
				search.clear();
			}
		}else{
			setSearchDate(s);		
		}
		searchAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Rebuilds the results with a case-sensitive substring match on the same name shown in each
	 * group. Results come in group order: teachers, then classmates, then friends. A person who
	 * appears in two lists shows up twice.
	 */
	private void setSearchDate(Editable s) {
		if (search != null) {
			search.clear();
		}
		for (int i = 0; i < teachers.size(); i++) {
			if(teachers.get(i).getTruename().contains(s))
			{
				
				SearchEntry entry = new SearchEntry();
				entry.setId(teachers.get(i).getUid());
				entry.setImgurl(teachers.get(i).getImageurl());
				entry.setName(teachers.get(i).getTruename());
				search.add(entry);
				
			}
			
		}
		for (int i = 0; i < classmates.size(); i++) {
		
			if(classmates.get(i).getBabyname().contains(s))
			{
				
				SearchEntry entry = new SearchEntry();
				
				entry.setId(classmates.get(i).getUid());
				entry.setImgurl(classmates.get(i).getImageurl());
				entry.setName(classmates.get(i).getBabyname());
				search.add(entry);
				
			}
			
		}
		
		
		for (int i = 0; i < friends.size(); i++) {

			if(friends.get(i).getBabyname().contains(s))
			{
			
				SearchEntry entry = new SearchEntry();
				// Friend results store the friend id, matching the id openActivity sends for
				// friends, so a search hit opens the same chat as the row.
				entry.setId(friends.get(i).getFriendID());
				entry.setImgurl(friends.get(i).getImageurl());
				entry.setName(friends.get(i).getBabyname());
				search.add(entry);
			}
			
		}
	}


	/**
	 * Children are read straight from the three list fields by group position, so the adapter has
	 * to be notified after setDate swaps those fields.
	 */
	private class MyExpandableAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.layout_me_contacts_child, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.child_pro);

				// The portrait is sized to a square using the width from the application object.
				// This runs only when a view is first inflated, and recycled views keep that size.
				ViewGroup.LayoutParams params = holder.image.getLayoutParams();
				params.height = app.gethWidth();
				params.width = app.gethWidth();
				holder.image.setLayoutParams(params);

				holder.name = (TextView) convertView
						.findViewById(R.id.child_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Recycled views may still show another contact's portrait, so the placeholder is set
			// first. Any bitmap returned by findFile then replaces it.
			holder.image.setImageResource(R.drawable.ic_empty);
			String NetUrl = "";
			Bitmap bitmap = null;
			switch (groupPosition) {

			case 0:

				// The size guard only protects an empty list. Indexing the URL array by child
				// position assumes it is still aligned with the list, as setDate keeps it.
				if (teachers.size() > 0) {
					NetUrl = teachers.get(childPosition).getImageurl();
					bitmap = downUtil.findFile(getApplicationContext(),
							teacherUrls[childPosition], holder.image, NetUrl);
					holder.name.setText(teachers.get(childPosition)
							.getTruename());
				}
				break;

			case 1:

				if (classmates.size() > 0) {
					NetUrl = classmates.get(childPosition).getImageurl();
					bitmap = downUtil.findFile(getApplicationContext(),
							classmateUrls[childPosition], holder.image, NetUrl);
					holder.name.setText(classmates.get(childPosition)
							.getBabyname());
				}

				break;

			case 2:

				if (friends.size() > 0) {

					NetUrl = friends.get(childPosition).getImageurl();
					bitmap = downUtil.findFile(getApplicationContext(),
							friendsUrls[childPosition], holder.image, NetUrl);
					holder.name.setText(friends.get(childPosition)
							.getBabyname());
				}

				break;
			}

			if (bitmap != null) {
				holder.image.setImageBitmap(bitmap);
			}
			// The positions are copied into final locals so the click listener sees the values for
			// this row rather than the recycled view's later contents.
			final int group = groupPosition, child = childPosition;
			holder.image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(ContactsActivity.this, MeInformation.class);
					// A portrait tap opens the profile screen in "other" mode, while a row tap
					// opens chat. The id follows the same group mapping, with friends using their
					// friend id.
					i.putExtra("type", "other");
					i.putExtra("id", group == 0 ? teachers.get(child).getUid() : group == 1 ? classmates
							.get(child).getUid() : friends.get(child).getFriendID());
					startActivity(i);
				}
			});
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Positions outside 0 to 2 report no children.
			int count = 0;
			if (groupPosition == 0) {
				count = teachers.size();
			} else {
				if (groupPosition == 1) {
					count = classmates.size();
				} else {
					if (groupPosition == 2) {
						count = friends.size();
					}
				}
			}
			return count;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return group.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return group.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.layout_me_contacts_group, null);
			}

			TextView textView = (TextView) convertView
					.findViewById(R.id.group_text);
			textView.setText(group.get(groupPosition));
			switch (groupPosition) {

			case 0:
				textView.append("(" + teachers.size() + ")");
				break;
			case 1:
				textView.append("(" + classmates.size() + ")");
				break;

			case 2:
				textView.append("(" + friends.size() + ")");
				break;
			}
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

		class ViewHolder {
			ImageView image;
			TextView name;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		YouAnTongApp app = (YouAnTongApp) getApplication();
		app.removeActivity(this);
	}

	/**
	 * Message 1 is sent once per finished request, whether it succeeded or failed. The third
	 * message stops the refresh animation, reloads the fields from the application object and
	 * redraws both the grouped list and the search results.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				requestcount++;
				// all three list requests have finished
				if (requestcount == 3) {
					ptrFrame.refreshComplete();
					setDate();
					adapter.notifyDataSetChanged();
					searchAdapter.notifyDataSetChanged();
				}

			}
		};
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			
			// While search is open, Back only closes the search and consumes the event. Otherwise
			// the activity finishes with the slide-out animation and the event still goes to the
			// default handling.
			if(cancleSearchBt.getVisibility() == View.VISIBLE){
				cancleSearch();
				return true;
			}
			
			stopActivity();
		}
		  
		return super.onKeyDown(keyCode, event);
	}

	
	class SearchAdapter extends BaseAdapter {

	
	
		@Override
		public int getCount() {
			// The count comes from the current search field, which afterTextChanged and
			// setSearchDate fill.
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
			
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.layout_me_contacts_child, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.child_pro);

				ViewGroup.LayoutParams params = holder.image.getLayoutParams();
				params.height = app.gethWidth();
				params.width = app.gethWidth();
				holder.image.setLayoutParams(params);

				holder.name = (TextView) convertView
						.findViewById(R.id.child_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.image.setImageResource(R.drawable.ic_empty);
			String NetUrl = search.get(position).getImgurl();
			// The local path is a fixed directory prefix plus everything after the last '/' of the
			// image URL. For example, ".../img/b.jpg" becomes
			// "mnt/sdcard/appdata/img/portraitb.jpg". findFile is given both paths.
			String locUrl = "mnt/sdcard/appdata/img/portrait"
					+ NetUrl.substring(NetUrl.lastIndexOf("/") + 1);
			downUtil.findFile(
					getApplicationContext(), locUrl, holder.image, NetUrl);
			holder.name.setText(search.get(position).getName());
			
			
			return convertView;
		}

		
		class ViewHolder {
			ImageView image;
			TextView name;
		}
		

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

			Intent intent = new Intent(ContactsActivity.this, ChatActivity.class);
			// The position indexes the same search list the adapter is showing, so the chat opens
			// with that entry's id and name.
			intent.putExtra("rid", search.get(position).getId());
			intent.putExtra("rn", search.get(position).getName());
			startActivity(intent);
			overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_left_out);
	}
	
	/**
	 * With focus turned off, the first tap on the field is delivered as a click to onClick instead
	 * of placing a cursor. showSearch turns focus back on.
	 */
	private void clearSearchFocus(){
		searchEdittext.setFocusable(false);
		searchEdittext.setFocusableInTouchMode(false);
	}
	
}
