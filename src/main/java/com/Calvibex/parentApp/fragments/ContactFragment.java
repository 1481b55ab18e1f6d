/*
 * Shows the user's contacts as an expandable list in three groups (teachers, classmates, friends),
 * with pinned group headers, pull-to-refresh and a name search. Each onResume copies the lists
 * cached on the application object into fresh local lists, builds the local image paths for every
 * contact, and reattaches the adapters, which read those fields directly. A pull-down sends one
 * request for teachers and one for classmates. For each JSON reply, loadfromnet replaces the local
 * list, the application copy and the user's stored database rows, then signals the handler, which
 * rebuilds the image paths and redraws the list. Typing in the search box filters all three lists
 * into one flat result list, and tapping a result opens a profile screen.
 */
package com.Calvibex.parentApp.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.activitys.MeInformation;
import com.Calvibex.parentApp.activitys.TableActivity;
import com.Calvibex.parentApp.customer.CircleImageView;
import com.Calvibex.parentApp.customer.PinnedHeaderExpandableListView;
import com.Calvibex.parentApp.customer.PinnedHeaderExpandableListView.OnHeaderUpdateListener;
import com.Calvibex.parentApp.entrys.Classmate;
import com.Calvibex.parentApp.entrys.Friend;
import com.Calvibex.parentApp.entrys.SearchEntry;
import com.Calvibex.parentApp.entrys.Teacher;
import com.Calvibex.parentApp.utils.DisplayUtil;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表界面
 */
