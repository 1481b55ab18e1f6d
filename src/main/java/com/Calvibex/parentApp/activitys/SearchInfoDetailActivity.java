/*
 * Loads one questionnaire's questions from a web service, shows each as a question with four radio
 * options, and uploads the chosen answers. initViews reads "title" and "id" from the intent and
 * calls loadSearchinfoDetail. That request sends message 1 to the handler on both success and
 * failure, and the handler then shows either the list or a no-content image and hides the progress
 * dialog. The adapter writes each radio choice back into its SearchinfoDetail item. The post
 * button runs sortAnswer and then postAnswer, which submits the joined question ids and answers.
 * detailList is the shared state: the loader fills it, the adapter reads and updates it, and
 * sortAnswer scans it.
 */
package com.Calvibex.parentApp.activitys;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.BaseActivity;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.customer.MyListView;
import com.Calvibex.parentApp.entrys.SearchinfoDetail;
import com.Calvibex.parentApp.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 问卷调查信息详情界面
 *
 */
public class SearchInfoDetailActivity extends BaseActivity {
  private ImageView detailBack;
  private TextView detailTitle;
  private List<SearchinfoDetail> detailList;
  private MyListView detailListview;
  private String id;
  private String question;
  private String answer;
  private Button post;
  /**
   * Recomputed by each sortAnswer call. It is false when at least one question has no selected
   * answer, and that blocks the upload.
   */
  private boolean isAllSelected = true;
  private YouAnTongApp app;
  private ImageView noContent;

