/*
 * Shows a paged list of videos for one type id, fetched by POST from a web service, with
 * pull-to-refresh at the top, load-more at the bottom and a popup for switching the type. onCreate
 * reads the "id" and "typeList" extras and wires the views, and setptr installs the refresh
 * handler, footer, adapter and scroll listener. onResume then starts a first load.
 * startAccessInternet runs each request on a new thread, moves the shared page counter according
 * to the mode, parses the reply into classicList and posts LOADDOWN to myHandler, which updates
 * the placeholder, notifies the adapter and closes the refresh header. Tapping a row opens
 * CourseDetailActivity with that video.
 */
package com.Calvibex.parentApp.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Calvibex.parentApp.BaseActivity;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.entrys.GetAllSeedTypeEntity;
import com.Calvibex.parentApp.entrys.SeedVideo;
import com.Calvibex.parentApp.utils.DisplayUtil;
import com.Calvibex.parentApp.utils.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own scroll listener, which drives load-more, and its own click listener for
 * the back arrow and the type selector.
 */
public class LiveClassicTypesListActivity extends BaseActivity implements AbsListView.OnScrollListener, View.OnClickListener {
    private ListView listView;
    /**
     * Mode codes for startAccessInternet: FIRST_LOAD and REFRESH both reset page to 1, while
     * LOADMORE advances it by one.
     */
    private int FIRST_LOAD = 0;
    private int REFRESH = 1;
    private int LOADMORE = 2;
    /**
     * The only message myHandler acts on; it is sent once after every request, whether the request
     * succeeded, failed or could not be parsed.
     */
    private static final int LOADDOWN = 0x01;
    private YouAnTongApp application;
    private String typeid;
    /**
     * Shared page counter, read when building each request and rolled back by the callbacks when a
     * load-more brings nothing.
     */
    private int page = 1;// 页数
    private int height;
    /**
     * Backing data for MyAdapter: replaced on a first load or refresh, appended to on load-more.
     */
    private List<SeedVideo> classicList = new ArrayList<SeedVideo>();
    /**
     * Types offered in the popup, taken from the "typeList" extra; it is replaced by an empty list
     * when absent so PopAdapter.getCount never sees null.
     */
    private List<GetAllSeedTypeEntity> typesList;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private RelativeLayout relativeLayout;
    private ImageView back;
    private ListView listview_pop;
    private int width;
    private PopupWindow popupWindow;
    private View popView;
    private WindowManager windowManager;
    private TextView tv_types;
    private View view_tran;

    private PtrClassicFrameLayout ptr_liveclassiclist;

