/*
 * Password-change screen. It checks that an account is logged in, collects the old and new
 * password, and sends both with the stored account id to the server, which decides whether the old
 * one is right. onClick copies the inputs into fields that GetTask reads on its background thread.
 * The screen closes only when the reply code is 10000.
 */
package com.torvalia.venture;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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

/**
 * 修改密码：原密码由服务器校验，成功后关闭页面。
 */
public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;
	private SharedPreferences sp;
	/**
	 * Written by onClick just before GetTask starts and read from its background method, so they
	 * must be set before execute.
	 */
	private String oldPassword;
	private String newPassword;
	private EditText et_old;
	private EditText et_new;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The "login" preferences hold login_key and accountId. Only "1" in login_key counts as
		// logged in.
		sp = getSharedPreferences("login", Activity.MODE_PRIVATE);
		if (!sp.getString("login_key", "").equals("1")) {
			ToastUtils.toast(mContext, "请先登录");
			// Returns before setContentView, so no views or listeners are set up when no account
			// is logged in.
			finish();
			return;
		}
		setContentView(R.layout.modifypassword);
		TextView title = (TextView) findViewById(R.id.title_center);
		title.setText("修改密码");
		ImageButton back = (ImageButton) findViewById(R.id.btn_return);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		et_old = (EditText) findViewById(R.id.modify_old_password);
		et_new = (EditText) findViewById(R.id.modify_new_password);
		Button submit = (Button) findViewById(R.id.modify_submit);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		case R.id.modify_submit:
			// Inputs are trimmed, so a password made only of spaces counts as empty, and leading
			// or trailing blanks are never sent.
			oldPassword = et_old.getText().toString().trim();
			newPassword = et_new.getText().toString().trim();
			if (oldPassword.equals("")) {
				ToastUtils.toast(mContext, "请输入原密码");
				return;
			}
			if (newPassword.equals("")) {
				ToastUtils.toast(mContext, "请输入新密码");
				return;
			}
			// With no connection no request is sent, and the screen stays open for another try.
			if (NetworkUtils.isConnectionAvailable(mContext)) {
				new GetTask(mContext, R.string.msg_loading).execute();
			} else {
				ToastUtils.toast(mContext, "请检查网络连接");
			}
			break;
		}
	}

	/**
	 * Inner class so it can read sp and the two password fields of the activity.
	 */
	class GetTask extends MyAsyncTask {
		private Context mContext;
		private int loadingMsg;

		public GetTask(Context context, int loadingMsg) {
			super(context);
			this.mContext = context;
			this.loadingMsg = loadingMsg;
		}

		@Override
		protected AsyncTaskResult<JSONObject> doWhatInBackground(Object... params) {
			AsyncTaskResult<JSONObject> result;
			try {
				// Passwords are URL-encoded as UTF-8 and appended to the "?"-ended address. Any
				// failure here, in the request or in parsing the reply, becomes an error result
				// instead of an exception.
				String url = AppConfig.API_DO_MODIFYPASSWORD + "accountId=" + sp.getString("accountId", "")
						+ "&oldPassword=" + URLEncoder.encode(oldPassword, "UTF-8")
						+ "&newPassword=" + URLEncoder.encode(newPassword, "UTF-8");
				result = new AsyncTaskResult<JSONObject>(new JSONObject(new MyHttpRequest(mContext).doGet(url)));
			} catch (Exception e) {
				result = new AsyncTaskResult<JSONObject>(e);
			}
			return result;
		}

		@Override
		protected void handleResult(AsyncTaskResult<JSONObject> result) {
			// Every error from the background step, whether network or JSON parsing, shows the
			// same network-failure text.
			if (result.getError() != null) {
				ToastUtils.toast(mContext, "网络请求失败");
				return;
			}
			JSONObject jsonResult = result.getResult();
			try {
				// The server message is shown on success and failure alike. A missing "message" or
				// "code" key lands in the catch, and the screen stays open.
				ToastUtils.toast(mContext, jsonResult.getString("message"));
				if (jsonResult.getInt("code") == 10000) {
					ModifyPasswordActivity.this.finish();
				}
			} catch (JSONException e) {
				Log.i("error", e.getMessage());
			}
		}

		@Override
		protected void doWhatPreExecute() {
			// The context is the activity passed in from onClick, so the cast holds and the
			// loading text comes from its resources.
			Activity mActivity = (Activity) mContext;
			showLoadingDialog(mActivity.getString(loadingMsg));
		}

		@Override
		protected void handleCancel() {
			Log.i("network", "onCancelled() called");
		}
	}
}
