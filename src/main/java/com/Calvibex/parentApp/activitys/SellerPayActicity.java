/*
 * Collects the amount a customer owes for a discounted seller item, shows the discounted price as
 * the amount is typed, and passes that price on to CheckstandActivity. The item arrives as a
 * Parcelable extra named "item", and its discount string drives both the payable price and the
 * saving shown in count. The text watcher keeps nowMoney in step with the amount field, and toPay
 * reads nowMoney to decide whether checkout may open. The activity adds itself to the
 * application's activity and seller-activity lists in onCreate and removes itself from both in
 * onDestroy.
 */
package com.Calvibex.parentApp.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.Calvibex.parentApp.BaseActivity;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.entrys.SellerItem;
import com.Calvibex.parentApp.utils.ToastUtil;

import java.math.BigDecimal;

// 商家特价商品付款界面
public class SellerPayActicity extends BaseActivity{
    private TextView title,count,newMoney;
    private EditText totalMoney;
    private ImageView back;
    private TextView toPay;
    private SellerItem item;
    /**
     * Written by the text watcher for each amount that parses; toPay opens checkout only once this
     * is non-empty.
     */
    private String nowMoney = "";//支付金额
    private YouAnTongApp app;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, even though initViews later gives
        // the amount field focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.layout_sellerpay);
        // The caller must supply item, because initViews reads its name and discount straight
        // away.
        item = getIntent().getParcelableExtra("item");
        app = (YouAnTongApp) getApplication();
        // Registered in both application lists here; onDestroy removes it from the same two.
        app.addActivity(this);
        app.addSellerActivity(this);
        initViews();
    }

    private void initViews() {
        totalMoney = (EditText) findViewById(R.id.totalmoney);
        count = (TextView) findViewById(R.id.count);
        newMoney = (TextView) findViewById(R.id.newMoney);
        title = (TextView) findViewById(R.id.title);

        // Gives the empty field a small grey hint without changing the size of the text the user
        // types.
        setHintTextSize(totalMoney, "请询问服务员后输入", 14);

        title.setText(item.getName());
        count.setText(item.getDiscount() + "折");
        back = (ImageView) findViewById(R.id.back);
        toPay = (TextView) findViewById(R.id.toPay);
        // Paying starts disabled; only the watcher below turns it on, once a parseable amount is
        // present.
        toPay.setClickable(false);
        totalMoney.requestFocus();
        totalMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // There are three outcomes. Empty text and text that fails to parse both reset the
                // button to grey and restore the plain discount label. A valid number enables the
                // button and shows the price and the saving.
                if(!TextUtils.isEmpty(s.toString())){
                    try {
                    // 计算新的金额
                    toPay.setClickable(true);
                    toPay.setBackgroundColor(getResources().getColor(R.color.sellercolor));
                    // The discount is in tenths (折), so payable = amount × discount / 10, rounded
                    // to the fen. For example, 100 at discount "8" shows "确认支付 ￥80.0".
                    toPay.setText("确认支付 ￥" + BigDecimal.valueOf(Double.parseDouble(s.toString()) * Double.parseDouble(item.getDiscount()) / 10).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                    // Uses the same formula as the button text, kept as the string that checkout
                    // receives as "money".
                    nowMoney = "" + BigDecimal.valueOf(Double.parseDouble(s.toString()) * Double.parseDouble(item.getDiscount()) / 10).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    // The saving is amount × (10 − discount) / 10, computed in float and then
                    // rounded half-up to two places. For 100 at discount "8", count reads "-20.0".
                    // A lone "." or a discount that is not numeric throws NumberFormatException
                    // and lands in the catch below.
                    count.setText("-" + BigDecimal.valueOf(Float.parseFloat(s.toString()) *(10-Float.parseFloat(item.getDiscount()))/10).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                    } catch (NumberFormatException e) {
                        toPay.setClickable(false);
                        toPay.setBackgroundColor(getResources().getColor(R.color.grey3));
                        toPay.setText("确认支付 ");
                        count.setText(item.getDiscount() + "折");
                    }
                }else {
                    toPay.setClickable(false);
                    toPay.setBackgroundColor(getResources().getColor(R.color.grey3));
                    toPay.setText("确认支付 ");
                    count.setText(item.getDiscount() + "折");
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish comes before overridePendingTransition so that the slide animation
                // applies to this close.
                SellerPayActicity.this.finish();
                overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
            }
        });
    }

    /**
     * Wraps the hint in size and colour spans that cover the whole text. The true flag makes
     * textSize count in dp, and grey is always the hint colour. The method is static, so it works
     * on any EditText.
     */
    public static void setHintTextSize(EditText editText, String hintText, int textSize) {
        SpannableString ss = new SpannableString(hintText);
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(textSize, true);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.GRAY), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(new SpannedString(ss));
    }


    /**
     * Dispatches on the clicked view's id. Back behaves like the back listener, and toPay opens
     * checkout only when nowMoney holds a price; otherwise it asks for an amount.
     */
    public void toPay(View v){
        switch (v.getId()) {
            case R.id.back:
                SellerPayActicity.this.finish();
                overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
                break;

            // 支付点击
            case R.id.toPay:

                // 调入支付界面
                if (!TextUtils.isEmpty(nowMoney)) {
                    // Checkout receives the item, the price string, a fixed quantity of "1" and an
                    // empty spid.
                    Intent i = new Intent(this, CheckstandActivity.class);
                    i.putExtra("item", item);
                    i.putExtra("money", nowMoney);
                    i.putExtra("goodNum","1");
                    i.putExtra("spid","");
                    startActivity(i);
                } else {
                    ToastUtil.showText(getApplicationContext(), "请输入金额");
                }
                break;
            default:
                break;
        }
    }
    /**
     * For what 1, an obj of "0" shows an order-failure toast and any other non-empty obj does
     * nothing; msg.obj must be non-null in this case. For what 2, a generic error toast is shown.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if ("0".equals(msg.obj.toString())) {
                        ToastUtil.showText(getApplicationContext(), "订单没有提交成功\n(；′⌒`)");
                    } else if(!TextUtils.isEmpty(msg.obj.toString())){
                    }
                    break;
                case 2:
                    ToastUtil.showText(getApplicationContext(), "未知异常");
                    break;
                default:
                    break;
            }

        }

        ;
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        app.removeActivity(this);
        app.removeSellerActivity(this);
    }
}
