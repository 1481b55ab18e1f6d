/*
 * Shows a survey list for the current class: one POST request fetches the entries, and a handler
 * on the main thread shows them or shows an empty-state image. searchInfoList is the shared state.
 * It is created in onCreate, replaced in the HTTP success callback, and then read by the handler,
 * the adapter and the item-click listener. The server reply is parsed by cutting the response down
 * to the JSON array and handing that array to Gson as a list of SearchInfo. Tapping a row opens
 * SearchInfoDetailActivity with that row's name and id.
 */
package com.Calvibex.parentApp.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.entrys.SearchInfo;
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

public class SearchInfoListActivity extends Activity{
	
    private ImageView back;
    private TextView toptitle;
    private String title;
    /**
     * Sent to the server as the "type" body parameter. Inside onSuccess, a local Type variable
     * with the same name hides this field.
     */
    private String type="1";
    private ListView searchInfo_listview;
    private List<SearchInfo> searchInfoList;
    private YouAnTongApp app;
    private ImageView noContent;
    private Button done;
    
    /**
     * Only message 1 is handled, and it is posted once per successful response. The handler picks
     * between the list and the empty-state image based on the size of searchInfoList at that
     * moment.
     */
    private Handler handler=new Handler(){
    
             @Override
             public void handleMessage(Message msg) {
                 switch(msg.what){
                 case 1:
                	 // A new SearchInfoAdapter is attached each time data arrives. When the list
                	 // is empty, no adapter is set and the nocontent image is decoded and shown
                	 // instead.
                	 if(searchInfoList.size()>0){
                		 noContent.setVisibility(View.GONE);
                		 searchInfo_listview.setAdapter(new SearchInfoAdapter());
                	 }else{
                		 noContent.setVisibility(View.VISIBLE);
                	     noContent.setImageBitmap(readBitMap(SearchInfoListActivity.this, R.drawable.nocontent));
                	    
                	 }
                	
                	 break;
                 }
               }
            
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchinfoactivity);
        toptitle=(TextView)findViewById(R.id.searchtitle);
        back=(ImageView)findViewById(R.id.searchBack);
        noContent=(ImageView)findViewById(R.id.noContent); 
        back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SearchInfoListActivity.this.finish();
				overridePendingTransition(R.anim.base_slide_left_in,R.anim.base_slide_right_out);
				
				
			}
		});
        searchInfo_listview=(ListView)findViewById(R.id.searchInfo_listview);
        searchInfo_listview.setSelector(R.drawable.bgbt_white);
        searchInfo_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(SearchInfoListActivity.this,SearchInfoDetailActivity.class);
				// position indexes searchInfoList directly. This works because no header views are
				// added and the adapter maps rows to list entries one to one.
				intent.putExtra("title", searchInfoList.get(position).getName());
				intent.putExtra("id", searchInfoList.get(position).getId());
				startActivity(intent);
				overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_left_out);
				
				
			}
		});
        
        
        toptitle.setText("问卷调查");
        app=(YouAnTongApp)getApplication();
        // The list must exist before loadSearchInfo runs, because the success callback clears it
        // and the handler reads its size.
        searchInfoList=new ArrayList<SearchInfo>();
        loadSearchInfo();
        
        
	}
    /**
     * Posts type, comid, classid and synnum, the last three read from the application object. On
     * success it replaces searchInfoList and then always sends message 1.
     */
    private void loadSearchInfo(){
        RequestParams params = new RequestParams();
         params.addBodyParameter("type", type);
         params.addBodyParameter("comid", app.getComid());
         params.addBodyParameter("classid", app.getClassid());
         params.addBodyParameter("synnum", app.getPassword());
         
         HttpUtils httpUtils = new HttpUtils();
         httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.parentservice.example/LBBService.asmx/GetWjdc_Name_Parent0111",
                 params, new RequestCallBack<String>() {

                     @Override
                     public void onFailure(HttpException error, String msg) {
                    	
                     }

                     @Override
                     public void onSuccess(ResponseInfo<String> response) {
                    	 String result = response.result;
                         String body = "";
                         // the JSON payload sits between the outermost braces of the response
                         try {
                             // Example: the reply {"rows":[{...}]} becomes "rows":[{...}]. If the
                             // reply has no braces, indexOf returns -1 and substring throws. In
                             // that case body stays "" and no list is parsed.
                             body = result.substring(result.indexOf("{") + 1,
                                     result.lastIndexOf("}"));
                         } catch (Exception e) {
                               
                         }
                         // Taking everything from the first '[' to the end of body gives the whole
                         // array, since the closing '}' was already cut off. When there is no '[',
                         // the list is left unchanged.
                         if (body.indexOf("[") != -1) {
                             String json = body.substring(body.indexOf("["));
                             Gson gson = new Gson();
                             Type type = new TypeToken<List<SearchInfo>>() {
                             }.getType();
                             ArrayList<SearchInfo> strList = gson
                                     .fromJson(json, type);
                             // Clearing before adding means a second load replaces the entries
                             // instead of appending duplicates.
                             searchInfoList.clear();
                             searchInfoList.addAll(strList);
                         }
                          // Sent even when nothing was parsed, so an empty result still shows the
                          // nocontent image.
                          handler.sendEmptyMessage(1); 
                  }});

    }
    
    /**
     * Caches the two row TextViews in the row's tag, so recycled rows skip findViewById.
     */
    class ViewHolder{
    	TextView info;
    	TextView time;
    }
	class SearchInfoAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return searchInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return searchInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position, not the SearchInfo id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh=null;
			// A view is inflated only when the ListView offers none to recycle. Recycled rows
			// carry their ViewHolder in the tag, set just below.
			if(convertView==null){
				convertView=getLayoutInflater().inflate(R.layout.item_searchinfo, null);
				vh=new ViewHolder();
				vh.info=(TextView)convertView.findViewById(R.id.info);
				vh.time=(TextView)convertView.findViewById(R.id.time);
				convertView.setTag(vh);
			}else{
				vh=(ViewHolder)convertView.getTag();
			}
			vh.info.setText(searchInfoList.get(position).getName());
			vh.time.setText(searchInfoList.get(position).getAddtime());
			return convertView;
		}
		
	}
	 /**
	  * Decodes a raw drawable with RGB_565, which uses 2 bytes per pixel instead of 4 for
	  * ARGB_8888. The finally block closes the stream even if decoding throws, and any error from
	  * close is ignored.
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
	            } catch (IOException e) {
	            }
	        }
	}
}
