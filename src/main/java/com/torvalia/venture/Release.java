/*
 * Lists the logged-in account's own posts, fetched page by page from the release-list address with
 * the account id from the "login" preferences. While the list is empty, onResume starts GetTask
 * for the first page. Once rows arrive, GetTask installs the adapter and a load-more listener that
 * bumps currentPage and runs LoadMoreAsyncTask, which appends to the same pionList. Both tasks
 * share load and addPage. Tapping a row saves a share id and opens VentureInfoActivity.
 */
package com.torvalia.venture;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.torvalia.venture.adapter.VMoreAdapter;
import com.torvalia.venture.common.AppConfig;
import com.torvalia.venture.item.Pion;
import com.torvalia.venture.util.MyHttpRequest;
import com.torvalia.venture.util.NetworkUtils;
import com.torvalia.venture.util.ToastUtils;
import com.torvalia.venture.util.async.AsyncTaskResult;
import com.torvalia.venture.util.async.MyAsyncTask;
import com.costum.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的发布：登录账号自己发布的条目，分页加载，点击打开详情。
 */
public class Release extends ListActivity implements View.OnClickListener {
	private Context mContext;
	private VMoreAdapter adapter;
	private String titleExtra;
	private String accountId;
	private List<Pion> pionList;
	private SharedPreferences msp;
	/**
	 * Page number of the latest request. It starts at 1 and only grows, once per load-more.
	 */
	int currentPage = 1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_view);
		mContext = this;
		titleExtra = getIntent().getStringExtra("title");
		accountId = getSharedPreferences("login", Activity.MODE_PRIVATE).getString("accountId", "");
		msp = getSharedPreferences("share", Context.MODE_PRIVATE);
		pionList = new ArrayList<Pion>();
		initView();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Positions match pionList because the adapter is built on this same list and rows are
		// only ever appended.
		Pion pion = pionList.get(position);
		SharedPreferences.Editor editor = msp.edit();
		// The value saved as shareinfoId is the row's getAccountId, the same value sent as the
		// accountId extra.
		editor.putString("shareinfoId", pion.getAccountId().trim());
		editor.commit();
		Intent mIntent = new Intent(mContext, VentureInfoActivity.class);
		mIntent.putExtra("name", pion.getPionName().trim());
		mIntent.putExtra("accountId", pion.getAccountId().trim());
		startActivity(mIntent);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onResume() {
		// Loads only when nothing is loaded yet, so returning from a detail screen keeps the list
		// and its page count.
		if (pionList.size() == 0) {
			if (NetworkUtils.isConnectionAvailable(mContext)) {
				new GetTask(mContext, R.string.msg_loading, currentPage).execute();
			} else {
				ToastUtils.toast(mContext, "请检查网络连接");
			}
		}
		super.onResume();
	}

	/** 把一页的 maplist 加入列表，返回条数 */
	private int addPage(JSONObject jsonResult) throws JSONException {
		// Throws JSONException if result or maplist is missing. Rows added before a bad row stay
		// in the list.
		JSONArray rows = jsonResult.getJSONObject("result").getJSONArray("maplist");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			pionList.add(new Pion(row.getString("infoName"), row.getString("infoBrief"), row.getString("infoId"),
					row.getString("accountId"), row.getString("infoLogo")));
		}
		// Returns this page's row count, not the list size. A count of 0 tells a load-more that
		// the server had no more.
		return rows.length();
	}

	private AsyncTaskResult<JSONObject> load(int page) {
		AsyncTaskResult<JSONObject> result;
		try {
			// Runs from both tasks' background methods. Any failure, including bad JSON, comes
			// back as an error result.
			String responseBody = new MyHttpRequest(mContext).doGet(AppConfig.API_DO_RELEASE + "accountId=" + accountId + "&page=" + page);
			result = new AsyncTaskResult<JSONObject>(new JSONObject(responseBody));
		} catch (Exception e) {
			result = new AsyncTaskResult<JSONObject>(e);
		}
		return result;
	}

	class GetTask extends MyAsyncTask {
		private Context mContext;
		private int loadingMsg;
		private int page;

		public GetTask(Context context, int loadingMsg, int page) {
			super(context);
			mContext = context;
			this.loadingMsg = loadingMsg;
			this.page = page;
		}

		@Override
		protected AsyncTaskResult<JSONObject> doWhatInBackground(Object... params) {
			return load(page);
		}

		@Override
		protected void handleResult(AsyncTaskResult<JSONObject> result) {
			if (result.getError() != null) {
				ToastUtils.toast(mContext, "网络请求失败");
				return;
			}
			JSONObject jsonResult = result.getResult();
			try {
				// A null "result" is treated like a non-10000 code and shows the server's message.
				if (jsonResult.getInt("code") == 10000 && !(jsonResult.isNull("result"))) {
					addPage(jsonResult);
					// The list was empty when this task started, so size 0 here means page 1 had
					// no rows. In that case no adapter or load-more listener is set.
					if (pionList.size() == 0) {
						ToastUtils.toast(mContext, "无更多数据");
						return;
					}
					adapter = new VMoreAdapter(mContext, pionList);
					setListAdapter(adapter);
					((LoadMoreListView) getListView()).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
						@Override
						public void onLoadMore() {
							// The page is advanced before the request: the first scroll to the end
							// asks for page 2, the next for page 3.
							currentPage++;
							new LoadMoreAsyncTask(GetTask.this.mContext, currentPage).execute();
						}
					});
				} else {
					ToastUtils.toast(mContext, jsonResult.getString("message"));
				}
			} catch (JSONException e) {
				Log.i("error", e.getMessage());
			}
		}

		@Override
		protected void doWhatPreExecute() {
			Activity mActivity = (Activity) mContext;
			showLoadingDialog(mActivity.getString(loadingMsg));
		}

		@Override
		protected void handleCancel() {
			Log.i("network", "onCancelled() called");
		}
	}

	class LoadMoreAsyncTask extends MyAsyncTask {
		private Context context;
		private int page;

		public LoadMoreAsyncTask(Context mContext, int page) {
			super(mContext);
			context = mContext;
			this.page = page;
		}

		@Override
		protected AsyncTaskResult<JSONObject> doWhatInBackground(Object... params) {
			return load(page);
		}

		/**
		 * Every outcome, whether success, an empty page or an error, ends with onLoadMoreComplete,
		 * so the list accepts the next load-more.
		 */
		@Override
		protected void handleResult(AsyncTaskResult<JSONObject> result) {
			try {
				// The checks run left to right: the reply is read only when there is no error, and
				// rows are added only after the code and result checks pass.
				if (result.getError() == null && result.getResult().getInt("code") == 10000
						&& !result.getResult().isNull("result") && addPage(result.getResult()) > 0) {
					((BaseAdapter) getListAdapter()).notifyDataSetChanged();
				} else {
					ToastUtils.toast(context, "无更多数据");
				}
			} catch (JSONException e) {
				// addPage may have appended some rows before failing, so the list is refreshed
				// anyway.
				Log.i("error", e.getMessage());
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			}
			((LoadMoreListView) getListView()).onLoadMoreComplete();
		}

		/**
		 * No loading dialog is shown for later pages.
		 */
		@Override
		protected void doWhatPreExecute() {
		}

		/**
		 * A cancel still calls onLoadMoreComplete, so the list is not left waiting.
		 */
		@Override
		protected void handleCancel() {
			((LoadMoreListView) getListView()).onLoadMoreComplete();
		}
	}

	public void initView() {
		TextView title = (TextView) findViewById(R.id.title_center);
		title.setText(titleExtra);
		ImageButton back = (ImageButton) findViewById(R.id.btn_return);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		}
	}
}
