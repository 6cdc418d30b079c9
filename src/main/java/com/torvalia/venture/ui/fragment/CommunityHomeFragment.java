/*
 * Hosts one WebView that shows the community listing at AppConfig.SELECTALLCOMMUNITY and reports
 * its state to Main. Page start and finish toggle Main's bar, page titles go to Main.WebViewTitle,
 * and following a URL that contains "tzId" records it in Main.WebViewUrl and sets chfKey. The
 * WebView, context and URL are static so Main can call goBack, goForward and showWebView without
 * an instance; those calls require onCreateView to have run, and they act on the most recently
 * created view.
 */
package com.torvalia.venture.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvalia.venture.Main;
import com.torvalia.venture.R;
import com.torvalia.venture.common.AppConfig;
import com.torvalia.venture.util.NetworkUtils;
import com.torvalia.venture.util.ToastUtils;
import com.torvalia.venture.util.WebViewUtil;
import com.umeng.socialize.utils.Log;

@SuppressLint("NewApi")
public class CommunityHomeFragment extends Fragment implements View.OnClickListener {
	private static Context mContext;
	private static WebView webView;
	private static String url = AppConfig.SELECTALLCOMMUNITY;
	/**
	 * Set to 1 when a "tzId" link is followed; nothing here ever resets it.
	 */
	public static int chfKey = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		// Guide may have set another server base since the class was loaded.
		url = AppConfig.SELECTALLCOMMUNITY;
		view = inflater
				.inflate(R.layout.fragment_community_home, container, false);
		webView = (WebView) view.findViewById(R.id.community_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		WebViewUtil.Web(webView);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.contains("tzId")) {
					chfKey = 1;
					view.loadUrl(url);
					Log.i("http_get", view.getUrl()
							+ "----------------Loading-url--------------");
					Main.WebViewUrl = url;
					Main.ImageViewBackVISIBLE();
				} else {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Main.barVisible();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Main.barGone();
			}

		});

		WebChromeClient wvcc = new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				Main.WebViewTitle = title;
			}
		};
		webView.setWebChromeClient(wvcc);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the listing on every resume, so the WebView returns to the listing page each
		// time the fragment resumes.
		if (!url.equals("")) {
			if (NetworkUtils.isConnectionAvailable(mContext)) {
				webView.loadUrl(url);
				Log.i("http_get", webView.getUrl()
						+ "----------------loadUrl-url--------------");

			} else {
				ToastUtils.toast(mContext, "请检查网络连接");
			}

		}

	}

	public static void goBack() {
		webView.goBack();
	}

	public static void goForward() {
		webView.goForward();
	}

	public static void showWebView() {
		// Always loads the listing URL, not the current page.
		if (NetworkUtils.isConnectionAvailable(mContext)) {
			webView.loadUrl(url);
		} else {
			ToastUtils.toast(mContext, "请检查网络连接");
		}
	}

	View view;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	/**
	 * This is not a Fragment callback; it returns true only when the WebView's history consumed
	 * the back key, and false otherwise so the caller can handle it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

}
