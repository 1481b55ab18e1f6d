/*
 * Binds an ExpandableListView with one group row per Diary post and up to four child rows per
 * post, drawn from its comments. Group views are recycled through a ViewHolder and filled with
 * text, a photo grid, a single image or a video thumbnail, plus the like state and the list of
 * likers. Every click on a group view goes to DynamicClickListener. That listener opens the
 * detail, profile, image or video screen, reports delete and reply to the host through the two
 * callback interfaces, and toggles likes. A like toggle changes the shared Diary objects in place,
 * posts the change through Zan, refreshes the list and rewrites that diary's stored like rows on a
 * background thread.
 */
package com.Calvibex.parentApp.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.activitys.PersonalActivity;
import com.Calvibex.parentApp.activitys.PlayVideoActivity;
import com.Calvibex.parentApp.activitys.ShowImageActivity;
import com.Calvibex.parentApp.activitys.TableActivity;
import com.Calvibex.parentApp.customer.CircleImageView;
import com.Calvibex.parentApp.customer.MyGridView;
import com.Calvibex.parentApp.dynamic.activity.BabyIndexItem;
import com.Calvibex.parentApp.entrys.BBSComment;
import com.Calvibex.parentApp.entrys.Diary;
import com.Calvibex.parentApp.entrys.Likepeople;
import com.Calvibex.parentApp.utils.Base64Util;
import com.Calvibex.parentApp.utils.StringUtils;
import com.Calvibex.parentApp.utils.Timeutil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 动态适配器
 */
public class MyDynamicAdapter2 extends BaseExpandableListAdapter {

    /**
     * Obtained through the constructor's context; it supplies the current uid, name, image url,
     * request fields and the DbUtils instance.
     */
    private YouAnTongApp app;
    Context c;

    /**
     * The host registers this callback. The adapter only passes the group position, and a null
     * callback means a reply click does nothing beyond hiding the tab.
     */
    public void setmOnPubComment(OnPubComment mOnPubComment) {
        this.mOnPubComment = mOnPubComment;
    }

    public OnPubComment mOnPubComment;

    /**
     * Delete clicks only report the group position here; removing the diary and refreshing the
     * list are left to the registered callback, which may be null.
     */
    public void setmOnDeleteDynamic(OnDeleteDynamic mOnDeleteDynamic) {
        this.mOnDeleteDynamic = mOnDeleteDynamic;
    }

    public OnDeleteDynamic mOnDeleteDynamic;

    public interface OnDeleteDynamic {
        void deleteDynamic(int position);
    }

    public interface OnPubComment {
        void pubComment(int position);
    }


    /**
     * Holds the caller's list reference as passed, so the host's edits followed by
     * notifyDataSetChanged change what is shown, and like toggles change the same Diary objects
     * the host sees.
     */
    List<Diary> diarys;
    ExpandableListView pulldynamic;
    DisplayImageOptions options;
    Activity activity;
    ImageLoader imageLoader;

    private Animation animation;

    /**
     * Both context and activity are cast, so both must be Activities whose Application is
     * YouAnTongApp, or a ClassCastException is thrown. The uid and name are read once here and
     * used later to match likers.
     */
    public MyDynamicAdapter2(Context context, List<Diary> listdiary, ExpandableListView pulldynamic, ImageLoader imageLoader, DisplayImageOptions options, Activity activity, int position) {
        super();
        c = context;
        this.diarys = listdiary;
        this.pulldynamic = pulldynamic;
        this.options = options;
        this.activity = activity;
        this.imageLoader = imageLoader;
        uid = ((YouAnTongApp) activity.getApplication()).getUid();
        uname = ((YouAnTongApp) activity.getApplication()).getUname();
        app = (YouAnTongApp) ((Activity) context).getApplication();

        // Creates the app-wide DbUtils on demand so that db is non-null by the time a like toggle
        // starts its save thread.
        if (app.db == null) {
            app.createDbUtil();
        }
        this.db = app.db;
        animation = AnimationUtils.loadAnimation(activity, R.anim.addone);
    }

    @Override
    public int getGroupCount() {
        return diarys.size();
    }

    /**
     * Fetched from the system on the first long press and reused after that.
     */
    ClipboardManager mClipboard;

