/*
 * One screen for both signing up and resetting a password, chosen by the "key" extra. With "1" it
 * sends the user name and new password to the find-password address; any other value, or none,
 * sends them to the register address. onClick stores the trimmed inputs in fields that GetTask
 * reads in the background. The screen closes only on reply code 10000.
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

/**
 * key "0"：注册用户名和密码；key "1"：为已有用户名设置新密码（找回密码）。
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;
	private String key;
	private String loginId;
	private String password;
	private EditText et_loginId;
	private EditText et_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		mContext = this;
		// Later checks use "1".equals(key), so a missing key, which is null, simply means
		// register.
		key = getIntent().getStringExtra("key");
		TextView title = (TextView) findViewById(R.id.title_center);
		title.setText(getIntent().getStringExtra("title"));
		ImageButton back = (ImageButton) findViewById(R.id.btn_return);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		et_loginId = (EditText) findViewById(R.id.register_loginid);
		et_password = (EditText) findViewById(R.id.register_password);
		if ("1".equals(key)) {
			// Only the hint changes in reset mode; the same two fields and submit button serve
			// both modes.
			et_password.setHint("请输入新密码");
		}
		Button submit = (Button) findViewById(R.id.register_submit);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		case R.id.register_submit:
			// Trimmed, so input made only of spaces is treated as empty and rejected below.
			loginId = et_loginId.getText().toString().trim();
			password = et_password.getText().toString().trim();
			if (loginId.equals("")) {
				ToastUtils.toast(mContext, "请输入用户名");
				return;
			}
			if (password.equals("")) {
				ToastUtils.toast(mContext, "请输入密码");
				return;
			}
			// Without a connection nothing is sent, and the entered text stays for another try.
			if (NetworkUtils.isConnectionAvailable(mContext)) {
				new GetTask(mContext, R.string.msg_loading).execute();
			} else {
				ToastUtils.toast(mContext, "请检查网络连接");
			}
			break;
		}
	}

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
				// Example: key "1" with user "a b" and password "x" gives the find-password
				// address followed by accountLoginid=a+b&accountPassword=x, because URLEncoder
				// turns the space into "+".
				String url = ("1".equals(key) ? AppConfig.API_DO_FINDPASSWORD : AppConfig.API_DO_REGISTER)
						+ "accountLoginid=" + URLEncoder.encode(loginId, "UTF-8")
						+ "&accountPassword=" + URLEncoder.encode(password, "UTF-8");
				// Any exception from encoding, the request or parsing is wrapped into the result,
				// so handleResult sees either a reply or an error.
				result = new AsyncTaskResult<JSONObject>(new JSONObject(new MyHttpRequest(mContext).doGet(url)));
			} catch (Exception e) {
				result = new AsyncTaskResult<JSONObject>(e);
			}
			return result;
		}

		@Override
		protected void handleResult(AsyncTaskResult<JSONObject> result) {
			if (result.getError() != null) {
				ToastUtils.toast(mContext, "网络请求失败");
				return;
			}
			JSONObject jsonResult = result.getResult();
			try {
				// The server's message is shown whatever the code. A missing key is only logged,
				// and the screen stays open.
				ToastUtils.toast(mContext, jsonResult.getString("message"));
				if (jsonResult.getInt("code") == 10000) {
					RegisterActivity.this.finish();
				}
			} catch (JSONException e) {
				Log.i("error", e.getMessage());
			}
		}

		@Override
		protected void doWhatPreExecute() {
			// The context is this activity, passed from onClick, so the cast holds.
			Activity mActivity = (Activity) mContext;
			showLoadingDialog(mActivity.getString(loadingMsg));
		}

		@Override
		protected void handleCancel() {
			Log.i("network", "onCancelled() called");
		}
	}
}
