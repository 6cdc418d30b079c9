/*
 * Lets the user edit version fields (type, version, build, download URL, polling time) and sends
 * them to the server in one GET request. The save click copies the text fields into fields that
 * the inner GetTask reads on its background thread, and it starts the task only when type,
 * version, url and build are all non-empty. GetTask URL-encodes every value into the query and
 * parses the reply as JSON. It closes the screen when code is 10000; any other code just shows the
 * server's message.
 */
package com.torvalia.venture;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torvalia.venture.common.AppConfig;
import com.torvalia.venture.common.BaseActivity;
import com.torvalia.venture.util.MyHttpRequest;
import com.torvalia.venture.util.NetworkUtils;
import com.torvalia.venture.util.ToastUtils;
import com.torvalia.venture.util.async.AsyncTaskResult;
import com.torvalia.venture.util.async.MyAsyncTask;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionAndNew extends BaseActivity implements View.OnClickListener {

	private EditText et_type;
	private EditText et_version;
	private EditText et_versionBuild;
	private EditText et_url;
	private EditText et_pollingTime;

	private ImageButton back;
	private Button btn_save;
	private TextView title;
	private Context mContext;
	
	private GetTask task;
	
	/**
	 * Static so GetTask reads the values from the last save click; they are overwritten on every
	 * click, even when the checks below stop the request.
	 */
	public static String type;
	public static String version;
	private String versionBuild;
	public static String url;
	public static String pollingTime;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.versionandnew);
		mContext = this;
		initview();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		case R.id.btn_mission_show_save:
			//保存
			type = et_type.getText().toString();
			version = et_version.getText().toString();
			url = et_url.getText().toString();
			versionBuild = et_versionBuild.getText().toString();
			pollingTime = et_pollingTime.getText().toString();
			// pollingTime is not checked, so an empty one is sent as an empty parameter; if any
			// other field is empty, nothing happens and no message is shown.
			if(!type.equals("")){
				if(!version.equals("")){
					if(!url.equals("")){
						if(!versionBuild.equals("")){
							task = (GetTask) new GetTask(this,
									R.string.msg_loading).execute();
						}
					}
				}
			}
			break;
		}
	}

	public void initview() {
		btn_save = (Button) findViewById(R.id.btn_mission_show_save);
		btn_save.setOnClickListener(this);
		btn_save.setVisibility(1);

		back = (ImageButton) findViewById(R.id.btn_return);
		back.setOnClickListener(this);
		back.setVisibility(1);
		title = (TextView) findViewById(R.id.title_center);
		title.setText("修改版本号");
		

		et_type = (EditText) findViewById(R.id.versionandnew_type);
		et_version = (EditText) findViewById(R.id.versionandnew_version);
		
		et_url = (EditText) findViewById(R.id.versionandnew_url);
		et_versionBuild = (EditText) findViewById(R.id.versionandnew_versionBuild);
		 
		et_pollingTime = (EditText) findViewById(R.id.versionandnew_pollingTime);

	}

	class GetTask extends MyAsyncTask {

		private int loadingMsg;
		private Context mContext;

		public GetTask(Context context, int message) {
			super(context);
			mContext = context;
			loadingMsg = message;
		}

		@Override
		protected AsyncTaskResult<JSONObject> doWhatInBackground(Object... params) {
			AsyncTaskResult<JSONObject> result;
			try {
				// Each value is URL-encoded as UTF-8 so spaces or & in the URL field cannot break
				// the query, e.g. "a b&c" becomes "a+b%26c". Network, encoding and non-JSON
				// failures are all caught below and wrapped as the error result.
				String result1 = new MyHttpRequest(mContext)
						.doGet(AppConfig.VERSIONANDNEW 
								+"type="+URLEncoder.encode(type,"UTF-8")
								+"&version="+URLEncoder.encode(version,"UTF-8")
								+"&url="+URLEncoder.encode(url,"UTF-8")
								+"&versionBuild="+URLEncoder.encode(versionBuild,"UTF-8")
								+"&pollingTime="+URLEncoder.encode(pollingTime,"UTF-8"));
				JSONObject mresult = new JSONObject(result1);
				result = new AsyncTaskResult<JSONObject>(mresult);
			} catch (Exception e) {
				result = new AsyncTaskResult<JSONObject>(e);
			}
			return result;
		}

		@Override
		protected void handleResult(AsyncTaskResult<JSONObject> result) {

			// Any exception from doWhatInBackground arrives as a non-null getError and only
			// produces a toast.
			if( result.getError()!=null ){
				ToastUtils.toast(mContext, "网络请求失败");
				
			} else{
				JSONObject jsonResult = result.getResult();
				try {
					// 10000 means success: show the message and close. Any other code shows the
					// message and keeps the screen open so the fields can be edited and saved
					// again. A reply without code or message is only logged.
					if(jsonResult.getInt("code") == 10000){
						ToastUtils.toast(mContext, jsonResult.getString("message"));
						VersionAndNew.this.finish();
					}else{
						ToastUtils.toast(mContext, jsonResult.getString("message"));
					}
				} catch (JSONException e) {
					Log.i("error", e.getMessage());
				}
			}
			
		}

		@Override
		protected void doWhatPreExecute() {
			// The toast only warns; the task is not stopped here, and the loading dialog is still
			// shown.
			if (!NetworkUtils.isConnectionAvailable(mContext)) {
				ToastUtils.toast(mContext, "请检查网络连接");
			}
			// Casts the context to Activity, so GetTask must be created with an Activity, as
			// onClick does.
			Activity mActivity = (Activity) mContext;
			// 弹出进度框
			showLoadingDialog(mActivity.getString(loadingMsg));
		}

		@Override
		protected void handleCancel() {
			Log.i("network", "onCancelled() called");
		}

	}

}
