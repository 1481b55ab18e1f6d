/*
 * Shows the comments on one video, loads them page by page from a web service, and lets the user
 * post a new comment. onResume starts a first load, scrolling to the bottom of a filled list asks
 * getVideoComment for the next page, and a confirmed post triggers a refresh. Each fetch reply
 * updates commentList and then posts message 5 to mHandler, which toggles the empty placeholder
 * and notifies CommentAdapter, which reads the same list. onCheckedChanged keeps the input bar's
 * toggles and panels mutually exclusive, and a transparent overlay view closes them.
 */
package com.Calvibex.parentApp.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.customer.CircleImageView;
import com.Calvibex.parentApp.entrys.SeedVideo;
import com.Calvibex.parentApp.entrys.VideoComment;
import com.Calvibex.parentApp.utils.NetworkUtil;
import com.Calvibex.parentApp.utils.SoftUtils;
import com.Calvibex.parentApp.utils.ToastUtil;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CommentFragment extends Fragment implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener, TextWatcher, AbsListView.OnScrollListener {

    private View view;
    private YouAnTongApp app;
    private ListView lv_comment;
    private ImageLoader imageloader;
    private DisplayImageOptions options;
    /**
     * Backing list for CommentAdapter; it is recreated in onCreateView, and only getVideoComment's
     * success path changes its contents.
     */
    private List<VideoComment> commentList;
    /**
     * Placeholder with its progress bar and text; message 5 hides it once any comment exists and
     * otherwise shows the empty-list text.
     */
    private LinearLayout pl;
    private ProgressBar bar;
    private TextView tx;
    private CommentAdapter adapter;
    /**
     * Its id is sent as seedingid with both the fetch and the post request.
     */
    private SeedVideo video;
    private Context context;
    private StringBuffer resultString;
    private Button send;
    private ImageView callVideo;
    private EditText mEtInput;
    private Button sendRecord;
    private LinearLayout layout;
    private LinearLayout fujianLayout;
    private CheckBox yuyin;
    private CheckBox biaoqing;
    private CheckBox tianjia;
    private LinearLayout ll_callCamera;
    private LinearLayout ll_callPhoto;
    private ImageView callCamera;
    private ImageView callPhotoAlbum;
    /**
     * Overlay made visible while a panel or the keyboard is open; tapping it or pressing back
     * calls hideGetEditClickView.
     */
    private View getEditClickView;
    /**
     * Leaves context, video, app, type and the image loader unset; those fields are set only by
     * the six-argument constructor.
     */
    public CommentFragment() {
    }
    /**
     * Last page number loaded; starts at 1 and is set from requestPage only after a reply that
     * holds a comment array.
     */
    private int page = 1;

    /**
     * True while a LOADMORE request is pending, so repeated scroll stops do not send duplicate
     * page requests.
     */
    private boolean isLoadingMore;

    /**
     * Sent as the type parameter with both the fetch and the post request.
     */
    private int type;

    /**
     * Non-default fragment constructors trigger the ValidFragment lint check, which is suppressed
     * here; the values are kept only in fields, not in fragment arguments.
     */
    @SuppressLint("ValidFragment")
    public CommentFragment(Context context, SeedVideo video, YouAnTongApp app, int type,
                           ImageLoader imageloader, DisplayImageOptions options) {
        super();
        this.context = context;
        this.video = video;
        this.app = app;
        this.type = type;
        this.imageloader = imageloader;
        this.options = options;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_comment, container, false);
        // A new list on each view creation drops any earlier comments until onResume loads page 1
        // again.
        commentList = new ArrayList<VideoComment>();
        lv_comment = (ListView) view.findViewById(R.id.lv_comment);
        pl = (LinearLayout) view.findViewById(R.id.food_pl);
        bar = (ProgressBar) view.findViewById(R.id.food_pb);
        tx = (TextView) view.findViewById(R.id.food_tx);
        yuyin = (CheckBox) view.findViewById(R.id.chat_yuyin);
        biaoqing = (CheckBox) view.findViewById(R.id.chat_face);
        tianjia = (CheckBox) view.findViewById(R.id.chat_fujian);
        send = (Button) view.findViewById(R.id.chat_send);
        callCamera = (ImageView) view.findViewById(R.id.callCamera);
        callPhotoAlbum = (ImageView) view.findViewById(R.id.callPhoto);
        callVideo = (ImageView) view.findViewById(R.id.callVideo);
        sendRecord = (Button) view.findViewById(R.id.chat_record);
        mEtInput = (EditText) view.findViewById(R.id.chat_edit_edittext);
        layout = (LinearLayout) view.findViewById(R.id.facelayout);
        fujianLayout = (LinearLayout) view.findViewById(R.id.fujianlayout);
        ll_callCamera = (LinearLayout) view.findViewById(R.id.ll_callCamera);
        ll_callPhoto = (LinearLayout) view.findViewById(R.id.ll_callPhoto);
        getEditClickView = view.findViewById(R.id.view_get_edit_click);
        // The fragment's own TextWatcher methods are empty; the visible behaviour comes from the
        // second watcher added below.
        mEtInput.addTextChangedListener(this);
        mEtInput.setTextSize(14);
        mEtInput.setOnClickListener(this);
        getEditClickView.setOnClickListener(this);
        send.setOnClickListener(this);
        callCamera.setOnClickListener(this);
        callPhotoAlbum.setOnClickListener(this);
        ll_callCamera.setVisibility(View.GONE);
        ll_callPhoto.setVisibility(View.GONE);
        yuyin.setVisibility(View.GONE);
        biaoqing.setVisibility(View.GONE);
        callVideo.setOnClickListener(this);
        yuyin.setOnCheckedChangeListener(this);
        biaoqing.setOnCheckedChangeListener(this);
        tianjia.setOnCheckedChangeListener(this);
        mEtInput.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back closes the overlay and panels and consumes the key while the overlay is
                // visible; otherwise false lets the back key act normally.
                boolean consum = false;
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && getEditClickView.getVisibility() == View.VISIBLE) {
                    hideGetEditClickView();
                    return true;
                }
                return consum;
            }
        });
        mEtInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text shows the attach toggle and hides send, so insertComment can only be
                // reached with some text in the box.
                if (TextUtils.isEmpty(s.toString())) {
                    tianjia.setVisibility(View.VISIBLE);
                    send.setVisibility(View.GONE);
                } else {
                    tianjia.setVisibility(View.GONE);
                    send.setVisibility(View.VISIBLE);
                }
            }
        });

        lv_comment.setOnScrollListener(this);
        // The footer is added before setAdapter and is not selectable; it counts in
        // totalItemCount, which onScroll relies on.
        lv_comment.addFooterView(setfooterView(), null, false);
        adapter = new CommentAdapter();
        lv_comment.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs a FIRST_LOAD on every resume, replacing the list with page 1 and resetting page to
        // 1.
        getVideoComment(0);
    }

    // 设置FooterView
    private LinearLayout setfooterView() {
        LinearLayout layout = new LinearLayout(context);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        layout.setGravity(Gravity.CENTER);

        // Kept in a field because onScrollStateChanged shows it and getVideoComment hides it or
        // changes its text.
        footerTextView = new TextView(context);
        footerTextView.setText("加载中...");
        footerTextView.setVisibility(View.GONE);
        footerTextView.setPadding(10, 10, 10, 10);
        footerTextView.setTextSize(14);
        layout.addView(footerTextView);
        return layout;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking one toggle calls setChecked(false) on the others, which re-enters this method
        // with their unchecked branches; e.g. checking the face toggle while attachments are open
        // unchecks tianjia, and that branch hides fujianLayout.
        switch (buttonView.getId()) {
            case R.id.chat_yuyin:
                SoftUtils.hideSoft(mEtInput, context);
                if (yuyin.isChecked()) {
                    biaoqing.setChecked(false);
                    tianjia.setChecked(false);
                    // Voice mode swaps the text field for the record button; unchecking swaps them
                    // back.
                    if (sendRecord.getVisibility() == View.GONE) {
                        sendRecord.setVisibility(View.VISIBLE);
                        mEtInput.setVisibility(View.GONE);
                    }
                    if (layout.getVisibility() == View.VISIBLE) {
                        layout.setVisibility(View.GONE);
                    }
                    if (fujianLayout.getVisibility() == View.VISIBLE) {
                        fujianLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (sendRecord.getVisibility() == View.VISIBLE) {
                        sendRecord.setVisibility(View.GONE);
                        mEtInput.setVisibility(View.VISIBLE);
                    }
                }

                break;

            case R.id.chat_face:// 表情
                // The overlay is shown on every face or attachment change, including when the
                // toggle is being unchecked.
                getEditClickView.setVisibility(View.VISIBLE);
                SoftUtils.hideSoft(mEtInput, context);
                if (biaoqing.isChecked()) {
                    yuyin.setChecked(false);
                    tianjia.setChecked(false);
                    if (layout.getVisibility() == View.GONE) {
                        layout.setVisibility(View.VISIBLE);
                    }
                    if (fujianLayout.getVisibility() == View.VISIBLE) {
                        fujianLayout.setVisibility(View.GONE);
                    }
                    if (sendRecord.getVisibility() == View.VISIBLE) {
                        sendRecord.setVisibility(View.GONE);
                        mEtInput.setVisibility(View.VISIBLE);
                    }
                } else {
                    hideFaceLayout();
                }
                break;
            case R.id.chat_fujian:// 附件
                getEditClickView.setVisibility(View.VISIBLE);
                SoftUtils.hideSoft(mEtInput, context);
                if (tianjia.isChecked()) {
                    biaoqing.setChecked(false);
                    yuyin.setChecked(false);
                    if (fujianLayout.getVisibility() == View.GONE) {
                        fujianLayout.setVisibility(View.VISIBLE);
                    }
                    if (layout.getVisibility() == View.VISIBLE) {
                        layout.setVisibility(View.GONE);
                    }
                    if (sendRecord.getVisibility() == View.VISIBLE) {
                        sendRecord.setVisibility(View.GONE);
                        mEtInput.setVisibility(View.VISIBLE);
                    }
                } else {
                    fujianLayout.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Returns whether the face panel was open, hiding it if so; every caller in this class ignores
     * the result.
     */
    private boolean hideFaceLayout() {
        if (layout.getVisibility() == View.VISIBLE) {
            layout.setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.view_get_edit_click:
                hideGetEditClickView();
                break;
            // Tapping the field closes both panels so the soft keyboard takes their place, and
            // shows the overlay.
            case R.id.chat_edit_edittext:
                hideFaceLayout();
                fujianLayout.setVisibility(View.GONE);
                getEditClickView.setVisibility(View.VISIBLE);
                break;
            case R.id.chat_send:
                // Keyboard, overlay and face panel are closed before posting; the text field is
                // cleared only after the server confirms, through message 4.
                SoftUtils.hideSoft(mEtInput, context);
                getEditClickView.setVisibility(View.GONE);
                hideFaceLayout();
                insertComment();
                break;
            case R.id.callVideo:
                // Only checks connectivity, showing a toast when offline.
                boolean isConnect=NetworkUtil.isConnect(context);
                if (!isConnect) {
                    ToastUtil.showText(context, R.string.network_disconnect);
                }
                break;
        }
    }

    /**
     * Closes the overlay, the attachment and face panels and the soft keyboard; used by the
     * overlay tap and the back key.
     */
    public void hideGetEditClickView() {
        getEditClickView.setVisibility(View.GONE);
        fujianLayout.setVisibility(View.GONE);
        hideFaceLayout();
        SoftUtils.hideSoft(mEtInput, context);
    }

    /**
     * Joins the first candidate word w of each cw array under ws, e.g.
     * {"ws":[{"cw":[{"w":"a"}]},{"cw":[{"w":"b"}]}]} gives "ab". Any parse error is printed and
     * the words gathered so far are returned, so bad input gives a partial or empty string.
     */
    public String parseIatResult(String json) {
        StringBuffer ret = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject joResult = new JSONObject(tokener);

            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // 转写结果词，默认使用第一个结果
                JSONArray items = words.getJSONObject(i)
                        .getJSONArray("cw");
                // An empty cw array throws here, which ends the loop through the catch.
                JSONObject obj = items.getJSONObject(0);
                ret.append(obj.getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Reads commentList directly, so every change to the list must be followed by
     * notifyDataSetChanged, which message 5 does.
     */
    class CommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return commentList.size();
        }

        @Override
        public Object getItem(int position) {
            return commentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Comments comments = null;

            // Rows are inflated once and reused; the Comments holder kept in the tag avoids
            // repeated findViewById calls.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.layout_class_news_comments_item,
                        null);
                comments = new Comments();
                comments.content = (TextView) convertView
                        .findViewById(R.id.classnews_comment_content);
                comments.uname = (TextView) convertView
                        .findViewById(R.id.classnews_comment_name);
                comments.header = (CircleImageView) convertView
                        .findViewById(R.id.classnews_comment_head);
                comments.time = (TextView) convertView.findViewById(R.id.time);

                convertView.setTag(comments);
            } else {
                comments = (Comments) convertView.getTag();
            }

            imageloader.displayImage(commentList.get(position).getUurl(), comments.header,
                    options);
            // One span colours the whole commenter name.
            SpannableString name = new SpannableString(commentList.get(position).getCname());
            ForegroundColorSpan nameColor = new ForegroundColorSpan(Color.parseColor("#01b4bb"));
            name.setSpan(nameColor, 0, name.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            comments.uname.setText(name);
            comments.content.setText(commentList.get(position).getCcontent());
            // Keeps only the text before the first space of the add time, such as the date part of
            // a date-time value; a value with no space is shown whole.
            comments.time.setText(commentList.get(position).getAddtime().split(" ")[0]);

            return convertView;
        }

        class Comments {
            TextView uname;
            TextView content;
            CircleImageView header;
            TextView time;
            TextView type;

        }

    }

    /**
     * Modes for getVideoComment; onResume passes 0 directly, which is FIRST_LOAD.
     */
    private static final int FIRST_LOAD = 0;
    private static final int REFRESH = 1;
    private static final int LOADMORE = 2;

    /**
     * Requests one page of 10 comments and merges the reply by mode: FIRST_LOAD and REFRESH
     * replace the list, LOADMORE appends. For example, with page at 2, LOADMORE requests page 3
     * and sets page to 3 only if the reply holds an array.
     */
    private void getVideoComment(final int mode) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("seedingid", video.getId());
        params.addBodyParameter("type", type + "");
        // FIRST_LOAD and REFRESH restart at page 1, and LOADMORE asks for the next page. page
        // changes only after a reply with comments arrives.
        if (mode == LOADMORE) {
            // A second LOADMORE while one is pending returns without sending anything.
            if (isLoadingMore) {
                return;
            }
            isLoadingMore = true;
        }
        final int requestPage = mode == LOADMORE ? page + 1 : 1;
        params.addBodyParameter("page", requestPage + "");
        params.addBodyParameter("num", "10");

        HttpUtils utils = new HttpUtils();
        utils.send(HttpRequest.HttpMethod.POST,
                "http://api.example/LBBService.asmx/GetSeedingCommentByID",
                params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // Failure resets only the LOADMORE state; no message 5 is sent, so the
                        // list and placeholder stay as they were.
                        Toast.makeText(context, "评论获取失败", 0).show();
                        if (mode == LOADMORE) {
                            isLoadingMore = false;
                            footerTextView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        // Cleared before parsing so that a parse error still allows the next
                        // load-more.
                        if (mode == LOADMORE) {
                            isLoadingMore = false;
                        }

                        try {
                            // The body is cut to the text between the first '{' and the last '}',
                            // and then the comment array is cut from the first '[' to the last
                            // ']'. For example, {"d":[{"a":1}]} gives the content "d":[{"a":1}]
                            // and the array [{"a":1}].
                            String content = result.substring(
                                    result.indexOf("{") + 1,
                                    result.lastIndexOf("}"));

                            // A reply with no '[' after the cut leaves the list unchanged; for
                            // LOADMORE the footer stays visible and its text changes to the
                            // end-of-list text.
                            if (content
                                    .indexOf("[") != -1) {
                                String jsonArr = content.substring(content
                                                .indexOf("["),
                                        content.lastIndexOf("]") + 1);

                                Gson gson = new Gson();
                                Type type = new TypeToken<ArrayList<VideoComment>>() {
                                }.getType();

                                List<VideoComment> list = gson.fromJson(jsonArr,
                                        type);
                                // page moves only after gson has parsed the array, so a failed
                                // parse keeps the old page and the same page is requested next
                                // time.
                                page = requestPage;
                                switch (mode) {
                                    case FIRST_LOAD:
                                        commentList.clear();
                                        commentList.addAll(list);
                                        break;
                                    case REFRESH:
                                        commentList.clear();
                                        commentList.addAll(list);
                                        break;
                                    case LOADMORE:
                                        commentList.addAll(list);
                                        footerTextView.setVisibility(View.GONE);
                                        break;
                                }
                            } else {
                                if (mode == LOADMORE) {
                                    footerTextView.setText("没有更多了");
                                }
                            }
                            // Success and parse-error paths both end in message 5, so the
                            // placeholder and adapter match the current list.
                            mHandler.sendEmptyMessage(5);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A body without '{' or '}' makes substring throw and lands here,
                            // hiding the footer for LOADMORE.
                            if (mode == LOADMORE) {
                                footerTextView.setVisibility(View.GONE);
                            }
                            mHandler.sendEmptyMessage(5);
                        }
                    }
                });
    }

    /**
     * Bound to the looper of the thread that creates the fragment; message 4 follows a confirmed
     * post and message 5 follows every fetch reply that is not a failure.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    // Clearing the text makes the watcher show the attach toggle and hide send;
                    // page 1 is then reloaded to show the new comment.
                    mEtInput.setText("");

                    getVideoComment(REFRESH);
                    break;
                case 5:
                    if (commentList.size() > 0) {
                        pl.setVisibility(View.GONE);
                    } else {
                        pl.setVisibility(View.VISIBLE);
                        bar.setVisibility(View.GONE);
                        tx.setText("暂无评论");
                    }
                    adapter.notifyDataSetChanged();
                    break;
            }
        }

        ;
    };

    /**
     * Posts the current text with the user's name and image url from the app object; the reply is
     * read as a small XML document.
     */
    private void insertComment() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("seedingid", video.getId());
        params.addBodyParameter("type", type + "");
        params.addBodyParameter("name", app.getUname());
        params.addBodyParameter("url", app.getImageUrl());
        params.addBodyParameter("content", mEtInput.getText().toString());

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(
                HttpRequest.HttpMethod.POST,
                "http://api.example/LBBService.asmx/AddComment",
                params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Toast.makeText(context, "服务器繁忙，请稍后重试", 0).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        String string = "";
                        try {
                            // Drops everything through the first '>' and then takes the text
                            // between the next '>' and the last '<', e.g. <?xml ...?><int>1</int>
                            // becomes <int>1</int> and then 1.
                            result = result.substring(result.indexOf(">") + 1);
                            string = result.substring(result.indexOf(">") + 1,
                                    result.lastIndexOf("<"));
                        } catch (Exception e) {
                        }
                        // Only the exact text 1 counts as success; a parse failure leaves the
                        // empty string, so the busy toast is shown.
                        if (!string.equals("1")) {
                            Toast.makeText(context, "服务器繁忙，请稍后重试", 0).show();
                        } else {
                            mHandler.sendEmptyMessage(4);
                        }
                    }
                });
    }

    /**
     * Created in setfooterView; shown when a load-more starts, then hidden or relabelled by
     * getVideoComment.
     */
    private TextView footerTextView;
    /**
     * Set by onScroll and read when scrolling stops.
     */
    boolean isBottom;

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 当滑动停止
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // 判是否滑到底部 && 屏幕已填满
            if (isBottom && isFullScreen()) {
                // 显示加载中
                footerTextView.setVisibility(View.VISIBLE);
                // Reached only when scrolling stops at the bottom of a list that fills the view,
                // so a short first page does not trigger a request for page 2.
                getVideoComment(LOADMORE);
            }
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // 判断是否将last item显示出来
        isBottom = firstVisibleItem + visibleItemCount == totalItemCount;
    }

    // 判断屏幕是否填满
    private boolean isFullScreen() {
        // Adds the heights of the rows currently laid out, footer included; with no children the
        // sum is 0, so the check fails for any list with a height.
        int allItemHeight = 0;
        for (int i = 0; i < lv_comment.getChildCount(); i++) {
            allItemHeight += lv_comment.getChildAt(i).getHeight();
        }
        return allItemHeight >= lv_comment.getHeight();
    }
}
