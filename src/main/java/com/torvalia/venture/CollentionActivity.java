/*
 * onCreate resets the page counter, reads accountId from the "login" preferences and starts an
 * empty pionList. When the list is empty, onResume fetches the first batch through
 * sendRequestForTopBanner, getWeddingList and GetTask; otherwise it rebuilds the adapter over the
 * kept entries. GetTask fills pionList and installs the adapter and a load-more listener. Each
 * pull then raises currentPage and runs LoadMoreAsyncTask, which appends to the same list and
 * refreshes the adapter. Tapping a row opens CollentionInfoActivity with that entry's fields.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list of the logged-in account's collections. pionList and currentPage are static so
 * removeByCollectId can drop entries from another screen and the next onResume shows the change.
 */
public class CollentionActivity extends ListActivity implements View.OnClickListener {

	private Context mContext;
	private String title_;
	private String accountId;
	private TextView title;
	private ImageButton back;
	private GetTask task;
	private LoadMoreAsyncTask mLoadMoreAsyncTask;
	public static List<Pion> pionList;
	// 服务列表
	private VMoreAdapter adapter;
	/**
	 * Static, so its value outlives an instance, and onCreate sets it back to 1.
	 */
	public static int currentPage = 1;
	/**
	 * Passed along in the task params, but the request URLs send only accountId and page.
	 */
	int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_view);
		mContext = this;
		currentPage = 1;
		title = (TextView) findViewById(R.id.title_center);
		back = (ImageButton) findViewById(R.id.btn_return);
		back.setVisibility(1);
		back.setOnClickListener(this);
		SharedPreferences mySharedPreferences = getSharedPreferences("login",
				Activity.MODE_PRIVATE);
		// Defaults to an empty string when no account is stored, and that empty value is then sent
		// as accountId.
		accountId = mySharedPreferences.getString("accountId", "");
		title_ = getIntent().getStringExtra("title");
		title.setText(title_);
		// A fresh empty list makes the first onResume fetch from the server.
		pionList = new ArrayList<Pion>();
	}

	/**
	 * Removes every entry with the given collectId, through the iterator to avoid
	 * ConcurrentModificationException. The adapter is not notified; onResume rebuilds it, or
	 * refetches if the list is now empty.
	 */
	public static void removeByCollectId(String collectId) {
		// The size is logged before and after the loop, which shows how many entries matched.
		Log.i("http_get", pionList.size() + "-------------------");
		Iterator<Pion> it = pionList.iterator();
		while (it.hasNext()) {
			Pion tempobj = it.next();
			if (tempobj.getCollectId().equals(collectId)) {
				it.remove();
			}
		}
		Log.i("http_get", pionList.size() + "-------------------");
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent mIntent = new Intent(mContext, CollentionInfoActivity.class);
		// The "accountId" extra carries the entry's collectType, and "id" carries the list
		// position as an int.
		mIntent.putExtra("name", pionList.get(position).getPionName()
				.toString().trim());
		mIntent.putExtra("accountId", pionList.get(position).getCollectType()
				.toString().trim());
		mIntent.putExtra("collectId", pionList.get(position).getCollectId()
				.toString().trim());
		mIntent.putExtra("id", position);
		startActivity(mIntent);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	protected void onResume() {
		// An empty list, whether on first show or after removeByCollectId cleared it, triggers a
		// fetch of currentPage. After load-more pulls, that page may be above 1.
		if (pionList.size() == 0) {
			sendRequestForTopBanner();
		} else {
			// A new adapter over the list shows removals made while this screen was hidden.
			adapter = new VMoreAdapter(mContext, pionList);
			setListAdapter(adapter);
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		default:
			break;
		}
	}

	private void sendRequestForTopBanner() {
		// GetTask's pre-execute step checks connectivity again and then shows its loading dialog.
		if (!NetworkUtils.isConnectionAvailable(mContext)) {
			ToastUtils.toast(mContext, "请检查网络连接");
		} else {
			getWeddingList(currentPage, pageSize);
		}
	}

	/**
	 * Packs page and pageSize as strings into the map that the GetTask constructor reads back.
	 */
	public void getWeddingList(int page, int pageSize) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", page + "");
		params.put("pageSize", pageSize + "");
		task = new GetTask(mContext, R.string.msg_loading, params);
		task.execute();
	}

	class GetTask extends MyAsyncTask {
		private Context mContext;
		private int loadingMsg;
		private String page;
		private String pageSize;

		public GetTask(Context context, int loadingMsg,
				Map<String, String> params) {
			super(context);
			this.mContext = context;
			this.loadingMsg = loadingMsg;
			page = params.get("page");
			pageSize = params.get("pageSize");
		}

		@Override
		protected void handleCancel() {
			Log.i("network", "onCancelled() called");
		}

		@Override
		protected AsyncTaskResult doWhatInBackground(Object... params) {
			// Any failure, from the request or from parsing the body as JSON, is wrapped in the
			// result so handleResult sees it through getError.
			AsyncTaskResult result;
			try {
				MyHttpRequest myClient = new MyHttpRequest(mContext);
				String url = AppConfig.API_DO_COLLECTIONLIST + "accountId="
						+ accountId + "&page=" + page;
				String jsonres = myClient.doGet(url);
				JSONObject mresult = new JSONObject(jsonres);
				result = new AsyncTaskResult<JSONObject>(mresult);
			} catch (Exception e) {
				result = new AsyncTaskResult<JSONObject>(e);
			}
			return result;
		}

		@Override
		protected void doWhatPreExecute() {
			if (!NetworkUtils.isConnectionAvailable(mContext)) {
				ToastUtils.toast(mContext, "请检查网络连接");
			}

			Activity mActivity = (Activity) mContext;
			showLoadingDialog(mActivity.getString(loadingMsg));
		}

		@Override
		protected void handleResult(AsyncTaskResult<JSONObject> result) {
			// A failed request only shows a toast. pionList stays empty, so the next onResume
			// tries again.
			if (result.getError() != null) {
				ToastUtils.toast(mContext, "网络请求失败");
			} else {
				JSONObject jsonResult = result.getResult();
				try {
					// Only code 10000 with a non-null result counts as success. Other replies show
					// the server's "message".
					if (jsonResult.getInt("code") == 10000 && !jsonResult.isNull("result")) {
						JSONObject banner = jsonResult.getJSONObject("result");
						JSONArray banners = banner.getJSONArray("maplist");
						Log.i("http_get", banners + "----------收藏-----------");
						// Each maplist entry becomes a Pion. A missing key throws JSONException,
						// which leaves the entries parsed so far in pionList with no adapter set.
						for (int i = 0; i < banners.length(); i++) {
							String infoBrief = banners.getJSONObject(i).getString("infoBrief");
							String accountId = banners.getJSONObject(i).getString("accountId");
							String infoName = banners.getJSONObject(i).getString("infoName");
							String collectId = banners.getJSONObject(i).getString("collectId");
							String infoId = banners.getJSONObject(i).getString("infoId");
							String infoLogo = banners.getJSONObject(i).getString("infoLogo");
							String collectType = banners.getJSONObject(i).getString("collectType");
							Pion pion = new Pion(infoBrief, accountId,	infoName, collectId, infoId, infoLogo, collectType);
							pionList.add( pion);
						}
						// The listener is registered after the first batch. Each pull raises
						// currentPage before building params, so the first pull asks for page 2.
						if (result != null) {
							adapter = new VMoreAdapter(mContext, pionList);
							setListAdapter(adapter);
							((LoadMoreListView) getListView())
									.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
										@Override
										public void onLoadMore() {
											currentPage += 1;
											Map<String, String> params = new HashMap<String, String>();
											params.put("page",
													currentPage + "");
											params.put("pageSize",
													pageSize + "");
											mLoadMoreAsyncTask = (LoadMoreAsyncTask) new LoadMoreAsyncTask(
													mContext, params)
													.execute(); // 执行上拉加载更多
										}
									});
						}
					} else {
						ToastUtils.toast(mContext, jsonResult.getString("message"));
					}
				} catch (JSONException e) {
					// A parse failure is only logged, with no toast and no load-more listener.
					Log.i("error", e.getMessage());
				}
			}
		}

	}

	// 加载更多
	class LoadMoreAsyncTask extends MyAsyncTask {
		/**
		 * Fetches and appends one further page. Unlike GetTask, it shows no loading dialog.
		 */
		private Context context;
		private String page;
		private String pageSize;

		public LoadMoreAsyncTask(Context mContext, Map<String, String> params) {
			super(mContext);
			context = mContext;
			page = params.get("page");
			pageSize = params.get("pageSize");
		}

		@Override
		protected void doWhatPreExecute() {
		}

		@Override
		protected AsyncTaskResult<JSONObject> doWhatInBackground(Object... arg0) {
			AsyncTaskResult<JSONObject> result = null;
			if (!isCancelled()) {
				// A cancelled task also returns null. Pages past 50 make no request, so with
				// currentPage at 51 the pull ends with the no-more-data message.
				if (Integer.parseInt(page) > 50) {
					// handleResult reports the null result as the end of the data.
				} else {
					try {
						MyHttpRequest myClient = new MyHttpRequest(mContext);
						String url = AppConfig.API_DO_COLLECTIONLIST + "accountId="+ accountId + "&page=" + page;
						String jsonres = myClient.doGet(url);
						JSONObject mresult = new JSONObject(jsonres);
						Log.i("http_get", page
								+ "--------------page-----------------");
						result = new AsyncTaskResult<JSONObject>(mresult);
					} catch (Exception e) {
						result = new AsyncTaskResult<JSONObject>(e);
					}
				}
			}
			return result;
		}

		@Override
		protected void handleCancel() {
			((LoadMoreListView) getListView()).onLoadMoreComplete();
		}

		@Override
		protected void handleResult(AsyncTaskResult<JSONObject> result) {
			// Each branch below, like handleCancel, calls onLoadMoreComplete to end the pull.
			if (result == null) {
				ToastUtils.toast(context, "无更多数据");
				((LoadMoreListView) getListView()).onLoadMoreComplete();
			} else if (result.getError() != null) {
				ToastUtils.toast(context, "网络请求失败");
				((LoadMoreListView) getListView()).onLoadMoreComplete();
			} else {
				JSONObject jsonResult = result.getResult();
				try {
					if (jsonResult.getInt("code") == 10000 && !jsonResult.isNull("result")) {
						JSONObject banner = jsonResult.getJSONObject("result");
						JSONArray banners = banner.getJSONArray("maplist");
						// An empty page leaves currentPage raised. After an empty page 3, the next
						// pull asks for page 4.
						if (banners.length() > 0) {
							for (int i = 0; i < banners.length(); i++) {
								String infoBrief = banners.getJSONObject(i).getString("infoBrief");
								String accountId = banners.getJSONObject(i).getString("accountId");
								String infoName = banners.getJSONObject(i).getString("infoName");
								String collectId = banners.getJSONObject(i).getString("collectId");
								String infoId = banners.getJSONObject(i).getString("infoId");
								String infoLogo = banners.getJSONObject(i).getString("infoLogo");
								String collectType = banners.getJSONObject(i).getString("collectType");
								Pion pion = new Pion(infoBrief,accountId,infoName,collectId,infoId,infoLogo,collectType);
								pionList.add(pion);
							}
							// The list adapter was built over pionList, so it is notified here
							// instead of being replaced.
							Log.i("http_get", pionList.size()+ "------list的数量-------");
							((BaseAdapter) getListAdapter()).notifyDataSetChanged();
							((LoadMoreListView) getListView()).onLoadMoreComplete();

						} else {
							ToastUtils.toast(context, "无更多数据");
							((BaseAdapter) getListAdapter()).notifyDataSetChanged();
							((LoadMoreListView) getListView()).onLoadMoreComplete();
						}
					} else {
						// A non-10000 code is reported as no more data, without the server's
						// message.
						ToastUtils.toast(context, "无更多数据");
						((LoadMoreListView) getListView()).onLoadMoreComplete();
					}
				} catch (JSONException e) {
					// Entries appended before the failing key stay in pionList, and the notify
					// below shows them.
					Log.i("error", e.getMessage());
					((BaseAdapter) getListAdapter()).notifyDataSetChanged();
					((LoadMoreListView) getListView()).onLoadMoreComplete();
				}
			}
		}

	}
}