    private LinearLayout pl;
    private ProgressBar bar;
    private TextView tx;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liveclassictypeslist);
        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        back = (ImageView) findViewById(R.id.lBack3);
        width = Util.getPhoneWidth_DP(this);
        height = Util.getPhoneHeight_DP(this);
        YouAnTongApp app = (YouAnTongApp) getApplication();
        app.addActivity(this);
        application = (YouAnTongApp) getApplication();
        // Current type filter, sent as "typeid" with every request and replaced when a popup entry
        // is picked.
        typeid = getIntent().getStringExtra("id");
        typesList = getIntent().getParcelableArrayListExtra("typeList");

        if (typesList == null){
            typesList = new ArrayList<>();
        }
        ptr_liveclassiclist = (PtrClassicFrameLayout) findViewById(R.id.ptr_liveclassiclist);

        listView = (ListView)findViewById(R.id.listView);
        tv_types = (TextView) findViewById(R.id.tv_types);


        tv_types.setOnClickListener(this);
        back.setOnClickListener(this);
        view_tran = findViewById(R.id.view_tran);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The footer added in setptr is also a list row, and its position equals
                // classicList.size(), so a tap on it must not index the list; with 10 videos the
                // footer is position 10 and the tap is ignored.
                if (i >= classicList.size()) {
                    return;
                }
                Intent intent = new Intent(LiveClassicTypesListActivity.this, CourseDetailActivity.class);
                // The cast relies on the SeedVideo instance being Serializable at runtime;
                // otherwise it throws ClassCastException.
                intent.putExtra("video", (Serializable) classicList.get(i));
                intent.putExtra("livetype", 2);
                startActivity(intent);
            }
        });
        initImageLoader();
        setptr();
    }

    private void initImageLoader(){
        imageLoader = ImageLoader.getInstance();
        // Every image state (loading, empty URI, failure) falls back to ic_default, and images are
        // cached in memory and on disk as RGB_565 bitmaps.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default)
                .showImageForEmptyUri(R.drawable.ic_default)
                .showImageOnFail(R.drawable.ic_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the list is reloaded from page 1 and any
        // extra pages loaded earlier are dropped.
        startAccessInternet(FIRST_LOAD, typeid);
    }

    private void initPopView(){
        // A new popup and adapter are built each time the selector opens, so the list always
        // reflects the current typesList.
        popView = View.inflate(this, R.layout.poplayout_liveclassictypeslist, null);
        listview_pop = (ListView) popView.findViewById(R.id.listview2);
        listview_pop.setAdapter(new PopAdapter());
        listview_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a type switches the filter and reloads from page 1 before the popup
                // closes.
                typeid = typesList.get(position).getId();
                startAccessInternet(FIRST_LOAD, typeid);
                popupWindow.dismiss();
            }
        });
        // Integer division runs first: on a 1080-pixel-wide screen 1080/3 is 360, times 2 gives
        // 720 pixels; the height wraps the list content.
        popupWindow = new PopupWindow(popView,DisplayUtil.GetDisplayMetrics(getApplicationContext()).widthPixels/3*2, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.update();
        popupWindow.setTouchable(true);
        // view_tran is shown while the popup is open and hidden again only by the dismiss listener
        // below.
        view_tran.setVisibility(View.VISIBLE);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                view_tran.setVisibility(View.GONE);
            }
        });
    }

    private void setptr(){
        // setptr must run after listView and ptr_liveclassiclist are found; it also creates the
        // adapter that myHandler notifies, so it has to finish before any LOADDOWN arrives, which
        // onCreate guarantees by calling it before onResume loads.
        pl = (LinearLayout) findViewById(R.id.classnews_pl);
        bar = (ProgressBar) findViewById(R.id.classnews_pb);
        tx = (TextView) findViewById(R.id.classnews_tx);

        ptr_liveclassiclist.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {

                // A pull-down refresh reloads page 1 of the current type.
                startAccessInternet(REFRESH, typeid);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view1) {
                // Refresh is allowed only while the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, view, view1);
            }
        });

        ptr_liveclassiclist.setLastUpdateTimeRelateObject(this);
        // The header must be pulled 1.2 times its height against a resistance of 1.7; with
        // pull-to-refresh off, the refresh starts on release rather than while dragging.
        ptr_liveclassiclist.setResistance(1.7f);
        ptr_liveclassiclist.setRatioOfHeaderHeightToRefresh(1.2f);
        ptr_liveclassiclist.setDurationToClose(100);
        ptr_liveclassiclist.setDurationToCloseHeader(500);
        ptr_liveclassiclist.setPullToRefresh(false);

        ptr_liveclassiclist.setKeepHeaderWhenRefresh(true);

        LinearLayout layout = setfooterView();
        // The footer is added before setAdapter, the order ListView requires on older Android
        // versions for footers to appear.
        listView.addFooterView(layout);

        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
    }

    /**
     * 访问服务器数据的方法
     *
     * @param mode
     *            表示是首次加载还是刷新时加载还是加载更多时候的加载，共有{@link #FIRST_LOAD }、{@link #REFRESH}和
     *            {@link #LOADMORE }三种模式
     */
    private synchronized void startAccessInternet(final int mode, final String typeid) {

        // The method returns as soon as the thread starts; page changes and list updates happen
        // later on the worker thread and in the request callbacks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams();
                params.addBodyParameter("typeid", typeid);
                // Example: after two load-mores page is 3; a refresh or first load sets it back to
                // 1, and the next load-more asks for 2.
                if (mode == FIRST_LOAD || mode == REFRESH){
                    page = 1;
                }
                if (mode == LOADMORE){
                page += 1;
                }
                params.addBodyParameter("page", "" + page);
                // Page size is fixed at 10 items per request.
                params.addBodyParameter("num", "10");
                HttpUtils utils = new HttpUtils();
                utils.send(HttpRequest.HttpMethod.POST,
                        "http://api.example/LBBService.asmx/GetSeedVideo", params,
                        new RequestCallBack<String>() {

                            @Override
                            public void onSuccess(
                                    ResponseInfo<String> responseInfo) {
                                String result = responseInfo.result;
                                try {
                                    // Keeps the text between the first "{" and the last "}", then
                                    // from the first "[" onward parses it as a list of SeedVideo;
                                    // for a body such as {"x":[{...}]} obj is "x":[{...}] and
                                    // result2 is [{...}]. A body without "}" makes substring
                                    // throw, which lands in the catch.
                                    String obj = result.substring(
                                            result.indexOf("{") + 1,
                                            result.lastIndexOf("}"));
                                    // No "[" means there is no array in the reply, which is
                                    // treated as no data.
                                    if (obj.indexOf("[") != -1)// 判断是否有数据
                                    {
                                        String result2 = obj
                                                .substring(obj.indexOf("["));// 裁剪数组以前的字符段
                                        Gson gson = new Gson();
                                        Type type = new TypeToken<ArrayList<SeedVideo>>() {
                                        }.getType();
                                        List<SeedVideo> dataList = null;
                                        dataList = gson.fromJson(result2,
                                                type);
                                        if (mode == FIRST_LOAD || mode == REFRESH){
                                            // First load and refresh replace the list entirely;
                                            // load-more appends after the existing items.
                                            classicList.clear();
                                            classicList.addAll(dataList);
                                        }
                                        if (mode == LOADMORE){classicList.addAll(dataList);}
                                        // An empty page undoes the increment, so scrolling again
                                        // asks for the same page: page 3 empty goes back to 2, and
                                        // the next load-more requests 3 again.
                                        if (mode == LOADMORE && dataList.isEmpty()){page -= 1;}
                                    }
                                    else {//没有更多数据的时候设置加载更多显示框
                                        if (mode == LOADMORE){
                                            // Rolls back the load-more increment and shows "no
                                            // more" text in the footer; first loads and refreshes
                                            // with no array leave the list unchanged.
                                            page -= 1;
                                            footerTextView.setText("没有更多了");
                                        }
                                    }
                                    // If parsing throws, the catch below sends this message
                                    // instead, so the pull header still closes.
                                    myHandler.sendEmptyMessage(LOADDOWN);
                                } catch (Exception e) {
                                    // A parse failure on load-more also rolls the page back so the
                                    // same page is requested next time.
                                    if (mode == LOADMORE){
                                        page -= 1;
                                    }
                                    myHandler.sendEmptyMessage(LOADDOWN);
                                }
                            }

                            @Override
                            public void onFailure(HttpException arg0,
                                                  String arg1) {
                                // On network failure only a load-more changes state: the page is
                                // rolled back and the footer asks the user to check the network.
                                if (mode == LOADMORE){
                                    page -= 1;
                                    footerTextView.setText("无法加载，请检查网络");
                                }
                                myHandler.sendEmptyMessage(LOADDOWN);
                            }
                        });
            }
        }).start();
    }

    /**
     * 此方法仅仅用来处理子线程完成task之后的UI更新
     */

    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOADDOWN:
                    // With any items the placeholder layout is hidden; with none, its spinner is
                    // hidden, the nocontent image becomes its background and its text is cleared.
                    if (classicList.size()>0){
                        pl.setVisibility(View.GONE);
                    }
                    else {
                        bar.setVisibility(View.GONE);
                        BitmapDrawable bd = new BitmapDrawable(getResources(), Util.readBitMap(LiveClassicTypesListActivity.this,R.drawable.nocontent));
                        pl.setBackgroundDrawable(bd);
                        tx.setText("");
                    }
                    adapter.notifyDataSetChanged();

                    // Closes the pull header after every request, including first loads and
                    // load-mores, where it is not open.
                    ptr_liveclassiclist.refreshComplete();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 判断是否是手指放开状态
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && isBottom
                && isFullScreen()) {
            // Load-more fires only when scrolling stops with the last row (the footer) visible and
            // the rows filling the list, so a short list does not keep requesting page 2; each
            // such stop at the bottom sends another request, even after "no more" is shown.
            footerTextView.setVisibility(View.VISIBLE);
            // 有数据才能加载整个页面是一个完整的屏幕
            startAccessInternet(LOADMORE, typeid);
        }
    }
    /**
     * 判断是否整个页面是一个完整的屏幕，如果是根据是否到底判断是否显示加载更多
     *
     * @return true，是一个完整的屏幕；false，不是一个完整的屏幕
     */
    private boolean isFullScreen() {
        // Sums the heights of the rows currently attached to the list, footer included, and
        // compares the sum with the list height; three 200-pixel rows plus a 100-pixel footer make
        // 700, below a 1200-pixel list, so this returns false.
        int allItemHeight = 0;
        for (int i = 0; i < listView.getChildCount(); i++) {
            allItemHeight += listView.getChildAt(i).getHeight();
        }
        if (allItemHeight >= listView.getHeight())
            return true;
        else
            return false;
    }

    boolean isBottom;
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer, so this is true only when the footer is on screen;
        // first 5, visible 6, total 11 gives true.
        isBottom = firstVisibleItem + visibleItemCount == totalItemCount;
    }

    private MyAdapter adapter;

    /**
     * One row per video: room name, brief introduction, price and start time, with views reused
     * through a Holder stored in the row's tag.
     */
    class MyAdapter extends BaseAdapter {

        public MyAdapter() {
        }

        @Override
        public int getCount() {
            return classicList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position, not the video; the row click reads classicList directly
            // instead.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Holder holder;
            // A recycled view is reused only if it carries a Holder tag; otherwise the item layout
            // is inflated and its views looked up once.
            if (view != null && view.getTag() != null) {
                holder = (Holder) view.getTag();
            } else {
                holder = new Holder();
                view = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.item_liveclassiclist, null);
                holder.imageView = (ImageView) view.findViewById(R.id.imageView);
                holder.classicname = (TextView) view.findViewById(R.id.classicname);
                holder.classicInfo = (TextView) view.findViewById(R.id.classicInfo);
                holder.classicPrice = (TextView) view.findViewById(R.id.classicPrice);
                holder.classicTime = (TextView) view.findViewById(R.id.classicTime);
                view.setTag(holder);
            }
            holder.classicname.setText(classicList.get(i).getRoomname());
            holder.classicInfo.setText(classicList.get(i).getBriefintroduction());
            holder.classicPrice.setText(classicList.get(i).getMoney());
            holder.classicTime.setText(classicList.get(i).getStarttime());
            return view;
        }

        class Holder {
            private ImageView imageView;//图片
            private TextView classicname;
            private TextView classicInfo;
            private TextView classicPrice;
            private TextView classicTime;
        }
    }

    @Override
    public void onClick(View v) {
        // The back arrow finishes with a slide animation; tv_types toggles the popup, building a
        // new one each time it opens.
        switch (v.getId()){
            case R.id.lBack3:
                finish();
                overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
                break;
            case R.id.tv_types:
                if (popupWindow != null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                }else {
                    initPopView();
                    popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key closes an open popup first and finishes the activity only when no popup
            // is showing; in both cases the event is then passed on to super.
            if (popupWindow != null && popupWindow.isShowing()){
                popupWindow.dismiss();
            }else {
                finish();
                overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Lists the names in typesList, one text row per type, in the same order used by the popup
     * click handler.
     */
    class PopAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return typesList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView != null && convertView.getTag() != null){
                holder = (Holder) convertView.getTag();
            }else {
                holder = new Holder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_onlytv, null);
                // The type name goes into the TextView with id money in the item_onlytv layout.
                holder.typeName = (TextView) convertView.findViewById(R.id.money);
                convertView.setTag(holder);
            }
            holder.typeName.setText(typesList.get(position).getName());
            return convertView;
        }

        class Holder{
            private TextView typeName;
        }
    }
}
