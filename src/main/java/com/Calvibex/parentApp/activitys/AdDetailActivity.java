/*
 * Shows a web page passed by intent and lets the user share its link through the Umeng social SDK.
 * onCreate reads "type", "url" and "title", sets up the WebView and loads the page. onResume
 * reloads the share settings for every platform and rebuilds the share popup. The share icon or
 * bottom button opens the popup; picking a platform starts an exit animation and posts the share.
 * onActivityResult passes SSO results back to the SDK, and onDestroy detaches from the app and
 * destroys the WebView. targetUrl, shareContent, title and image are shared by every platform's
 * content.
 */
package com.Calvibex.parentApp.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class AdDetailActivity extends Activity implements View.OnClickListener{
	
	/**
	 * This is the intent URL with "amp;" removed; it is both the page loaded and the link that is
	 * shared.
	 */
	private String url;
	private WebView webview;
	/**
	 * Only the value "recruit" makes bottomShare appear once the page has finished loading.
	 */
	private String type;
	private TextView adTitle;
	private ImageView window;
	/**
	 * Both are rebuilt on every onResume, so click handlers always act on the latest popup.
	 */
	private View popView;
	private PopupWindow popWindow;
	private YouAnTongApp app;
	private TextView bottomShare;
	private LinearLayout progressbar;
	Animation enterAnimation;
	Animation exitAnimation;
	
	//分享
	
		private UMSocialService mController = UMServiceFactory
				.getUMSocialService("com.umeng.share");
		/**
		 * Rebuilt from the launcher icon in each configPlatforms call and attached to every
		 * platform's share content.
		 */
		UMImage image;
		
		/**
		 * Starts empty and is set in onCreate. onResume runs after onCreate, so configPlatforms
		 * always sees the loaded URL.
		 */
		private String targetUrl = "";
		private String shareContent = "幼儿园开始报名啦！";
		private String title = "乐宝贝";
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);
		app=(YouAnTongApp) getApplication(); 
		// Paired with removeActivity in onDestroy.
		app.addActivity(this);
		
		webview=(WebView) findViewById(R.id.webView1);
		adTitle=(TextView) findViewById(R.id.adTitle);
		progressbar=(LinearLayout) findViewById(R.id.adpro);
		
		window=(ImageView) findViewById(R.id.share);
		bottomShare=(TextView) findViewById(R.id.bottomShare);
		bottomShare.setOnClickListener(this);
		
		window.setOnClickListener(this);
		type=getIntent().getStringExtra("type");
		url=getIntent().getStringExtra("url");
		// The intent must carry "url", because replace on null throws. Strips every "amp;", e.g.
		// "a?x=1&amp;y=2" becomes "a?x=1&y=2".
		url = url.replace("amp;", "");
		targetUrl = url;
		// A missing title extra is concatenated as the text "null", not left blank.
		adTitle.setText(""+getIntent().getStringExtra("title"));
		
		// Settings are applied before loadUrl so that JavaScript is on for the first load.
		initWebView();
		
		webview.loadUrl(url);
		
	} 
	
	@Override
	protected void onResume() {
		super.onResume();
		webview.resumeTimers();
		configPlatforms();
		// The old popup is dismissed before initPopupWindow replaces the field; otherwise it would
		// stay on screen with no reference left.
		if (popWindow != null && popWindow.isShowing()) {
			popWindow.dismiss();
		}
		initPopupWindow();
	}
	
	/**
	 * Bound from the layout; adBack finishes with the same reverse slide that BaseActivity uses.
	 */
	public void click(View v){
		switch (v.getId()) {
		case R.id.adBack:
			finish();
			overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
			break;

		default:
			break;
		}
	}
	
	private void initWebView(){
		WebSettings settings=webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				// onProgressChanged may already have hidden the bar; hiding it twice does no harm.
				progressbar.setVisibility(View.GONE);
				if ("recruit".equals(type)) {
					bottomShare.setVisibility(View.VISIBLE);
				}
				
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				
				super.onPageStarted(view, url, favicon);
				
			}
			
			
		});
		webview.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Hides the loading bar at full progress, which may happen before onPageFinished.
				if(newProgress>=100){
					progressbar.setVisibility(View.GONE);
				}
			}
		});
	}
	
	private void initPopupWindow(){
		popView=View.inflate(this, R.layout.popwindow_share, null);
		LinearLayout qq=(LinearLayout) popView.findViewById(R.id.qq);
		LinearLayout qzone=(LinearLayout) popView.findViewById(R.id.qzone);
		LinearLayout wechat=(LinearLayout) popView.findViewById(R.id.wechat);
		LinearLayout wxcircle=(LinearLayout) popView.findViewById(R.id.wxcircle);
		LinearLayout sina=(LinearLayout) popView.findViewById(R.id.sina);
		LinearLayout tx=(LinearLayout) popView.findViewById(R.id.tx);
		Button cancel=(Button) popView.findViewById(R.id.cancle);
		window.setOnClickListener(this);
		qq.setOnClickListener(this);
		qzone.setOnClickListener(this);
		wechat.setOnClickListener(this);
		wxcircle.setOnClickListener(this);
		sina.setOnClickListener(this);
		tx.setOnClickListener(this);
		cancel.setOnClickListener(this);
		
		enterAnimation=AnimationUtils.loadAnimation(this, R.anim.windowenter);
		exitAnimation=AnimationUtils.loadAnimation(this, R.anim.windowexit);

		
		// The final false makes the popup non-focusable, so the back key still reaches onKeyDown,
		// which dismisses it.
		popWindow=new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
		popWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
		
	    popWindow.setTouchable(true); 
		popWindow.setOutsideTouchable(true);
	}
	
	/**
	 * Dismissal is deferred to onAnimationEnd, so the popup stays visible while the exit animation
	 * runs.
	 */
	private void dismissPopupWindow(){
		if(popWindow.isShowing()){
			popView.clearAnimation();
	        popView.setAnimation(exitAnimation);
	        exitAnimation.start();
	        
	        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Checked again because the popup may already be gone when the animation ends,
					// for example after onResume dismissed it.
					if(popWindow.isShowing()){
	            		popWindow.dismiss();
	            	}
				}
			});
		}
	}
       

	//分享配置
	private void configPlatforms() {
		// Runs on every onResume. It re-registers the SSO handlers and sets the same text, title,
		// link and icon for each platform.
		mController.getConfig().closeToast();
		
		image = new UMImage(this,
				R.drawable.ic_launcher);

		// 添加新浪SSO授权
		mController.getConfig().setSsoHandler(new SinaSsoHandler());

		// 添加腾讯微博SSO授权
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		// 新浪微博分享内容
		SinaShareContent sinaShareContent = new SinaShareContent();
		sinaShareContent.setShareContent(shareContent);
		// 设置分享的链接
		sinaShareContent.setTargetUrl(targetUrl);
		sinaShareContent.setTitle(title);
		sinaShareContent.setShareImage(image);
		mController.setShareMedia(sinaShareContent);

		// 腾讯微博分享内容
		TencentWbShareContent tencentShareContent = new TencentWbShareContent();
		tencentShareContent.setShareContent(shareContent);
		// 设置分享的链接
		tencentShareContent.setTargetUrl(targetUrl);
		tencentShareContent.setTitle(title);
		tencentShareContent.setShareImage(image);
		mController.setShareMedia(tencentShareContent);

		addQQQZonePlatform();
		addWXPlatform();
	}

	private void addWXPlatform() {
		// 注意：在微信授权的时候，必须传递appSecret
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		wxHandler.addToSocialSDK();
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		// 设置微信好友分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		// 设置分享文字
		weixinContent.setShareContent(shareContent);
		// 设置title
		weixinContent.setTitle(title);
		// 设置分享内容跳转URL
		weixinContent.setTargetUrl(targetUrl);
		// 设置分享图片
		weixinContent.setShareMedia(image);
		mController.setShareMedia(weixinContent);
		// 设置朋友圈分享的内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(shareContent);
		// 设置朋友圈title

		circleMedia.setTitle(title);
		circleMedia.setShareMedia(image);
		circleMedia.setTargetUrl(targetUrl);
		mController.setShareMedia(circleMedia);
	}

	private void addQQQZonePlatform() {
		// 添加QQ支持, 并且设置QQ分享内容的target url

		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID",
				"YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();

		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(shareContent);
		qqShareContent.setTitle(title);
		qqShareContent.setShareImage(image);
		qqShareContent.setTargetUrl(targetUrl);
		mController.setShareMedia(qqShareContent);

		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();

		// 设置QZone分享内容
		QZoneShareContent qzoneShareContent = new QZoneShareContent();
		qzoneShareContent.setShareContent(shareContent);
		qzoneShareContent.setTitle(title);
		qzoneShareContent.setShareImage(image);
		qzoneShareContent.setTargetUrl(targetUrl);
		mController.setShareMedia(qzoneShareContent);
	}
	//分享操作
			private void performShare(SHARE_MEDIA platform) {
				// Only an eCode other than 200 produces a message; a successful share shows
				// nothing here.
				mController.postShare(this, platform, new SocializeListeners.SnsPostListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
						if (eCode != 200) {
							Toast.makeText(AdDetailActivity.this, "分享失败",
									Toast.LENGTH_SHORT).show();
						}

					}
				});
			}

	@Override
	public void onClick(View v) {
			switch (v.getId()) {
			case R.id.share:
			// Both share triggers open the popup at the bottom-centre of the adActivity root and
			// play the enter animation.
			popWindow.showAtLocation((View) findViewById(R.id.adActivity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			popView.setAnimation(enterAnimation);
	        enterAnimation.start();
				break;	
				
			case R.id.bottomShare:

						popWindow.showAtLocation((View) findViewById(R.id.adActivity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						popView.setAnimation(enterAnimation);
				        enterAnimation.start();
						
					
						break;	
					
					
			case R.id.cancle:
				dismissPopupWindow();
				break;	
				
			case R.id.qq:
				// For each platform, the share is posted right after the popup's exit animation
				// starts, not after it ends.
				dismissPopupWindow();	
			performShare(SHARE_MEDIA.QQ);
				break;	
				
			case R.id.qzone:
			dismissPopupWindow();		
			performShare(SHARE_MEDIA.QZONE);
				break;	
				
			case R.id.wechat:
				dismissPopupWindow();	
			
				
				performShare(SHARE_MEDIA.WEIXIN);
			
			
				break;	
			
			case R.id.wxcircle:
				dismissPopupWindow();			
			
				
				performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
			
			
				break;	
			
			case R.id.sina:
				dismissPopupWindow();			
			
			performShare(SHARE_MEDIA.SINA);	
				
				break;	
			
			case R.id.tx:
				dismissPopupWindow();		
				performShare(SHARE_MEDIA.TENCENT);
				break;	
			default:
				break;
			}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.removeActivity(this);
		app=null;
		// pauseTimers affects every WebView in the process, and onResume calls resumeTimers to
		// undo it.
		webview.clearCache(true);
		webview.pauseTimers();
		webview.destroy();

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request codes that belong to a registered SSO handler are forwarded; any other
		// result is ignored.
		UMSsoHandler ssoHandler = mController.getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		
	}
	
	@Override
	protected void onPause() { 
		

		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下键盘上返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is always consumed. It closes the popup if it is showing; otherwise it finishes
			// without the slide used by adBack.
			if(popWindow.isShowing()){
				dismissPopupWindow();
			}else{
				finish();
			}
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
