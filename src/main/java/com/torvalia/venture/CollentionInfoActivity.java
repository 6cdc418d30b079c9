/*
 * Shows the details of one saved item in a WebView, loaded from the financing-info endpoint with
 * the accountId taken from the launching Intent. The WebViewClient intercepts every link. A link
 * containing "tel:" opens the dialer. A link containing "address:" stores its coordinates in
 * infoX/infoY and reveals the action panel. Any other link is loaded in the same view. The panel's
 * buttons either open MapActivity or hand a driving route, from the stored local position to
 * infoX/infoY, to an external map app. The share button runs GetTask, which calls the
 * delete-collection endpoint with collectId and closes the screen on success.
 */
package com.torvalia.venture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvalia.venture.common.AppConfig;
import com.torvalia.venture.common.BaseActivity;
import com.torvalia.venture.util.DialogSubClass;
import com.torvalia.venture.util.MyHttpRequest;
import com.torvalia.venture.util.NetworkUtils;
import com.torvalia.venture.util.ToastUtils;
import com.torvalia.venture.util.WebViewUtil;
import com.torvalia.venture.util.async.AsyncTaskResult;
import com.torvalia.venture.util.async.MyAsyncTask;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class CollentionInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageButton back;
	private String title_;
	private TextView title;
	private WebView webView;
	private String accountId;
	private String collectId;
	private ImageButton share;
	private Context mContext;
	private String id;
	private Dialog progressDialog;
	/**
	 * Stored local coordinates as strings, read once in onCreate and used only to build the
	 * navigation URI; they are empty strings if nothing was ever saved.
	 */
	private String x;
	private String y;
	private LinearLayout layout_v;
	private TextView tv_map;
	private TextView tv_del;
	private TextView tv_addss;
	/**
	 * Default to 0.0 until an "address:" link has been intercepted, so the map and navigation
	 * buttons send 0.0 before then.
	 */
	private double infoX;
	private double infoY;
	private ImageView iv_goback_;
	private int accountPart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ventureinfo);
		Intent mIntent = getIntent();
		title_ = mIntent.getStringExtra("name");
		accountId = mIntent.getStringExtra("accountId");
		collectId = mIntent.getStringExtra("collectId");
		id = mIntent.getStringExtra("id");
		mContext = this;

		/*
		 * 取得存储的坐标
		 */
		SharedPreferences mySharedPreferences = getSharedPreferences("local",
				Activity.MODE_PRIVATE);
		// Both values fall back to "" when the "local" preferences lack the keys.
		x = mySharedPreferences.getString("local_X", "");
		y = mySharedPreferences.getString("local_Y", "");

		initView();

		// JavaScript is enabled before the first load so the page's links and scripts work on that
		// load.
		webView.getSettings().setJavaScriptEnabled(true);
		WebViewUtil.Web(webView);

		// The dialog is shown before loading and is dismissed in onPageFinished, which also covers
		// pages opened later through shouldOverrideUrlLoading.
		progressDialog = initDialog(mContext);
		progressDialog.show();

		webView.loadUrl(AppConfig.API_DO_FINANCINGINFO + "infoMark=1"
				+ "&accountId=" + accountId);
		Log.i("http_get", AppConfig.API_DO_FINANCINGINFO + "infoMark=1"
				+ "&accountId=" + accountId + "----------");
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// A page whose URL contains this marker gets the in-page back arrow, which the
				// ventureinfo_goback_ click hides again after goBack.
				if (url.contains("financingInfoTowWeb")) {
					iv_goback_.setVisibility(1);
				}
				progressDialog.dismiss();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("http_get", url+"--------------webview url------------------");
				// contains() is used rather than a prefix check, so "tel:" anywhere in the URL
				// routes it to the dialer instead of the WebView.
				if (url.contains("tel:")) {// 实现功能拨打电话
				
					Intent mIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(mIntent);
				} else if (url.contains("address:")) {// 得到的坐标
					// Parses text between "infoX=" and the first comma, and from "infoY=" to the
					// end; e.g. "address:infoX=126.6,infoY=45.7" gives 126.6 and 45.7.
					infoX = Double.valueOf(url.substring(
							url.indexOf("infoX=") + 6, url.indexOf(",")));
					infoY = Double.valueOf(url.substring(
							url.indexOf("infoY=") + 6, url.length()));
					layout_v.setVisibility(1);
					Log.i("http_get", infoX+"------infoX-------");
					Log.i("http_get", infoY+"------infoY-------");
				
				}else{
					// The dialog is re-shown because this branch loads the page itself;
					// onPageFinished hides it again.
					progressDialog.show();
					view.loadUrl(url);
				}
			
				// Returning true stops the WebView's own navigation, so each URL is either handed
				// off or loaded explicitly above.
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Sends the current infoX/infoY as doubles with the title, then collapses the panel.
		case R.id.ventureinfo_tv_map:// 查看地图
		{
			// 跳转到地图界面
			Intent mIntent = new Intent(mContext, MapActivity.class);
			mIntent.putExtra("name", title_);
			mIntent.putExtra("infoX", infoX);
			mIntent.putExtra("infoY", infoY);
			startActivity(mIntent);
			layout_v.setVisibility(View.GONE);
			break;
		}
		case R.id.ventureinfo_tv_1:// 导航
			try {
				Intent intent = Intent
						.getIntent("intent://map/direction?origin=latlng:"
								+ x
								+ ","
								+ y
								+ "|name:我的位置&destination=latlng:"
								+ infoX
								+ ","
								+ infoY
								+ "|name:终点&mode=driving&region=哈尔滨&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
				// The Intent is started only when the map package is installed, otherwise a toast
				// asks the user to install it; the panel collapses in both cases.
				if (isInstallByread("com.baidu.BaiduMap")) {
					startActivity(intent); // 启动调用
					Log.e("GasStation", "百度地图客户端已经安装");
					Log.i("http_get", x+"----"+y+"--------------x-y坐标----------------");
					
					layout_v.setVisibility(View.GONE);
				} else {
					Log.e("GasStation", "请安装百度地图客户端");
					ToastUtils.toast(mContext, "请安装百度地图客户端");
					layout_v.setVisibility(View.GONE);
				}
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			break;
		// Dismisses the action panel without other effect.
		case R.id.ventureinfo_tv_2:
			layout_v.setVisibility(View.GONE);
			break;
		case R.id.btn_return: // 返回
		{
			finish();

			break;
		}
		// Sends the delete request for collectId through GetTask.
		case R.id.btn_to_edit_share: // 取消收藏
		{
			sendRequestForTopBanner();
			break;
		}
		case R.id.ventureinfo_goback_: // 内部返回
		{
			// Steps the WebView one page back in its own history rather than leaving the activity.
			webView.goBack();
			iv_goback_.setVisibility(View.GONE);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Counts an app as installed when the package manager knows it.
	 */
	private boolean isInstallByread(String packageName) {
		try {
			getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void initView() {
		webView = (WebView) findViewById(R.id.info_webview);
		title = (TextView) findViewById(R.id.title_center);
		title.setText(title_);
		back = (ImageButton) findViewById(R.id.btn_return);
		back.setVisibility(1);
		back.setOnClickListener(this);
		share = (ImageButton) findViewById(R.id.btn_to_edit_share);
		share.setVisibility(1);
		share.setOnClickListener(this);
		layout_v = (LinearLayout) findViewById(R.id.ventureinfo_layout);
		tv_map = (TextView) findViewById(R.id.ventureinfo_tv_1);
		tv_del = (TextView) findViewById(R.id.ventureinfo_tv_2);
		tv_addss = (TextView) findViewById(R.id.ventureinfo_tv_map);
		tv_addss.setOnClickListener(this);
		tv_del.setOnClickListener(this);
		tv_map.setOnClickListener(this);
		iv_goback_ = (ImageView) findViewById(R.id.ventureinfo_goback_);
		iv_goback_.setOnClickListener(this);
	}

	public Dialog initDialog(Context context) {
		Dialog dialog = new DialogSubClass(mContext, R.style.dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back or an outside touch can dismiss the spinner before the page finishes loading.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		return dialog;
	}

	private void sendRequestForTopBanner() {
		// The task starts only when a connection is reported; otherwise only a toast is shown.
		if (NetworkUtils.isConnectionAvailable(mContext)) {
			task = new GetTask(mContext, R.string.msg_loading);
			task.execute();
		} else {
			ToastUtils.toast(mContext, "请检查网络连接");
		}
	}

	private GetTask task;

	/**
	 * Deletes the collection entry in the background and reports the server's message on the UI
	 * side.
	 */
	class GetTask extends MyAsyncTask {

		private int loadingMsg;
		private Context mContext;

		public GetTask(Context context, int loadingMsg) {

			super(context);
			mContext = context;
			this.loadingMsg = loadingMsg;
		}

		@Override
		protected AsyncTaskResult<JSONObject> doWhatInBackground(Object... parameters) {
			AsyncTaskResult<JSONObject> asyncTaskResult;
			try {
				// Appends collectId directly to the delete endpoint URL and parses the whole
				// response body as one JSON object.
				String responseText = new MyHttpRequest(mContext)
						.doGet(AppConfig.API_DO_DELETECOLLECTION + "collectId="
								+ collectId);
				JSONObject mresult = new JSONObject(responseText);
				asyncTaskResult = new AsyncTaskResult<JSONObject>(mresult);
			} catch (Exception e) {
				asyncTaskResult = new AsyncTaskResult<JSONObject>(e);
			}
			return asyncTaskResult;
		}

		@Override
		protected void handleResult(AsyncTaskResult<JSONObject> asyncTaskResult) {
			if (asyncTaskResult.getError() != null) {
				ToastUtils.toast(mContext, "网络请求失败");
			} else {
				JSONObject jsonResult = asyncTaskResult.getResult();
				try {
					// Code 10000 marks success. The id is passed to CollentionActivity.removeByCollectId
					// before this screen closes.
					if (jsonResult.getInt("code") == 10000) {
						CollentionActivity.removeByCollectId(collectId);
						ToastUtils.toast(mContext, jsonResult.getString("message"));
						CollentionInfoActivity.this.finish();
					} else {
						// Non-success codes show the server's message and keep the screen open.
						ToastUtils
								.toast(mContext, jsonResult.getString("message"));
					}
				} catch (JSONException e) {
					Log.i("error", e.getMessage());
				}
			}
		}

		@Override
		protected void doWhatPreExecute() {
			if (!NetworkUtils.isConnectionAvailable(mContext)) {
				ToastUtils.toast(mContext, "请检查网络连接");
			}
			// The cast relies on the task being built with an Activity context, as
			// sendRequestForTopBanner does with mContext.
			Activity mActivity = (Activity) mContext;
			showLoadingDialog(mActivity.getString(loadingMsg));
		}
		@Override
		protected void handleCancel() {
			Log.i("network", "onCancelled() called");
		}

	}


}
