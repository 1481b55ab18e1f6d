/*
 * Shows the signed-in user's shopping cart. It loads the entries from a web service, lists each
 * one with a checkbox, quantity buttons and an image, and keeps a running total of the checked
 * entries. Two modes share the same row checkboxes: checkout mode marks entries to buy, and edit
 * mode marks entries to delete. Every network callback fills or trims cartList and then posts a
 * message to mHandler, which refreshes the adapter and recomputes the totals through initMoney.
 * Paying copies the checked entries and the two subtotals to the order screen; deleting removes
 * entries locally only after the server reports success.
 */
package com.Calvibex.parentApp.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Calvibex.parentApp.BaseActivity;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.customer.CustomDialog;
import com.Calvibex.parentApp.entrys.SellerBranch;
import com.Calvibex.parentApp.entrys.SellerItem;
import com.Calvibex.parentApp.utils.DisplayUtil;
import com.Calvibex.parentApp.utils.ToastUtil;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView2;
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

/**
 * 购物车
 */
public class ShoppingCart extends BaseActivity implements View.OnClickListener, SwipeMenuListView2.OnMenuItemClickListener, AbsListView.OnScrollListener {
    /**
     * Public and static, so another screen can set it to 2 before this one resumes; onResume
     * reloads only for 2, and onCreate puts it back to 1.
     */
    public static int state = 1;//state为2时在onResume中重新加载购物车
    private ImageView cartBack;//返回按钮
    private TextView cart_edit;
    private SwipeMenuListView2 lv_cartGood;
    private List<SellerBranch> cartList;
    private CartAdapter adapter;
    private CheckBox allCheck;
    private CheckBox allcheck_delete;
    private RelativeLayout layout_buy, layout_delete;
    private TextView totalMoney, toPay, delete;
    private CustomDialog dialog;
    private StringBuilder selectedDeleteGoods;
    private YouAnTongApp app;
    private ProgressBar bar;
    private TextView tx;
    private LinearLayout pl;
    // 定义ImageLoader实例
    private ImageLoader imageLoader;
    //定义一个DisplayImageOptions
    private DisplayImageOptions options;
    //商品图片
    private Bitmap bm;
    /**
     * money sums checked entries whose isVIP is "0", and specialMoney sums checked entries whose
     * isVIP is "1"; totalMoneyf is their sum. initMoney rebuilds all three from zero on every
     * call.
     */
    private float money = 0,specialMoney=0, totalMoneyf = 0;
    //用于记录AllCheck的选中状态
    private StringBuilder sb1, sb2;//记录下选中情况
    private StringBuilder selectedGoods;
    /**
     * Decides which flag a row checkbox edits (isChecked or isDeleteSelected) and which bottom bar
     * is visible.
     */
    private int mode = 1;//模式1为结算状态;模式2为编辑删除状态
    /**
     * Rebuilt from cartList on every pay click, so it only ever holds the entries checked at that
     * moment.
     */
    private List<SellerBranch> goods_buyList;// 将选中的商品放进该集合去下单
    private SellerItem item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoppingcart);
        // Registers this activity with the application; onDestroy removes it again.
        app = (YouAnTongApp) getApplication();
        app.addActivity(this);
        cartList = new ArrayList<>();
        goods_buyList=new ArrayList<>();
        // Fixed store entry that is sent along as the "item" extra when opening the order screen.
        item= new SellerItem();
        item.setId("5");
        item.setName("示例商城");
        initViews();
        startAccessInternet();
        // onResume runs right after onCreate, so resetting to 1 here stops a second cart request
        // on first launch.
        state = 1;//默认
    }

    private void initViews() {
        selectedDeleteGoods = new StringBuilder();
        selectedGoods = new StringBuilder();
        app = (YouAnTongApp) getApplication();
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_empty)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build(); // 图片显示配置
        pl = (LinearLayout) findViewById(R.id.cart_pl);
        bar = (ProgressBar) findViewById(R.id.cart_pb);
        tx = (TextView) findViewById(R.id.cart_tx);
        lv_cartGood = (SwipeMenuListView2) findViewById(R.id.lv_cartGood);
        allCheck = (CheckBox) findViewById(R.id.all_check);
        totalMoney = (TextView) findViewById(R.id.totalMoney);
        toPay = (TextView) findViewById(R.id.toPay);
        cartBack = (ImageView) findViewById(R.id.cartBack);
        cart_edit = (TextView) findViewById(R.id.cart_edit);
        // Underlines the edit/done toggle text.
        cart_edit.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        allcheck_delete = (CheckBox) findViewById(R.id.all_check_delete);
        layout_buy = (RelativeLayout) findViewById(R.id.layout_buy);
        layout_delete = (RelativeLayout) findViewById(R.id.layout_delete);
        delete = (TextView) findViewById(R.id.delete);
        sb1 = new StringBuilder();
        sb2 = new StringBuilder();
        cart_edit.setOnClickListener(this);
        toPay.setOnClickListener(this);
        cartBack.setOnClickListener(this);
        delete.setOnClickListener(this);
        allCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // By the time a click listener runs, the checkbox has already toggled, so
                // isChecked reflects its new state.
                boolean isChecked = false;
                if (allCheck.isChecked()) {
                    isChecked = true;
                } else {
                    isChecked = false;
                }
                // Copies that state to every entry's buy flag, then rebinds the rows and
                // recomputes the totals.
                for (int i = 0; i < cartList.size(); i++) {
                    cartList.get(i).setChecked(isChecked);
                }
                adapter.notifyDataSetChanged();
                initMoney();
            }
        });

        allcheck_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean isChecked = false;
                if (allcheck_delete.isChecked()) {
                    isChecked = true;
                } else {
                    isChecked = false;
                }
                // Deletion flags do not affect prices, so this select-all only rebinds the rows
                // and leaves the totals alone.
                for (int i = 0; i < cartList.size(); i++) {
                    cartList.get(i).setDeleteSelected(isChecked);
                }
                adapter.notifyDataSetChanged();
            }
        });
        // Adds a swipe-to-delete menu to each row; its clicks arrive in onMenuItemClick.
        SwipeMenuCreator creator = createSwipeMenu();
        lv_cartGood.setMenuCreator(creator);
        lv_cartGood.setOnMenuItemClickListener(this);
        adapter = new CartAdapter();
        lv_cartGood.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //state为2时重新加载购物车
        if(state==2){
            // Reloads the whole cart from the server, replacing cartList.
            startAccessInternet();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete:
                //删除
                initDialog();
                break;
            case R.id.cartBack:
                finish();
                overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
                break;
            case R.id.cart_edit:
                // 编辑和完成
                if (mode == 1) {
                    cart_edit.setText("完成");
                    layout_buy.setVisibility(View.GONE);
                    layout_delete.setVisibility(View.VISIBLE);
                    mode = 2;
                } else if (mode == 2) {
                    cart_edit.setText("编辑");
                    layout_buy.setVisibility(View.VISIBLE);
                    layout_delete.setVisibility(View.GONE);
                    mode = 1;
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.toPay:
                //到结算页面
                showProgressDialog("");
                // Clears the previous selection so that entries from an earlier click are not sent
                // twice.
                if (goods_buyList.size() > 0) {
                    goods_buyList.clear();
                }
                for (int j = 0; j < cartList.size(); j++) {
                    if (cartList.get(j).isChecked()) {
                        goods_buyList.add(cartList.get(j));
                    }
                }
                // With nothing checked, the user is warned and break leaves onClick without
                // opening the order screen.
                if (goods_buyList.size() == 0) {
                    ToastUtil.showText(ShoppingCart.this, "请选择要购买的商品");
                    dismissProgressDialog();
                    break;
                }
                dismissProgressDialog();
                Intent i = new Intent(ShoppingCart.this,PostOrderActivity.class);
                //把符合条件的商品和价钱传递到订单页面
                i.putParcelableArrayListExtra("goodsbuy", (ArrayList<SellerBranch>) goods_buyList);
                // Both subtotals are floats computed by initMoney, so the order screen receives
                // the same split shown here.
                i.putExtra("normalMoney", money);
                i.putExtra("specialMoney", specialMoney);
                i.putExtra("item",item);
                startActivity(i);
                overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
                break;
        }
    }

    private void initDialog() {
        dialog = new CustomDialog.Builder(ShoppingCart.this).setTitle("提示")
                .setMessage("确定要删除选中的商品吗？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Clears ids left over from an earlier dialog before collecting the rows
                        // marked for deletion.
                        selectedDeleteGoods.setLength(0);
                        for (int i = 0; i < cartList.size(); i++) {
                            if (cartList.get(i).isDeleteSelected()) {
                                // Ids are joined with a trailing comma, for example ids 12 and 15
                                // give "12,15,"; the substring below drops the last comma to send
                                // "12,15".
                                selectedDeleteGoods.append(cartList.get(i).getId() + ",");
                            }
                        }
                        // 没有选中的商品
                        if (selectedDeleteGoods.length() == 0) {
                            return;
                        }
                        // Position -1 tells the handler to remove every delete-marked entry rather
                        // than a single row.
                        deleteGood(selectedDeleteGoods.substring(0, selectedDeleteGoods.length() - 1).toString(), -1);
                    }
                }).create();
        // Shows the dialog only if the activity is not finishing.
        if (dialog != null && !dialog.isShowing() && !ShoppingCart.this.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * For each checked entry, the unit price is x_price when typeid is "0" and typemoney
     * otherwise. Buytype "1" multiplies that price by spNum, and buytype "2" multiplies it also by
     * typenum. For example, typeid "0", x_price "12.5", buytype "2", typenum "3" and spNum 2 give
     * 12.5 × 3 × 2 = 75. An entry with another buytype, or with isVIP other than "0" or "1", adds
     * nothing.
     */
    private void initMoney() {
        money = 0;
        specialMoney=0;
        for (int i = 0; i < cartList.size(); i++) {
            if (cartList.get(i).isChecked()&&"0".equals(cartList.get(i).getIsVIP())) {
                if (cartList.get(i).getBuytype().equals("1")) {
                    money += (Float.parseFloat(cartList.get(i).getTypeid()
                            .equals("0") ? cartList.get(i).getX_price() : cartList
                            .get(i).getTypemoney()))
                            * cartList.get(i).getSpNum();
                } else if (cartList.get(i).getBuytype().equals("2")) {
                    money += (Float.parseFloat(cartList.get(i).getTypeid()
                            .equals("0") ? cartList.get(i).getX_price() : cartList
                            .get(i).getTypemoney())) * (Float.parseFloat(cartList.get(i).getTypenum())) * cartList.get(i).getSpNum();
                }
            }
           if("1".equals(cartList.get(i).getIsVIP())&&cartList.get(i).isChecked()){
               if (cartList.get(i).getBuytype().equals("1")) {
                   specialMoney += (Float.parseFloat(cartList.get(i).getTypeid()
                           .equals("0") ? cartList.get(i).getX_price() : cartList
                           .get(i).getTypemoney()))
                           * cartList.get(i).getSpNum();
               } else if (cartList.get(i).getBuytype().equals("2")) {
                   specialMoney += (Float.parseFloat(cartList.get(i).getTypeid()
                           .equals("0") ? cartList.get(i).getX_price() : cartList
                           .get(i).getTypemoney())) * (Float.parseFloat(cartList.get(i).getTypenum())) * cartList.get(i).getSpNum();
               }
           }
        }
        // Float concatenation prints a decimal, so a total of 75 shows as "合计75.0".
        totalMoneyf = money+specialMoney;
        totalMoney.setText("合计" + totalMoneyf);
    }

    /**
     * Builds a single red delete item, index 0, 80dp wide; the width is converted to pixels with
     * the screen density.
     */
    private SwipeMenuCreator createSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(DisplayUtil.dip2px(80, DisplayUtil.GetDisplayMetrics(ShoppingCart.this).density));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        return creator;
    }

    /**
     * 删除购物车内容 ids:id之间用','号隔开 position:当前item的索引
     **/
    private void deleteGood(final String ids, final int position) {
        // The progress dialog shown here is dismissed in onFailure, in the failure branch below,
        // or by the handler's case 2 after the local removal.
        showProgressDialog("");
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", ids);//要删除商品的id
        params.addBodyParameter("type", "2");//删除标志
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.example/LBBService.asmx/"
                        + "UpdateGoods", params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        String code = "";
                        try {
                            // The reply is taken as markup: the first cut drops everything up to
                            // the first '>', and the code is the text between the next '>' and the
                            // last '<'. For example, a reply ending in ">1</string>" yields "1".
                            result = result.substring(result.indexOf(">") + 1);
                            code = result.substring(result.indexOf(">") + 1,
                                    result.lastIndexOf("<"));
                        } catch (Exception e) {

                        }
                        // Any parsing exception leaves code as "", which is handled the same way
                        // as a failure reply.
                        if (!code.equals("1")) {
                            ToastUtil.showToastInCenter(ShoppingCart.this, 1,
                                    "商品删除失败！", 0);
                            dismissProgressDialog();
                        } else {
                            // The local removal is posted to mHandler so that cartList and the
                            // adapter change on the thread that owns the views.
                            Message msg = Message.obtain();
                            msg.what = 2;
                            msg.obj = position;
                            mHandler.sendMessage(msg);
                        }
                    }
                });
    }

    /**
     * 访问网络
     */
    private void startAccessInternet() {
        RequestParams params = new RequestParams();
        // Requests the cart for the signed-in user id held by the application.
        params.addBodyParameter("uid", app.getN_id());
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.example/LBBService.asmx/"
                        + "GetAllCartByUid160908", params,
                new RequestCallBack<String>() {
                    // 请求数据成功
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        // When the reply has no '{' ... '}' pair with content after the '{',
                        // cartList is left unchanged and only the UI refresh runs. With no braces
                        // at all, -1 < 0 takes this path.
                        if (result.lastIndexOf("}") < result.indexOf("{") + 1) {
                            mHandler.sendEmptyMessage(1);
                            return;
                        }
                        // Keeps what lies inside the outermost braces; the JSON array is then read
                        // from the first '[' onward.
                        result = result.substring(result.indexOf("{") + 1,
                                result.lastIndexOf("}"));
                        if (result.indexOf("[") != -1) {
                            result = result.substring(result.indexOf("["));
                            Gson gson = new Gson();
                            // TypeToken captures the generic element type so Gson builds
                            // SellerBranch objects instead of maps.
                            Type type = new TypeToken<ArrayList<SellerBranch>>() {
                            }.getType();
                            ArrayList<SellerBranch> list = gson.fromJson(result,
                                    type);
                            // Clears and refills the same list instance, because CartAdapter reads
                            // cartList directly.
                            cartList.clear();
                            cartList.addAll(list);
                        } else {
                            // Without an array, the cart is treated as empty.
                            cartList.clear();
                        }
                        mHandler.sendEmptyMessage(1);
                    }

                    // 网络请求数据失败
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtil.showText(ShoppingCart.this, "网络异常");
                        // Still sends message 1 so the loading panel and the totals update after a
                        // failed load.
                        mHandler.sendEmptyMessage(1);
                    }
                });
    }

    // 处理用户业务的Handler
    private Handler mHandler = new Handler() {
        // Case 1 follows a load and case 2 follows a successful delete; both end by rebinding the
        // rows and recomputing the totals.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // A non-empty cart hides the whole loading panel; an empty cart hides only the
                    // spinner and keeps the panel visible to show the empty-cart text.
                    if (cartList.size() > 0) {
                        pl.setVisibility(View.GONE);
                    } else {
                        bar.setVisibility(View.GONE);
                        tx.setText("购物车暂无商品");
                    }
                    adapter.notifyDataSetChanged();
                    initMoney();
                    break;
                case 2:
                    // A position of 0 or more comes from a swipe delete; -1 comes from the
                    // dialog's delete of marked rows.
                    if ((int) msg.obj >= 0) {
                        cartList.remove(cartList.get((int) msg.obj));
                    } else {
                        for (int i = 0; i < cartList.size(); i++) {
                            if (cartList.get(i).isDeleteSelected()) {
                                cartList.remove(i);
                                // Stepping back keeps i on the element that shifted into the
                                // removed slot, so consecutive marked rows are all removed.
                                i--;
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    initMoney();
                    dismissProgressDialog();
                    break;
            }
        }

        ;
    };

    /**
     * Reads cartList directly, so any change to that list must be followed by
     * notifyDataSetChanged. Item ids are simply positions.
     */
    class CartAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cartList.size();
        }

        @Override
        public Object getItem(int position) {
            return cartList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when there is no recycled view, and caches its child views in a
            // ViewHolder stored as the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(ShoppingCart.this,
                        R.layout.item_shopcart, null);
                holder.one_check = (CheckBox) convertView
                        .findViewById(R.id.one_check);
                holder.good_item_image = (ImageView) convertView
                        .findViewById(R.id.goodImage);
                holder.cart_del = (ImageView) convertView
                        .findViewById(R.id.cart_del);
                holder.cart_add = (ImageView) convertView
                        .findViewById(R.id.cart_add);
                holder.goodName = (TextView) convertView
                        .findViewById(R.id.goodName);
                holder.cart_goodnum = (EditText) convertView
                        .findViewById(R.id.cart_goodnum);
                holder.goodPrice = (TextView) convertView
                        .findViewById(R.id.goodPrice);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final SellerBranch good = cartList.get(position);
            // The listener is replaced before setChecked below, so a recycled checkbox never
            // writes into the entry it showed before. When the recycled state differs, setChecked
            // fires this listener with the row's own value, which rewrites the flag unchanged.
            holder.one_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {

                    if (mode == 1) {
                        good.setChecked(isChecked);
                        initMoney();
                    } else if (mode == 2) {
                        good.setDeleteSelected(isChecked);
                    }
                    // Keeps the select-all box of the current mode in step after a single row
                    // changes.
                    initAllCheckBox(mode);
                    notifyDataSetChanged();
                }
            });
            // The same checkbox shows the buy flag in mode 1 and the delete flag in mode 2.
            if (mode == 1) {
                holder.one_check.setChecked(good.isChecked());
            } else {
                holder.one_check.setChecked(good.isDeleteSelected());
            }

            holder.goodPrice.setText("￥" + good.getX_price());
            holder.goodName.setText(good.getB_title());
            // A non-"0" typeid adds that value to the name and shows typemoney as the price, the
            // same price initMoney uses.
            if (!good.getTypeid().equals("0")) {
                holder.goodName.setText(good.getB_title() + "("
                        + good.getTypeid() + ")");
                holder.goodPrice.setText("￥" + good.getTypemoney());
            }
            holder.cart_goodnum.setText("" + good.getSpNum());

            // Loads the image asynchronously with the options from initViews: a placeholder while
            // loading, an empty image on failure, and memory and disk caching.
            imageLoader.displayImage(good.getB_imgurl(),
                    holder.good_item_image, options);
            final ViewHolder finalHolder = holder;
            holder.cart_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int i = good.getSpNum();
                    // The count rises only while it is below limitNum; for example, with limitNum
                    // "5" and spNum 5 a tap leaves 5. A successful tap also checks the row if it
                    // was unchecked, so the change counts toward the total.
                    if (i < Integer.valueOf(good.getLimitNum())) {
                        if (!finalHolder.one_check.isChecked()) {
                            good.setChecked(true);
                            notifyDataSetChanged();
                        }
                        i += 1;
                        good.setSpNum(i);
                    }
                    // The field is refreshed even when the limit blocked the change, and the
                    // totals are recomputed either way.
                    finalHolder.cart_goodnum.setText("" + good.getSpNum());
                    initMoney();
                }
            });
            holder.cart_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int i = good.getSpNum();
                    // The count falls only while it is above buynum, so with buynum "1" a quantity
                    // of 1 stays 1. As with adding, a successful tap checks the row.
                    if (i > Integer.valueOf(good.getBuynum())) {
                        if (!finalHolder.one_check.isChecked()) {
                            good.setChecked(true);
                            notifyDataSetChanged();
                        }
                        i -= 1;
                        good.setSpNum(i);
                    }
                    finalHolder.cart_goodnum.setText("" + good.getSpNum());
                    initMoney();
                }
            });
            return convertView;
        }

        class ViewHolder {
            CheckBox one_check;
            ImageView good_item_image, cart_del, cart_add;
            TextView goodName, goodPrice;
            EditText cart_goodnum;
        }
    }

    /**
     * Writes one character per entry, "1" when its flag is set and "0" otherwise; any "0" unchecks
     * the select-all box. For example, "110" unchecks it, and an empty cart gives "" and checks
     * it. Calling setChecked does not trigger the boxes' click listeners, so the entries are not
     * rewritten.
     */
    private void initAllCheckBox(int mode) {
        if (mode == 1) {
            sb1.delete(0, sb1.length());
            for (int i = 0; i < cartList.size(); i++) {
                if (cartList.get(i).isChecked()) {
                    sb1.append("1");
                } else {
                    sb1.append("0");
                }
            }
            if (sb1.toString().contains("0")) {
                allCheck.setChecked(false);
            } else {
                allCheck.setChecked(true);
            }
        } else if (mode == 2) {
            sb2.delete(0, sb2.length());
            for (int i = 0; i < cartList.size(); i++) {
                if (cartList.get(i).isDeleteSelected()) {
                    sb2.append("1");
                } else {
                    sb2.append("0");
                }
            }
            if (sb2.toString().contains("0")) {
                allcheck_delete.setChecked(false);
            } else {
                allcheck_delete.setChecked(true);
            }
        }
    }

    /**
     * Index 0 is the only swipe item, the delete button; passing the row position makes the
     * handler remove exactly that entry.
     */
    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        switch (index) {
            case 0:
                deleteGood(cartList.get(position).getId(), position);
                break;
        }
        // Returning true reports the menu click as handled.
        return true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * 商品加入购物车，数量为1。 id:商品id
     **/
    private void addCart(String id) {
        // Sends the user id, the product id and a quantity of 1. The reply code is parsed as in
        // deleteGood, but only the progress dialog is dismissed, and cartList is not reloaded
        // here.
        showProgressDialog("");
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", app.getN_id());// 用户id
        params.addBodyParameter("spid", id);// 商品id
        params.addBodyParameter("num", "1");// 加入商品的数量
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.example/LBBService.asmx/"
                        + "SaveGoods160908", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        String code = "";
                        try {
                            result = result.substring(result.indexOf(">") + 1);
                            code = result.substring(result.indexOf(">") + 1,
                                    result.lastIndexOf("<"));
                        } catch (Exception e) {

                        }
                        dismissProgressDialog();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the addActivity call in onCreate.
        app.removeActivity(this);
    }
}
