/*
 * Shows a paged list of news items for the user's class, fetched by POST and cached in a local
 * DbUtils table filtered by uid. onCreate builds the views and pull-to-refresh header, then starts
 * a first load. startAccessInternet runs each request in one of three modes: first load, pull-down
 * refresh or load more. The callback parses the reply, updates the shared newss list and the page
 * counter, writes the cache on another thread, and then posts REFRESH to the handler, which
 * redraws the list and closes the header. Scrolling to the bottom of a screen-filling list
 * triggers load more, and the scroll position saved when scrolling stops is restored in onResume.
 */
package com.Calvibex.parentApp.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.entrys.ParkNews;
import com.Calvibex.parentApp.utils.Timeutil;
import com.Calvibex.parentApp.utils.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ParkNewsActivity extends Activity implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {
    private static final String TAG = "ParkNews";
    private ListView newslist;
    /**
     * Shared by the adapter, the handler and the request callbacks; the failure path replaces the
     * list object itself, so other code must read the field each time and not keep its own
     * reference.
     */
    private List<ParkNews> newss;
    private ProgressBar bar;
    private LinearLayout pl;
    private TextView tx;
    /**
     * Empty-state background bitmap, kept here only so onDestroy can recycle it.
     */
    private Bitmap bm;
    private DbUtils db;
    private YouAnTongApp application;
    private ParkNewsAdapter adapter;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * One-based server page number: reset to 1 for a first load or refresh, increased for load
     * more, and decreased again when a load-more request fails.
     */
    private int page = 1;
    private PtrClassicFrameLayout ptrFrame;
    private TextView footerTextView;
    /**
     * mFirstItem and mFirstItemTop hold the first visible row and its top offset, recorded when
     * scrolling stops and applied in onResume.
     */
    int mFirstItem = 0;
    int mFirstItemTop = 0;

    /**
     * Fallback pictures for rows without an image URL, picked by row position modulo 11.
     */
    TypedArray arrImg;

    /**
     * REFRESH is both a request mode and the only message code the handler acts on.
     */
    private static final int REFRESH = 1;
    private static final int LOADMORE = 2;
    private static final int LOADDOWN = 1;
    private static final int FIRST_LOAD = 0;

    YouAnTongApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parknews);
        app = (YouAnTongApp) getApplication();
        app.addActivity(this);
        // The shared DbUtils instance lives on the application object and is created on first use.
        if (app.db == null) {
            app.createDbUtil();
        }
        db = app.db;
        try {
            // A failure to create the table is only logged; later cache reads and writes catch
            // their own DbException.
            db.createTableIfNotExist(ParkNews.class);
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        init();
        // The footer is added before setAdapter, which older ListView versions require for header
        // and footer views.
        LinearLayout layout = setfooterView();
        newslist.addFooterView(layout);
        // init has just made newss a new empty list, so this first load runs on every creation.
        if (newss.size() == 0) {
            startAccessInternet(FIRST_LOAD);
        }
        if (adapter == null) {
            adapter = new ParkNewsAdapter();
        }
        newslist.setAdapter(adapter);

    }

    protected void onResume() {
        // Before any scroll has stopped, both saved values are 0, which puts the list at its top.
        newslist.setSelectionFromTop(mFirstItem, mFirstItemTop);
        super.onResume();
    }

    /**
     * 初始化
     */
    private void init() {
        application = (YouAnTongApp) getApplication();
        pl = (LinearLayout) findViewById(R.id.classnews_pl);
        bar = (ProgressBar) findViewById(R.id.classnews_pb);
        tx = (TextView) findViewById(R.id.classnews_tx);
        newslist = (ListView) findViewById(R.id.classnewslistview);
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.classnews_ptrlayout);
        // 调用ptr初始化函数
        setptr();
        newslist.setOnScrollListener(this);
        initImageLoader();
        // 获取图片资源
        arrImg = getResources().obtainTypedArray(R.array.newsImageIds);
        // newss starts empty, so the else branch below does not run here and the placeholder pl
        // stays visible until the handler hides it.
        newss = new ArrayList<>();
        try {
            if (newss.size() == 0) {
                newss = new ArrayList<>();
            } else {
                pl.setVisibility(View.GONE);
            }
        } catch (Exception e1) {

        }
        newslist.setOnItemClickListener(this);
    }

    /**
     * 给pulltorefresh设置属性
     */
    private void setptr() {
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh may start only when the content is already scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                startAccessInternet(REFRESH);
            }
        });
        // The header's last-update time is stored against this activity object.
        ptrFrame.setLastUpdateTimeRelateObject(this);
        // The user must pull 1.2 times the header height against a resistance of 1.7; with
        // pull-to-refresh off, the refresh starts on release, and the header stays open until
        // refreshComplete.
        ptrFrame.setResistance(1.7f);
        ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        ptrFrame.setDurationToClose(100);
        ptrFrame.setDurationToCloseHeader(500);
        ptrFrame.setPullToRefresh(false);
        ptrFrame.setKeepHeaderWhenRefresh(true);
    }

    /**
     * 初始化imageloader
     */
    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        // ic_default is shown while loading, for an empty URI and on failure; RGB_565 stores two
        // bytes per pixel, which halves memory compared with ARGB_8888.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default).showImageForEmptyUri(R.drawable.ic_default).showImageOnFail(R.drawable.ic_default).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /*
     * 获取数据的方法
	 */
    private synchronized void startAccessInternet(final int mode) {
        // synchronized only covers starting the thread; the request and the changes to page happen
        // inside it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams();
                params.addBodyParameter("comid", application.getComid());
                params.addBodyParameter("classid", application.getClassid());
                // 首次加载和下拉刷新从第一页开始，加载更多则翻到下一页
                if (mode == FIRST_LOAD || mode == REFRESH) {
                    page = 1;
                }
                if (mode == LOADMORE) {
                    page++;
                }
                // Ten items per page; the page number sent is the value of page after the mode has
                // changed it.
                params.addBodyParameter("num", "10");
                params.addBodyParameter("page", "" + page);
                params.addBodyParameter("type", "P");
                params.addBodyParameter("synnum", application.getPassword());
                HttpUtils httpUtils = new HttpUtils();
                // The send is asynchronous; onSuccess or onFailure below carries on with the same
                // mode value.
                httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.example/LBBService.asmx/GetNewsByClassid", params,
                        new RequestCallBack<String>() {

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {

                                String result = responseInfo.result;

                                String s1 = "";
                                try {
                                    // Keeps the text between the first "{" and the last "}"; for
                                    // "a{b[1]}c" s1 becomes "b[1]". Without braces the call is
                                    // substring(0, -1), which throws, and a null result throws
                                    // too; both cases are sent to onFailure.
                                    s1 = result.substring(result.indexOf("{") + 1,
                                            result.lastIndexOf("}") );
                                } catch (Exception e) {
                                    onFailure(null, "");
                                    return;
                                }

                                // The JSON array is taken from the first "[" of s1 to its end.
                                if (s1.indexOf("[") != -1) {
                                    String json = s1
                                            .substring(s1.indexOf("["));
                                    // Array text of 9 characters or fewer, such as "[]", is
                                    // treated as holding no items.
                                    if (json.length() > 9) {
                                        Gson gson = new Gson();
                                        Type type = new TypeToken<ArrayList<ParkNews>>() {
                                        }.getType();
                                        final ArrayList<ParkNews> list = gson.fromJson(
                                                json, type);
                                        for (ParkNews parkNews : list) {
                                            // Each item is stamped with the current uid so cached
                                            // rows can be filtered and deleted per user.
                                            parkNews.setUid(application.getUid());
                                        }
                                        // 如果是第一次加载，那么将数据保存到缓存中
                                        if (mode == FIRST_LOAD) {
                                            newss.clear();
                                            newss.addAll(list);
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        db.saveOrUpdateAll(list);
                                                    } catch (DbException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }).start();
                                        }
                                        // 如果是下拉刷新，那么判断第一条是不是相同
                                        if (mode == REFRESH) {
                                            // The list is replaced only when the new page has
                                            // items and its first nid differs from the current
                                            // first one or the list is empty. If both first nids
                                            // match, for example "5" and "5", the list and the
                                            // cache stay as they are.
                                            if (!list.isEmpty() && (newss.isEmpty()
                                                    || !list.get(0).getNid().equals(newss.get(0).getNid()))) {
                                                newss.clear();
                                                newss.addAll(list);
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // 先删除，再写入
                                                        try {
                                                            // The user's old rows are deleted before the save,
                                                            // so items no longer returned by the server leave
                                                            // the cache.
                                                            db.delete(ParkNews.class, WhereBuilder.b("uid", "=", application.getUid()));
                                                            db.saveAll(list);
                                                        } catch (DbException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }).start();
                                            }
                                        }
                                        // 如果是加载更多，那么将更多数据添加进集合
                                        if (mode == LOADMORE) {

                                            // Load more appends the new page; an empty page sets
                                            // the footer to its "no more" text.
                                            newss.addAll(list);
                                            if (list != null && list.size() == 0) {
                                                footerTextView.setText("没有更多了");
                                            }
                                        }
                                    } else if (mode == LOADMORE) {
                                        footerTextView.setText("没有更多了");
                                    }

                                } else {// 已加载全部
                                    if (mode == LOADMORE) {
                                        footerTextView.setText("没有更多了");
                                    }
                                }
                                // 发送消息
                                handler.sendEmptyMessage(REFRESH);
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                // On a failed first load the list is refilled from this user's
                                // cached rows; any error during the read leaves an empty list
                                // instead.
                                if (mode == FIRST_LOAD) {
                                    // 如果出现异常则加载缓存
                                    // 第二次请求的时候，如果网络异常则加载上一次加载的数据
                                    try {
                                        newss = db
                                                .findAll(Selector.from(ParkNews.class).where(
                                                        "uid", "=",
                                                        application.getUid()));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        newss = new ArrayList<ParkNews>();
                                    }
                                }

                                if (mode == LOADMORE) {
                                    // Undoes the increment so the next attempt asks for the same
                                    // page again: a failure while loading page 3 sets page back to
                                    // 2, and the next load more requests 3.
                                    page--;
                                    footerTextView.setText("无法加载，请检查网络");
                                }
                                handler.sendEmptyMessage(REFRESH);
                                print("访问网络失败");
                            }
                        });
            }
        }).start();

    }

    /*
     * 将数据加载到界面
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Runs on the main thread, where the views and the adapter may be touched.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH:
                    // 不管刷新是否成功，都得将刷新视图消失
                    if (newss.size() > 0) {
                        pl.setVisibility(View.GONE);
                    } else {
                        bar.setVisibility(View.GONE);
                        bm = Util.readBitMap(ParkNewsActivity.this, R.drawable.nocontent);
                        BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
                        pl.setBackgroundDrawable(bd);
                        tx.setText("");
                    }
                    adapter.notifyDataSetChanged();
                    // Called after every load, including first loads and load more when no pull is
                    // active, so the header always closes.
                    ptrFrame.refreshComplete();
                    break;
            }
        }

        ;
    };

    private void print(String s) {
        Log.i(TAG, s);

    }

    /**
     * 返回
     *
     * @param v
     */
    public void back(View v) {
        stopActivity();
    }

    private void stopActivity() {
        finish();
        overridePendingTransition(R.anim.base_slide_left_in,
                R.anim.base_slide_right_out);
    }

    /**
     * Overloads startActivity with a list position and copies that item's fields into the detail
     * screen's extras.
     */
    private void startActivity(int position) {
        Intent intent = new Intent(this, ClassNewsItemActivity.class);
        intent.putExtra("id", newss.get(position).getNid());
        intent.putExtra("title", newss.get(position).getTitle());
        intent.putExtra("content", newss.get(position).getContent());
        intent.putExtra("time", newss.get(position).getLasttime());
        intent.putExtra("teaname", newss.get(position).getTeaname());
        //如果类型是“园所新闻”，传2；其他情况都视为班级新闻，传0
        if ("园所新闻".equals(newss.get(position).getNewtype())) {
            intent.putExtra("where", 2);
        } else {
            intent.putExtra("where", 0);
        }
        intent.putExtra("zid", newss.get(position).getTeaid());
        startActivity(intent);

        overridePendingTransition(R.anim.base_slide_right_in,
                R.anim.base_slide_left_out);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer row's position equals newss.size(), so this check makes taps on it do
        // nothing; with 10 items, position 10 fails 10 <= 9.
        if (position <= newss.size() - 1) {

            startActivity(position);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK; the slide-out animation is set first, and the super call
        // still receives the key.
        if (keyCode == 4) {
            stopActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads newss directly, so notifyDataSetChanged must follow any change to the list.
     */
    class ParkNewsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return newss.size();
        }

        @Override
        public Object getItem(int position) {
            return newss.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are recycled; the holder stored as the tag saves the findViewById lookups
            // on reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.item_newnews, null);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.teachername = (TextView) convertView.findViewById(R.id.author);
                holder.lasttiem = (TextView) convertView.findViewById(R.id.time);
                holder.img_src = (ImageView) convertView.findViewById(R.id.img_src);
                holder.newsType = (ImageView) convertView.findViewById(R.id.newsType);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.title.setText(newss.get(position).getTitle());
            holder.teachername.setText("作者：" + newss.get(position).getTeaname());
            holder.lasttiem.setText(Timeutil.parseTime(newss.get(position)
                    .getLasttime()));
            // Rows with a non-empty image URL load it through the image loader; other rows use
            // arrImg, so position 13 gets index 2.
            if (newss.get(position).getImgsrc() != null && !newss.get(position).getImgsrc().isEmpty()) {

                imageLoader.displayImage(newss.get(position).getImgsrc(),
                        holder.img_src, options);
            } else {
                holder.img_src.setImageDrawable(arrImg.getDrawable(position % 11));
            }
            // 根据类型设置文章类型图标
            if ("班级新闻".equals(newss.get(position).getNewtype())) {
                holder.newsType.setImageResource(R.drawable.newstype);
                holder.newsType.setVisibility(View.VISIBLE);
            } else {
                holder.newsType.setImageResource(R.drawable.parknewstype);
                holder.newsType.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        /**
         * Caches a row's child views; content is never assigned in getView.
         */
        class ViewHolder {
            TextView content;
            TextView title;
            TextView teachername;
            TextView lasttiem;
            ImageView img_src;
            ImageView newsType;
        }
    }

    /**
     * Builds the list footer: a centred text set to a loading message and hidden until a load-more
     * starts.
     */
    private LinearLayout setfooterView() {
        LinearLayout layout = new LinearLayout(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        layout.setGravity(Gravity.CENTER);

        footerTextView = new TextView(this);
        footerTextView.setText("加载中...");
        footerTextView.setVisibility(View.GONE);
        footerTextView.setPadding(10, 10, 10, 10);
        footerTextView.setTextSize(16);

        layout.addView(footerTextView);
        return layout;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes queued messages so the handler does not touch views after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        if (bm != null) {
            // bm exists only if the empty state was shown, and arrImg comes from obtainTypedArray,
            // which needs recycle when done.
            bm.recycle();
        }
        if (arrImg != null) {
            arrImg.recycle();
        }
        app.removeActivity(this);
    }

    /**
     * Set by onScroll when the last visible row is the last adapter row.
     */
    boolean isBottom;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads more only when scrolling stops at the bottom and the rows fill the list, so a
        // short first page does not start paging.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isBottom) {
            if (isFullScreen()) {
                footerTextView.setVisibility(View.VISIBLE);
                startAccessInternet(LOADMORE);
            }
        }
        // 0 is SCROLL_STATE_IDLE; the first visible position and its top offset are saved for
        // onResume.
        if (scrollState == 0) {
            mFirstItem = view.getFirstVisiblePosition();
            mFirstItemTop = view.getChildAt(0).getTop();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer: with first 5, visible 6 and total 11, 5 + 6 = 11
        // counts as the bottom.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            // 已拉到最动底部
            isBottom = true;
        } else {
            isBottom = false;
        }
    }

    /**
     * Adds the heights of the rows now attached, footer included, and compares the sum with the
     * list's own height.
     */
    private boolean isFullScreen() {
        int allItemHeight = 0;
        for (int i = 0; i < newslist.getChildCount(); i++) {
            allItemHeight += (newslist.getChildAt(i).getHeight());
        }
        if (allItemHeight >= newslist.getHeight()) {
            return true;
        } else {
            return false;
        }
    }

}
