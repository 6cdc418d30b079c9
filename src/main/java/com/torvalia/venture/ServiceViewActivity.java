/*
 * Shows a paged list of entries fetched from a backend endpoint chosen by the category name in the
 * launching Intent, and opens a detail screen when an entry is tapped. onResume starts the first
 * request only while the shared pionList is empty. GetTask then appends the parsed entries,
 * installs the adapter and registers a load-more listener. Each load-more step raises currentPage
 * and runs LoadMoreAsyncTask, which appends to the same list and notifies the adapter. Both tasks
 * pick the URL with the same chain of name comparisons, so the two chains must be changed
 * together.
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceViewActivity extends ListActivity implements View.OnClickListener{

	private Context mContext;
	private GetTask task;
	/**
	 * Shared by both tasks and by onListItemClick, which reads entries by list position, so its
	 * order must match the rows on screen.
	 */
	private List<Pion> pionList;//存储项目的List集合
	
	private TextView title;//标题
	private ImageButton back;//返回按钮
	/**
	 * Starts at 1 for the first request and is only ever increased, once before each load-more
	 * request.
	 */
	int currentPage = 1;// 当前页
	int pageSize = 10;// 当前页的数据条数
	/**
	 * Comes from the "name" extra and sets the title, the endpoint and the detail screen; the
	 * launching Intent must supply it, since it is compared with equals without a null check.
	 */
	private String name;
	
	private VMoreAdapter adapter;//适配器
	private SharedPreferences msp;//存储
	/**
	 * Sent as the accountPart or infoBreak query value, depending on the category.
	 */
	private String infoBreak;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_view);
		
		mContext = this;
		
		Intent mIntent = getIntent();
		name = mIntent.getStringExtra("name");
		infoBreak = mIntent.getStringExtra("infoBreak");
		//存储
		msp = getSharedPreferences("share",Context.MODE_PRIVATE);
		
		// Created before the first onResume so that its size check sees an empty list and starts
		// the first load.
		pionList = new ArrayList<Pion>();
		initView();
	}
	
	
	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		
		
		//存储天使或者导师的信息
		SharedPreferences.Editor editor = msp.edit();
		// The tapped entry's account id is stored under "shareinfoId" in the "share" preferences;
		// commit writes it before the next screen is started.
		editor.putString("shareinfoId", pionList.get(position).getAccountId().toString().trim());
		editor.commit();
		//跳转到另一个界面
		if(name.equals("创业贷款")||name.equals("项目众筹")||name.equals("天使投资联盟")||name.equals("余香基金")){
			// The loan, crowdfunding, angel and fund categories, the mentor category and the
			// incubator categories all open VentureInfoActivity with the same two extras.
			Intent mIntent = new Intent(mContext, VentureInfoActivity.class);
			mIntent.putExtra("name", pionList.get(position).getPionName().toString().trim()); //项目名称
			mIntent.putExtra("accountId", pionList.get(position).getAccountId().toString().trim());	//账号Id
			startActivity(mIntent);
		}else if(name.equals("创业导师")){
			Intent mIntent = new Intent(mContext, VentureInfoActivity.class);
			mIntent.putExtra("name", pionList.get(position).getPionName().toString().trim());
			mIntent.putExtra("accountId", pionList.get(position).getAccountId().toString().trim());
			startActivity(mIntent);
		}else if(name.equals("虚拟孵化器")||name.equals("孵化器联盟")){
			Intent mIntent = new Intent(mContext, VentureInfoActivity.class);
			mIntent.putExtra("name", pionList.get(position).getPionName().toString().trim());
			mIntent.putExtra("accountId", pionList.get(position).getAccountId().toString().trim());
			startActivity(mIntent);
		}else{
			// Any other category opens ServiceInfoActivity, keyed by the entry's info id rather
			// than its account id, with idKey "0".
			Intent mIntent = new Intent(mContext, ServiceInfoActivity.class);
			mIntent.putExtra("name", pionList.get(position).getPionName().toString().trim());//项目名称
			mIntent.putExtra("infoId", pionList.get(position).getPionId());	//项目Id
			mIntent.putExtra("idKey", "0");
			startActivity(mIntent);
		}
		super.onListItemClick(l, v, position, id);
	}




	public void onClick(View v) {
		// Only the return button is handled; it closes this screen.
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;

		default:
			break;
		}

	}
	
	@Override
	public void onResume() {
		// Loading only while the list is empty means that returning from a detail screen neither
		// refetches nor duplicates entries, and a resume after a failed first load tries again.
		if(pionList.size() == 0){
			//网络请求
			sendRequestForTopBanner();
		}
		super.onResume();
	}
	/**
	 * 判断是否有网络、加载顶部导航
	 */
	private void sendRequestForTopBanner() {
		// When offline, only a toast is shown and no task runs, so nothing loads until the next
		// resume.
		if(NetworkUtils.isConnectionAvailable(mContext)){
			getWeddingList(currentPage, pageSize);
		}else{
			ToastUtils.toast(mContext, "请检查网络连接");
		}
	}
	/**
	 * 请求列表数据
	 */
	public void getWeddingList(int page,int pageSize) {
		// Both values travel as strings; GetTask reads "page" back out to build its URL.
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", page+"");//当前页
		params.put("pageSize", pageSize+"");//每次刷新的条数
		// R.string.msg_loading supplies the text of the loading dialog shown in doWhatPreExecute.
		task = new GetTask(mContext, R.string.msg_loading, params);
		task.execute();
	}
	/**
	 * 初始化控件信息
	 */
	public void initView() {
		title = (TextView) findViewById(R.id.title_center);
		title.setText(name);
		back = (ImageButton) findViewById(R.id.btn_return);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
	}
	/**
	 * Loads the first page behind a loading dialog, then sets up the adapter and paging.
	 */
	class GetTask extends MyAsyncTask{
		private Context mContext;
		private String page;
		private String pageSize;
		private int loadingMsg;

		public GetTask(Context context, int loadingMsg,Map<String, String> p) {
			super(context);
			this.mContext = context;
			this.loadingMsg = loadingMsg;
			this.page = p.get("page");//当前页
			this.pageSize = p.get("pageSize");//每次刷新的条数
		}
		@Override
		protected void doWhatPreExecute() {
			// This only warns the user and does not stop the task, so the request is still
			// attempted.
			if(!NetworkUtils.isConnectionAvailable(mContext)){
				ToastUtils.toast(mContext, "请检查网络连接");
			}

			// The cast requires the context to be an Activity, which holds because the activity
			// passes itself.
			Activity mActivity = (Activity) mContext;
			showLoadingDialog(mActivity.getString(loadingMsg));
		}

		@Override
		protected AsyncTaskResult doWhatInBackground(Object... params) {
			AsyncTaskResult result = null;
			try {
				String s = null;
				// For example, with name "创业导师" and page "1", the URL is AppConfig.DAIKUAN +
				// "accountPart=8&page=1". "帮帮帮" sends only the page, and the incubator categories
				// add fixed zero filter values.
				if(name.equals("帮帮帮")){
					s = new MyHttpRequest(mContext).doGet(AppConfig.BANGBANGBANG + "page="+page);
				}else if(name.equals("创业贷款")||name.equals("项目众筹")||name.equals("天使投资联盟")||name.equals("余香基金")){
					s = new MyHttpRequest(mContext).doGet(AppConfig.DAIKUAN + "accountPart="+infoBreak+"&page="+page);
					Log.i("http_get", s+"------------------贷款*--------------------");
				}else if(name.equals("创业导师")){
					s = new MyHttpRequest(mContext).doGet(AppConfig.DAIKUAN + "accountPart=8&page="+page);
				}else if(name.equals("虚拟孵化器")||name.equals("孵化器联盟")){
					s = new MyHttpRequest(mContext).doGet(AppConfig.API_DO_HATCH
							+ "accountPart="+infoBreak+"&infoArea=0&infoX=0&infoY=0&mark=0&mapMark=0&page="+page);
				}else {
					s = new MyHttpRequest(mContext).doGet(AppConfig.API_DO_SERVICEPROJECT + "infoBreak="+infoBreak+"&page="+page);
				}	
				// Any exception, including a response that is not a JSON object, becomes an error
				// result instead of escaping; handleResult checks getError first.
				JSONObject j = new JSONObject(s);
				result = new AsyncTaskResult<JSONObject>(j);
			} catch (Exception e) {
				result = new AsyncTaskResult<JSONObject>(e);
			}
			return result;
		}

		@Override
		protected void handleResult(AsyncTaskResult<JSONObject> result) {
			if(result.getError() != null){
				ToastUtils.toast(mContext, "网络请求失败");
			}else{
				JSONObject resultData = result.getResult();
				try {
					// Success requires code 10000 and a non-null "result"; any other response
					// shows the server's "message" text.
					if(resultData.getInt("code") == 10000 && !resultData.isNull("result")){
						Activity mActivity = (Activity) mContext;
						/**
						 * 更多列表
						 */
						JSONArray mapListArray = resultData.getJSONObject("result").getJSONArray("maplist");
						Log.i("http_get", mapListArray+"---------------------");
						// Each element must hold all five keys; a missing key throws a
						// JSONException, caught below, which leaves the entries added so far in
						// pionList but installs no adapter.
						for (int i = 0; i < mapListArray.length(); i++) {

							String pionName = mapListArray.getJSONObject(i).getString("infoName");//获取项目名字
							String pionBrief = mapListArray.getJSONObject(i).getString("infoBrief");//获取项目简介
							String pionId = mapListArray.getJSONObject(i).getString("infoId");
							String accountId = mapListArray.getJSONObject(i).getString("accountId");
							String pionLogo = mapListArray.getJSONObject(i).getString("infoLogo");


							Pion pionInfo = new Pion(pionName, pionBrief,pionId,accountId,pionLogo);

							pionList.add(pionInfo);


						}
						if(result != null){
							// An empty first page shows "无更多数据" and installs neither an adapter
							// nor the load-more listener, so no paging happens.
							if (pionList == null || pionList.size() == 0) {
								ToastUtils.toast(mContext, "无更多数据");
							}else{
								// The adapter is built over pionList, and the list view must be a
								// LoadMoreListView for the cast that follows.
								adapter = new VMoreAdapter(mContext, pionList);

								setListAdapter(adapter);

								((LoadMoreListView) getListView()).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
									public void onLoadMore() {
										// Do the work to load more items at the end of list here
										currentPage++;
										// currentPage has already been raised, so the first
										// load-more asks for page 2, the next for page 3, and so
										// on.
										Map<String, String> params = new HashMap<String, String>();
										params.put("page", currentPage+"");//当前页
										params.put("pageSize", pageSize+"");//每次刷新的条数
										mLoadMoreAsyncTask = new LoadMoreAsyncTask(mContext, params);
										mLoadMoreAsyncTask.execute();
									}
								});
							}
						}
					}else{
						ToastUtils.toast(mContext, resultData.getString("message"));
					}
				} catch (JSONException e) {
					Log.i("error",e.getMessage());
				}
			}
		}

		@Override
		protected void handleCancel() {
			Log.i("network", "onCancelled() called");
		}
	}
	/**
	 * 加载更多
	 */
	private LoadMoreAsyncTask mLoadMoreAsyncTask;
	/**
	 * Fetches later pages without a dialog; every outcome of handleResult ends with
	 * onLoadMoreComplete, so the list leaves its loading state.
	 */
	class LoadMoreAsyncTask extends MyAsyncTask{
		private Context context;
		private String page;
		private String pageSize;
		public LoadMoreAsyncTask(Context mContext,
				Map<String, String> p) {
			super(mContext);
			this.context = mContext;
			this.page = p.get("page");//当前页
			this.pageSize = p.get("pageSize");//每次刷新的条数
		}
		@Override
		protected void doWhatPreExecute() {

		}
		@Override
		protected AsyncTaskResult<JSONObject> doWhatInBackground(
				Object... params) {
			AsyncTaskResult<JSONObject> result = null;
			// A cancelled task returns null, which handleResult treats the same as the end of the
			// data.
			if (!isCancelled()) {
				// Pages above 50 are never requested: page 51 returns null at once and shows
				// "无更多数据".
				if(Integer.parseInt(page) > 50){
					// handleResult reports the null result as the end of the data.
				}else{
					try {
						String s = null;
						if(name.equals("帮帮帮")){
							s = new MyHttpRequest(mContext).doGet(AppConfig.BANGBANGBANG + "page="+page);
						}else if(name.equals("创业贷款")||name.equals("项目众筹")||name.equals("天使投资联盟")||name.equals("余香基金")){
							s = new MyHttpRequest(mContext).doGet(AppConfig.DAIKUAN + "accountPart="+infoBreak+"&page="+page);
						}else if(name.equals("创业导师")){
							s = new MyHttpRequest(mContext).doGet(AppConfig.DAIKUAN + "accountPart=8&page="+page);
						}else if(name.equals("虚拟孵化器")||name.equals("孵化器联盟")){
							s = new MyHttpRequest(mContext).doGet(AppConfig.API_DO_HATCH
									+ "accountPart="+infoBreak+"&infoArea=0&infoX=0&infoY=0&mark=0&mapMark=0&page="+page);
						}else {
							s = new MyHttpRequest(mContext).doGet(AppConfig.API_DO_SERVICEPROJECT + "infoBreak="+infoBreak+"&page="+page);
						}
						JSONObject j = new JSONObject(s);
						Log.i("http_get", page + "--------------page-----------------");
						result = new AsyncTaskResult<JSONObject>(j);
					} catch (Exception e) {
						result = new AsyncTaskResult<JSONObject>(e);
					}
				}
			}
			return result;
		}

		@Override
		protected void handleResult(AsyncTaskResult<JSONObject> result) {
			// A null result comes either from cancellation or from the page cap.
			if(result == null){
				ToastUtils.toast(context, "无更多数据");
				((LoadMoreListView) getListView()).onLoadMoreComplete();
			}else if(result.getError() != null){
				ToastUtils.toast(context, "网络请求失败");
				((LoadMoreListView) getListView()).onLoadMoreComplete();
			}else{
				JSONObject resultData = result.getResult();
				try {
					// Unlike GetTask, a response without success is reported as "no more data"
					// rather than with the server's message.
					if(resultData.getInt("code") == 10000 && !resultData.isNull("result")){
						Activity mActivity = (Activity) mContext;
						JSONArray mapListArray = resultData.getJSONObject("result").getJSONArray("maplist");
						// An empty maplist marks the end of the data; the listener stays in place,
						// so a later scroll asks for the next page again.
						if(mapListArray.length() > 0){
							for (int i = 0; i < mapListArray.length(); i++) {
								String pionName = mapListArray.getJSONObject(i).getString("infoName");//获取项目名字
								String pionBrief = mapListArray.getJSONObject(i).getString("infoBrief");//获取项目简介
								String pionId = mapListArray.getJSONObject(i).getString("infoId");
								String accountId = mapListArray.getJSONObject(i).getString("accountId");
								String pionLogo = mapListArray.getJSONObject(i).getString("infoLogo");
								Pion pionInfo = new Pion(pionName, pionBrief,pionId,accountId,pionLogo);
								pionList.add(pionInfo);

							}


							// The new rows appear only after notifyDataSetChanged on the adapter
							// installed by GetTask.
							Log.i("http_get", pionList.size()+"------list的数量-------");

							((BaseAdapter)getListAdapter()).notifyDataSetChanged();

							((LoadMoreListView) getListView()).onLoadMoreComplete();
						}else{
							ToastUtils.toast(context, "无更多数据");
							((BaseAdapter)getListAdapter()).notifyDataSetChanged();
							((LoadMoreListView) getListView()).onLoadMoreComplete();
						}
					}else{
						ToastUtils.toast(context, "无更多数据");
						((LoadMoreListView) getListView()).onLoadMoreComplete();
					}
				} catch (JSONException e) {
					// Entries appended before the bad element are still shown by the notify call
					// below, and the loading state is cleared.
					Log.i("error",e.getMessage());
					((BaseAdapter)getListAdapter()).notifyDataSetChanged();
					((LoadMoreListView) getListView()).onLoadMoreComplete();
				}
			}
		}
		/**
		 * Cancellation also ends the loading state, so the list does not stay stuck showing its
		 * footer.
		 */
		@Override
		protected void handleCancel() {
			((LoadMoreListView) getListView()).onLoadMoreComplete();
		}
	}
}
