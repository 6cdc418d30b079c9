/*
 * Shows the installed app version and checks a server for a newer build. On first resume, and on
 * each later resume while no download URL has been stored, it starts a background GET. The task's
 * handleResult parses the reply, stores the version, URL and build in the activity's fields, and
 * compares the build with the installed versionCode. A newer build opens a dialog: its confirm
 * button hands the URL to a viewer through ACTION_VIEW, and its later button reveals an update
 * button that opens the same URL. Otherwise a label reports that the app is already up to date.
 */
package com.torvalia.venture;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torvalia.venture.common.AppConfig;
import com.torvalia.venture.common.BaseActivity;
import com.torvalia.venture.util.AppException;
import com.torvalia.venture.util.MyHttpRequest;
import com.torvalia.venture.util.NetworkUtils;
import com.torvalia.venture.util.ToastUtils;
import com.torvalia.venture.util.async.AsyncTaskResult;
import com.torvalia.venture.util.async.MyAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateActivity extends BaseActivity implements View.OnClickListener{
	 private ImageButton back;
	 private TextView title;
	 private Context mContext;
	 private GetUpdateInfoAsyncTask task;
	 private String titleExtra;
	 private TextView tv_version;
	 private Button btn_update;
	 /**
	  * Empty until a successful check stores the server's URL. onResume reads the empty value as
	  * the signal to query again, and both launch paths parse this value into the view Uri.
	  */
	 private String updateFileUrl="";
	 private String build;
	 /**
	  * Chooses between the update dialog and a short reminder toast when a newer build is found;
	  * nothing shown here sets it to true.
	  */
	 private boolean justRemind = false;
	 private TextView tv_versionName;
	 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updatelayout);
		mContext=this;
		initView();
	}
	
	@Override
	protected void onResume() {
		// Skips the request once a URL has been stored, so returning from the browser or from the
		// dialog does not query the server again.
		if(updateFileUrl.equals("")){
			sendRequestForTopBanner();
		}
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_return:
			finish();
			break;
		case R.id.update_btn:
			// The button only becomes visible after the user defers the dialog, so by then a
			// successful check has set the URL.
			Uri uri = Uri.parse(updateFileUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			mContext.startActivity(intent);
			break;
		}
	}
	
	private void initView() {
		titleExtra=getIntent().getStringExtra("title");
		tv_versionName = (TextView)findViewById(R.id.versionName);
		try {
			tv_versionName.setText("当前版本为：V"+mContext.getPackageManager().getPackageInfo("com.torvalia.venture", 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		tv_version = (TextView)findViewById(R.id.updatelayout_v);
		// The status label and the update button both start hidden; handleResult or the dialog's
		// later choice reveals them.
		tv_version.setVisibility(View.GONE);
		btn_update = (Button)findViewById(R.id.update_btn);
		btn_update.setVisibility(View.GONE);
		btn_update.setOnClickListener(this);
		back=(ImageButton) findViewById(R.id.btn_return);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		title=(TextView)findViewById(R.id.title_center);
		title.setText(titleExtra);
	}
	
	private void sendRequestForTopBanner(){
	    	if(NetworkUtils.isConnectionAvailable(mContext)){
	    		task = new GetUpdateInfoAsyncTask(mContext);
				task.execute();
	    	}else{
	    		ToastUtils.toast(mContext, "请检查网络连接");
	    	}
	 }
	
	/**
	 * Parses the server's build string as a double and reports it newer only when it is strictly
	 * greater than the installed code. Server "12" against installed 11 gives 1 > 0, so true;
	 * equal values give false.
	 */
	private boolean isUpdate(String serverVersionCode){
		
		double versionCode = getVersionCode(mContext);

		double sv = Double.valueOf(serverVersionCode);
		Log.i("http_get", sv+"-"+versionCode+"(sv - versionCode)");

		return sv - versionCode > 0;
	}
	
	private double getVersionCode(Context context){
		// Stays 0 when the package lookup fails, so any positive server build then counts as
		// newer.
		double versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo("com.torvalia.venture", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/**
	 * Set by handleResult and read by showNoticeDialog to build the dialog message.
	 */
	String updateFileVersion ;
	/**
	 * 获取异步任务
	 *  */
	public class GetUpdateInfoAsyncTask extends MyAsyncTask {
		private Context mContext;

		public GetUpdateInfoAsyncTask(Context context) {
			super(context);
			mContext = context;
		}

		@Override
		protected AsyncTaskResult doWhatInBackground(Object... params) {
			AsyncTaskResult result;
			try {
				String responseBody = new MyHttpRequest(mContext).doGet(AppConfig.GET_UPDATE_INFO);
				JSONObject mresult = new JSONObject(responseBody);
				result = new AsyncTaskResult(mresult);
			} catch (Exception e) {
				result = new AsyncTaskResult(e);
			}
			return result;
		}
		
		@Override
		protected void handleResult(AsyncTaskResult result) {
			
			// A wrapped error ends here with a request-failed toast and leaves the stored fields
			// unchanged.
			if (result.getError() != null) {
				ToastUtils.toast(mContext,"网络请求失败");
				return;
			}
			
			JSONObject jsonResult = (JSONObject)result.getResult();
			
			try {
				// Only code 10000 with a non-null result object counts as success; any other reply
				// shows the server's info text as a toast.
				if (jsonResult.getInt("code") == 10000 && !jsonResult.isNull("result")) {
					Activity mContext = (Activity) this.mContext;
						updateFileVersion = jsonResult.getJSONObject("result").getString("version");
						updateFileUrl=jsonResult.getJSONObject("result").getString("url");
						build = jsonResult.getJSONObject("result").getString("build");
						Log.i("http_get",updateFileUrl+"---------------更新url----------");
						Log.i("http_get",updateFileVersion+"----------版本号-------------");
						// The decision uses the build field, not the version string shown in the
						// dialog.
						if(isUpdate(build)){
							if(!justRemind){
								showNoticeDialog();
							}else{
								ToastUtils.toast(mContext, R.string.remind_update);
							}
						}else{
							tv_version.setVisibility(View.VISIBLE);
							tv_version.setText("已是最新版本!");
						}
				}else{
					ToastUtils.toast(mContext, jsonResult.getString("info"));
				} 
			}catch (JSONException e) {
				Log.i("error", e.getMessage()); 
				AppException.json(e).toast(mContext);
			}
		}
		
		@Override
		protected void doWhatPreExecute() {
			
		}
		
		@Override
		protected void handleCancel() {

		}
	}
	
	/**
	 * Both buttons dismiss the dialog before acting.
	 */
	private void showNoticeDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage("检测到新版本V"+updateFileVersion+"，立即更新吗？");
		// 更新
		builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Uri uri = Uri.parse(updateFileUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				mContext.startActivity(intent);
			}
		});
		// 稍后更新
		builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				btn_update.setVisibility(View.VISIBLE);
			}
		});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}
	
}
