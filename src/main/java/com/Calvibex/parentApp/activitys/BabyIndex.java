/*
 * Shows a class's feed of diary posts in a pull-to-refresh expandable list, with a cached copy in
 * the local database so the list can appear before the network answers. Each load goes through
 * startload, which posts to the feed service, parses the list out of the text reply with Gson,
 * merges it into the shared diarys list and hands the load mode to the handler to end the spinner
 * or refresh header. Database writes run on background threads, while diarys, the adapter and the
 * views are changed on the main thread. Comment and delete actions from the adapter first store
 * the tapped row in listposition, which sendReply and delDynamic then read.
 */
package com.Calvibex.parentApp.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.adapter.MyDynamicAdapter;
import com.Calvibex.parentApp.customer.CircleImageView;
import com.Calvibex.parentApp.customer.CustomDialog;
import com.Calvibex.parentApp.dynamic.activity.BabyIndexItem;
import com.Calvibex.parentApp.entrys.BBSComment;
import com.Calvibex.parentApp.entrys.Diary;
import com.Calvibex.parentApp.entrys.Likepeople;
import com.Calvibex.parentApp.sendspeech.PublishedActivity;
import com.Calvibex.parentApp.utils.DisplayUtil;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The activity is its own scroll, click and group-click listener, so the scroll callbacks decide
 * when to load more and one onClick switch handles the popup menu, the comment bar and the publish
 * entries.
 */
