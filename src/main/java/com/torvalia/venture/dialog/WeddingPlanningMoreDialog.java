/*
 * Shows a two-button menu and acts on the tap. Share passes the title and url stored in the
 * "share" preferences to Share.CommunityShare. Collect first checks the "login" preferences and
 * the network, then runs CollectTask against the collection API. CollectTask fetches the response
 * off the main thread and wraps either the parsed JSON or the thrown exception in an
 * AsyncTaskResult. It then toasts the server's message or a failure notice. Both actions rely on
 * other screens having written those preference keys first, and any missing key reads as an empty
 * string.
 */
package com.torvalia.venture.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.torvalia.venture.R;
import com.torvalia.venture.common.AppConfig;
import com.torvalia.venture.util.MyHttpRequest;
import com.torvalia.venture.util.NetworkUtils;
import com.torvalia.venture.util.Share;
import com.torvalia.venture.util.ToastUtils;
import com.torvalia.venture.util.async.AsyncTaskResult;
import com.torvalia.venture.util.async.MyAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详情页的"更多"菜单：分享读取 "share" 中的 title/url；收藏把 shareinfoId 收藏到登录的账号。
 */
public class WeddingPlanningMoreDialog extends Dialog implements View.OnClickListener {

	private Context context;

	public WeddingPlanningMoreDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_more);
		findViewById(R.id.dialog_more_share).setOnClickListener(this);
		findViewById(R.id.dialog_more_collect).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Read on every tap rather than once in the constructor, so values written after the
		// dialog was built are still picked up.
		SharedPreferences share = context.getSharedPreferences("share", Context.MODE_PRIVATE);
		switch (v.getId()) {
		case R.id.dialog_more_share:
			dismiss();
			Share.CommunityShare(context, share.getString("title", ""), share.getString("url", ""));
			break;
		case R.id.dialog_more_collect:
			dismiss();
			SharedPreferences login = context.getSharedPreferences("login", Context.MODE_PRIVATE);
			// Only the exact string "1" counts as logged in. A missing key gives "", which stops
			// here with a login prompt.
			if (!login.getString("login_key", "").equals("1")) {
				ToastUtils.toast(context, "请先登录");
				return;
			}
			if (NetworkUtils.isConnectionAvailable(context)) {
				// Built by plain concatenation, and the stored shareinfoId goes into the
				// collectType parameter. With accountId 1 and shareinfoId 7, the request ends in
				// accountId=1&collectType=7.
				new CollectTask(context, AppConfig.API_DO_INSERTCOLLECTION + "accountId="
						+ login.getString("accountId", "") + "&collectType="
						+ share.getString("shareinfoId", "")).execute();
			} else {
				ToastUtils.toast(context, "请检查网络连接");
			}
			break;
		}
	}

	/**
	 * Overrides MyAsyncTask's hooks. doWhatPreExecute shows the loading dialog, doWhatInBackground
	 * performs the GET and wraps the outcome, and handleResult reports it with a toast.
	 */
	class CollectTask extends MyAsyncTask {
		private Context mContext;
		private String url;

		public CollectTask(Context context, String url) {
			super(context);
			mContext = context;
			this.url = url;
		}

		@Override
		protected AsyncTaskResult<JSONObject> doWhatInBackground(Object... params) {
			AsyncTaskResult<JSONObject> result;
			try {
				// A failure in the request and a body that is not a JSON object both land in the
				// catch below. Either way the exception is carried instead of a result.
				result = new AsyncTaskResult<JSONObject>(new JSONObject(new MyHttpRequest(mContext).doGet(url)));
			} catch (Exception e) {
				result = new AsyncTaskResult<JSONObject>(e);
			}
			return result;
		}

		@Override
		protected void handleResult(AsyncTaskResult<JSONObject> result) {
			// An error means no JSON was obtained, so a generic failure toast is shown and the
			// result is never read.
			if (result.getError() != null) {
				ToastUtils.toast(mContext, "网络请求失败");
				return;
			}
			try {
				// A response without a string "message" field throws JSONException. That exception
				// is only logged, so the user sees no toast in that case.
				ToastUtils.toast(mContext, result.getResult().getString("message"));
			} catch (JSONException e) {
				Log.i("error", e.getMessage());
			}
		}

		@Override
		protected void doWhatPreExecute() {
			showLoadingDialog(mContext.getString(R.string.msg_loading));
		}

		@Override
		protected void handleCancel() {
			Log.i("network", "onCancelled() called");
		}
	}
}
