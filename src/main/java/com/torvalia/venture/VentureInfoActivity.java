/*
 * Shows a financing-info web page for one account in a WebView and turns certain in-page links
 * into native actions. onCreate reads the name and accountId extras and the saved location, wires
 * the views, builds the page URL and loads it behind a progress dialog. The WebViewClient sends
 * tel: links to the dialer and address: links into the stored infoX/infoY coordinates plus a
 * visible action panel, and loads everything else in place. onClick then uses those coordinates
 * for the map screen or a Baidu Maps driving route from the saved position, and also handles back,
 * share and in-page back.
 */
package com.torvalia.venture;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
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
import com.torvalia.venture.dialog.WeddingPlanningMoreDialog;
import com.torvalia.venture.util.DialogSubClass;
import com.torvalia.venture.util.ToastUtils;
import com.torvalia.venture.util.WebViewUtil;

import java.net.URISyntaxException;

public class VentureInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private WebView webView;
	private String url;
	private Dialog progressDialog;
	private String title_;
	private LinearLayout layout_v;
	private ImageButton back;
	private ImageButton share;
	private TextView title;
	private TextView tv_map;
	private TextView tv_del;
	private TextView tv_addss;
	private ImageView iv_goback_;
	private Context mContext;
	/**
	 * Destination coordinates parsed from the last clicked address: link; they stay 0.0 until one
	 * is clicked, and onClick passes them on as they are.
	 */
	private double infoX;
	private double infoY;
	/** 自己当前经纬度 */
	private String x;
	/** 自己当前经纬度 */
	private String y;
	/** 登陆id */
	private String accountId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ventureinfo);

		Intent mIntent = this.getIntent();// 获取跳转对象
		title_ = mIntent.getStringExtra("name");
		accountId = mIntent.getStringExtra("accountId");//登陆id
		
		mContext = VentureInfoActivity.this;
		//获取当前位置信息
		SharedPreferences mySharedPreferences = getSharedPreferences("local",
				Activity.MODE_PRIVATE);
		// Empty strings when no location has been saved; they are then placed unchanged into the
		// route intent.
		x = mySharedPreferences.getString("local_X", "");
		y = mySharedPreferences.getString("local_Y", "");
		// initView runs after title_ is read because it writes title_ into the title bar, and
		// before the WebView calls below because it assigns webView.
		initView();
		// 设置webview支持javascript脚本
		webView.getSettings().setJavaScriptEnabled(true);
		WebViewUtil.Web(webView);
		
		
		url = AppConfig.API_DO_FINANCINGINFO + "accountId=" + accountId +"&infoMark=1";
		progressDialog = initDialog(mContext);
		
		// Shown before each load and dismissed in onPageFinished, so every page load is covered by
		// the dialog.
		progressDialog.show();
		
		webView.loadUrl(url);
		Log.i("http_get", url + "--------------webview url------------------");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("http_get", url + "--------------webview url------------------");
				/** 判断是否点击了……号码 */
				if (url.contains("tel:")) {
					Intent mIntent = new Intent(Intent.ACTION_DIAL, Uri
							.parse(url));
					startActivity(mIntent);
				}
				/** 地址 点击事件 */
				else if (url.contains("address:")) {
					
					// Expects the link to hold infoX=<number> up to the first comma and
					// infoY=<number> at the very end; e.g. address:infoX=126.6,infoY=45.7 gives
					// 126.6 from just after infoX= up to the comma and 45.7 from just after infoY=
					// to the end.
					infoX = Double.valueOf(url.substring(url.indexOf("infoX=")+6, url.indexOf(",")));
					infoY = Double.valueOf(url.substring(url.indexOf("infoY=")+6, url.length()));
					
					// Reveals the map/route/cancel panel; each of its buttons hides it again in
					// onClick.
					layout_v.setVisibility(1);
					Log.i("http_get", infoX+"------infoX-------");
					Log.i("http_get", infoY+"------infoY-------");
				} 
				else {
					progressDialog.show();
					view.loadUrl(url);
				}
				// Every link is handled here, either natively or by loading it in this WebView, so
				// returning true keeps the WebView from loading it a second time.
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The in-page back button is revealed only on pages whose URL contains this
				// marker; clicking it goes back and hides it again.
				if(url.contains("financingInfoTowWeb")){
					iv_goback_.setVisibility(1);
				}
					
				progressDialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ventureinfo_tv_map:// 地址
			Intent mIntent = new Intent(mContext,MapActivity.class);
			mIntent.putExtra("name", title_);
			mIntent.putExtra("infoX", infoX);
			mIntent.putExtra("infoY", infoY);
			startActivity(mIntent);
			layout_v.setVisibility(View.GONE);
			break;
		case R.id.ventureinfo_tv_1:// 路线 
				try {
					// Builds a Baidu Maps intent URI for a driving route from the saved x,y to
					// infoX,infoY; a malformed string makes Intent.getIntent throw
					// URISyntaxException, which is only printed.
					Intent intent = Intent.getIntent("intent://map/direction?" +
			    			"origin=latlng:"+x+","+y+"|name:我的位置" +   //起点
			    			"&destination=latlng:"+infoX+","+infoY+"|name:终点"+         //终点  
			    			"&mode=driving&region=哈尔滨" +           //导航路线方式
			    			"&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
			    	// Launches only when the Baidu Maps package is installed and otherwise shows a
			    	// toast; the panel is hidden in both cases.
			    	if(isInstallByread("com.baidu.BaiduMap")){
			    	    startActivity(intent); //启动调用
			    	    Log.e("GasStation", "百度地图客户端已经安装");  
			    		Log.i("http_get", x+"----"+y+"--------------x-y坐标----------------");
			    		layout_v.setVisibility(View.GONE);
			    	}else{
			    	    Log.e("GasStation", "请安装百度地图客户端");  
			    		ToastUtils.toast(mContext, "请安装百度地图客户端");
			    		layout_v.setVisibility(View.GONE);
			    	}
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			break;
		case R.id.ventureinfo_tv_2:// 取消
			layout_v.setVisibility(View.GONE);
			break;
		case R.id.btn_return:
			finish();
			break;
		case R.id.btn_to_send_share:
			// Stores the current page URL and title in the share preferences before the dialog
			// opens; commit() writes synchronously, so the values are saved by the time it shows.
			SharedPreferences sp =  getSharedPreferences("share", Activity.MODE_PRIVATE); 
			SharedPreferences.Editor editor =  sp.edit(); 
			//存入数据  
			editor.putString("url", url); 	
			editor.putString("title", title_); 	
			//提交修改  
			editor.commit();  	
			WeddingPlanningMoreDialog selectDialog = new WeddingPlanningMoreDialog(this,
					R.style.dialog_wedding_planning_more);
			selectDialog.getWindow().setGravity(Gravity.TOP | Gravity.RIGHT);
			selectDialog.setCanceledOnTouchOutside(true);
			selectDialog.show();
			break;
		case R.id.ventureinfo_goback_:
			webView.goBack();
			iv_goback_.setVisibility(View.GONE);
			break;
		}
	}

	 /**
	  * Returns true when the package manager knows the package, false when it throws
	  * NameNotFoundException.
	  */
	 private boolean isInstallByread(String packageName) {
	  try {
	   getPackageManager().getPackageInfo(packageName, 0);
	   return true;
	  } catch (PackageManager.NameNotFoundException e) {
	   return false;
	  }
	 }

	/**
	 * Makes this activity the click listener for every view; the panel texts map to onClick cases
	 * by id, so ventureinfo_tv_1 (tv_map) starts the route and ventureinfo_tv_map (tv_addss) opens
	 * the map screen.
	 */
	public void initView() {
		webView = (WebView) findViewById(R.id.info_webview);
		title = (TextView) findViewById(R.id.title_center);
		title.setText(title_);
		back = (ImageButton) findViewById(R.id.btn_return);
		back.setVisibility(1);
		back.setOnClickListener(this);
		share = (ImageButton) findViewById(R.id.btn_to_send_share);
		share.setVisibility(1);
		share.setOnClickListener(this);

		layout_v = (LinearLayout) findViewById(R.id.ventureinfo_layout);
		tv_map = (TextView) findViewById(R.id.ventureinfo_tv_1);
		tv_del = (TextView) findViewById(R.id.ventureinfo_tv_2);
		tv_addss = (TextView) findViewById(R.id.ventureinfo_tv_map);
		tv_addss.setOnClickListener(this);
		tv_del.setOnClickListener(this);
		tv_map.setOnClickListener(this);
		
		iv_goback_ = (ImageView)findViewById(R.id.ventureinfo_goback_);
		iv_goback_.setOnClickListener(this);
	}

	/**
	 * 初始化 dialog
	 * 
	 * @param context
	 * @return
	 */
	public Dialog initDialog(Context context) {
		// Only configured here; callers show and dismiss it. It is built from mContext, so it must
		// be created after onCreate sets that field.
		Dialog dialog = new DialogSubClass(mContext, R.style.dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

		return dialog;
	}
}
