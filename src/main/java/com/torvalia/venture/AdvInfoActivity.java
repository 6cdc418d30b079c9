/*
 * Shows one advertisement or one "pion" detail page inside a WebView. onCreate reads the "name",
 * "Id" and "title" extras, wires the header buttons in initView and tunes the WebView in
 * initWebView. It then picks and loads a URL, which the share button later sends out together with
 * the title. The WebView's timers follow the activity's pause and resume, and the view is
 * destroyed along with the activity.
 */
package com.torvalia.venture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torvalia.venture.common.AppConfig;
import com.torvalia.venture.util.Share;
import com.torvalia.venture.util.WebViewUtil;

@SuppressLint("NewApi")
public class AdvInfoActivity extends Activity implements View.OnClickListener {
	private ImageButton back;
	private TextView title;
	private WebView mWebView;
	private String id;
	private String name;
	private String titlename;
	private ImageButton share;
	private Context mContext;
	private View mCustomView = null;
	private String url;
	private FrameLayout mFullscreenContainer;
	private FrameLayout mContentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advinfo);
		Intent mIntent = getIntent();
		name = mIntent.getStringExtra("name");
		id = mIntent.getStringExtra("Id");
		titlename = mIntent.getStringExtra("title");
		mContext = this;
		initView();
		initWebView();
		title.setText(titlename);
		// The "name" extra must be present. "0" picks the ad endpoint, so id "7" gives
		// API_DO_ADS_ONE + "infoMark=1&adsId=7". "1" picks the pion endpoint. Any other value
		// loads nothing and leaves url null for the log and the share button.
		if (name.equals("0")) {
			url = AppConfig.API_DO_ADS_ONE + "infoMark=1&adsId=" + id;
			mWebView.loadUrl(AppConfig.API_DO_ADS_ONE + "infoMark=1&adsId="
					+ id);
		} else if (name.equals("1")) {
			url = AppConfig.API_DO_PION_ONE + "pionId=" + id;
			mWebView.loadUrl(AppConfig.API_DO_PION_ONE + "pionId=" + id);
		}
		Log.i("http_get", url
				+ "---------------------url--------------------");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            view.loadUrl(url);
	            return true;
	        }
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		case R.id.btn_to_send_share_:
			Share.CommunityShare(mContext, titlename, url);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		mWebView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// pauseTimers acts on every WebView in the process, so it must stay paired with
		// resumeTimers in onResume.
		mWebView.pauseTimers();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mWebView.resumeTimers();
		super.onResume();
	}

	public void initView() {
		// WebView
		mWebView = (WebView) findViewById(R.id.advinfo_Detaile);
		// initWebView runs after this call, so its settings win for any option the helper also
		// sets.
		WebViewUtil.Web(mWebView);
		// 标题
		title = (TextView) findViewById(R.id.title_center);
		// 返回键
		back = (ImageButton) findViewById(R.id.btn_return);
		back.setVisibility(1);
		back.setOnClickListener(this);
		// 分享
		share = (ImageButton) findViewById(R.id.btn_to_send_share_);
		share.setOnClickListener(this);
		share.setVisibility(1);
	}

	private void initWebView() {
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setAllowFileAccess(false);
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);

		settings.setLoadWithOverviewMode(true);

	}
}
