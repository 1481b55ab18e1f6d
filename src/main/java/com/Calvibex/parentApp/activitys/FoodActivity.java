/*
 * Shows a horizontal Gallery of recipe entries and loads the selected entry's page into a WebView.
 * loadData posts comid and synnum to GetComBook, cuts the JSON array out of the reply, parses it
 * into Food items and fills titleList. Selecting a gallery item calls getWebUrl, which posts that
 * item's nid to GetComBookByNid and loads the URL carried in the reply. The pro layout follows
 * WebView loading progress, while tv_pro and pro1 switch to an empty message when no entries
 * arrive.
 */
package com.Calvibex.parentApp.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.entrys.Food;
import com.Calvibex.parentApp.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FoodActivity extends Activity {
    private GalleryAdapter adapter;
    private Gallery gallery;
    private WebView webFood;
    private LinearLayout pro;
    private YouAnTongApp app;
    private String FoodURl = "http://api.parentapp.example/LBBService.asmx/GetComBook";
    private String DETAILURL = "http://api.parentapp.example/LBBService.asmx/GetComBookByNid";
    private TextView tv_pro;
    private ProgressBar pro1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food);
        gallery = (Gallery) findViewById(R.id.gallery);
        webFood = (WebView) findViewById(R.id.webFood);
        pro = (LinearLayout) findViewById(R.id.pro);
        tv_pro = (TextView) findViewById(R.id.tv_pro);
        pro1 = (ProgressBar) findViewById(R.id.pro1);
        app = (YouAnTongApp) getApplication();
        // titleList must exist before loadData and the adapter use it; it stays empty until the
        // asynchronous reply arrives.
        titleList = new ArrayList<Food>();
        loadData();
        adapter = new GalleryAdapter();
        gallery.setAdapter(adapter);
        initWebView();

        gallery.setPadding(10, 0, 10, 0);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The Gallery reports a selection whenever it settles on an item, so each scroll
                // to a new item sends a new detail request.
                getWebUrl(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // This local shadows the app field but refers to the same Application object.
        YouAnTongApp app = (YouAnTongApp) getApplication();
        app.addActivity(this);
    }

    private void getWebUrl(int position) {
        RequestParams requestParams = new RequestParams();
        // position indexes titleList directly, matching the adapter's order.
        requestParams.addBodyParameter("nid", titleList.get(position).getNid());
        requestParams.addBodyParameter("synnum", app.getPassword());
        Log.i("---------", "-------nidnid" + titleList.get(position).getNid());
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, DETAILURL, requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtil.showText(getApplicationContext(), "网络链接异常，请检查网络");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String testjson = responseInfo.result;
                System.out.println("aaaaaaaa" + testjson.toString());
                String testjson1 = testjson.substring(testjson.indexOf(">") + 1);
                String testjson2 = testjson1.substring(testjson1.indexOf(">") + 1, testjson1.lastIndexOf("<"));
                Log.i("---------", "---------ssss2222" + testjson2);
                webFood.loadUrl(testjson2);
            }
        });
    }

    private void initWebView() {
        WebSettings webSettings = webFood.getSettings();
        webSettings.setTextSize(WebSettings.TextSize.SMALLER);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webFood.setWebChromeClient(
                new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        // The overlay hides once loading reaches 100 and reappears for any lower
                        // progress value.
                        if (newProgress >= 100) {
                            pro.setVisibility(View.GONE);
                            return;
                        }
                        pro.setVisibility(View.VISIBLE);
                    }
                }
        );
    }

    private void loadData() {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("comid", app.getComid());
        requestParams.addBodyParameter("synnum", app.getPassword());
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, FoodURl, requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtil.showText(getApplicationContext(), "网络异常，请检查网络");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String testjson = responseInfo.result.toString();
                String str1;
                try {
                    // Keeps the text between the first '{' and the last '}'. If '}' is missing,
                    // lastIndexOf gives -1 and substring throws, so str1 becomes empty.
                    str1 = testjson.substring(testjson.indexOf("{") + 1, testjson.lastIndexOf("}"));
                } catch (Exception e) {
                    str1 = "";
                }
                // Everything from the first '[' onward is parsed by Gson as a List<Food>. For
                // example, "d":[{...}] yields [{...}].
                if (str1.indexOf("[") != -1) {
                    String str2 = str1.substring(str1.indexOf("["));
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<Food>>() {
                    }.getType();
                    ArrayList foods = (ArrayList) gson.fromJson(str2, listType);
                    // Entries are appended to whatever the list already holds, and the gallery is
                    // told to redraw.
                    titleList.addAll(foods);
                    adapter.notifyDataSetChanged();
                    // The first entry's page is requested right away; returning here skips the
                    // empty-content message.
                    if (!titleList.isEmpty()) {
                        getWebUrl(0);
                        return;
                    }
                }
                // 8 is the value of View.GONE, so the spinner hides and the label says there are
                // no recipes.
                pro1.setVisibility(8);
                tv_pro.setText("暂无食谱内容");
            }
        });
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.foodBack:
                finish();
                overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
                break;
        }
    }

    /**
     * Shared by the loadData callback, the adapter and getWebUrl; positions in all three refer to
     * this same list.
     */
    private List<Food> titleList;

    class ViewHolder {
        LinearLayout food_item;
        TextView tv_title;
        TextView tv_time;
    }

    /**
     * Each row shows an item's title and add time.
     */
    class GalleryAdapter extends BaseAdapter {
        private int selectItem;

        @Override
        public int getCount() {
            return titleList.size();
        }

        @Override
        public Object getItem(int position) {
            return titleList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // A row layout is inflated only when no recycled view is offered. Its child views are
            // cached in a ViewHolder stored as the view's tag and reused afterwards.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_food, null);
                vh = new ViewHolder();
                vh.food_item = (LinearLayout) convertView.findViewById(R.id.food_item);
                vh.tv_title = (TextView) convertView.findViewById(R.id.title);
                vh.tv_time = (TextView) convertView.findViewById(R.id.time);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.tv_title.setText(titleList.get(position).getTitle());
            vh.tv_time.setText(titleList.get(position).getAddTime());
            return convertView;
        }

        public void setSelectItem(int index) {
            selectItem = index;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YouAnTongApp app = (YouAnTongApp) getApplication();
        app.removeActivity(this);
    }

}