public class BabyIndex extends Activity implements AbsListView.OnScrollListener, View.OnClickListener,
        ExpandableListView.OnGroupClickListener {
    /**
     * Service endpoints posted to by delDynamic and sendReply; both replies are plain text that
     * the callbacks cut apart by hand.
     */
    public static final String DeleteDynamic = "http://service.example/LBBService.asmx/DelContent";//删除动态
    public static final String SaveComment =
            "http://service.example/LBBService.asmx/SaveBabyCommentInfo2";//提交评论
    private static final String TAG = "babyIndex";
    private static final String URL = "http://service.example/LBBService.asmx/GetBabyAllContent1";
    /**
     * Handler message codes; they do not overlap the CMODE values, so startload can post its mode
     * as the message code and the handler can still tell the cases apart.
     */
    private static final int FAIL = 1;
    private static final int SENDSUCCESS = 2;
    private static final int DELETESUCCESS = 3;
    private static final int DELETEFail = 4;
    /**
     * Load modes for startload: first fills an empty list, refresh replaces it, and loadmore
     * appends the next page.
     */
    public static final int CMODE_FIRST = 6;
    public static final int CMODE_REFRESH = 7;
    public static final int CMODE_LOADMORE = 8;
    private ExpandableListView pulldynamic;
    private PtrClassicFrameLayout ptrFrame;
    private TextView footerTextView;
    private LinearLayout progressBar;
    private TextView sendSpeechView;
    private TextView uploadPhotoView;
    /**
     * Backing list shared with the adapter. A CopyOnWriteArrayList copies its array on each write,
     * so an adapter iterating it keeps a consistent snapshot while a load adds or clears items.
     */
    private CopyOnWriteArrayList<Diary> diarys;
    private MyDynamicAdapter myadapter;
    private YouAnTongApp app;
    private CircleImageView portritedview;
    private LinearLayout layout;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private EditText editText;
    private Button popButton;
    private Button btnSend;
    private LinearLayout mLayoutEdit;
    private View getEditClickView;
    /**
     * Initialized with this, so it is the activity itself; the delete dialog builder uses it as
     * its context.
     */
    private Context mContext = this;
    private PopupWindow popupWindow;
    private View popView;
    /**
     * Database handle taken from the application object in onCreate; setprogress needs it to be
     * set before init runs.
     */
    private DbUtils db;
    /**
     * Last page requested from the service; reset to 1 on first load and refresh, raised by
     * load-more and lowered again if that request fails.
     */
    private int currentPage = 1;// 记录当前的页数
    /**
     * Set true after a successful comment or delete and false after a failed delete.
     */
    private boolean mDataIsChange = false;
    @SuppressLint("HandlerLeak")
    private  Handler handler=new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Only the first-load and refresh failures arrive here; load-more failures write to
            // the footer instead.
            case FAIL:
                progressBar.setVisibility(View.GONE);
                ptrFrame.refreshComplete();
                Toast.makeText(getApplicationContext(), "网络异常，请检查网络", 0).show();
                break;
            // Messages for CMODE_LOADMORE reach the default branch, since the footer text has
            // already been set by then.
            case CMODE_FIRST:
                progressBar.setVisibility(View.GONE);
                break;
            case CMODE_REFRESH:
                ptrFrame.refreshComplete();
                break;
            // Ends a successful comment: clears and hides the input bar and keyboard, and
            // re-enables the send button that was disabled in onClick.
            case SENDSUCCESS:
                mDataIsChange = true;
                editText.setText("");
                mLayoutEdit.setVisibility(View.GONE);
                hideSoft(mLayoutEdit);
                getEditClickView.setVisibility(View.GONE);
                Toast.makeText(getApplication(), "评论成功", Toast.LENGTH_SHORT).show();
                btnSend.setEnabled(true);
                break;
            case DELETESUCCESS:
                mDataIsChange = true;
                // A delete is reflected by a full pull-to-refresh reload from the service rather
                // than by removing the row locally.
                ptrFrame.autoRefresh(true);
                myadapter.notifyDataSetChanged();
                Toast.makeText(getApplication(), "删除成功", Toast.LENGTH_SHORT).show();
                break;
            case DELETEFail:
                mDataIsChange = false;
                Toast.makeText(getApplication(), "删除失败", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }
    };
    /**
     * Builds the list footer in code: a full-width centered row holding footerTextView, whose text
     * load-more later changes to the end-of-list or network-error message.
     */
    private LinearLayout setfooterView() {
        LinearLayout layout = new LinearLayout(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        layout.setGravity(Gravity.CENTER);
        footerTextView = new TextView(this);
        footerTextView.setText("加载中。。。");
        footerTextView.setPadding(10, 10, 10, 10);
        footerTextView.setTextSize(16f);
        footerTextView.setTextColor(Color.BLACK);
        layout.addView(footerTextView);
        return layout;
    }
    
    /**
     * Fills diarys from the database cache before any request. If the cache has rows, the spinner
     * is hidden at once so cached posts show; otherwise diarys starts empty, the spinner stays up,
     * and onResume starts a first load.
     */
    private void setprogress() {
        progressBar = (LinearLayout) findViewById(R.id.baopb);
        try {
            // getFromDb may return null; a DbException is only printed, which leaves diarys null
            // so the branch below still creates an empty list.
            List<Diary> fromDb = getFromDb();
            if (fromDb != null) {
                diarys=new CopyOnWriteArrayList<Diary>(fromDb);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (diarys == null || diarys.size() ==0) {
            diarys= new CopyOnWriteArrayList<Diary>();
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }
    
    /**
     * Sets up the database, the views, the header with the user's class, name and portrait, the
     * load-more footer and the back-key handling of the comment box. The list adapter is created
     * later, in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dynamic_baobaozhuye);
        app = (YouAnTongApp) this.getApplication();
        app.addActivity(this);
        // The application's shared DbUtils is created on first use, and the Diary table is made if
        // missing before setprogress reads from it inside init.
        if (app.db == null) {
            app.createDbUtil();
        }
        db = app.db;
        try {
            db.createTableIfNotExist(Diary.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // init must run before the header code below because it binds pulldynamic and builds the
        // image loader options used further down.
        init();
        View v = View.inflate(this, R.layout.top_headlayout, null);
        portritedview = (CircleImageView) v.findViewById(R.id.top_portrait);
        TextView name = (TextView) v.findViewById(R.id.top_name);
        name.setText(app.getClassname() + "  " + app.getUname());
        // The header and footer are added here, before onResume calls setAdapter, which older
        // ListView versions require.
        pulldynamic.addHeaderView(v);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) portritedview.getLayoutParams();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        
        // The portrait is sized to 90 dp in both directions, converted to pixels by DisplayUtil
        // with the screen density read just above.
        params.width = DisplayUtil.dip2px(90, displayMetrics.density);
        params.height = DisplayUtil.dip2px(90, displayMetrics.density);
        portritedview.setLayoutParams(params);
        imageLoader.displayImage(app.getImageUrl(), portritedview, options);
        layout = setfooterView();
        pulldynamic.addFooterView(layout);//加载更多 尾部
        // While the comment box has focus, the back key hides the box, the keyboard and the
        // outside-click overlay; returning false lets the key event go on to the activity.
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mLayoutEdit.setVisibility(View.GONE);
                    hideSoft(mLayoutEdit);
                    getEditClickView.setVisibility(View.GONE);
                }
                return false;
            }
        });
    }
    
    /**
     * Reloads the portrait each time the screen shows, starts a first load only while diarys is
     * empty, and creates the adapter and its comment and delete callbacks only once.
     */
    @Override
    protected void onResume() {
        app = (YouAnTongApp) this.getApplication();
        imageLoader.displayImage(app.getImageUrl(), portritedview, options);
        // startload only queues the request; its callback, which runs later, calls
        // notifyDataSetChanged on the adapter that is assigned a few lines below.
        if (diarys.size() == 0) {
            startload(CMODE_FIRST);
        }
        
        if (myadapter == null) {
            myadapter = new MyDynamicAdapter(this, diarys, pulldynamic, imageLoader, options, this, 1);
            pulldynamic.setAdapter(myadapter);
            myadapter.setmOnPubComment(new MyDynamicAdapter.OnPubComment() {
                @Override
                public void pubComment(int position) {
                    // listposition records which post the comment box belongs to; sendReply reads
                    // it when the send button is pressed. Tapping again while the box is open
                    // closes it.
                    BabyIndex.this.listposition = position;
                    if (mLayoutEdit.getVisibility() == View.GONE) {
                        mLayoutEdit.setVisibility(View.VISIBLE);
                        getEditClickView.setVisibility(View.VISIBLE);
                        editText.requestFocus();
                        showSoft();
                    } else {
                        mLayoutEdit.setVisibility(View.GONE);
                        hideSoft(mLayoutEdit);
                        getEditClickView.setVisibility(View.GONE);
                    }
                }
            });
            myadapter.setmOnDeleteDynamic(new MyDynamicAdapter.OnDeleteDynamic() {
                
                @Override
                public void deleteDynamic(int position) {
                    BabyIndex.this.listposition = position;
                    // A post can be deleted only when the current user id equals the post's
                    // babyid; otherwise a toast is shown and no request is made.
                    if (app.getUid().equals(diarys.get(listposition).getBabyid())) {
                        new CustomDialog.Builder(mContext).setTitle("提示").setMessage("确定要删除这条动态吗？")
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        
                                    }
                                }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The index is read again when OK is pressed, so it uses
                                        // whatever listposition holds at that moment.
                                        delDynamic(diarys.get(listposition).getNid());
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    } else {
                        Toast.makeText(getApplicationContext(), "无法删除", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        super.onResume();
    }
    
    /**
     * Posts the post's nid to the delete service and maps the reply flag to DELETESUCCESS or
     * DELETEFail; any other flag sends no message.
     */
    private void delDynamic(String nid) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("nid", nid);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, DeleteDynamic, params,
                new RequestCallBack<String>() {
            
                    @Override
            public void onFailure(HttpException error, String msg) {
                        Log.i("BabyIndex", "删除失败");
                        btnSend.setEnabled(true);
            }
            
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.i("BabyIndex", responseInfo.result);
                        String result = responseInfo.result;
                        System.out.println("======：" + result);
                        // Drops everything up to and including the second '>' and then keeps the
                        // text before the next '<'. For example, a reply of <?xml
                        // ?><string>1</string> becomes 1</string>, so flag is "1".
                        result = result.substring(result.indexOf(">", result.indexOf(">") + 1) + 1);
                        String flag = result.substring(0, result.indexOf("<"));
                        if (flag.equals("1")) {
                            handler.sendEmptyMessage(DELETESUCCESS);
                } else if (flag.equals("0")) {
                            handler.sendEmptyMessage(DELETEFail);
                        }
                        
                    }
                });
    }
    
    /**
     * Toggles the soft keyboard and then asks for it on editText, so it appears after the box has
     * just been made visible and focused.
     */
    private void showSoft() {
        InputMethodManager inputManager=
                (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        inputManager.showSoftInput(editText, 0);
    }
    
    /**
     * Hides the keyboard using the given view's window token and always hides mLayoutEdit as well,
     * whatever view is passed in.
     */
    private void hideSoft(View view) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        mLayoutEdit.setVisibility(View.GONE);
    }

    /**
     * Binds the views and listeners. initPopView runs before the popup's two entries are looked up
     * in popView, and setprogress runs last because it changes progressBar and fills diarys.
     */
    private void init() {
        initImageLoader();
        initPopView();
        editText = (EditText) findViewById(R.id.et_comment);
        btnSend = (Button) findViewById(R.id.btn_send);
        mLayoutEdit = (LinearLayout) findViewById(R.id.layout_edit);
        getEditClickView = findViewById(R.id.view_get_edit_click);
        // The two popup entries are wired to this activity, and onClick tells them apart by their
        // view ids.
        sendSpeechView = (TextView) popView.findViewById(R.id.dynamic_uploadphoto);
        uploadPhotoView = (TextView) popView.findViewById(R.id.dynamic_sendspeech);
        pulldynamic = (ExpandableListView) findViewById(R.id.dynamiclistview);
        pulldynamic.setOnScrollListener(this);
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.refreshtextframelayout);
        popButton = (Button) findViewById(R.id.topmenubt);
        popButton.setOnClickListener(this);
        sendSpeechView.setOnClickListener(this);
        uploadPhotoView.setOnClickListener(this);
        pulldynamic.setOnGroupClickListener(this);
        getEditClickView.setOnClickListener(this);
        setptr();
        setprogress();
    }

    /**
     * Connects the pull-to-refresh frame so that pulling down starts a CMODE_REFRESH load; the
     * handler ends the refresh animation when that load reports back.
     */
    private void setptr() {
        ptrFrame.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                startload(CMODE_REFRESH);
            }

            /**
             * 判断是否下拉刷新
             */
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                    View header) {
                // The library's default check lets a pull begin only when the list content is
                // already scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // Links the refresh header's last-updated time to this activity.
        ptrFrame.setLastUpdateTimeRelateObject(this);
    }
    
    /**
     * Uses the shared ImageLoader with placeholder images for loading, empty and failed URLs,
     * memory and disk caching, and RGB_565 bitmaps, which use 2 bytes per pixel instead of 4 for
     * ARGB_8888.
     */
    private void initImageLoader() {
        this.imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_default).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Inflates the menu popup once; passing false as the focus flag means the popup does not take
     * focus from the activity.
     */
    private void initPopView() {
        popView = View.inflate(this.getApplication(), R.layout.poplayout, null);
        popupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, false);
    }
    /**
     * 查找数据库数据
     * @return
     * @throws DbException
     */
    protected List<Diary> getFromDb() throws DbException {
        // Returns the cached posts for the current uid, or null if the query finds none, and
        // attaches to each the comment and like rows saved for that post id and the same user.
        List<Diary> d = db.findAll(Selector.from(Diary.class)
                .where(WhereBuilder.b("uid", "=", app.getUid()).and("uid", "=", app.getUid())));
        if (d != null) {
            for (int i = 0; i < d.size(); i++) {
                List<BBSComment> c =
                        db.findAll(Selector.from(BBSComment.class).where("dynamiID", "=", d.get(i).getId())
                                .and("uid", "=", app.getUid()));
                // The comment list is cast to ArrayList because that is the type setPinglun
                // accepts.
                d.get(i).setPinglun((ArrayList<BBSComment>) c);
                List<Likepeople> like =
                        db.findAll(Selector.from(Likepeople.class).where("diaryid", "=", d.get(i).getId())
                                .and("curruid", "=", app.getUid()));
                d.get(i).setZan(like);
            }
        }

        return d;
    }

    /**
     * Requests one page of posts for the current class and user and applies it according to mode.
     * All modes send the same fixed num, ppage and pnum values and differ only in the page number
     * and in how the result is merged and cached.
     */
    private void startload(final int mode) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("classid", app.getClassid());
        params.addBodyParameter("babyid", app.getUid());
        params.addBodyParameter("num", "10");
        params.addBodyParameter("ppage", "1");
        params.addBodyParameter("pnum", "3");
        // First load and refresh always ask for page 1 and reset the counter, so a later load-more
        // asks for page 2.
        if (mode == CMODE_FIRST || mode == CMODE_REFRESH ) {
            currentPage = 1;
            params.addBodyParameter("page", "1");
        }
        // Pre-increment sends the next page, e.g. currentPage 1 becomes 2 and page=2 is sent;
        // onFailure lowers it back to 1.
        if( mode == CMODE_LOADMORE){
            params.addBodyParameter("page", "" + ++currentPage);
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, URL, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                Log.i(TAG, "babyindex_result:" + result);
                // Keeps the text between the first '{' and the last '}' and then, if a '[' is
                // present, everything from the first '[' onward as the JSON array for Gson.
                result = result.substring(result.indexOf("{") + 1, result.lastIndexOf("}"));
                if (result.indexOf("[") != -1) {
                    String json = result.substring(result.indexOf("["));
                    System.out.println(json);
                    // Short arrays count as empty: "[]" has length 2, is not above 9, and goes to
                    // the refresh-only branch below.
                    if (json.length() > 9) {
                        Gson gson = new Gson();
                        Type lt = new TypeToken<List<Diary>>() {
                        }.getType();
                        // Each parsed post is stamped with the current uid so the cache queries in
                        // getFromDb and deleteFromDb can find it.
                        final ArrayList<Diary> diaries = gson.fromJson(json, lt);
                        for (Diary diary : diaries) {
                            diary.setUid(app.getUid());
                        }
                        // First load caches the page and appends it; refresh clears the cache and
                        // the list before storing the new page; load-more appends and caches only
                        // while the Diary table holds 30 rows or fewer.
                        if ( mode == CMODE_FIRST ) {
                            new Thread(new Runnable() {
                                public void run() {
                                    saveIntoDb(diaries);
                                }
                            }).start();
                            diarys.addAll(diaries);
                        } else if( mode == CMODE_REFRESH ){
                            // The delete and save run in order on one thread, so the old rows are
                            // gone before the new page is written.
                            new Thread(new Runnable() {
                                public void run() {
                                    deleteFromDb();
                                    saveIntoDb(diaries);
                                }

                            }).start();
                            diarys.clear();
                            diarys.addAll(diaries);
                        } else if ( mode == CMODE_LOADMORE ) {
                            // For example, with 25 cached posts a loaded page is saved, but once
                            // the count is 31 later pages are only held in memory.
                            new Thread() {
                                public void run() {
                                    try {
                                        if (db.count(Diary.class) <= 30) {
                                            saveIntoDb(diaries);
                                        }
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                            diarys.addAll(diaries);
                        }
                        // One notify after the merge covers all three modes.
                        myadapter.notifyDataSetChanged();
                    } else if (mode == CMODE_REFRESH) {
                        // A refresh that returns an empty array clears both the cache and the
                        // list, so posts deleted on the server disappear.
                        new Thread(new Runnable() {
                            public void run() {
                                deleteFromDb();
                            }
                        }).start();
                        diarys.clear();
                        myadapter.notifyDataSetChanged();
                    }
                } else {
                    // A reply with no '[' at all counts as the end of the feed for load-more.
                    if (mode == CMODE_LOADMORE) {
                        footerTextView.setText("没有更多了");
                    }
                }
                // Posts the mode as the message code so the handler hides the spinner after a
                // first load or ends the refresh animation after a refresh.
                handler.sendEmptyMessage(mode);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.i(TAG, "访问http://service.example/LBBService.asmx/GetBabyAllContent1出错: " + msg);
                // Ends the pull animation for every mode, then only first-load and refresh
                // failures show the network toast through FAIL.
                ptrFrame.refreshComplete();
                if (mode == CMODE_LOADMORE) {
                    currentPage--;
                    footerTextView.setText("无法加载，请检查网络");
                } else {
                    handler.sendEmptyMessage(BabyIndex.FAIL);
                }
            }
        });
    }
    
    /**
     * Writes a page of posts and their comments and likes. It runs only on the background threads
     * started in startload, and a DbException stops the rest of the writes and is only logged.
     */
    protected void saveIntoDb(ArrayList<Diary> diaries) {
        try {
            db.createTableIfNotExist(Diary.class);
            db.saveAll(diaries);
            db.createTableIfNotExist(BBSComment.class);
            for (Diary diary : diaries) {
                for (BBSComment comment : diary.getPinglun()) {
                    // Comments and likes are tagged with their post id and the current uid so
                    // getFromDb can rebuild each post from the cache.
                    comment.setDynamiID(diary.getId());
                    comment.setUid(app.getUid());
                }
                for (Likepeople likepeople : diary.getZan()) {
                    likepeople.setDiaryid(diary.getId());
                    likepeople.setCurruid(app.getUid());
                }
                // Old likes for the post are removed first so saving the new list does not leave
                // likes that were withdrawn; comments are saved or updated instead.
                db.delete(Likepeople.class, WhereBuilder.b("diaryid", "=", diary.getId()).and("curruid", "=", app
                        .getUid()));
                db.saveAll(diary.getZan());
                db.saveOrUpdateAll(diary.getPinglun());
            }
        } catch (DbException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Clears cached posts and comments for the current uid only; like rows stay and are replaced
     * per post in saveIntoDb.
     */
    protected void deleteFromDb() {
        try {
            db.delete(Diary.class, WhereBuilder.b("uid", "=", app.getUid()));
            db.delete(BBSComment.class, WhereBuilder.b("uid", "=", app.getUid()));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Takes a View so it can be a click handler, and leaves with the same slide-out animation as
     * the back key.
     */
    public void back(View v) {
        this.finish();
        overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press only closes an open comment box; otherwise the activity finishes
        // with the slide-out animation before the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mLayoutEdit.getVisibility() == View.VISIBLE) {
                mLayoutEdit.setVisibility(View.GONE);
                return true;
            }
            finish();
            overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Removes the activity from the application's list, matching the addActivity call in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        app.removeActivity(this);
    }

    /**
     * Set by onScroll and read by onScrollStateChanged to decide whether to load more.
     */
    boolean isBottom;
    private boolean mLastItemVisible;
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads more only when scrolling stops with the last row shown and the rows fill the list,
        // so a short list that fits on screen never triggers paging.
        if (scrollState == SCROLL_STATE_IDLE && isBottom && isFullScreen()) {
            footerTextView.setVisibility(View.VISIBLE);
            startload( CMODE_LOADMORE );
        }
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the header and footer; e.g. first 8, visible 5 and total 13
        // means the footer row is on screen.
        isBottom = ((firstVisibleItem + visibleItemCount) == totalItemCount);
    }
    
    /**
     * Adds up the heights of the rows currently laid out; e.g. three 300-pixel rows in an
     * 800-pixel list give 900, which counts as full.
     */
    private boolean isFullScreen() {
        int allItemHeight = 0;
        for (int i = 0; i < pulldynamic.getChildCount(); i++) {
            allItemHeight += pulldynamic.getChildAt(i).getHeight();
        }
        return allItemHeight >= pulldynamic.getHeight();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // A tap on the overlay outside the comment box closes the box and the keyboard.
        case R.id.view_get_edit_click:
            mLayoutEdit.setVisibility(View.GONE);
            hideSoft(mLayoutEdit);
            getEditClickView.setVisibility(View.GONE);
            break;
        case R.id.top_portrait:
            this.startActivity(new Intent(this, MeInformation.class));
            overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
            break;
        case R.id.btn_send:
            final String content = editText.getText().toString();
            // Rejects empty text and text with nothing after its first ':'. For example, "Tom:"
            // leaves "" and is refused, while "hi" has no colon, so indexOf gives -1 and the whole
            // string is checked.
            if ( (!TextUtils.isEmpty(content)) && (!TextUtils.isEmpty(content.substring((content.indexOf(":") + 1))) ) ) {
                // The button stays disabled until sendReply's callback or the handler re-enables
                // it, which blocks double sends.
                btnSend.setEnabled(false);
            sendReply();
            } else {
                Toast.makeText(this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.topmenubt:
            // The menu button toggles the popup, shown below the button with a pixel offset from
            // its corner.
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                // 显示
                popupWindow.showAsDropDown(popButton, -185, 35);
            }
            break;
        // Both publish entries open PublishedActivity with request code 1 and differ only in the
        // "where" extra; onActivityResult refreshes when it returns.
        case R.id.dynamic_uploadphoto:
            Intent uintent = new Intent(BabyIndex.this, PublishedActivity.class);
            uintent.putExtra("where", "uploadpic");
            startActivityForResult(uintent, 1);
            overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
            popupWindow.dismiss();
            break;
        case R.id.dynamic_sendspeech:
            Intent sintent = new Intent(BabyIndex.this, PublishedActivity.class);
            sintent.putExtra("where", "sendspech");
            startActivityForResult(sintent, 1);
            overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
            popupWindow.dismiss();
            break;
        default:
            break;
        }
    }
    
    /**
     * Builds a local comment for the post at listposition and posts the same fields to the comment
     * service. On success it puts the local comment at the top of that post's list so it shows
     * before the refresh started in the callback finishes.
     */
    private void sendReply() {
        YouAnTongApp application = (YouAnTongApp) getApplication();
        BBSComment addComment = new BBSComment();
        // The time is formatted once and reused for both the local comment and the request, so
        // they carry the same string.
        addComment.setCommenttime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System
                .currentTimeMillis())));
        addComment.setCommentuid(application.getUid());
        addComment.setCommentuname(application.getUname());
        addComment.setCommentutype("" + application.getUserflag());
        addComment.setContent(editText.getText().toString().trim());
        addComment.setDynamiID(diarys.get(listposition).getId());
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("comid", application.getComid());
        requestParams.addBodyParameter("infoid", diarys.get(listposition).getId());
        requestParams.addBodyParameter("infotype", diarys.get(listposition).getN_Type());
        requestParams.addBodyParameter("babyid", diarys.get(listposition).getBabyid());
        requestParams.addBodyParameter("content", editText.getText().toString());
        requestParams.addBodyParameter("commenttime", addComment.getCommenttime());
        requestParams.addBodyParameter("commentuid", application.getUid());
        requestParams.addBodyParameter("commentuname", application.getUname());
        requestParams.addBodyParameter("commentutype", "" + application.getUserflag());
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, SaveComment, requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Log.i("BabyIndexItem", "发送失败");
                btnSend.setEnabled(true);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("BabyIndexItem", responseInfo.result);
                // Starts a full reload from the service, while the code below updates the list in
                // memory at once.
                ptrFrame.autoRefresh(true);
                Diary diary = diarys.get(listposition);
                List<BBSComment> commentList = diarys.get(listposition).getPinglun();
                // Inserting at index 0 puts the newest comment first in the post's list.
                commentList.add(0, addComment);
                diary.setPinglun(commentList);
                diarys.set(listposition, diary);
                myadapter.notifyDataSetChanged();
                // The handler clears and hides the input and re-enables the send button.
                handler.sendEmptyMessage(SENDSUCCESS);
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // Request code 1 is shared by the publish and detail screens; only result code 5
            // triggers a pull-to-refresh reload.
            if (resultCode == 5) {
                ptrFrame.autoRefresh(true);

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Index into diarys of the post last chosen for commenting or deleting.
     */
    private int listposition;
    
    /**
     * Opens the post's detail screen with the Diary as an extra instead of expanding the group;
     * returning true stops the list's own expand behaviour.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
            long id) {
        Intent intentc = new Intent(BabyIndex.this, BabyIndexItem.class);
        intentc.putExtra("diary", diarys.get(groupPosition));
        intentc.putExtra("whattodo", "to_view_comments");
        startActivityForResult(intentc, 1);
        overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
        return true;
    }
}
