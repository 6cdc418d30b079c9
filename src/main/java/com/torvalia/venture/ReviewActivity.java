/*
 * Shows the logged-in account's comments as a paged list. onCreate reads the account id from the
 * "login" preferences and resets the shared list and page counter. onResume starts GetTask for the
 * first page only while the list is empty. GetTask parses that page into Review rows, installs the
 * adapter and a load-more listener on the LoadMoreListView. Each load-more raises currentPage and
 * runs LoadMoreAsyncTask, which appends to the same static reviewList and refreshes the adapter.
 * Both tasks call the same comment-list address, built from the account id and the page number.
 */
package com.torvalia.venture;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torvalia.venture.adapter.ReviewAdapter;
import com.torvalia.venture.common.AppConfig;
import com.torvalia.venture.item.Review;
import com.torvalia.venture.util.MyHttpRequest;
import com.torvalia.venture.util.NetworkUtils;
import com.torvalia.venture.util.ToastUtils;
import com.torvalia.venture.util.async.AsyncTaskResult;
import com.torvalia.venture.util.async.MyAsyncTask;
import com.costum.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewActivity extends ListActivity implements
		View.OnClickListener {
	/**
	 * Private "login" preferences, read once in onCreate for the account id.
	 */
	private SharedPreferences mySharedPreferences;
	/**
	 * Account id placed in every request URL; it falls back to the default given in onCreate when
	 * the key was never stored.
	 */
	private String accountId;

	private TextView title;
	private ImageButton back;
	private Context mContext;
	private String title_;

	/**
	 * Static list shared by both tasks and the adapter; onCreate replaces it with a new empty
	 * list, so rows from an earlier instance are dropped.
	 */
	public static List<Review> reviewList;
	private ReviewAdapter adapter;

	/**
	 * Holds the latest load-more task; it is reassigned each time the list reaches its end.
	 */
	private LoadMoreAsyncTask mLoadMoreAsyncTask;
	/**
	 * Page size handed to both tasks through their parameter maps.
	 */
	int pageSize = 10;
	/**
	 * Static page counter: onCreate sets it to 1, and each load-more raises it before building the
	 * next request.
	 */
	public static int currentPage = 1;
	private GetTask task;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_view);
		mContext = this;
		// Reset here because the field is static and would otherwise keep the page reached by an
		// earlier instance.
		currentPage = 1;
		mySharedPreferences = this.getSharedPreferences("login",
				Activity.MODE_PRIVATE);
		accountId = mySharedPreferences.getString("accountId", "");
		reviewList = new ArrayList<Review>();
		initView();
	}
	@Override
	protected void onResume() {
		// A fetch runs on the first visit, and again after a first page that produced no rows;
		// returning to a filled screen only redraws. The else branch relies on adapter being set,
		// which GetTask does in the same step that first fills the list.
		if (reviewList.size() == 0) {
			sendRequestForTopBanner();
		} else {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	/**
	 * When offline it only shows a toast, so the list stays empty and the next onResume tries
	 * again.
	 */
	private void sendRequestForTopBanner() {
		if (NetworkUtils.isConnectionAvailable(mContext)) {
			getWeddingList(currentPage, pageSize);
		} else {
			ToastUtils.toast(mContext, "请检查网络连接");
		}
	}

	/**
	 * Page and size are passed as strings in a map, which GetTask reads back by key; the task's
	 * loading dialog uses the msg_loading resource.
	 */
	public void getWeddingList(int page, int pageSize) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", page + "");
		params.put("pageSize", pageSize + "");
		task = new GetTask(mContext, R.string.msg_loading, params);
		task.execute();

	}

	@Override
	public void onClick(View v) {
		// Only the header back button is handled; other ids fall through.
		switch (v.getId()) {
		// 返回
		case R.id.btn_return:
			finish();
			break;
		}
	}

	/**
	 * Needs setContentView to have run first, because it looks up the header views. It sets the
	 * title from the "title" intent extra and routes back-button clicks to onClick.
	 */
	public void initView() {

		// 标题相关
		title = (TextView) findViewById(R.id.title_center);
		back = (ImageButton) findViewById(R.id.btn_return);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		title_ = getIntent().getStringExtra("title");
		title.setText(title_);

	}

	/**
	 * Loads the first page: it shows a loading dialog, fetches in the background, then on the UI
	 * thread turns the JSON into Review rows and sets up paging.
	 */
	class GetTask extends MyAsyncTask {
		private int loadingMsg;
		private Context mContext;
		/**
		 * Page number string taken from the parameter map and appended to the request URL.
		 */
		private String page;
		private String pageSize;

		public GetTask(Context context, int loadingMsg,
				Map<String, String> params) {
			super(context);
			mContext = context;
			this.loadingMsg = loadingMsg;
			page = params.get("page");
			pageSize = params.get("pageSize");
		}

		@Override
		protected AsyncTaskResult<JSONObject> doWhatInBackground(
				Object... params) {
			// Any failure in the request or the JSON parse is wrapped as the result's error
			// instead of being thrown, so handleResult gets either a JSON object or an exception.
			AsyncTaskResult<JSONObject> result = null;
			try {
				MyHttpRequest myHttpRequest = new MyHttpRequest(mContext);
				String stream = myHttpRequest
						.doGet((AppConfig.ACCOUNTCOMMENTLIST)
								+"accountId="
								+ accountId
								+ "&page=" + page);
				JSONObject mresult = new JSONObject(stream);
				result = new AsyncTaskResult<JSONObject>(mresult);
			} catch (Exception ex) {
				result = new AsyncTaskResult<JSONObject>(ex);
			}
			return result;
		}

		@Override
		protected void doWhatPreExecute() {
			// Being offline only triggers a warning; the dialog is still shown and the request
			// still runs.
			if (!NetworkUtils.isConnectionAvailable(mContext)) {
				ToastUtils.toast(mContext, "请检查网络连接");
			}
			// Requires the context to be an Activity, as it is when the task is built from
			// getWeddingList.
			Activity mActivity = (Activity) mContext;
			showLoadingDialog(mActivity.getString(loadingMsg));
		}

		@Override
		protected void handleCancel() {
			Log.i("network", "onCancelled() called");
		}

		@Override
		protected void handleResult(AsyncTaskResult<JSONObject> result) {

			// A transport or parse error only shows a toast; the list is left as it was.
			if (result.getError() != null) {
				ToastUtils.toast(mContext, "网络请求失败");
			} else {
				JSONObject jsonResult = result.getResult();
				try {
					// Code 10000 with a non-null result counts as success; any other response
					// shows the server's message field.
					if (jsonResult.getInt("code") == 10000
							&& !jsonResult.isNull("result")) {
						// This local Activity cast shadows the task's context field and is used
						// for the adapter and the load-more task below.
						Activity mContext = (Activity) this.mContext;
						JSONObject jsonData = jsonResult
								.getJSONObject("result");
						JSONArray banners = jsonData
								.getJSONArray("maplist");
						// Each entry of result.maplist becomes one Review. Fields that are missing
						// or JSON null keep their blank default instead of being read, because
						// reading a JSON null with getString would give the text "null".
						for (int i = 0; i < banners.length(); i++) {
							String callbackcommentContent="";
							String commentAttoString="";
							String accountName="";
							String tzId="";
							String oldcommentId="";
							String commentDel="";
							// This local accountId shadows the activity field, so a row's account
							// id never changes the id used in later requests.
							String accountId="";
							String commentAt="";
							String commentContent="";
							String commentRead="";
							String commentType="";
							String commentId="";
							String infoName="";
							String commentSharetypeURL="";
							String commentSharetype="";
							if (!banners.getJSONObject(i).isNull("commentSharetypeURL")) {
								commentSharetypeURL = banners
										.getJSONObject(i)
										.getString("commentSharetypeURL");
							}
							if (!banners.getJSONObject(i).isNull("commentSharetype")) {
								commentSharetype = banners
										.getJSONObject(i)
										.getString("commentSharetype");
							}
							if (!banners.getJSONObject(i).isNull("callbackcommentContent")) {
								callbackcommentContent = banners
										.getJSONObject(i)
										.getString("callbackcommentContent");
							}
							if (!banners.getJSONObject(i).isNull("commentAttoString")) {
								commentAttoString = banners
										.getJSONObject(i)
										.getString("commentAttoString");
							}
							if (!banners.getJSONObject(i).isNull("accountName")) {
								 accountName = banners
										.getJSONObject(i)
										.getString("accountName");
							}
							if (!banners.getJSONObject(i).isNull("tzId")) {
								 tzId = banners
										.getJSONObject(i)
										.getString("tzId");
							}
							if (!banners.getJSONObject(i).isNull("oldcommentId")) {
								oldcommentId = banners
										.getJSONObject(i)
										.getString("oldcommentId");
							}
							if (!banners.getJSONObject(i).isNull("commentDel")) {
								commentDel = banners
										.getJSONObject(i)
										.getString("commentDel");
							}
							if (!banners.getJSONObject(i).isNull("accountId")) {
								accountId = banners
										.getJSONObject(i)
										.getString("accountId");
							}
							if (!banners.getJSONObject(i).isNull("commentAt")) {
								commentAt = banners
										.getJSONObject(i)
										.getString("commentAt");
							}
							if (!banners.getJSONObject(i).isNull("commentContent")) {
								commentContent = banners
										.getJSONObject(i)
										.getString("commentContent");
							}
							if (!banners.getJSONObject(i).isNull("commentRead")) {
								commentRead = banners
										.getJSONObject(i)
										.getString("commentRead");
							}
							if (!banners.getJSONObject(i).isNull("commentType")) {
								commentType = banners
										.getJSONObject(i)
										.getString("commentType");
							}
							if (!banners.getJSONObject(i).isNull("commentId")) {
								commentId = banners
										.getJSONObject(i)
										.getString("commentId");
							}
							if (!banners.getJSONObject(i).isNull("infoName")) {
								infoName = banners
										.getJSONObject(i)
										.getString("infoName");
							}
							// Passes the fifteen parsed strings to Review by position.
							Review banner = new Review(callbackcommentContent, commentAttoString, accountName, tzId, oldcommentId, commentDel, accountId, commentAt, commentContent, commentRead, commentType, commentId, infoName, commentSharetypeURL, commentSharetype);
							reviewList.add(banner);
						}
						// The adapter and listener are set only when at least one row exists. An
						// empty first page leaves no adapter, and onResume fetches again on the
						// next visit.
						if (result != null && reviewList != null
								&& reviewList.size() != 0) {
							adapter = new ReviewAdapter(mContext,
									reviewList);
							setListAdapter(adapter);

							((LoadMoreListView) getListView())
									.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
										@Override
										public void onLoadMore() {
											// The counter is raised before the request: after page
											// 1, the first load-more asks for page 2.
											currentPage++;
											Map<String, String> params = new HashMap<String, String>();
											params.put("page", currentPage
													+ "");
											params.put("pageSize", pageSize
													+ "");
											mLoadMoreAsyncTask = (LoadMoreAsyncTask) new LoadMoreAsyncTask(
													mContext, params)
													.execute();
										}
									});
						}
					} else {
						ToastUtils.toast(mContext,
								jsonResult.getString("message"));
					}
				} catch (JSONException e) {
					// A missing key or a wrong type in the JSON is only logged; no toast is shown,
					// and rows added before the bad entry stay in the list.
					Log.i("error", e.getMessage());
				}

			}

		}
	}

	/**
	 * Fetches one more page and appends it to reviewList. Each branch of handleResult, and
	 * handleCancel, ends with onLoadMoreComplete so the list can ask again.
	 */
	class LoadMoreAsyncTask extends MyAsyncTask {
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
		protected AsyncTaskResult<JSONObject> doWhatInBackground(
				Object... params) {
			AsyncTaskResult<JSONObject> result = null;
			JSONObject mresult;
			// A task that is already cancelled returns null without making a request.
			if (!this.isCancelled()) {
				// Pages above 50 are never requested: after page 1, the 49th load-more asks for
				// page 50 and the 50th for page 51, which is skipped.
				if (Integer.parseInt(page) > 50) {
					// handleResult reports the null result as the end of the data.
				} else {
					try {
						// mContext here refers to the activity's field, because this class keeps
						// its own copy under the name context.
						MyHttpRequest myHttpRequest = new MyHttpRequest(
								mContext);
						String stream = myHttpRequest
								.doGet((AppConfig.ACCOUNTCOMMENTLIST)
										+"accountId="
										+ accountId
										+ "&page=" + page);
						mresult = new JSONObject(stream);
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
		protected void doWhatPreExecute() {
		}

		@Override
		protected void handleCancel() {
			((LoadMoreListView) getListView()).onLoadMoreComplete();
		}

		@Override
		protected void handleResult(AsyncTaskResult<JSONObject> result) {

			if (result == null) {
				ToastUtils.toast(context, "无更多数据");
				((LoadMoreListView) getListView()).onLoadMoreComplete();
			} else if (result.getError() != null) {
				ToastUtils.toast(context, "网络请求失败");
				((LoadMoreListView) getListView()).onLoadMoreComplete();
			} else {
				JSONObject jsonResult = result.getResult();
				try {
					if (jsonResult.getInt("code") == 10000
							&& !jsonResult.isNull("result")) {
						JSONObject jsonData = jsonResult
								.getJSONObject("result");
						JSONArray banners = jsonData
								.getJSONArray("maplist");
						// An empty maplist is reported as the end of the data.
						if (banners.length() > 0) {
							for (int i = 0; i < banners.length(); i++) {
								String callbackcommentContent="";
								String commentAttoString="";
								String accountName="";
								String tzId="";
								String oldcommentId="";
								String commentDel="";
								// Shadows the activity's accountId, as in GetTask.
								String accountId="";
								String commentAt="";
								String commentContent="";
								String commentRead="";
								String commentType="";
								String commentId="";
								String infoName="";
								String commentSharetypeURL="";
								String commentSharetype="";
								if (!banners.getJSONObject(i).isNull("commentSharetypeURL")) {
									commentSharetypeURL = banners
											.getJSONObject(i)
											.getString("commentSharetypeURL");
								}
								if (!banners.getJSONObject(i).isNull("commentSharetype")) {
									commentSharetype = banners
											.getJSONObject(i)
											.getString("commentSharetype");
								}
								if (!banners.getJSONObject(i).isNull("callbackcommentContent")) {
									callbackcommentContent = banners
											.getJSONObject(i)
											.getString("callbackcommentContent");
								}
								if (!banners.getJSONObject(i).isNull("commentAttoString")) {
									commentAttoString = banners
											.getJSONObject(i)
											.getString("commentAttoString");
								}
								if (!banners.getJSONObject(i).isNull("accountName")) {
									 accountName = banners
											.getJSONObject(i)
											.getString("accountName");
								}
								if (!banners.getJSONObject(i).isNull("tzId")) {
									 tzId = banners
											.getJSONObject(i)
											.getString("tzId");
								}
								if (!banners.getJSONObject(i).isNull("oldcommentId")) {
									oldcommentId = banners
											.getJSONObject(i)
											.getString("oldcommentId");
								}
								if (!banners.getJSONObject(i).isNull("commentDel")) {
									commentDel = banners
											.getJSONObject(i)
											.getString("commentDel");
								}
								if (!banners.getJSONObject(i).isNull("accountId")) {
									accountId = banners
											.getJSONObject(i)
											.getString("accountId");
								}
								if (!banners.getJSONObject(i).isNull("commentAt")) {
									commentAt = banners
											.getJSONObject(i)
											.getString("commentAt");
								}
								if (!banners.getJSONObject(i).isNull("commentContent")) {
									commentContent = banners
											.getJSONObject(i)
											.getString("commentContent");
								}
								if (!banners.getJSONObject(i).isNull("commentRead")) {
									commentRead = banners
											.getJSONObject(i)
											.getString("commentRead");
								}
								if (!banners.getJSONObject(i).isNull("commentType")) {
									commentType = banners
											.getJSONObject(i)
											.getString("commentType");
								}
								if (!banners.getJSONObject(i).isNull("commentId")) {
									commentId = banners
											.getJSONObject(i)
											.getString("commentId");
								}
								if (!banners.getJSONObject(i).isNull("infoName")) {
									infoName = banners
											.getJSONObject(i)
											.getString("infoName");
								}
								Review banner = new Review(callbackcommentContent, commentAttoString, accountName, tzId, oldcommentId, commentDel, accountId, commentAt, commentContent, commentRead, commentType, commentId, infoName, commentSharetypeURL, commentSharetype);
								reviewList.add(banner);
							}
							// New rows reach the screen through the adapter that GetTask set,
							// fetched back with getListAdapter and cast to BaseAdapter.
							Log.i("http_get",
									reviewList.size()
											+ "------list的数量-------");
							((BaseAdapter) getListAdapter())
									.notifyDataSetChanged();
							((LoadMoreListView) getListView())
									.onLoadMoreComplete();
						} else {
							ToastUtils.toast(context, "无更多数据");
							((BaseAdapter) getListAdapter())
									.notifyDataSetChanged();
							((LoadMoreListView) getListView())
									.onLoadMoreComplete();
						}
					} else {
						// A non-success code is reported as no more data, not with the server's
						// message as GetTask does.
						ToastUtils.toast(context, "无更多数据");
						((LoadMoreListView) getListView())
								.onLoadMoreComplete();
					}

				} catch (JSONException e) {
					// After logging, the list is still refreshed and loading is closed, so rows
					// appended before the failing entry are shown.
					Log.i("error", e.getMessage());
					((BaseAdapter) getListAdapter())
							.notifyDataSetChanged();
					((LoadMoreListView) getListView())
							.onLoadMoreComplete();
				}

			}

		}
	}

}