public class ContactFragment extends Fragment implements OnChildClickListener, OnHeaderUpdateListener,
        OnClickListener, TextWatcher, OnItemClickListener {
    protected static final String TAG = "ContactFragment";
    /**
     * Context used for inflating views and looking up files. The one-argument constructor sets it;
     * if the fragment was built with the empty constructor, onCreateView sets it from
     * getActivity().
     */
    private Context mContext;
    private Activity mActivity;
    /**
     * 自定义的联系人列表（树形）
     */
    private PinnedHeaderExpandableListView contactsListview;
    /**
     * Pull-to-refresh container around the contact list. It is hidden while search mode is on, and
     * handler message 2 shows it again.
     */
    private PtrClassicFrameLayout ptrFrame;
    /**
     * 分组的名称数据
     */
    private ArrayList<String> group;
    /**
     * 老师的数据
     */
    private List<Teacher> teachers;
    /**
     * 老师图片的链接数组
     */
    private String[] teacherUrls;
    /**
     * 同学的数据
     */
    private List<Classmate> classmates;
    /**
     * 同学图片的链接数组
     */
    private String[] classmateUrls;
    /**
     * 朋友的数据
     */
    private List<Friend> friends;
    /**
     * 朋友图片的链接数组
     */
    private String[] friendsUrls;

    /**
     * 适配器
     */
    private MyExpandableAdapter adapter;
    /**
     * Application object that holds the cached contact lists, uid, password, class id and
     * database. setDate assigns it, so it stays null until the first onResume.
     */
    private YouAnTongApp app;
    private EditText searchEdittext;
    private View mView;
    private int requestcount;
    /**
     * Its visibility also serves as the search-mode flag. GONE means no search is active, and
     * onClick checks this before entering search mode.
     */
    public Button cancleSearchBt;
    private LinearLayout searchResultlayout;
    private ListView searchResultListview;
    private SearchAdapter searchAdapter;
    /**
     * 存放搜索结果的list
     */
    private ArrayList<SearchEntry> search;
    /**
     * Shared by both adapters to get avatar bitmaps from a local path; the target view and the
     * network URL are passed along with each lookup.
     */
    private ImageDownUtil downUtil;
    /**
     * 数据库实例
     */
    private DbUtils db;
    /**
     * Main-thread handler. Message 1 ends a refresh after a network reply, and message 2 restores
     * the contact list after a search is cancelled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Message 1 is posted once for each finished request, so one pull with two
                    // requests runs this twice. The path arrays are rebuilt here because
                    // getChildView indexes them by child position, so they must match the sizes of
                    // the newly filled lists before the list is redrawn.
                    ptrFrame.refreshComplete();
                    FileUtils utils = new FileUtils(mContext);
                    teacherUrls = utils.getTecLocPicUrl(teachers);
                    classmateUrls = utils.getClaLocPicUrl(classmates);
                    friendsUrls = utils.getFriLocPicUrl(friends);
                    adapter.notifyDataSetChanged();
                    break;

                case 2:
                    // Posted after cancleSearch, so the list, the bottom tab and the hidden
                    // keyboard are restored together.
                    ptrFrame.setVisibility(View.VISIBLE);
                    TableActivity.showTab();
                    SoftUtils.hideSoft(searchEdittext, mContext);
                    break;
                default:

                    break;
            }
        }
    };
    /**
     * Empty constructor the framework uses to recreate the fragment; mContext and mActivity are
     * then filled in by onCreateView.
     */
    public ContactFragment() {
    }

    @SuppressLint("ValidFragment")
    public ContactFragment(Context context) {
        this.mContext = context;
        this.mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.layout_me_contacts, null);
        // Fallback for the empty constructor: the host activity serves as both context and
        // activity.
        if (mContext == null) {
            mContext = getActivity();
            mActivity = getActivity();
        }
        // Hides any open keyboard when the view is created.
        SoftUtils.hideSoft(mActivity);
        initView();
        return mView;
    }

    @Override
    public void onResume() {
        // setDate must run first. It creates app, the lists, the path arrays and db, and the
        // adapters and refresh callbacks all read these. Reloading here also means data fetched
        // and stored on app while the fragment was away shows up on return.
        setDate();
        if (adapter != null) {
            // Setting the adapter again makes the list read the list objects that setDate just
            // replaced.
            contactsListview.setAdapter(adapter);
        }

        if (searchAdapter != null) {
            searchResultListview.setAdapter(searchAdapter);
        }

        // getCount counts visible rows. While every group is collapsed, that number equals the
        // three groups, and each of them is expanded.
        int count = contactsListview.getCount();
        for (int i = 0; i < count; i++) {
            contactsListview.expandGroup(i);
        }
        contactsListview.setOnChildClickListener(this);
        contactsListview.setOnHeaderUpdateListener(this);

        searchResultListview.setOnItemClickListener(this);
        super.onResume();
    }

    /**
     * Finds the views and wires the listeners. The adapters are created here but only attached in
     * onResume, after setDate has built the data they read.
     */
    private void initView() {
        searchEdittext = (EditText) mView.findViewById(R.id.me_contacts_search);
        cancleSearchBt = (Button) mView.findViewById(R.id.cancleserch);
        searchResultlayout = (LinearLayout) mView.findViewById(R.id.search_bg);
        searchResultListview = (ListView) mView.findViewById(R.id.searchResultlistview);

        // The search box starts out non-focusable, so a tap reaches onClick and enters search mode
        // instead of simply focusing the field.
        clearSearchFocus();
        searchEdittext.addTextChangedListener(this);
        searchEdittext.setOnClickListener(this);
        cancleSearchBt.setOnClickListener(this);
        contactsListview = (PinnedHeaderExpandableListView) mView
                .findViewById(R.id.contacts_expandablelistView);
        ptrFrame = (PtrClassicFrameLayout) mView.findViewById(R.id.contacts_ptrlayout);
        downUtil = new ImageDownUtil();
        adapter = new MyExpandableAdapter();
        searchAdapter = new SearchAdapter();
        setPtr();
    }

    private void setPtr() {
        ptrFrame.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                System.out.println("cccccccccccc");
                RequestParams tp = new RequestParams();
                tp.addBodyParameter("uid", app.getUid());
                tp.addBodyParameter("synnum", app.getPassword());
                loadfromnet(app, tp, "http://api.kindergarten.example/Service.asmx/GetTeacher");


                RequestParams cp = new RequestParams();
                cp.addBodyParameter("uid", app.getUid());
                cp.addBodyParameter("synnum", app.getPassword());
                loadfromnet(app, cp, "http://api.kindergarten.example/Service.asmx/GetGetClassMate");

            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                // A refresh may start only when the list content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        ptrFrame.setLastUpdateTimeRelateObject(this);// 仅关联本类
        ptrFrame.setResistance(1.7f);// 滑动阻力
        ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);// 释放刷新的距离与当前view高度的比例
        ptrFrame.setDurationToClose(200);// 回弹持续时间
        ptrFrame.setDurationToCloseHeader(500);// 回弹到刷新高度所用时间
        ptrFrame.setPullToRefresh(false);// 设置为释放刷新
        ptrFrame.setKeepHeaderWhenRefresh(true);// 刷新时保持头View

    }

    /**
     * Posts params to url and decides the entity type from url itself. The url must exactly equal
     * one of the three service addresses checked below, or the reply is not stored.
     */
    private void loadfromnet(final YouAnTongApp app, RequestParams params, final String url) {
        HttpUtils utils = new HttpUtils();
        utils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                // Cuts the JSON array out of the reply text. For a reply like
                // <string>[{...},{...}]</string>, the substring runs from the first '[' through
                // the last ']', dropping the wrapper around it.
                if (result.indexOf("[") != -1) {
                    String json = result.substring(result.indexOf("["),result.lastIndexOf("]")+1);
                    Gson gson = new Gson();
                    if (url.equals("http://api.kindergarten.example/Service.asmx/GetTeacher")) {
                        Type lt = new TypeToken<List<Teacher>>() {
                        }.getType();
                        ArrayList< Teacher> getteachers=gson.fromJson(json, lt);
                        // Walks by index and steps i back after each removal, so the element that
                        // moves into slot i is tested too. For example, with names A, blank, C,
                        // removing index 1 moves C to index 1, and C is then checked.
                        for (int i = 0; i < getteachers.size(); i++) {
                            Teacher teacher=getteachers.get(i);
                            if(teacher!=null&&teacher.getTruename()!=null&&!teacher.getTruename().trim().equals("")){
                                // Group 1 marks the row as a teacher. sid and curruid are set to
                                // the signed-in uid, so the delete below can find this user's
                                // rows.
                                teacher.setGroup(1);
                                teacher.setSid(app.getUid());
                                teacher.setCurruid(app.getUid());
                                teacher.setClassid(app.getClassid());
                                getteachers.set(i, teacher);
                            }else{
                                getteachers.remove(i);
                                i--;
                            }
                        }
                        // setDate reads the application copy on the next onResume. The local list
                        // is refilled in place, so the adapter sees the new contents without being
                        // replaced.
                        app.setTeachers(getteachers);
                        teachers.clear();
                        teachers.addAll(getteachers);
                        try {
                            // Deleting this user's rows before saving makes the stored table match
                            // the latest reply, instead of collecting teachers from earlier
                            // replies.
                            db.delete(Teacher.class, WhereBuilder.b("curruid","=",app.getUid()));
                            db.saveOrUpdateAll(getteachers);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    if (url.equals("http://api.kindergarten.example/Service.asmx/GetGetClassMate")) {
                        Type lt = new TypeToken<List<Classmate>>() {
                        }.getType();
                        List<Classmate> getclassmates = gson.fromJson(json, lt);
                        // Classmates are not filtered the way teachers are. Each one gets group 2
                        // plus the user's uid and class id, and the rows are then stored the same
                        // way as teachers.
                        for (Classmate classm : getclassmates) {
                            classm.setGroup(2);
                            classm.setCurruid(app.getUid());
                            classm.setClassid(app.getClassid());
                        }
                        app.setClassmates(getclassmates);
                        classmates.clear();
                        classmates.addAll(getclassmates);
                        System.out.println("cccccccc"+classmates.size());
                        try {
                            db.delete(Classmate.class, WhereBuilder.b("curruid","=",app.getUid()));
                            db.saveOrUpdateAll(getclassmates);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    // Friends are matched on the uid column instead of curruid, so both the
                    // tagging and the delete use uid.
                    if (url.equals("http://api.kindergarten.example/Service.asmx/GetFriends")) {
                        Type lt = new TypeToken<List<Friend>>() {
                        }.getType();
                        List<Friend> getfriends = gson.fromJson(json, lt);
                        for (Friend friend : getfriends) {
                            friend.setGroup(3);
                            friend.setSid(app.getUid());
                            friend.setUid(app.getUid());
                            friend.setClassid(app.getClassid());
                        }
                        app.setFriends(getfriends);
                        friends.clear();
                        friends.addAll(getfriends);
                        try {
                            db.delete(Friend.class, WhereBuilder.b("uid","=",app.getUid()));
                            db.saveOrUpdateAll(getfriends);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }

                    Log.i(TAG, "加载列表完成");

                }else{
                    // A reply with no '[' counts as an empty list. The matching local list is
                    // emptied and the user's stored rows of that type are deleted; the application
                    // copy stays as it was.
                    boolean isTeacher = url.equals("http://api.kindergarten.example/Service.asmx/GetTeacher");
                    boolean isClassmate = url.equals("http://api.kindergarten.example/Service.asmx/GetGetClassMate");
                    boolean isFriend = url.equals("http://api.kindergarten.example/Service.asmx/GetFriends");
                    if (isTeacher) teachers.clear();
                    if (isClassmate) classmates.clear();
                    if (isFriend) friends.clear();

                    try {
                        if (isTeacher) db.delete(Teacher.class, WhereBuilder.b("curruid","=",app.getUid()));
                        if (isClassmate) db.delete(Classmate.class, WhereBuilder.b("curruid","=",app.getUid()));
                        if (isFriend) db.delete(Friend.class, WhereBuilder.b("uid","=",app.getUid()));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }

                // Message 1 is sent after either branch, so the refresh indicator closes and the
                // redraw picks up whatever the lists now hold.
                if(handler!=null){
                    handler.sendEmptyMessage(1);
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failure also sends message 1, so the refresh indicator closes and the list is
                // redrawn from the unchanged data.
                if(handler!=null){
                    handler.sendEmptyMessage(1);
                }
                Log.i(TAG, "加载失败");

            }
        });
    }

    /**
     * 给3个表设置数据
     */
    private void setDate() {
        // Builds separate list objects on every call and copies the application's entries into
        // them, so clearing or refilling the local lists does not change the application's lists.
        app = (YouAnTongApp) mActivity.getApplication();
        group = new ArrayList<String>();
        search = new ArrayList<SearchEntry>();
        teachers = new ArrayList<Teacher>();
        if (app.getTeachers() != null) {
            teachers.addAll(app.getTeachers());
            // Only the teacher list is cleaned here; classmates and friends are copied as they
            // are.
            cutNull();
        }
        classmates = new ArrayList<Classmate>();
        if (app.getClassmates() != null) {
            classmates.addAll(app.getClassmates());
        }
        friends = new ArrayList<Friend>();
        if (app.getFriends() != null) {
            friends.addAll(app.getFriends());
        }
        // The order of these titles is the group index used by every switch in this class: 0 for
        // teachers, 1 for classmates, 2 for friends.
        group.add("教师列表");
        group.add("同学列表");
        group.add("朋友列表");

        FileUtils utils = new FileUtils(mContext);
        // Each array is built from the list passed in, so index i of teacherUrls belongs to
        // teachers.get(i), and the same holds for the other two pairs.
        teacherUrls = utils.getTecLocPicUrl(teachers);
        classmateUrls = utils.getClaLocPicUrl(classmates);
        friendsUrls = utils.getFriLocPicUrl(friends);

        // The database is created lazily on the application and shared. loadfromnet needs db to be
        // set before any refresh reply arrives.
        if (app.db == null) {
            app.createDbUtil();
        }
        db = app.db;
    }

    /**
     * 列表数据中去掉自己
     */
    private void cutSelf() {
        // Removes classmates whose uid equals the signed-in uid. It depends on app, which setDate
        // assigns.
        for (int i = 0; i < classmates.size(); i++) {
            if (classmates.get(i).getUid().equals(app.getUid())) {
                classmates.remove(i);
            }
        }
    }

    /**
     * 去掉老师列表中无存在的老师
     */
    private void cutNull() {
        // Drops only teachers whose name is exactly the empty string; whitespace-only names stay.
        // The i-- keeps the next element from being skipped after a removal.
        for (int i = 0; i < teachers.size(); i++) {
            if ("".equals(teachers.get(i).getTruename())) {
                teachers.remove(i);
                i--;
            }
        }
    }

    /**
     * 标题栏返回键的监听方法
     */
    public void back(View v) {
        // Click handler for the title bar's back button; it closes the host activity.
        stopActivity();
    }

    public void stopActivity() {
        mActivity.finish();
        // Called right after finish so the slide animation replaces the default exit transition.
        mActivity.overridePendingTransition(R.anim.base_slide_left_in,
                R.anim.base_slide_right_out);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        // Sets the shared TOWHERE flag to 0 before opening; taps on search results and avatars set
        // it to 1 instead.
        YouAnTongApp.TOWHERE = 0;
        openActivity(groupPosition, childPosition);
        // Returning false means this listener does not mark the click as handled.
        return false;
    }

    private void openActivity(int groupPosition, int childPosition) {


    }

    @Override
    public View getPinnedHeader() {
        // Returns a new header view from the group row layout; updatePinnedHeader fills in its
        // text.
        View view = View.inflate(mContext.getApplicationContext(), R.layout.layout_me_contacts_group,
                null);
        // Full width and content height, so the pinned header lines up with the group rows
        // underneath.
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
        // Shows the title of the first visible group followed by its member count. For example,
        // group 1 with 12 classmates shows the classmates title followed by (12). Any exception,
        // such as a position outside the three groups, is swallowed and leaves the header text as
        // it was.
        TextView textView = (TextView) headerView.findViewById(R.id.group_text);
        try {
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

        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me_contacts_search:
                // Tapping the search box hides the bottom tab. Search mode, the keyboard and
                // hiding the list follow only when the mode is not already on.
                TableActivity.hideTab();
                if (cancleSearchBt.getVisibility() == View.GONE) {
                    showSearch();
                    showSoft();
                    ptrFrame.setVisibility(View.GONE);
                }
                break;
            case R.id.cancleserch:
                // Cancelling shows the tab, resets the search views, and posts message 2 to bring
                // the list back and hide the keyboard.
                TableActivity.showTab();
                cancleSearch();
                handler.sendEmptyMessage(2);
                break;
            default:
                break;
        }
    }

    /**
     * 结束搜索状态，还原到原来的状态
     */
    public void cancleSearch() {
        // Clearing the text fires afterTextChanged, which empties the results and refreshes the
        // result list.
        searchEdittext.setText("");
        clearSearchFocus();
        cancleSearchBt.setVisibility(View.GONE);
        searchResultlayout.setVisibility(View.GONE);
    }

    /**
     * 设置搜索框的状态为搜索状态
     */
    private void showSearch() {
        // Focus is turned back on here because clearSearchFocus turned it off; without this the
        // keyboard would have no field to type into.
        searchEdittext.setFocusable(true);
        searchEdittext.setFocusableInTouchMode(true);
        searchEdittext.requestFocus();
        cancleSearchBt.setVisibility(View.VISIBLE);
        searchResultlayout.setVisibility(View.VISIBLE);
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
        // Runs after every edit. Empty text empties the results; otherwise the results are rebuilt
        // from scratch. The result list is refreshed in both cases.
        Log.i("ContactsActivity", "搜索框中的文字" + s);
        if (TextUtils.isEmpty(s)) {
            if (search != null) {
                search.clear();
            }

        } else {
            setSearchDate(s);
        }
        searchAdapter.notifyDataSetChanged();

    }

    /**
     * 设置搜索的文本框过滤数据
     *
     * @param s 输入的内容
     */
    private void setSearchDate(Editable s) {
        // Matching is a case-sensitive substring test on the display name. Results come in group
        // order (teachers, then classmates, then friends), and each is tagged with its kind label.
        // Typing "an" matches every name that contains "an".
        if (search != null) {
            search.clear();
        }
        for (int i = 0; i < teachers.size(); i++) {
            if (teachers.get(i).getTruename().contains(s)) {
                SearchEntry entry = new SearchEntry();
                entry.setId(teachers.get(i).getUid());
                entry.setImgurl(teachers.get(i).getImageurl());
                entry.setName(teachers.get(i).getTruename());
                entry.setZhiwei("教师");
                search.add(entry);
            }
        }
        for (int i = 0; i < classmates.size(); i++) {
            if (classmates.get(i).getBabyname().contains(s)) {
                SearchEntry entry = new SearchEntry();
                entry.setId(classmates.get(i).getUid());
                entry.setImgurl(classmates.get(i).getImageurl());
                entry.setName(classmates.get(i).getBabyname());
                entry.setZhiwei("同学");
                search.add(entry);
            }
        }
        for (int i = 0; i < friends.size(); i++) {
            if (friends.get(i).getBabyname().contains(s)) {
                SearchEntry entry = new SearchEntry();
                // Friend results use the friend id, while teacher and classmate results use uid;
                // onItemClick compares this id with the signed-in uid.
                entry.setId(friends.get(i).getFriendID());
                entry.setImgurl(friends.get(i).getImageurl());
                entry.setName(friends.get(i).getBabyname());
                entry.setZhiwei("朋友");
                search.add(entry);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // A result whose id is the signed-in uid opens the user's own profile with a slide
        // animation. Any other id opens the same screen with type "other" and that id, after
        // setting TOWHERE to 1.
        if (search.get(position).getId().equals(app.getUid())) {
            startActivity(new Intent(mActivity, MeInformation.class));
            mActivity.overridePendingTransition(R.anim.base_slide_right_in,
                    R.anim.base_slide_left_out);
        } else {
            YouAnTongApp.TOWHERE = 1;
            Intent i = new Intent(mActivity, MeInformation.class);
            i.putExtra("type", "other");
            i.putExtra("id", search.get(position).getId());
            startActivity(i);
        }
    }

    /**
     * 关闭搜索框的焦点
     */
    private void clearSearchFocus() {
        // A non-focusable text field still receives clicks, so taps go to onClick, which calls
        // showSearch to turn focus back on.
        searchEdittext.setFocusable(false);
        searchEdittext.setFocusableInTouchMode(false);
    }

    /**
     * 弹出虚拟键盘
     */
    private void showSoft() {
        InputMethodManager imm = (InputMethodManager) searchEdittext
                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the keyboard first, then asks for it on the search box.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        // 显示或者隐藏输入法
        imm.showSoftInput(searchEdittext, 0);
    }

    /**
     * 隐藏虚拟键盘
     */
    private void hideSoft() {
        InputMethodManager manager = (InputMethodManager) searchEdittext
                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard attached to the search box's window.
        manager.hideSoftInputFromWindow(searchEdittext.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 搜索结果ListView的适配器
     */
    class SearchAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows the search list, which afterTextChanged rebuilds before
            // notifying.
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
            // Recycles rows through a ViewHolder. When a row is first created, the avatar is sized
            // to app.gethWidth() in both directions.
            if (convertView == null) {
                convertView = View.inflate(mContext.getApplicationContext(),
                        R.layout.layout_me_contacts_child, null);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.child_pro);
                LayoutParams params = holder.image.getLayoutParams();
                params.height = app.gethWidth();
                params.width = app.gethWidth();
                holder.image.setLayoutParams(params);
                holder.name = (TextView) convertView
                        .findViewById(R.id.child_name);
                holder.zhiwei = (TextView) convertView
                        .findViewById(R.id.tv_zhiwei);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(search.get(position).getName());
            // The placeholder is set first, so a recycled row does not keep the previous person's
            // picture. It is then replaced with whatever findFile returns.
            holder.image.setImageResource(R.drawable.ic_empty);
            String NetUrl = search.get(position).getImgurl();
            // The local path is the fixed portrait prefix followed directly by the last path
            // segment of the URL. For example, .../img/a.jpg becomes
            // mnt/sdcard/calvibex/img/portraita.jpg.
            String locUrl = "mnt/sdcard/calvibex/img/portrait"
                    + NetUrl.substring(NetUrl.lastIndexOf("/") + 1);
            Bitmap bitmap = downUtil.findFile(mActivity.getApplicationContext(), locUrl,
                    holder.image, NetUrl);
            holder.image.setImageBitmap(bitmap);
            holder.zhiwei.setText(search.get(position).getZhiwei());
            return convertView;
        }

        class ViewHolder {
            ImageView image;
            TextView name;
            TextView zhiwei;
        }
    }

    /**
     * Adapter for the three-group list. It reads group, the three lists and the three path arrays
     * from the fragment each time it draws, so refilling those fields and calling
     * notifyDataSetChanged is enough to redraw.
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
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            // bitmap stays null unless a lookup returns one; the avatar click listener below is
            // attached only in that case.
            Bitmap bitmap = null;
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.layout_me_contacts_child,
                        null);
                holder = new ViewHolder();
                holder.image = (CircleImageView) convertView
                        .findViewById(R.id.child_pro);

                /**
                 * 设置头像的大小
                 */
                LayoutParams params = holder.image.getLayoutParams();
                // The avatar is sized to 45 dp, converted with the display density, once for each
                // newly created row.
                DisplayMetrics displayMetrics = new DisplayMetrics();
                Display display = mActivity.getWindowManager().getDefaultDisplay();
                display.getMetrics(displayMetrics);
                params.width = DisplayUtil.dip2px(45f, displayMetrics.density);
                params.height = DisplayUtil.dip2px(45f, displayMetrics.density);

                holder.image.setLayoutParams(params);

                holder.tv_zhiwei = (TextView) convertView.findViewById(R.id.tv_zhiwei);
                holder.name = (TextView) convertView.findViewById(R.id.child_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Resets a recycled row's image before the group switch fills it in.
            holder.image.setImageResource(R.drawable.no);
            switch (groupPosition) {
                case 0:
                    // The path arrays are indexed by child position, so they must run parallel to
                    // the lists. An out-of-range index throws inside the try, and the exception is
                    // swallowed, leaving the row with its placeholder image.
                    if (teachers.size() > 0 && teacherUrls.length > 0) {
                        try {
                            String teaNetUrl = teachers.get(childPosition)
                                    .getImageurl();
                            bitmap = downUtil.findFile(mContext,
                                    teacherUrls[childPosition], holder.image,
                                    teaNetUrl);
                            holder.name.setText(teachers.get(childPosition)
                                    .getTruename());
                            holder.tv_zhiwei.setText("教师");
                        } catch (Exception e) {
                        }
                    }
                    break;

                case 1:
                    if (classmates.size() > 0 && classmateUrls.length > 0) {
                        try {
                            String claNetUrl = classmates.get(childPosition)
                                    .getImageurl();
                            bitmap = downUtil.findFile(mContext,
                                    classmateUrls[childPosition], holder.image,
                                    claNetUrl);
                            holder.name.setText(classmates.get(childPosition)
                                    .getBabyname());
                            holder.tv_zhiwei.setText("同学");
                        } catch (Exception e) {
                        }

                    }
                    break;

                case 2:
                    if (friends.size() > 0 && friendsUrls.length > 0) {
                        try {
                            String friNetUrl = friends.get(childPosition)
                                    .getImageurl();
                            // Friend lookups get the application context, while the other two
                            // groups pass mContext.
                            bitmap = downUtil.findFile(mContext.getApplicationContext(),
                                    friendsUrls[childPosition], holder.image,
                                    friNetUrl);
                            holder.name.setText(friends.get(childPosition)
                                    .getBabyname());
                            holder.tv_zhiwei.setText("朋友");
                        } catch (Exception e) {
                        }

                    }
                    break;

                default:
                    break;
            }

            // Each binding that finds a bitmap installs a listener that captures that binding's
            // group and child positions. The listener opens that person's profile, using uid for
            // teachers and classmates and friend id for friends.
            if (bitmap != null) {
                holder.image.setImageBitmap(bitmap);
                holder.image.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Avatar taps set TOWHERE to 1 and open the profile with type "other".
                        YouAnTongApp.TOWHERE = 1;
                        Intent i = new Intent(mActivity, MeInformation.class);
                        i.putExtra("type", "other");
                        switch (groupPosition) {
                            case 0:
                                i.putExtra("id", teachers.get(childPosition)
                                        .getUid());
                                break;

                            case 1:
                                i.putExtra("id", classmates.get(childPosition)
                                        .getUid());

                                break;

                            case 2:
                                i.putExtra("id", friends.get(childPosition)
                                        .getFriendID());
                                break;
                            default:
                                break;
                        }
                        startActivity(i);
                    }
                });

            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Maps groups 0, 1 and 2 to the teacher, classmate and friend counts; any other index
            // has no children.
            return groupPosition == 0 ? teachers.size()
                    : groupPosition == 1 ? classmates.size()
                    : groupPosition == 2 ? friends.size() : 0;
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

        /**
         * Uses the same title-plus-count text as updatePinnedHeader, so the pinned header matches
         * the row it covers. For example, three teachers show the teachers title followed by (3).
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mContext.getApplicationContext(),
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

                default:
                    break;
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are not stable; getGroupId and getChildId return 0 for every position.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable for onChildClick to receive row taps.
            return true;
        }

        class ViewHolder {
            CircleImageView image;
            TextView name;
            TextView tv_zhiwei;
        }

    }


}