    @Override
    public int getChildrenCount(int groupPosition) {
        // Worked cases: a null comment list gives 0; 2 comments give 2; 3 or 7 comments both give
        // 4, and getChildView turns child index 3 into the 更多 row. With exactly three comments the
        // more row still appears.
        int depengonsize = 0;
        // at most three comments plus a "more" row
        if (diarys.get(groupPosition).getPinglun() != null) {
            if (diarys.get(groupPosition).getPinglun().size() < 3) {
                depengonsize = diarys.get(groupPosition).getPinglun().size();
            } else if (diarys.get(groupPosition).getPinglun().size() >= 3) {
                depengonsize = 4;
            }

        }
        return depengonsize;
    }

    /**
     * Rows are always read from diarys by position, so these accessors return null and 0, and
     * hasStableIds reports false.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }


    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Expanding on every bind keeps every group open, so a post's comment rows always show
        // under it with no tap needed.
        pulldynamic.expandGroup(groupPosition);
        final ViewHolder holder;
        // The separator view is appended only when a new view is inflated, so a recycled group
        // view never gets a second one. Whether it shows is decided at the end of this method.
        if (convertView == null) {
            convertView = View.inflate(c, R.layout.layout_dynamic_group2, null);
            holder = new ViewHolder();
            holder.tv_one=(TextView)convertView.findViewById(R.id.tv_one);
            holder.name = (TextView) convertView.findViewById(R.id.dynamic_un);
            holder.content = (TextView) convertView.findViewById(R.id.dynamic_content);
            holder.photoTitle = (TextView) convertView.findViewById(R.id.photo_title);
            holder.date = (TextView) convertView.findViewById(R.id.dynamic_time);
            holder.delete = (TextView) convertView.findViewById(R.id.dynamic_delete);
            holder.month = (TextView) convertView.findViewById(R.id.month);
            holder.day = (TextView) convertView.findViewById(R.id.day);
            holder.likelayout2=(LinearLayout)convertView.findViewById(R.id.dynamic_like_people_layout2);
            holder.replay = (ImageButton) convertView.findViewById(R.id.dynamic_reply);
            holder.video_title = (ImageView) convertView.findViewById(R.id.video_title);
            holder.more = (TextView) convertView.findViewById(R.id.more);
            holder.single_image_video = (RelativeLayout) convertView.findViewById(R.id.single_image_video);
            holder.like = (ImageView) convertView.findViewById(R.id.dynamic_like);
            holder.likepeople = (TextView) convertView.findViewById(R.id.dynamic_like_people);
            holder.likeLayout = (LinearLayout) convertView.findViewById(R.id.dynamic_like_people_layout);
            holder.likePeopleNum = (TextView) convertView.findViewById(R.id.dynamic_like_people_num);

            holder.gridview_zan = (MyGridView) convertView.findViewById(R.id.myGridView_zan);

            holder.image = (MyGridView) convertView.findViewById(R.id.dynamic_content_image);
            holder.singleImage = (ImageView) convertView.findViewById(R.id.single_image);

            convertView.setTag(holder);

            View horizontal_view = View.inflate(c, R.layout.item_horizontal_view, null);
            ((LinearLayout) convertView).addView(horizontal_view);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Listeners are set again on every bind because a recycled view still holds listeners that
        // carry the previous group's position.
        try {
            holder.replay.setOnClickListener(new DynamicClickListener(groupPosition, null));
            holder.content.setOnClickListener(new DynamicClickListener(groupPosition, null));
            holder.date.setOnClickListener(new DynamicClickListener(groupPosition, null));
        } catch (Exception e) {

        }

        // Only the current user's own posts, matched by babyid against the uid, show delete.
        // INVISIBLE keeps the layout space so the row doesn't shift.
        if (diarys.get(groupPosition).getBabyid().equals(app.getUid())) {
            holder.delete.setVisibility(View.VISIBLE);
        } else {
            holder.delete.setVisibility(View.INVISIBLE);
        }
        holder.delete.setOnClickListener(new DynamicClickListener(groupPosition, null));
        holder.name.setOnClickListener(new DynamicClickListener(groupPosition,null));

        //初始化点赞图表
        if (diarys.get(groupPosition).getIsZan() == null) {
            // isZan is null only on the first render of a diary. It is set to "true" when any
            // liker's uid equals the current uid and to "false" otherwise. Later binds take the
            // outer else branch and read only the cached flag.
            if (diarys.get(groupPosition).getZan() != null) {
                for (int i = 0; i < diarys.get(groupPosition).getZan().size(); i++) {
                    if (uid.equals(diarys.get(groupPosition).getZan().get(i).getUid())) {
                        holder.like.setImageResource(R.drawable.liked);
                        diarys.get(groupPosition).setIsZan("true");
                    }
                }
                if (diarys.get(groupPosition).getIsZan() == null) {
                    diarys.get(groupPosition).setIsZan("false");
                    holder.like.setImageResource(R.drawable.like);
                }
            } else {
                diarys.get(groupPosition).setIsZan("false");
                holder.like.setImageResource(R.drawable.like);
            }
        } else {
            holder.like.setImageResource(diarys.get(groupPosition).getIsZan().equals("true") ? R.drawable.liked : R.drawable.like);
        }
        // The like listener keeps its group position. On click it flips the icon, the cached flag
        // and the liker list together.
        holder.like.setOnClickListener(new DynamicClickListener(groupPosition,holder.tv_one));
        //设置点赞的人
        setlikepeople(holder.likepeople,holder.likeLayout,holder.likePeopleNum, diarys.get(groupPosition).getZan(),holder.gridview_zan,holder.likelayout2);

        // Clears text and drawables left by the previous post before setContent decides which
        // widgets this post uses.
        holder.content.setText("");
        holder.content.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        final ViewHolder holder1 = holder;
        // Copies the rendered content text as plain text, so HTML tags from the stored body aren't
        // copied.
        holder.content.setOnLongClickListener(new View.OnLongClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public boolean onLongClick(View v) {
                if (mClipboard == null) {
                    mClipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                }
                ClipData clip = ClipData.newPlainText("simple text", holder1.content.getText());
                mClipboard.setPrimaryClip(clip);
                Toast.makeText(activity, "已复制到剪切板", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        setContent(holder.single_image_video, holder.video_title, holder.photoTitle, holder.content, holder.image, holder.singleImage, groupPosition, holder.more);
        //单图片的点击事件
        final String url = Base64Util.decodeBase64Img(diarys.get(groupPosition).getContent());
        // The visibility of the play overlay, set in setContent, tells video from photo. Videos
        // reopen the decoded content as a path. Photos split the url decoded at bind time on "|"
        // and open the viewer at the first image.
        holder.singleImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (holder1.video_title.getVisibility() == View.VISIBLE) {
                    Intent it = new Intent(activity, PlayVideoActivity.class);
                    it.putExtra("VIDEO_PATH", Base64Util.decodeBase64Img(diarys.get(groupPosition).getContent()));
                    activity.startActivity(it);
                } else {
                    String[] imageUrls = url.split("\\|");
                    c.startActivity(new Intent(activity, ShowImageActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("photoUrl", imageUrls).putExtra("index", 0));
                    activity.overridePendingTransition(R.anim.zoomin, 0);
                }
            }
        });
        holder.date.setText(Timeutil.parseTime(diarys.get(groupPosition).getWdate()));
        holder.name.setText(diarys.get(groupPosition).getUname());
        //显示月份
        try {
            // Takes the part of the date before the first space, splits it on "-" and shows the
            // second and third fields as integers, so "08" is shown as 8. Any parse failure is
            // ignored, and the month and day keep whatever the recycled view showed.
            String[] s = diarys.get(groupPosition).getWdate().split(" ")[0].split("-");
            holder.month.setText(Integer.parseInt(s[1]) + "月");
            holder.day.setText("" + Integer.parseInt(s[2]) + "");
            TextPaint tp = holder.day.getPaint();
            tp.setFakeBoldText(true);
        } catch (Exception e) {
        }
        // The separator appended at inflate time is the layout's last child. It is hidden when the
        // group has comment rows, because the last child row adds its own separator, and shown
        // when the group has none.
        LinearLayout parentView = (LinearLayout) convertView;
        if (getChildrenCount(groupPosition) != 0) {
            parentView.getChildAt(parentView.getChildCount() - 1).setVisibility(View.GONE);
        } else {
            parentView.getChildAt(parentView.getChildCount() - 1).setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Fills the liker name text, the liker count badge and the liker grid. A null list hides both
     * name views, while an empty list hides only the second layout.
     */
    private void setlikepeople(TextView likepeople,LinearLayout likelayout,TextView likepeopleNum,List<Likepeople> likepeoples,MyGridView zanView,LinearLayout layout2){
        likepeople.setText("");
        if (null != likepeoples) {
            if (likepeoples.size() > 0) {
                likepeople.setVisibility(View.VISIBLE);
                // Counts of 100 or more get a different badge background.
                if (likepeoples.size()>99) {
                    likepeopleNum.setBackgroundResource(R.drawable.zannum3);
                }else {
                    likepeopleNum.setBackgroundResource(R.drawable.zannum2);
                }
                // Worked case: with 7 likers the first six names are joined by commas, followed by
                // "等7人" and the feelgood string. With 3 likers all three names are joined by
                // commas and nothing is added.
                if (likepeoples.size() > 5) {
                    for (int i = 0; i < 6; i++) {
                        if (i < 5) {
                            likepeople.append(likepeoples.get(i).getUname() + ",");
                        } else {
                            likepeople.append(likepeoples.get(i).getUname());
                        }
                    }
                    likepeople.append("等" + likepeoples.size() + "人" + c.getResources().getString(R.string.feelgood));
                } else {
                    for (int i = 0; i < likepeoples.size(); i++) {
                        if (i < likepeoples.size() - 1) {
                            likepeople.append(likepeoples.get(i).getUname() + ",");
                        } else {
                            likepeople.append(likepeoples.get(i).getUname());
                        }
                    }
                }
                layout2.setVisibility(View.VISIBLE);
                likepeopleNum.setText(""+likepeoples.size());
            } else {
                layout2.setVisibility(View.GONE);
            }
        } else {
            likepeople.setVisibility(View.GONE);
            layout2.setVisibility(View.GONE);
        }
        if (null != likepeople.getText() && !("").equals(likepeople.getText().toString().trim())) {
            likelayout.setVisibility(View.GONE);
        } else {
            likelayout.setVisibility(View.GONE);
        }

        // A new grid adapter is built on every bind from the same list, which may be null.
        ZanAdapter mZanAdapter=new ZanAdapter(likepeoples,c,1);
        zanView.setAdapter(mZanAdapter);
    }

