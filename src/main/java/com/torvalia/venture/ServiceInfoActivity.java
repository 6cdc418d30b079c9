/*
 * Shows a web detail page for the item named by the "infoId" extra, loaded from the AppConfig base
 * address plus infoId and the logged-in accountId. The WebViewClient routes every link the page
 * opens: dial links go to the dialer, "address:" links store coordinates in infoX and infoY and
 * set the layout_v panel's visibility, and all others load in place behind a progress dialog that
 * onPageFinished dismisses. The panel's buttons then open MapActivity or send a driving route from
 * the stored local position to Baidu Map. onCreate must read the extras and preferences before
 * initView and initDialog, since both use them.
 */
package com.torvalia.venture;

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
import com.torvalia.venture.util.Share;
import com.torvalia.venture.util.ToastUtils;
import com.torvalia.venture.util.WebViewUtil;

import java.net.URISyntaxException;

public class ServiceInfoActivity extends BaseActivity implements View.OnClickListener{
	private WebView webView;
	private String url;
	private TextView title;
	private ImageButton back,share;
	private Context mContext;
	private String title_;
	private int image = R.drawable.ic_launcher;
	private LinearLayout layout_v;
	private TextView tv_map;//导航
	private TextView tv_del;//关闭提示框
	private TextView tv_addss;//互动地图
	/**
	 * Set only by an "address:" link; before one is clicked both stay 0.0, and that is what the
	 * map and route buttons pass on.
	 */
	private double infoX,infoY;
	private String infoId;
	/**
	 * Origin for the route intent, read as strings from the "local" preferences; an empty string
	 * ends up in the route if nothing was stored.
	 */
	private String x,y;
	private Dialog progressDialog;
	private ImageView iv_goback_;
	private String accountId;
	private String idKey;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ventureinfo);
		Intent mIntent = getIntent();
		title_ = mIntent.getStringExtra("name");
		infoId = mIntent.getStringExtra("infoId");//商家的ID
		idKey = mIntent.getStringExtra("idKey");//判断页面是商家还是其他,判断share按钮是否显示
		mContext = this;
		SharedPreferences mySharedPreferences= getSharedPreferences("local", MODE_PRIVATE); 
		x = mySharedPreferences.getString("local_X", "");
		y = mySharedPreferences.getString("local_Y", "");
		accountId = getSharedPreferences("login", MODE_PRIVATE).getString("accountId", "");//获取当前登录用户的ID
		// Must come after title_ and idKey are read; a missing "idKey" extra makes initView throw
		// a NullPointerException.
		initView();
		
		webView.getSettings().setJavaScriptEnabled(true);//支持js
		WebViewUtil.Web(webView);
		url = AppConfig.API_DO_FINANCINGINFOTOW+"infoId="+infoId+"&accountId="+accountId;
		Log.i("http_get", url+"----------------服务url----------------------");
		// "accountId=" is 10 characters, so this keeps the URL up to that key and drops the
		// account value; the same cut is used for the community share link.
		Log.i("http_get", url.substring(0, url.indexOf("accountId=")+10)+"----------------服务url----------------------");
		progressDialog = initDialog(mContext);
		progressDialog.show();
		webView.loadUrl(url);
		// 网页内跳转页面
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("http_get", url+"--------------webview url------------------");
				// Checked anywhere in the URL, not just as a prefix, so any link containing "tel:"
				// goes to the dialer.
				if(url.contains("tel:")){
					Intent mIntent = new  Intent(Intent.ACTION_DIAL, Uri.parse(url));    
					startActivity(mIntent);	
				}else if(url.contains("address:")){//获取坐标,x,y坐标
					
					// Reads infoX from after "infoX=" up to the first comma and infoY from after
					// "infoY=" to the end, so "address:infoX=126.6,infoY=45.7" gives 126.6 and
					// 45.7; a different order or a missing comma throws.
					infoX =  Double.valueOf(url.substring(url.indexOf("infoX=")+6,url.indexOf(",")));
					infoY =  Double.valueOf(url.substring(url.indexOf("infoY=")+6, url.length()));
					layout_v.setVisibility(1);//用户点击后显示
					Log.i("http_get", infoX+"------infoX-------");
					Log.i("http_get", infoY+"------infoY-------");
				}else{
					// Shown again so the new page load is covered; onPageFinished dismisses it.
					progressDialog.show();
					view.loadUrl(url);//多重超链接
				}
				// Always true, so the WebView never follows a link by itself; every navigation
				// goes through the branches above.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);			
				// The back image is revealed only on pages whose URL contains this fragment; the
				// ventureinfo_goback_ click hides it again.
				if(url.contains("selecteallcomment")){
					iv_goback_.setVisibility(1);
				}
				progressDialog.dismiss();
			}		
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ventureinfo_tv_map://互动地图
			Intent mIntent = new Intent(mContext,MapActivity.class);
			mIntent.putExtra("name", title_);
			mIntent.putExtra("infoX", infoX);//传递x坐标,和y坐标
			mIntent.putExtra("infoY", infoY);
			startActivity(mIntent);
			layout_v.setVisibility(View.GONE);//关闭弹出框
			break;
		case R.id.ventureinfo_tv_1://导航
			Intent intent; 
			try {
		        // Origin is the stored x,y and destination is infoX,infoY, so the route is only
		        // meaningful after an "address:" link has been clicked.
		        intent = Intent.getIntent("intent://map/direction?origin=latlng:"+x+","+y+"|name:我的位置&destination=latlng:"+infoX+","+infoY+"|name:终点&mode=driving&region=哈尔滨&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");  
				// The intent is built first but started only if the package is present; in both
				// branches the panel is hidden.
				if (isInstallByread("com.baidu.BaiduMap")) {  
		           startActivity(intent); //启动调用  	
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
		case R.id.ventureinfo_tv_2://关闭提示框，按钮
			layout_v.setVisibility(View.GONE);
			break;
		case R.id.btn_return://退出
			finish();
			break;
		case R.id.btn_to_send_share://分享
			
			// Saves the full url, account id included, together with the title before the dialog
			// opens.
			SharedPreferences sp = getSharedPreferences("share", MODE_PRIVATE);	
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("url",url);
			editor.putString("title", title_);
			editor.commit();
			
			WeddingPlanningMoreDialog selectDialog = new WeddingPlanningMoreDialog(this, R.style.dialog_wedding_planning_more);
			Window window=selectDialog.getWindow();
			window.setGravity(Gravity.TOP | Gravity.RIGHT);
			selectDialog.setCanceledOnTouchOutside(true);
			selectDialog.show();
			break;
		case R.id.btn_to_send_share_://share分享
			Share.CommunityShare(mContext, title_, url.substring(0, url.indexOf("accountId=")+10));
			break;
		case R.id.ventureinfo_goback_://返回
			// Returns to the first page built in onCreate instead of stepping back through WebView
			// history.
			webView.loadUrl(url);
			iv_goback_.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	/**
	 * 判断Android手机是否安装了指定包名的应用
	 */
	private boolean isInstallByread(String packagename) {  
		// Counts an app as installed when the package manager knows it.
		try {
			getPackageManager().getPackageInfo(packagename, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}  
	public void initView(){
		webView = (WebView) findViewById(R.id.info_webview);
		
		title = (TextView) findViewById(R.id.title_center);
		title.setText(title_);
		back = (ImageButton) findViewById(R.id.btn_return);
		back.setVisibility(1);
		back.setOnClickListener(this);
		share = (ImageButton) findViewById(R.id.btn_to_send_share_);
		// The share button's visibility changes only when idKey is "0".
		if(idKey.equals("0")){//判断页面是商家还是其他,判断share按钮是否显示
			share.setVisibility(1);
		}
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
		// Uses mContext rather than the context parameter, so mContext has to be assigned before
		// this call, as onCreate does.
		Dialog dialog = new DialogSubClass(mContext, R.style.dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题 本行一定要在setContentView之前
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		return dialog;
	}
}
