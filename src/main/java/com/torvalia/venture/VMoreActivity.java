/*
 * Shows a paged list of items fetched from the server, opens a detail screen for a tapped row, and
 * loads more pages when the list reaches its end. On resume with an empty list, GetTask requests
 * page 1 behind a loading dialog. It appends each returned entry to pionList, installs the adapter
 * and registers a load-more listener. That listener advances currentPage and starts
 * LoadMoreAsyncTask, which appends the next page to the same pionList and refreshes the adapter.
 * The layout's list view must be a LoadMoreListView, since both tasks cast getListView() to it.
 */
package com.torvalia.venture;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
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

public class VMoreActivity extends ListActivity implements View.OnClickListener{
	private Context mContext;
	private GetTask task;
	private VMoreAdapter adapter;
	private String titleExtra;
	private TextView title;
	private ImageButton back;
	/**
	 * Shared by both tasks and the click handler. Rows are appended in arrival order, so a list
	 * position matches the adapter row.
	 */
	private List<Pion> pionList;
	private LoadMoreAsyncTask mLoadMoreAsyncTask;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vmore);
		mContext=this;
		titleExtra=getIntent().getStringExtra("title");
		pionList=new ArrayList<Pion>();
		initView();
		
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Passes the tapped row's name as the screen title and its id as "Id", along with a fixed
		// "name" extra of "1".
		Intent mIntent=new Intent(mContext,AdvInfoActivity.class);
		mIntent.putExtra("name", "1");
		mIntent.putExtra("title", pionList.get(position).getPionName());
		mIntent.putExtra("Id", pionList.get(position).getPionId());
		startActivity(mIntent);
		super.onListItemClick(l, v, position, id);
	}
	@Override
	public void onResume() {
		// Fetches only while nothing is loaded, so coming back from a detail screen keeps the
		// pages already loaded instead of fetching page 1 again.
		if(pionList.size()==0){
			sendRequestForTopBanner();
		}
		super.onResume();
	}
	private void sendRequestForTopBanner(){
	       	if(NetworkUtils.isConnectionAvailable(mContext)){
	       		getWeddingList(currentPage,pageSize);
	 	   	}else{
	 			ToastUtils.toast(mContext, "请检查网络连接");
	 		}
	 }
	/**
	 * Page numbers start at 1, and only the load-more listener advances currentPage.
	 */
	int currentPage = 1;
	int pageSize = 10;
	/**
	 * pageSize goes into the params map, but the request URL the tasks build carries only the page
	 * number.
	 */
	public void getWeddingList(int page,int pageSize) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", page+"");
		params.put("pageSize", pageSize+"");
		
		task = new GetTask(mContext, R.string.msg_loading, params);
		task.execute();
	}
	
	class GetTask extends MyAsyncTask {
		private Context mContext;
		private int loadingMsg;
		private String page;
		private String pageSize;
		
		public GetTask(Context context, int loadingMsg, Map<String, String> params) {
			super(context);
			mContext = context;
			
			this.loadingMsg = loadingMsg;
			page = params.get("page");
			pageSize = params.get("pageSize");
		}
		
		@Override
		protected AsyncTaskResult doWhatInBackground(Object... params) {
			AsyncTaskResult result;
			try {
			// The page is appended directly to AppConfig.API_DO_PION_LIST, so that constant must
			// end where a "page=" query parameter can follow.
			String responseBody = new MyHttpRequest(mContext).doGet(AppConfig.API_DO_PION_LIST+ "page="+page);
				JSONObject mresult = new JSONObject(responseBody);
				result = new AsyncTaskResult(mresult);
			} catch (Exception e) {
				result = new AsyncTaskResult(e);
			}
			return result;
		}

		@Override
		protected void handleResult(AsyncTaskResult<JSONObject> result) {
			if (result.getError() != null) {
				ToastUtils.toast(mContext,"网络请求失败");
				return;
			}
			JSONObject jsonResult = result.getResult();
			try {
				// Success means code 10000 and a non-null result whose maplist array holds the
				// entries. Each entry needs all four string fields, or getString throws and the
				// catch below only logs it.
				if (jsonResult.getInt("code") == 10000 && !(jsonResult.isNull("result"))) {
					Activity mContext = (Activity) this.mContext;
					JSONArray banners = jsonResult.getJSONObject("result").getJSONArray("maplist");
					Log.i("http_get", banners + "---------------------");
					for(int i =0 ;i<banners.length();i++){
						String pionName=banners.getJSONObject(i).getString("pionName");
						String pionBrief=banners.getJSONObject(i).getString("pionBrief");
						String pionId=banners.getJSONObject(i).getString("pionId");
						String pionLogo=banners.getJSONObject(i).getString("pionLogo");
						Pion pions = new Pion(pionName,pionBrief,pionId,pionLogo);
						pionList.add(pions);
					}
					if(result == null){
						return;
					}
					// An empty first page shows a no-more-data toast and returns before any
					// adapter or load-more listener is installed.
					if (pionList == null || pionList.size() == 0) {
						ToastUtils.toast(this.mContext,"无更多数据");
						return;
					}
					// A new adapter is built over the shared list each time this runs; later
					// load-more results only notify it of changes.
					adapter=new VMoreAdapter(this.mContext, pionList);
					setListAdapter(adapter);
					((LoadMoreListView) getListView()).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
						@Override
						public void onLoadMore() {
							// Do the work to load more items at the end of list
							// here
							currentPage++;
							// currentPage is incremented before the request, so the first
							// load-more asks for page 2 and the next asks for page 3.
							Map<String, String> params = new HashMap<String, String>();
							params.put("page", currentPage+"");
							params.put("pageSize", GetTask.this.pageSize+"");
							mLoadMoreAsyncTask = (LoadMoreAsyncTask) new LoadMoreAsyncTask(GetTask.this.mContext, params).execute();
						}
					});
				} else {
					ToastUtils.toast(this.mContext,jsonResult.getString("message"));
				}
			} catch (JSONException e) {
				Log.i("error", e.getMessage());
			}
		}

		@Override
		protected void doWhatPreExecute() {
			// Shows the no-network toast but still opens the loading dialog.
			if(!NetworkUtils.isConnectionAvailable(mContext)){
				ToastUtils.toast(mContext, "请检查网络连接");
			}
			Activity mActivity = (Activity) mContext;
			// The context is cast to Activity here to resolve the loading message resource.
			showLoadingDialog(mActivity.getString(loadingMsg));
		}

		@Override
		protected void handleCancel() {
			Log.i("network", "onCancelled() called");
		}
	}
	class LoadMoreAsyncTask extends MyAsyncTask {
		private String page;
		private String pageSize;
		private Context context;
		public LoadMoreAsyncTask(Context mContext, Map<String, String> params) {
			super(mContext);
			context=mContext;
			this.page = params.get("page");
			this.pageSize = params.get("pageSize");
		}

		@Override
		protected AsyncTaskResult<JSONObject> doWhatInBackground(Object... params) {
			// Stays null when the task was cancelled or the page is past 50; handleResult reads a
			// null result as the end of the data.
			AsyncTaskResult result = null;
			if(isCancelled()==false){
				// Pages from 51 on never send a request: once currentPage reaches 51, every later
				// load-more ends as no more data.
				if(Integer.parseInt(page)>50){
					// handleResult reports the null result as the end of the data.
				}else{
					try {
						// Sends the request with the outer activity's context rather than the
						// context passed to this task.
						String responseBody = new MyHttpRequest(VMoreActivity.this.mContext).doGet(AppConfig.API_DO_PION_LIST+ "page="+page);
						JSONObject mresult = new JSONObject(responseBody);
						Log.i("http_get", page+"--------------page-----------------");
						result = new AsyncTaskResult(mresult);
					} catch (Exception e) {
						result = new AsyncTaskResult(e);
					}
				}
			}
			return result;
		}

		@Override
		protected void handleResult(AsyncTaskResult<JSONObject> result) {
			// Every branch below ends with onLoadMoreComplete, so the list's load-more footer is
			// reset whatever the outcome.
			if (result == null) {
				ToastUtils.toast(context,"无更多数据");
				((LoadMoreListView) getListView()).onLoadMoreComplete();
				return;
			}
			if (result.getError() != null) {
				ToastUtils.toast(context,"网络请求失败");
				((LoadMoreListView) getListView()).onLoadMoreComplete();
				return;
			}
			JSONObject jsonResult = result.getResult();
			try {
				if (jsonResult.getInt("code") == 10000 && !(jsonResult.isNull("result"))) {
					Activity activity = (Activity) VMoreActivity.this.mContext;
					JSONArray banners = jsonResult.getJSONObject("result").getJSONArray("maplist");
					// An empty maplist is reported as no more data, and currentPage has already
					// advanced past it.
					if(banners.length()>0){
						for(int i =0 ;i<banners.length();i++){
							String pionName=banners.getJSONObject(i).getString("pionName");
							String pionBrief=banners.getJSONObject(i).getString("pionBrief");
							String pionId=banners.getJSONObject(i).getString("pionId");
							String pionLogo=banners.getJSONObject(i).getString("pionLogo");
							Pion pions = new Pion(pionName,pionBrief,pionId,pionLogo);
							pionList.add(pions);
						}
						Log.i("http_get", pionList.size()+"------list的数量-------");
						((BaseAdapter)getListAdapter()).notifyDataSetChanged();
						((LoadMoreListView) getListView()).onLoadMoreComplete();
					}else{
						ToastUtils.toast(context,"无更多数据");
						((BaseAdapter)getListAdapter()).notifyDataSetChanged();
						((LoadMoreListView) getListView()).onLoadMoreComplete();
					}
				}else{
					// A non-success code also reads as no more data here, whereas GetTask shows
					// the server's message.
					ToastUtils.toast(context,"无更多数据");
					((LoadMoreListView) getListView()).onLoadMoreComplete();
				}
			}catch (JSONException e) {
				Log.i("error", e.getMessage());
				((BaseAdapter)getListAdapter()).notifyDataSetChanged();
				((LoadMoreListView) getListView()).onLoadMoreComplete();
			}
		}

		@Override
		protected void doWhatPreExecute() {
		}

		/**
		 * Cancelling still resets the load-more footer so the list can trigger again.
		 */
		@Override
		protected void handleCancel() {
			((LoadMoreListView) getListView()).onLoadMoreComplete();
		}
	}
	/**
	 * Sets the title from the "title" extra and wires the back button, which finishes the activity
	 * through onClick.
	 */
	public void initView(){
		title=(TextView)findViewById(R.id.title_center);
		title.setText(titleExtra);
		back=(ImageButton) findViewById(R.id.btn_return);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_return:
			finish();
			break;
		}
	}
}
