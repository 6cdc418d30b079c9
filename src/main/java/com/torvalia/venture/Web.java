/*
 * Web page screen. It takes its title from the "name" extra and loads the "url" extra in a WebView
 * with JavaScript on. Links open inside the same view, and the back button steps back through that
 * view's history before closing the screen.
 */
package com.torvalia.venture;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torvalia.venture.common.BaseActivity;
import com.torvalia.venture.util.WebViewUtil;

/**
 * 以 "name" 为标题显示 "url" 的网页。
 */
public class Web extends BaseActivity implements View.OnClickListener {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		TextView title = (TextView) findViewById(R.id.title_center);
		title.setText(getIntent().getStringExtra("name"));
		ImageButton back = (ImageButton) findViewById(R.id.btn_return);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.web_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		WebViewUtil.Web(webView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			// Back walks the page history first; the screen closes only when there is no earlier
			// page.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			break;
		}
	}
}
