/*
 * Hosts the community section in a WebView whose start address is the community list URL plus the
 * stored accountId. Page-finish callbacks keep a static history list, show or hide the back and
 * share buttons, and capture the share link and title on detail pages. goBack reads that history
 * to choose between the WebView's own back step and an explicit reload of an earlier entry. The
 * WebView, context, start URL and history are static, so showWebView can rebuild the URL and
 * reload without an instance, once onCreate has set them.
 */
package com.torvalia.venture.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvalia.venture.MainActivity;
import com.torvalia.venture.R;
import com.torvalia.venture.common.AppConfig;
import com.torvalia.venture.common.BaseActivity;
import com.torvalia.venture.util.ActivityRegister;
import com.torvalia.venture.util.CountShow;
import com.torvalia.venture.util.NetworkUtils;
import com.torvalia.venture.util.Share;
import com.torvalia.venture.util.ToastUtils;
import com.torvalia.venture.util.WebViewUtil;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;

/**
 * function : 创业汇内层界面
 */
@SuppressLint("NewApi") public class CommunityHomeActivity extends BaseActivity {
	private static WebView webView;
	private static Context mContext;
	private ImageView iv_back;// 返回按钮
	private ProgressBar bar;// 加载进度条
	/**
	 * Set to 1 each time a page finishes loading; MoreHomeActivity sets it back to 0 on logout.
	 */
	public static int chfKey = 0;
	public String WebViewUrl = "";// 分享链接
	public String WebViewTitle = "";// 分享标题
	private static String url="";
	/**
	 * Each finished page is appended. The list is reset to only the list page whenever that page
	 * finishes or showWebView reloads, so entry 0 is normally the list page. Pages reached through
	 * goBack are appended again, so entries are never popped.
	 */
	private static ArrayList<String> loadHistoryUrls = new ArrayList<String>();
	static SharedPreferences mySharedPreferences;
	static String accountId;
	private ImageButton iv_share;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = CommunityHomeActivity.this;
		setContentView(R.layout.fragment_community_home);
		mySharedPreferences = getSharedPreferences("login", Activity.MODE_PRIVATE);
		accountId = mySharedPreferences.getString("accountId", "");
		if (accountId.equals("")) {
		    url = AppConfig.SELECTALLCOMMUNITY + "&accountId=";
		} else {
		    url = AppConfig.SELECTALLCOMMUNITY + "&accountId=" + accountId;
		}
		TextView title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText("资讯");
		bar = (ProgressBar) findViewById(R.id.title_progressbar);
		bar.setVisibility(1);
		// 返回按钮
		iv_back = (ImageView) findViewById(R.id.btn_return);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				goBack();
			}
		});
		// 分享按钮
		iv_share = (ImageButton) findViewById(R.id.btn_to_send_share_);
		iv_share.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				Share.CommunityShare(mContext, WebViewTitle, WebViewUrl);
				Log.i("http_get", WebViewUrl + "----------********-------------");
			}
		});

		webView = (WebView) findViewById(R.id.community_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		WebViewUtil.Web(webView);
		webView.setWebViewClient(new WebViewClient() {

			// Returning true after loadUrl keeps every followed link inside this WebView instead
			// of passing it to another app.
			@Override public boolean shouldOverrideUrlLoading(WebView view, String url) {

				view.loadUrl(url);
				return true;
			}

			@Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				
			}

			@Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				bar.setVisibility(View.VISIBLE);
			}

			@Override public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				chfKey = 1;
				Log.i("http_get", webView.getUrl() + "----------------loadUrl-url--------------");
				// The list page is the root: it has no back or share button, and history restarts
				// from it.
				if (webView.getUrl().contains("selectAllCommunityType.do")) {
					iv_back.setVisibility(View.GONE);
					iv_share.setVisibility(View.GONE);
					loadHistoryUrls.removeAll(loadHistoryUrls);
					loadHistoryUrls.add(webView.getUrl());
				} else {
					iv_back.setVisibility(1);
					iv_share.setVisibility(1);
					// Here url is the callback parameter, which shadows the static start address,
					// so the page just finished is what gets recorded.
					loadHistoryUrls.add(url);
				}
				if (webView.getUrl().contains("selectCommunity.do")) {
					// Keeps the address up to and including "accountId=" (10 characters) and drops
					// the value, e.g. "selectCommunity.do?id=5&accountId=42" becomes
					// "selectCommunity.do?id=5&accountId="; an address without it is kept whole.
					int cut = webView.getUrl().indexOf("accountId=");
					WebViewUrl = cut < 0 ? webView.getUrl() : webView.getUrl().substring(0, cut + 10);
					WebViewTitle = view.getTitle();
					
					Log.i("http_get", WebViewUrl + "----------------loadUrl-url--------------");
				}
				bar.setVisibility(View.GONE);
			}
		});

	}

	@Override public void onResume() {
		super.onResume();
		
		MainActivity.communityHome();
		// Loads only while the WebView has no page yet, so coming back to this screen keeps the
		// current page. Without a connection it only shows a toast and loads nothing.
		if (webView.getUrl() == null) {
			if (NetworkUtils.isConnectionAvailable(mContext)) {
				webView.loadUrl(url);
			} else {
				ToastUtils.toast(mContext, "请检查网络连接");
			}
		}

	}

	/**
	 * Picks the back target from the current page type and the entry before last in
	 * loadHistoryUrls. For example, with history [list, detail, comments] on the comments page,
	 * entry 1 is a detail page, so the WebView's own back is used. Had the comments page been
	 * reached some other way, entry 1 would be reloaded instead.
	 */
	public void goBack() {
		if (loadHistoryUrls.size() < 2) {
			webView.goBack(); // goBack()表示返回WebView的上一页面
		} else if (webView.getUrl().contains("selectCommunity.do")) {
			if (loadHistoryUrls.get(loadHistoryUrls.size() - 2).contains("selectAllCommunityType.do")) {
				webView.goBack();
			} else {
				webView.loadUrl(loadHistoryUrls.get(0));
			}
		} else if (webView.getUrl().contains("selecteallcomment.do")) {
			if (loadHistoryUrls.get(loadHistoryUrls.size() - 2).contains("selectCommunity.do")) {
				webView.goBack();
			} else {
				webView.loadUrl(loadHistoryUrls.get(1));
			}
		} else if (webView.getUrl().contains("publishComment.do")) {
			// A callbackcomment page just before is skipped by going back three entries instead of
			// two. This branch needs at least three entries.
			if(loadHistoryUrls.get(loadHistoryUrls.size() - 2).contains("callbackcomment.do")){
				webView.loadUrl(loadHistoryUrls.get(loadHistoryUrls.size() - 3));
			}else{
				webView.loadUrl(loadHistoryUrls.get(loadHistoryUrls.size() - 2));
			}
		} else
			webView.goBack();
	}

	public static void showWebView() {
		// Re-reads accountId so that a login or logout since onCreate shows in the URL. Needs
		// onCreate to have run first, because mySharedPreferences, mContext and webView are set
		// there.
		accountId = mySharedPreferences.getString("accountId", "");
		if (accountId.equals("")) {
		    url = AppConfig.SELECTALLCOMMUNITY + "&accountId=";
		} else {
		    url = AppConfig.SELECTALLCOMMUNITY + "&accountId=" + accountId;
		}
		if (NetworkUtils.isConnectionAvailable(mContext)) {
			loadHistoryUrls.removeAll(loadHistoryUrls);
			webView.loadUrl(url);
		} else {
			ToastUtils.toast(mContext, "请检查网络连接");
		}
	}
	 private long waitTime = 2000;  
	 private long touchTime = 0;  
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
		  // Two back presses within waitTime (2000 ms) exit the app. touchTime starts at 0, so the
		  // first press always opens a new window. A press at t=10000 records that time and
		  // returns false without calling super. A press at 11500 (1500 < 2000) then pauses
		  // CountShow and exits, while a press at 12500 (2500 ≥ 2000) only opens a new window.
		  if(event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode){  
	            long currentTime = System.currentTimeMillis();  
	            if((currentTime-touchTime)>=waitTime) { 
	                touchTime = currentTime;  
	          Log.i("http_get", "******************退出*****************");
	                return false;  
	            }else{  
	                // 	按2次退出应用程序
	                CountShow.pause();
	                ActivityRegister.getInstance().exit(); // 调用退出程序！
	                return true;  
	            }  
	        }  
			return super.onKeyDown(keyCode, event);  
    }  

}
