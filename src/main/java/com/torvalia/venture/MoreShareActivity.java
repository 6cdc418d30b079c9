/*
 * Share screen with no layout. On start it fetches the update information, reads the download
 * address from it and passes that address with the title extra to Share.CommunityShare. The
 * activity closes after every outcome: no connection, a failed request, an error reply or a
 * cancel. It therefore lives only as long as the request.
 */
package com.torvalia.venture;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.torvalia.venture.common.AppConfig;
import com.torvalia.venture.common.BaseActivity;
import com.torvalia.venture.util.MyHttpRequest;
import com.torvalia.venture.util.NetworkUtils;
import com.torvalia.venture.util.Share;
import com.torvalia.venture.util.ToastUtils;
import com.torvalia.venture.util.async.AsyncTaskResult;
import com.torvalia.venture.util.async.MyAsyncTask;

import org.json.JSONObject;

/**
 * 分享应用的下载地址（版本信息中的 url）。
 */
public class MoreShareActivity extends BaseActivity {

	private Context mContext;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Kept for the share call. It is null when the caller sets no title extra.
		title = getIntent().getStringExtra("title");
		if (NetworkUtils.isConnectionAvailable(mContext)) {
			new GetTask(mContext).execute();
		} else {
			ToastUtils.toast(mContext, "请检查网络连接");
			finish();
		}
	}

	class GetTask extends MyAsyncTask {
		private Context mContext;

		public GetTask(Context context) {
			super(context);
			this.mContext = context;
		}

		@Override
		protected AsyncTaskResult<JSONObject> doWhatInBackground(Object... params) {
			AsyncTaskResult<JSONObject> result;
			try {
				result = new AsyncTaskResult<JSONObject>(new JSONObject(new MyHttpRequest(mContext).doGet(AppConfig.GET_UPDATE_INFO)));
			} catch (Exception e) {
				result = new AsyncTaskResult<JSONObject>(e);
			}
			return result;
		}

		@Override
		protected void handleResult(AsyncTaskResult<JSONObject> result) {
			try {
				if (result.getError() != null) {
					ToastUtils.toast(mContext, "网络请求失败");
				} else if (result.getResult().getInt("code") == 10000) {
					String url = result.getResult().getJSONObject("result").getString("url");
					Share.CommunityShare(MoreShareActivity.this, title, url);
				} else {
					ToastUtils.toast(mContext, result.getResult().getString("info"));
				}
			} catch (Exception e) {
				Log.i("error", String.valueOf(e.getMessage()));
			}
			MoreShareActivity.this.finish();
		}

		@Override
		protected void doWhatPreExecute() {
			showLoadingDialog(mContext.getString(R.string.msg_loading));
		}

		@Override
		protected void handleCancel() {
			MoreShareActivity.this.finish();
		}
	}
}