	/**
	 * Message 1 means loading has ended, whether it succeeded or failed. An empty detailList,
	 * which is what remains after a failure or an unparsable reply, hides the post button and
	 * shows the no-content image.
	 */
	private Handler handler = new Handler(){
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1:
          if(detailList.size()>0){
            post.setVisibility(View.VISIBLE);
            noContent.setVisibility(View.GONE);
            detailListview.setAdapter(new SearchinfoDetailAdapter());
          }else{
            post.setVisibility(View.GONE);
            noContent.setVisibility(View.VISIBLE);
            noContent.setImageBitmap(readBitMap(SearchInfoDetailActivity.this, R.drawable.nocontent));
          }
          dismissProgressDialog();
          break;

        default:
          break;
      }
    }

  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_searchinfodetail);
    initViews();
  }

  private void initViews() {
	noContent = (ImageView) findViewById(R.id.nocontent);
	  
    detailBack = (ImageView) findViewById(R.id.searchDetailBack);
    detailBack.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
        overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
      }
    });
    post = (Button) findViewById(R.id.post);
    post.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // sortAnswer must run first, because it refreshes question, answer and isAllSelected from
        // the current selections.
        sortAnswer();
        if(isAllSelected){
          postAnswer();
        }else{
          ToastUtil.showText(getApplicationContext(), "还有问题没有回答哦");
        }
      }
    });

    detailTitle = (TextView) findViewById(R.id.searchDetailtitle);
    detailTitle.setText(getIntent().getStringExtra("title"));

    detailListview = (MyListView) findViewById(R.id.searchDetail_listview);
    id = getIntent().getStringExtra("id");

    detailList = new ArrayList<SearchinfoDetail>();
    app = (YouAnTongApp)getApplication();
    loadSearchinfoDetail();
  }
	/**
	 * 加载具体的问卷调查内容
	 */
  private void loadSearchinfoDetail() {
    showProgressDialog("加载中，请稍后...");
    RequestParams params = new RequestParams();
    params.addBodyParameter("comid", app.getComid());
    params.addBodyParameter("name_id", id);
    params.addBodyParameter("synnum", app.getPassword());
    HttpUtils utils = new HttpUtils();
    utils.send(HttpRequest.HttpMethod.POST, "https://api.example/AppService.asmx/GetWjdc", params, new RequestCallBack<String>() {

      @Override
      public void onFailure(HttpException arg0, String arg1) {
        ToastUtil.showText(SearchInfoDetailActivity.this, "网络异常，请检查网络");
        // Still sends message 1, so the progress dialog is dismissed and the empty state is shown.
        handler.sendEmptyMessage(1);
      }

      @Override
      public void onSuccess(ResponseInfo<String> info) {
        String result = info.result;
        String json = "";
        try {
          // Keeps the text between the first "{" and the last "}". If either brace is missing,
          // substring throws and json stays empty, so the list is left unchanged.
          json = result.substring(result.indexOf("{")+1, result.lastIndexOf("}"));	
        } catch (Exception e) {}
        if(json.indexOf("[")!=-1){
          // Cuts the text down to start at the first "[". For a reply whose braces hold
          // "d":[{...}], this leaves the JSON array [{...}] for Gson.
          json = json.substring(json.indexOf("["));
          Gson gson = new Gson();
          Type type = new TypeToken<List<SearchinfoDetail>>(){}.getType();
          ArrayList<SearchinfoDetail> list = gson.fromJson(json, type);
          // The list is replaced, not appended to, so loading again does not duplicate questions.
          detailList.clear();
          detailList.addAll(list);	
        }
        handler.sendEmptyMessage(1);
      }
    });
  }

  class SearchinfoDetailAdapter extends BaseAdapter{

    @Override
    public int getCount() {
      return detailList.size();
    }

    @Override
    public Object getItem(int position) {
      return detailList.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      // Standard view recycling: inflated rows keep their views in a ViewHolder tag, so
      // findViewById runs only once per row view.
      if(convertView==null){
        convertView = getLayoutInflater().inflate(R.layout.item_searchdetail, null);
        holder = new ViewHolder();
        holder.qName = (TextView) convertView.findViewById(R.id.qName);
        holder.rg = (RadioGroup) convertView.findViewById(R.id.rg);
        holder.optionA = (RadioButton) convertView.findViewById(R.id.a);
        holder.optionB = (RadioButton) convertView.findViewById(R.id.b);
        holder.optionC = (RadioButton) convertView.findViewById(R.id.c);
        holder.optionD = (RadioButton) convertView.findViewById(R.id.d);
        convertView.setTag(holder);
      }else{
        holder = (ViewHolder) convertView.getTag();
      }
      try {
       SearchinfoDetail item = detailList.get(position);
       holder.qName.setText(item.getWj_question());
       holder.optionA.setText(item.getAnswer1());
       holder.optionB.setText(item.getAnswer2());
       holder.optionC.setText(item.getAnswer3());
       holder.optionD.setText(item.getAnswer4());
       // A new listener is set on every bind and keeps this call's position. Recycled rows
       // therefore write the choice to the item they currently show.
       holder.rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
          // Maps the checked button to the letter stored on the item. sortAnswer later joins these
          // letters.
          switch (checkedId) {
            case R.id.a:
              detailList.get(position).setSelectedAnswer("A");
              break;
            case R.id.b:
              detailList.get(position).setSelectedAnswer("B");
              break;
            case R.id.c:
              detailList.get(position).setSelectedAnswer("C");
              break;
            case R.id.d:
              detailList.get(position).setSelectedAnswer("D");
              break;

            default:
              break;
          }
        }
      });
      } catch (Exception e) {}
      return convertView;
    }

  }
	/**
	 * 对用户回答的答案进行整理
	 */
  private void sortAnswer() {
    // Builds question as all item ids joined by "|" and answer as the selected letters joined by
    // "|", skipping unanswered items. For example, ids 1,2,3 with answers A, none, C give "1|2|3",
    // "A|C" and isAllSelected false.
    isAllSelected = true;
    StringBuilder questionBuilder = new StringBuilder();
    StringBuilder answerBuilder = new StringBuilder();
    for (int i = 0; i < detailList.size(); i++) {
      questionBuilder.append((detailList.get(i).getId())+"|");
      if(!TextUtils.isEmpty(detailList.get(i).getSelectedAnswer())){
        answerBuilder.append(detailList.get(i).getSelectedAnswer()+"|");
      }else{
        isAllSelected = false;
      }
    }
    // Removes the trailing "|" left by the loop. The length check covers an empty list, where
    // nothing was appended.
    if(questionBuilder.length()!=0){
      questionBuilder.deleteCharAt(questionBuilder.length()-1);
    }
    if(answerBuilder.length()!=0){
      answerBuilder.deleteCharAt(answerBuilder.length()-1);
    }
    question = questionBuilder.toString();
    answer = answerBuilder.toString();
  }
	/**
	 * 将用户所填的答案进行上传
	 */
  private void postAnswer() {
    // Does nothing when there are no questions or no answers, so no request is made and no dialog
    // is shown.
    if(TextUtils.isEmpty(question)||TextUtils.isEmpty(answer)){
      return;
    }
    showProgressDialog("上传中，请稍后...");
    RequestParams params = new RequestParams();
    params.addBodyParameter("comid", app.getComid());
    params.addBodyParameter("uid", app.getUid());
    params.addBodyParameter("question", question);
    params.addBodyParameter("faction", answer);
    params.addBodyParameter("name_id", id);
    params.addBodyParameter("synnum", app.getPassword());
    HttpUtils utils = new HttpUtils();
    utils.send(HttpRequest.HttpMethod.POST, "https://api.example/AppService.asmx/InsertWjdcAnswer", params, new RequestCallBack<String>() {

      @Override
      public void onFailure(HttpException arg0, String arg1) {
        Toast.makeText(SearchInfoDetailActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
        dismissProgressDialog();
      }

      @Override
      public void onSuccess(ResponseInfo<String> info) {
        String result = info.result;
        String info_value = "";
        try {
          // Skips past the first ">" and then takes the text between the next ">" and the last
          // "<". For example, a header followed by <int>1</int> yields "1". A parse failure leaves
          // info_value empty, which falls to the busy message.
          String rest = result.substring(result.indexOf(">")+1);
          info_value  = rest.substring(rest.indexOf(">")+1,rest.lastIndexOf("<"));
        } catch (Exception e) {}
        // "2" means the answers were already submitted, "1" means success, and any other value is
        // reported as a busy server.
        if(info_value.equals("2")){
          Toast.makeText(SearchInfoDetailActivity.this, "您已经提交过啦！", Toast.LENGTH_SHORT).show();
        }else if(info_value.equals("1")){
          Toast.makeText(SearchInfoDetailActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();
        }else{
          Toast.makeText(SearchInfoDetailActivity.this, "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
        }
        dismissProgressDialog();
      }
    });
  }
  
  class ViewHolder{
	  TextView qName;
	  RadioGroup rg;
	  RadioButton optionA;
	  RadioButton optionB;
	  RadioButton optionC;
	  RadioButton optionD;
  }
  /**
   * Decodes a drawable resource stream at two bytes per pixel with RGB_565, which has no alpha
   * channel. The stream is closed in finally even if decoding throws.
   */
  public static Bitmap readBitMap(Context context, int resId){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		//获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is,null,opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {}
		}
	}
}
