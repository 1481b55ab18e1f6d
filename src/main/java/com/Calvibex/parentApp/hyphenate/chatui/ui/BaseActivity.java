/*
 * Base activity that, right after EaseBaseActivity's onCreate, looks up the shared title-bar views
 * (back icon, title, send button) into protected fields for subclasses. Back clicks and
 * stopActivity finish the screen with a slide-out animation.
 */
package com.Calvibex.parentApp.hyphenate.chatui.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Calvibex.parentApp.R;
import com.hyphenate.easeui.ui.EaseBaseActivity;

@SuppressLint("Registered")
public class BaseActivity extends EaseBaseActivity {
    protected ImageView back;
    protected TextView mTvTitle;
    protected TextView mBtnSend;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化标题栏控件
        initTop();

    }

    protected void initTop(){
        back= (ImageView) this.findViewById(R.id.back);
        mTvTitle= (TextView) this.findViewById(R.id.tv_title);
        mBtnSend= (TextView) this.findViewById(R.id.btn_send);
    }


    /**
     * Click handler declared by EaseBaseActivity, routed through stopActivity so the custom exit
     * animation plays.
     */
    @Override
    public void back(View view) {
       stopActivity();
    }

    /**
     * overridePendingTransition is called after finish so that it replaces the default transition
     * for this exit.
     */
    public void stopActivity() {
        finish();
        overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }



    @Override
    protected void onStart() {
        super.onStart();
    }

}