    //初始化内容
    void setContent(RelativeLayout imagevideo, ImageView playVideo, TextView photoTitle, TextView content, MyGridView image, ImageView singleImage, final int groupPosition, final TextView more) {
        // Picks the layout by N_Type: "BabyPhoto" and "BabyVideo" get their own branches, and
        // every other type is treated as a text post.
        if (diarys.get(groupPosition).getN_Type().equals("BabyPhoto")) {
            photoTitle.setVisibility(View.VISIBLE);
            if(!"".equals(diarys.get(groupPosition).getTitle())){
                photoTitle.setText(diarys.get(groupPosition).getTitle().toString());
            }else{
                photoTitle.setText("");
            }
            // For photo posts the content field holds base64 of "|"-separated full-image urls, and
            // slurl holds the matching thumbnail urls in the same format.
            String url = Base64Util.decodeBase64Img(diarys.get(groupPosition).getContent());
            String slurl = Base64Util.decodeBase64Img(diarys.get(groupPosition).getSlurl());
            String[] imageUrls = url.split("\\|");

            String[] slUrls = null;
            // slUrls stays null when there is no thumbnail list, and the full urls are used
            // instead.
            if (!"".equals(slurl) && slurl != null) {
                slUrls = slurl.split("\\|");
            }


            // Worked case: a decoded content of "a|b|c" splits into 3 entries and goes to the
            // grid, while a single entry uses the single-image view and shows its thumbnail when
            // one exists.
            if (imageUrls.length == 1) {
                imagevideo.setVisibility(View.VISIBLE);
                playVideo.setVisibility(View.GONE);
                singleImage.setVisibility(View.VISIBLE);
                image.setVisibility(View.GONE);
                content.setVisibility(View.GONE);
                //size=1//
                if (slUrls != null)
                    imageLoader.displayImage(slUrls[0], singleImage, options);
                else
                    imageLoader.displayImage(imageUrls[0], singleImage, options);

            } else {
                image.setVisibility(View.VISIBLE);

                singleImage.setVisibility(View.GONE);
                content.setVisibility(View.GONE);
                imagevideo.setVisibility(View.GONE);
                Log.i(MyDynamicAdapter2.this.getClass().getSimpleName(), "imagurl" + url);
                // The grid adapter receives both arrays. slUrls may be null here.
                image.setAdapter(new GridImageAdapter(c, imageUrls, slUrls, imageLoader, activity));
                //size>1//
            }
            MyDynamicAdapter.showMoreWhenLong(photoTitle, more);
            // Toggles the title between 6 and 30 lines and swaps the label between 全文 and 收起. The
            // label text is the only state that tracks which mode is on.
            more.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (more.getText().toString().equals("全文")) {
                        ((TextView) v).setText("收起");
                        photoTitle.setMaxLines(30);
                    } else {
                        ((TextView) v).setText("全文");
                        photoTitle.setMaxLines(6);
                    }
                }
            });
        } else if (diarys.get(groupPosition).getN_Type().equals("BabyVideo")) {
            photoTitle.setVisibility(View.VISIBLE);
            // Video posts with an empty title show a default caption, where photo posts show an
            // empty title.
            if(!"".equals(diarys.get(groupPosition).getTitle())) {
                photoTitle.setText(diarys.get(groupPosition).getTitle().toString());
            }else {
                photoTitle.setText("发表视频");
            }
            String url = Base64Util.decodeBase64Img(diarys.get(groupPosition).getContent());
            String[] imageUrls = url.split("\\|");
            String slurl = Base64Util.decodeBase64Img(diarys.get(groupPosition).getSlurl());
            String[] slUrls = null;
            if (slurl != null && !TextUtils.isEmpty(slurl)) {
                slUrls = slurl.split("\\|");
            }

            // Videos reuse the single-image container and show the play overlay. The single-image
            // click handler relies on that overlay to start playback.
            singleImage.setVisibility(View.VISIBLE);
            imagevideo.setVisibility(View.VISIBLE);
            playVideo.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);
            content.setVisibility(View.GONE);
            MyDynamicAdapter.showMoreWhenLong(photoTitle, more);
            if (slUrls != null)
                imageLoader.displayImage(slUrls[0], singleImage, options);
            else
                imageLoader.displayImage(imageUrls[0], singleImage, options);

        } else {
            content.setVisibility(View.VISIBLE);
            photoTitle.setVisibility(View.GONE);
            image.setVisibility(View.GONE);

            singleImage.setVisibility(View.GONE);
            imagevideo.setVisibility(View.GONE);
            playVideo.setVisibility(View.GONE);
            // Text posts store base64 of an HTML body. It is decoded, trimmed and rendered with
            // Html.fromHtml.
            content.setText(Html.fromHtml(Base64Util.decodeBase64(diarys.get(groupPosition).getContent()).trim()));
            MyDynamicAdapter.showMoreWhenLong(content, more);
            more.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (more.getText().toString().equals("全文")) {
                        ((TextView) v).setText("收起");
                        content.setMaxLines(30);
                    } else {
                        ((TextView) v).setText("全文");
                        content.setMaxLines(6);
                    }
                }
            });
        }
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored. Because of that, the
        // separator appended to the last child never piles up on a reused view.
        View view = View.inflate(c, R.layout.layout_dynamic_child, null);
        final CircleImageView hideportritedview = (CircleImageView) view.findViewById(R.id.dynamicc_portrite);
        YouAnTongApp app = (YouAnTongApp) activity.getApplication();
        // The portrait view's width comes from the app-wide value on every row.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hideportritedview.getLayoutParams();
        params.width = app.gethWidth();
        hideportritedview.setLayoutParams(params);
        final TextView textView = (TextView) view.findViewById(R.id.dynamic_replay_content);
        View dynamic_replay_line = view.findViewById(R.id.dynamic_replay_line);
        // Child indices 0 to 2 map directly onto comments. Index 3 only exists when
        // getChildrenCount returned 4, and it becomes the 更多 row.
        if (childPosition != 3) {
            // The commenter name is drawn in the theme green, then "：" and the base64-decoded
            // comment are drawn in black, all appended to one TextView.
            SpannableString name = new SpannableString(diarys.get(groupPosition).getPinglun()
                    .get(childPosition).getCommentuname());
            ForegroundColorSpan ncolor = new ForegroundColorSpan(
                    activity.getResources().getColor(R.color.theme_color_green));
            name.setSpan(ncolor, 0, name.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.append(name);
            String baseStr = Base64Util
                    .decodeBase64(diarys.get(groupPosition).getPinglun()
                            .get(childPosition).getContent());
            SpannableString comment = new SpannableString("：" + baseStr);
            ForegroundColorSpan ccolor = new ForegroundColorSpan(
                    Color.BLACK);
            comment.setSpan(ccolor, 0, comment.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.append(comment);
            Log.i("DynamicAdapter", StringUtils.replaceHtmlChart(comment.toString()));
        } else {
            textView.setText("更多");
            textView.setTextColor(c.getResources().getColor(R.color.theme_color_green));
            textView.setGravity(Gravity.RIGHT);
        }

        // Every row gets this listener, but only the 更多 row, matched by its text, acts. It opens
        // the detail screen for comments. The cast requires the liker list to be an ArrayList or
        // null.
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("更多".equals(textView.getText().toString().trim())) {
                    Intent intentc = new Intent(activity, BabyIndexItem.class);
                    intentc.putExtra("diary", diarys.get(groupPosition));
                    intentc.putParcelableArrayListExtra("zan", (ArrayList<? extends Parcelable>) diarys.get(groupPosition).getZan()
                    );
                    intentc.putExtra("whattodo", "to_view_comments");
                    intentc.putExtra("image", diarys.get(groupPosition).getImageurl());
                    activity.startActivityForResult(intentc, 1);

                    activity.overridePendingTransition(
                            R.anim.base_slide_right_in, R.anim.base_slide_left_out);
                }
            }
        });
        // The last child hides its divider line and gets the separator that the group view hides
        // whenever it has children.
        if (getChildrenCount(groupPosition) == childPosition + 1) {
            dynamic_replay_line.setVisibility(View.GONE);
        } else {
            dynamic_replay_line.setVisibility(View.VISIBLE);
        }
        if (getChildrenCount(groupPosition) == childPosition + 1) {
            View horizontal_view = View.inflate(c, R.layout.item_horizontal_view, null);
            ((LinearLayout) view).addView(horizontal_view);
        }
        return view;
    }

    /**
     * One listener class serves every clickable group view and dispatches on the view id. The
     * group position is fixed when the view is bound. The two-int constructor sets a child
     * position that onClick never reads.
     */
    class DynamicClickListener implements View.OnClickListener {
        int groupposition;
        TextView tv_one1;
        int childposition;

        public DynamicClickListener(int pos, TextView tv_one) {
            groupposition = pos;
            tv_one1 = tv_one;
        }

        public DynamicClickListener(int gpos, int cpos) {
            groupposition = gpos;
            childposition = cpos;
        }

        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                // Tapping the content, or the layout id that shares its case, opens the diary
                // detail with its likers and image. Its result comes back to the host activity
                // under request code 1.
                case R.id.layout_content:
                case R.id.dynamic_content:
                    Intent intentc = new Intent(activity, BabyIndexItem.class);
                    intentc.putExtra("diary", diarys.get(groupposition));
                    intentc.putParcelableArrayListExtra("zan", (ArrayList<? extends Parcelable>) diarys.get(groupposition).getZan()
                    );
                    intentc.putExtra("whattodo", "to_view_comments");
                    intentc.putExtra("image", diarys.get(groupposition).getImageurl());
                    activity.startActivityForResult(intentc, 1);

                    activity.overridePendingTransition(
                            R.anim.base_slide_right_in, R.anim.base_slide_left_out);
                    break;
                case R.id.dynamic_un:
                case R.id.dynamic_portrite:
                    // Own posts open PersonalActivity with no extras. Other users' posts pass
                    // their image url, name and id.
                    if (diarys.get(groupposition).getBabyid().equals(app.getUid())) {
                        Intent i = new Intent(activity, PersonalActivity.class);
                        c.startActivity(i);
                    } else {
                        Intent i = new Intent(activity, PersonalActivity.class);
                        i.putExtra("imageUrl", diarys.get(groupposition).getImageurl());
                        i.putExtra("name", diarys.get(groupposition).getUname());
                        i.putExtra("id", diarys.get(groupposition).getBabyid());
                        c.startActivity(i);
                    }
                    break;
                case R.id.dynamic_delete:
                    // Deletion itself is done by the host callback. With no callback set the click
                    // is ignored.
                    if (mOnDeleteDynamic != null) {
                        mOnDeleteDynamic.deleteDynamic(groupposition);
                    }
                    break;
                case R.id.dynamic_like:

                    try {
                        // The local state changes first: the icon, the liker list and the cached
                        // isZan flag. Zan then posts the change without waiting, and its result is
                        // only logged.
                        if (diarys.get(groupposition).getIsZan().equals("true")) {
                            ((ImageView) v).setImageResource(R.drawable.like);
                            Zan(false, diarys.get(groupposition).getId(), uid, uname, groupposition,diarys.get(groupposition).getBabyid());
                            if (diarys.get(groupposition).getZan() != null) {
                                // Removes every entry whose uid matches the current user from the
                                // diary's liker list.
                                for (int i = 0; i < diarys.get(groupposition).getZan().size(); i++) {
                                    if (uid.equals(diarys.get(groupposition).getZan().get(i).getUid())) {
                                        diarys.get(groupposition).getZan().remove(i);
                                    }
                                }
                            }
                            diarys.get(groupposition).setIsZan("false");
                        } else {
                            ((ImageView) v).setImageResource(R.drawable.liked);
                            // A diary with no likers gets a new list, so the current user can be
                            // added and the list later saved.
                            if (diarys.get(groupposition).getZan() == null) {
                                diarys.get(groupposition).setZan(new ArrayList<Likepeople>());
                            }
                            Likepeople l = new Likepeople(diarys.get(groupposition).getId(), uid, uname, uid, app.getImageUrl());
                            diarys.get(groupposition).getZan().add(l);
                            Zan(true, diarys.get(groupposition).getId(), uid, uname, groupposition,diarys.get(groupposition).getBabyid());
                            diarys.get(groupposition).setIsZan("true");

                        }
                        // Rebinding redraws the liker names, badge and grid from the changed list.
                        notifyDataSetChanged();
                        final String diaryId = diarys.get(groupposition).getId();
                        // The background thread works on a snapshot, so later changes to the
                        // diary's list on the UI thread don't change what gets saved.
                        final List<Likepeople> zanCopy = diarys.get(groupposition).getZan() == null ? null
                                : new ArrayList<Likepeople>(diarys.get(groupposition).getZan());
                        //保存到数据库
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Deletes all stored likes for this diary under the current
                                    // uid, then saves the snapshot. The stored rows end up
                                    // matching the in-memory list.
                                    db.delete(Likepeople.class, WhereBuilder.b("diaryid", "=", diaryId).
                                            and("curruid", "=", app.getUid()));
                                    db.saveAll(zanCopy);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                    } catch (Exception e) {
                        // Any failure in the toggle, for example a null isZan, is logged, and the
                        // rest of the toggle is skipped.
                        Log.e(getClass().getSimpleName(), "like toggle failed", e);
                    }

                    break;
                case R.id.dynamic_reply:
                    // The tab bar is hidden before the host is asked to open the comment input for
                    // this group.
                    TableActivity.hideTab();
                    if (mOnPubComment != null) {
                        mOnPubComment.pubComment(groupposition);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Service endpoints: Zan picks the first to add a like and the second to remove one.
     */
    public static final String InserBabyZan = "https://api.example/AppService.asmx/InserBabyZan0804";
    public static final String DelBabyZan = "https://api.example/AppService.asmx/DelBabyZan1";
    public static final String GetBabyZan = "https://api.example/AppService.asmx/GetBabyZan1";

    /**
     * Sends one POST per toggle. Adding sends the diary id, the post owner's id as zid, the user's
     * uid and name, type "1" and the synnum field. Removing sends the same fields without zid and
     * uname.
     */
    private void Zan(boolean iszan, String id, String uid, String uname, int position, String zid) {
        String url;
        if (iszan) {
            url = InserBabyZan;
        } else {
            url = DelBabyZan;
        }
        RequestParams params = new RequestParams();
        // The HttpUtils instance uses a 5000 ms timeout, and a new instance is created for each
        // request.
        HttpUtils utils = new HttpUtils(5000);
        if (url.equals(InserBabyZan)) {
            params.addBodyParameter("id", id);
            params.addBodyParameter("zid", zid);
            params.addBodyParameter("uid", app.getUid());
            params.addBodyParameter("uname", app.getUname());
            params.addBodyParameter("type", "1");
            params.addBodyParameter("synnum", app.getPassword());
        } else {
            params.addBodyParameter("id", id);
            params.addBodyParameter("uid", app.getUid());
            params.addBodyParameter("type", "1");
            params.addBodyParameter("synnum", app.getPassword());
        }
        // Both callbacks only log. A failed request leaves the optimistic local change and the
        // stored rows in place.
        utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Log.i(getClass().getSimpleName(), "点赞失败" + msg);

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i(getClass().getSimpleName(), "点赞成功" + responseInfo.result);
                System.out.println("zanresult"+responseInfo.result);

            }
        });
    }

    /**
     * Captured once in the constructor and used to match likers and build the local Likepeople
     * entry, while Zan reads its ids from app.
     */
    String uid, uname;
    private DbUtils db;

    /**
     * Built with no Looper argument, so it runs messages on the thread that created the adapter.
     * Message 1 carries an ImageUrlHolder, and its first url is shown in the image view only when
     * there is at most one url.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ImageUrlHolder yy = (ImageUrlHolder) msg.obj;
                    if (yy.getUrls().length <= 1)
                        imageLoader.displayImage(yy.getUrls()[0], yy.getImageView(), options);
                    break;
            }
        }

        ;
    };

    /**
     * Carries the target views and the resolved urls from checkURL's worker thread to the handler.
     */
    class ImageUrlHolder {
        public ImageUrlHolder(ImageView imageView, MyGridView gridView, String[] urls) {
            super();
            this.imageView = imageView;
            this.gridView = gridView;
            this.urls = urls;
        }

        public ImageView getImageView() {
            return imageView;
        }

        public void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }

        public MyGridView getGridView() {
            return gridView;
        }

        public void setGridView(MyGridView gridView) {
            this.gridView = gridView;
        }

        public String[] getUrls() {
            return urls;
        }

        public void setUrls(String[] urls) {
            this.urls = urls;
        }

        ImageView imageView;
        MyGridView gridView;
        String[] urls;
    }


    /**
     * Caches the group row's child views on the view's tag so recycled views skip the findViewById
     * lookups.
     */
    private class ViewHolder {
        TextView name, content, photoTitle, date, delete,tv_one;
        CircleImageView header;
        MyGridView image;

        ImageView like, singleImage, video_title;
        TextView likepeople, likePeopleNum;
        ImageButton replay;
        TextView more, month, day;
        LinearLayout likeLayout,likelayout2;
        RelativeLayout single_image_video;

        MyGridView gridview_zan;

    }

    // prefers the "sl"-prefixed thumbnail of each url when the server has it
    private void checkURL(final String[] urls, final ImageView imageView, final MyGridView gridview) {
        // Runs one HTTP request per url on a new thread. It posts to the handler only after every
        // url is checked, and any exception, such as a url with no reachable host, stops the loop
        // without posting.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = 1111111;
                String[] realUrls = new String[urls.length];
                try {
                    for (int i = 0; i < urls.length; i++) {
                        // Puts "sl" before the last path segment. For example, "dir/a.jpg" becomes
                        // "dir/sla.jpg".
                        String s
                                = urls[i].substring(0, urls[i].lastIndexOf("/") + 1) + "sl" + urls[i].substring(urls[i].lastIndexOf("/") + 1, urls[i].length());
                        URL uu = new URL(s);
                        HttpURLConnection conn = (HttpURLConnection) uu.openConnection();
                        code = conn.getResponseCode();
                        // A 200 response keeps the "sl" url. Any other status falls back to the
                        // original url at the same index.
                        if (code == 200)
                            realUrls[i] = s;
                        else
                            realUrls[i] = urls[i];

                    }

                    Message msg = Message.obtain();
                    ImageUrlHolder yy = new ImageUrlHolder(imageView, gridview, realUrls);
                    msg.what = 1;
                    msg.obj = yy;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    System.out.println(code);
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
