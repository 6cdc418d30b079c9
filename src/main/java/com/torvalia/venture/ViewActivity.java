/*
 * Shows a filterable set of entries either as a paged list or as numbered map markers, all fetched
 * from one remote endpoint. onCreate turns the "name" extra into accountPart and starts location
 * updates, which store the device latitude and longitude in infoX and infoY. onResume starts the
 * first fetch whenever pionList is empty. GetTask and LoadMoreAsyncTask build the same query from
 * the shared filter fields and append parsed entries to pionList, which the list adapter, the
 * marker click handler and the info panel all read. Filter popups and the map/list toggle reset
 * the page, empty pionList and refetch, and mbkey decides whether results go to the list or onto
 * the map.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.torvalia.venture.adapter.AbstractSpinerAdapter;
import com.torvalia.venture.adapter.CustemSpinerAdapter;
import com.torvalia.venture.adapter.SpinerPopWindow;
import com.torvalia.venture.adapter.VMoreAdapter;
import com.torvalia.venture.common.AppConfig;
import com.torvalia.venture.common.Constants;
import com.torvalia.venture.item.Pion;
import com.torvalia.venture.util.MyHttpRequest;
import com.torvalia.venture.util.NetworkUtils;
import com.torvalia.venture.util.ToastUtils;
import com.torvalia.venture.util.async.AsyncTaskResult;
import com.torvalia.venture.util.async.MyAsyncTask;
import com.torvalia.venture.util.DistanceConverter;
import com.costum.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the header buttons and the three filter labels, and receives the row
 * picked in a filter popup through onItemClick.
 */
public class ViewActivity extends ListActivity implements View.OnClickListener,AbstractSpinerAdapter.IOnItemSelectListener {
	private Context mContext;    
	private ImageButton back, map, box;
	private TextView title, tv_amount, tv_field, tv_phase;
	private LinearLayout layout_box_1;
	private LinearLayout layout_field, layout_amount, layout_phase,layout_map,layout_info;
	private AbstractSpinerAdapter mAdapter;
	private SpinerPopWindow mSpinerPopWindow;
	private List<String> nameList;
	private RelativeLayout layout_lview;
	private GetTask task;
	private String name;
	private VMoreAdapter adapter;
	private LoadMoreAsyncTask mLoadMoreAsyncTask;
	private String kn,info_title;
	private TextView tv_info_title,tv_info_distance;
	/**
	 * 1, 2 or 3, chosen from the "name" extra in onCreate; it stays 0 when the extra matches none
	 * of the three texts, and it is sent as the accountPart query parameter.
	 */
	private int accountPart;
	private List<Pion> pionList;    		//存放原始数据
    private SharedPreferences msp;
	/**
	 * Text of the filter label that was clicked, handed to reSelect when its popup is built.
	 */
	private String selectName="";
	/**
	 * "box" for list mode and "map" for map mode; it decides where GetTask puts results and which
	 * string array each filter label opens.
	 */
	private String mbkey = "box";
	/**
	 * infoField, infoMoney and infoStage hold the index of the chosen popup row, 0 being the first
	 * row, and are sent unchanged as query parameters.
	 */
	private int infoField = 0;
	private int infoMoney = 0;
	private int infoStage = 0;
	MapView mMapView = null;
	LocationClient mLocClient;
	/**
	 * Latitude (infoX) and longitude (infoY) from the last location fix, 0 until the first fix
	 * arrives; sent with every request and used for the distance shown after a marker click.
	 */
	private double infoX = 0;
	private double infoY = 0;
	private BaiduMap mBaiduMap;
	/**
	 * In map mode the phase filter stores its row index here, as a string, instead of in
	 * infoStage.
	 */
	private String mark = "0";
	/**
	 * 1 in map mode and 0 in list mode, sent as the mapMark query parameter.
	 */
	private int mapMark = 0;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Only the first location fix moves the map to the device.
	 */
	boolean isFirstLoc = true;
	private Marker mMarker;
	BitmapDescriptor mCurrentMarker;
	BitmapDescriptor bitmap;
	BitmapDescriptor bitmap_;
	/**
	 * Next page to request; every filter change and mode switch resets it to 1, and the load-more
	 * listener increments it.
	 */
	int currentPage = 1;
	int pageSize = 10;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap=mMapView.getMap();       
		mMapView.removeViewAt(1);
		Constants.mapCenter(mBaiduMap);
		UiSettings mUiSettings = mBaiduMap.getUiSettings();
		// Rotation gestures are off, so the map stays north-up.
		mUiSettings.setRotateGesturesEnabled(false);
		mLocClient = new LocationClient(this);
		// The listener is registered before start so that the first fix already reaches
		// MyLocationListenner and fills infoX and infoY.
		mLocClient.registerLocationListener(myListener);  
		mLocClient.start();
		// The "name" extra is required: without it getStringExtra returns null and the equals call
		// below throws a NullPointerException.
		name=getIntent().getStringExtra("name");
		if (name.equals("创业项目")){
			accountPart = 1;
		}else if (name.equals("投资机构")){
			accountPart = 2;
		}else if (name.equals("投资人")){
			accountPart = 3;
		}
		// Private preferences file "share"; both paths that open VentureInfoActivity write the
		// chosen accountId under key shareinfoId first.
		msp = getSharedPreferences("share", MODE_PRIVATE);
		mContext = this;
		pionList = new ArrayList<Pion>();
        // Must run after name is read, because initView picks the start mode and label texts from
        // it, and before the listeners below, which use layout_info.
        initView();
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				Log.i("http_get", "****************地图加载成功****************");
			}
		});
        // Finds every entry whose coordinates equal the marker position exactly, centers the map
        // on it and fills the info panel with its name, distance and address; returning true
        // consumes the click.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				for (int i = 0; i < pionList.size(); i++) {
					if (marker.getPosition().latitude == pionList.get(i).getInfoX() && marker.getPosition().longitude == pionList.get(i).getInfoY()){
						LatLng latLng = new LatLng(pionList.get(i).getInfoX(), pionList.get(i).getInfoY());
						MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
						mBaiduMap.animateMapStatus(u);
						mBaiduMap.setMapStatus(u);
						layout_info.setVisibility(View.VISIBLE);
						info_title = pionList.get(i).getPionName();
						tv_info_title.setText(info_title);
						// Distance between the marker and the last device fix, passed longitude
						// first then latitude for each point, and shown with the "千米" suffix.
						double num = DistanceConverter.getDistance(marker.getPosition().longitude, marker.getPosition().latitude, infoY, infoX);
						tv_info_distance.setText(num+"千米"+" | " + pionList.get(i).getInfoAddress());
					}
				}			
				return true;
			}
		});
        // A tap on empty map hides the info panel; POI taps return false and are not consumed.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}
			@Override
			public void onMapClick(LatLng arg0) {
				layout_info.setVisibility(View.GONE);
			}
		});
        // The panel is only visible after a marker click has set info_title, so the entry is found
        // by that name and opened with its name, accountId and accountPart.
        layout_info.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				for (int j = 0; j < pionList.size(); j++) {
					if (info_title.equals(pionList.get(j).getPionName())){
						SharedPreferences.Editor editor = msp.edit();
						editor.putString("shareinfoId", pionList.get(j).getAccountId().toString().trim());//存值
						editor.commit();
						Intent mIntent = new Intent(mContext, VentureInfoActivity.class);
						mIntent.putExtra("name", pionList.get(j).getPionName().toString().trim());
						mIntent.putExtra("accountId", pionList.get(j).getAccountId().toString().trim());
						mIntent.putExtra("accountPart", accountPart);
						startActivity(mIntent);
					}
			      }
			}
        });
    }
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        SharedPreferences.Editor editor = msp.edit();
        editor.putString("shareinfoId", pionList.get(position).getAccountId().toString().trim());//存值
        editor.commit();
    	Intent mIntent = new Intent(mContext, VentureInfoActivity.class);
		mIntent.putExtra("name", pionList.get(position).getPionName().toString().trim());
		mIntent.putExtra("accountId", pionList.get(position).getAccountId().toString().trim());
		mIntent.putExtra("accountPart", accountPart);
    	startActivity(mIntent);
        super.onListItemClick(l, v, position, id);
    }
	@Override
	protected void onDestroy() {
	    // Location updates stop before the map is destroyed, and mMapView is nulled so a late
	    // location callback returns at its null check.
	    mLocClient.stop();
	    mMapView.onDestroy();
	    mMapView = null;
	    super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}
	@Override
	protected void onResume() {
		// Fetching only when empty keeps loaded entries and the page position when returning from
		// VentureInfoActivity, since GetTask appends to pionList rather than replacing it.
		if (pionList.size() == 0) {
			sendRequestForTopBanner();			
		}
		super.onResume();
		mMapView.onResume();
	}
	private void sendRequestForTopBanner() {
		// Offline, only a toast is shown; otherwise page currentPage is requested.
		if (NetworkUtils.isConnectionAvailable(mContext)) {	
			getWeddingList(currentPage, pageSize);
		} else {
			ToastUtils.toast(mContext, "请检查网络连接");
		}
	}
	/**
	 * Page and size are passed to GetTask as strings in a params map, and a new task is created
	 * for every request.
	 */
	public void getWeddingList(int page, int pageSize){
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", page+"");
		params.put("pageSize", pageSize+"");
		task = new GetTask(mContext,R.string.msg_loading, params);
		task.execute();
	}
   	/**
   	 * Fetches one page with the current filter fields, turns its maplist into Pion entries and
   	 * shows them in the list or as map markers depending on mbkey.
   	 */
   	class GetTask extends MyAsyncTask {	
		private Context mContext;
		private int loadingMsg ;
		private String page;
		private String pageSize;
		public GetTask(Context context, int loadingMsg, Map<String, String> params) {
			super(context);
			this.mContext = context;
			this.loadingMsg = loadingMsg;
			page = params.get("page");
			pageSize = params.get("pageSize");
		}
		@Override
		protected AsyncTaskResult<JSONObject> doWhatInBackground(
				Object... args) {
			AsyncTaskResult<JSONObject> result;
			try {
				// Filters are read from the activity when the request runs, so they must be set
				// before execute. Example: accountPart 1, all filters 0, no fix yet, mark "0",
				// mapMark 0, page "1" gives
				// accountPart=1&infoField=0&infoMoney=0&infoStage=0&infoX=0.0&infoY=0.0&mark=0&mapMark=0&page=1
				// after API_DO_FINANCING.
				String response = new MyHttpRequest(mContext).doGet(AppConfig.API_DO_FINANCING
						+ "accountPart="+ accountPart + "&infoField="+ infoField+ "&infoMoney="
						+ infoMoney + "&infoStage=" + infoStage + "&infoX="
						+ infoX + "&infoY=" + infoY + "&mark=" + mark
						+ "&mapMark=" + mapMark+ "&page=" + page );
				Log.i("http_get",response);
				JSONObject mresult = new JSONObject(response);
				result = new AsyncTaskResult<JSONObject>(mresult);
			} catch (Exception e) {
				// Any failure, whether network or a body that is not JSON, is wrapped as the error
				// so handleResult reports it instead of the task crashing.
				result = new AsyncTaskResult<JSONObject>(e);
			}
			return result;
					
		}
		@Override
		protected void handleResult(AsyncTaskResult<JSONObject> result) {
			if (result.getError() != null) {
				
				// On error only a toast appears; pionList and the views are left unchanged.
				ToastUtils.toast(mContext, "网络请求失败");
			} else {
				JSONObject jsonResult = result.getResult();
				try {
					// A page counts only when code is 10000 and result is not null; otherwise the
					// server message is shown, and a missing "message" key throws JSONException,
					// which is caught below.
					if (jsonResult.getInt("code") == 10000&&!jsonResult.isNull("result")) {
						Activity mContext = (Activity) this.mContext;
						JSONArray banners =jsonResult
								.getJSONObject("result").getJSONArray(
										"maplist");
						// accountId, infoName, infoId, infoBrief and infoLogo are required, since
						// getString throws and stops the loop; coordinates default to 0.0, and
						// infoAddress stays null when absent or JSON null.
						for (int i = 0; i < banners.length(); i++) {
							String accountId = banners.getJSONObject(i)
									.getString("accountId");
							String infoName = banners.getJSONObject(i).getString("infoName");
							String infoId = banners.getJSONObject(i).getString("infoId");
							String infoBrief = banners.getJSONObject(i).getString("infoBrief");
							String infoLogo = banners.getJSONObject(i).getString("infoLogo");
							double infoY = banners.getJSONObject(i).optDouble("infoY", 0.0);
						    double infoX = banners.getJSONObject(i).optDouble("infoX", 0.0);
						    String infoAddress = null;
						    if (!banners.getJSONObject(i).isNull("infoAddress")) {
						    	infoAddress = banners.getJSONObject(i).getString("infoAddress");
							}						    
							Pion pion = new Pion(accountId, infoName,
									infoBrief, infoId, infoLogo, infoX, infoY,infoAddress);
							// Entries are appended, so callers that start over (setHero and the
							// mode switches) clear pionList first.
							pionList.add(pion);
						}
						if (result != null) {	
							if (pionList == null || pionList.size() == 0) {
								if (mbkey.equals("map")) {
									Constants.mapCenter(mBaiduMap);
								}else if (getListAdapter() != null) {
                                  ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
								}
							}else {
								// In list mode a new VMoreAdapter wraps pionList, and the
								// load-more listener increments currentPage before starting
								// LoadMoreAsyncTask with it.
								if (mbkey.equals("box")) {
									adapter = new VMoreAdapter(mContext, pionList);
						            setListAdapter(adapter);
						            ((LoadMoreListView) getListView()).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
										@Override
										public void onLoadMore() {
											currentPage++;
											Map<String, String> params = new HashMap<String, String>();
											params.put("page", currentPage+"");
											params.put("pageSize", pageSize+"");
											mLoadMoreAsyncTask = (LoadMoreAsyncTask) new LoadMoreAsyncTask(mContext, params).execute();											
										}
									});
								}
								// Only entries with infoX above 0 get markers, so entries without
								// coordinates are skipped; the label is the index plus one, so
								// numbers can jump, e.g. only entries 0 and 2 located gives labels
								// "1" and "3". The map is recentred once, at the first marker
								// placed.
								if (mbkey.equals("map")) {
									boolean isLoaded=false;
									for (int i = 0; i < pionList.size(); i++) {	
										if (pionList.get(i).getInfoX()>0) {
											LatLng point = new LatLng(pionList.get(i).getInfoX(), pionList.get(i).getInfoY());									
											View view = getLayoutInflater().inflate(R.layout.marker_view, null);
											TextView tv_num =(TextView) view.findViewById(R.id.marker_view_num);
											tv_num.setText(i+1 + "");
											bitmap = BitmapDescriptorFactory.fromView(view);  
									        OverlayOptions option = new MarkerOptions()  
									                .position(point)  
									                .icon(bitmap);  
									        mMarker = (Marker) mBaiduMap.addOverlay(option);	
									        if(!isLoaded){
									        	isLoaded=true;
									            Constants.mapCenter(mBaiduMap);
									        }
										}
									
									}
									
								}								
							}
						} else {
							Constants.mapCenter(mBaiduMap);
						}
					} else {
						ToastUtils.toast(mContext, jsonResult.getString("message"));
					}
				} catch (JSONException e) {
					// A malformed item only logs; entries parsed before it stay in pionList.
					Log.i("error", e.getMessage());
				}
				
			}
		}
		@Override
		protected void doWhatPreExecute() {
			// Offline, a toast is shown, but the loading dialog still appears and the task
			// continues.
			if (!NetworkUtils.isConnectionAvailable(mContext)) {
				ToastUtils.toast(mContext, "请检查网络连接");
			}
			Activity mActivity = (Activity) mContext;
			showLoadingDialog(mActivity.getString(loadingMsg));
		}
		@Override
		protected void handleCancel() {
			Log.i("network", "onCancelled() called");
		}
	}
   	/**
   	 * Fetches the next page for the list's load-more footer and appends it to pionList; each
   	 * branch of handleResult ends with onLoadMoreComplete so the footer can fire again.
   	 */
   	class LoadMoreAsyncTask extends MyAsyncTask {
		private Context context;
		private String page;
		private String pageSize;

		public LoadMoreAsyncTask(Context mContext, Map<String, String> params) {
			super(mContext);
			context =  mContext;
			page = params.get("page");
			pageSize = params.get("pageSize");
		}
		@Override
		protected AsyncTaskResult<JSONObject> doWhatInBackground(Object... params) {
			AsyncTaskResult<JSONObject> result = null;
			// A task cancelled before it runs also returns null.
			if (!isCancelled()) {
				// Pages above 50 are never requested; e.g. currentPage 51 leaves the result null.
				if (Integer.parseInt(page) > 50) {
					// handleResult reports the null result as the end of the data.
				} else {
		            try {
		            	// Same query as GetTask, with this task's page and the current filters.
		            	String response = new MyHttpRequest(ViewActivity.this.mContext).doGet(AppConfig.API_DO_FINANCING
								+ "accountPart="+ accountPart + "&infoField="+ infoField+ "&infoMoney="
								+ infoMoney + "&infoStage=" + infoStage + "&infoX="
								+ infoX + "&infoY=" + infoY + "&mark=" + mark
								+ "&mapMark=" + mapMark+ "&page=" + page );
		            	JSONObject mresult = new JSONObject(response);
		            	Log.i("http_get", page + "--------------page-----------------");
		            	result = new AsyncTaskResult<JSONObject>(mresult);
		            } catch (Exception e) {
		            	result = new AsyncTaskResult<JSONObject>(e);
		            }		            
		        }
			}		        
	        return result;
		}

		@Override
		protected void handleResult(AsyncTaskResult<JSONObject> result) {
			// Null means the page cap was passed or the task was cancelled.
			if (result == null) {
				ToastUtils.toast(context, "无更多数据");
				((LoadMoreListView) getListView()).onLoadMoreComplete();
			} else if (result.getError() != null) {
				ToastUtils.toast(context, "网络请求失败");
				((LoadMoreListView) getListView()).onLoadMoreComplete();
			} else {
				JSONObject jsonResult = result.getResult();
				try {
					if (jsonResult.getInt("code") == 10000&&!jsonResult.isNull("result")) {
						Activity activity = (Activity) ViewActivity.this.mContext;
						JSONArray banners =jsonResult
								.getJSONObject("result").getJSONArray(
										"maplist");
						// An empty maplist means the pages have run out; the list is refreshed and
						// the footer released.
						if (banners.length() > 0) {
							for (int i = 0; i < banners.length(); i++) {
								String accountId = banners.getJSONObject(i)
										.getString("accountId");
								String infoName = banners.getJSONObject(i).getString("infoName");
								String infoId = banners.getJSONObject(i).getString("infoId");
								String infoBrief = banners.getJSONObject(i).getString("infoBrief");
								String infoLogo = banners.getJSONObject(i).getString("infoLogo");
								double infoY = banners.getJSONObject(i).optDouble("infoY", 0.0);
							    double infoX = banners.getJSONObject(i).optDouble("infoX", 0.0);
							    String infoAddress = null;
							    if (!banners.getJSONObject(i).isNull("infoAddress")) {
							    	infoAddress = banners.getJSONObject(i).getString("infoAddress");
								}	
								Pion pion = new Pion(accountId, infoName,
										infoBrief, infoId, infoLogo, infoX, infoY,infoAddress);
								pionList.add(pion);
							}
							// The adapter wraps pionList, so notifying it is enough to show the
							// appended rows.
							Log.i("http_get", pionList.size() + "------list的数量-------");
							((BaseAdapter) getListAdapter()).notifyDataSetChanged();
							((LoadMoreListView) getListView()).onLoadMoreComplete();
						} else {
								ToastUtils.toast(context, "无更多数据");
								((BaseAdapter) getListAdapter()).notifyDataSetChanged();
								((LoadMoreListView) getListView()).onLoadMoreComplete();
							}
						
					} else {
						ToastUtils.toast(context, "无更多数据");
						((LoadMoreListView) getListView()).onLoadMoreComplete();
					}
				} catch (JSONException e) {
					// On a parse error, entries added before the bad item are still shown.
					Log.i("error", e.getMessage());
					((BaseAdapter) getListAdapter()).notifyDataSetChanged();
					((LoadMoreListView) getListView()).onLoadMoreComplete();
				}
			}
		}
		@Override
		protected void doWhatPreExecute() {

		}
		/**
		 * Releases the footer so a cancelled load does not leave it waiting.
		 */
		@Override
		protected void handleCancel() {
			((LoadMoreListView) getListView()).onLoadMoreComplete();
		}
	}
	@Override
	public void onClick(View v) {
		// Dispatches the back button, the two mode buttons and the three filter labels.
		switch (v.getId()) {
			case R.id.btn_return:
				finish();				
				break;
			case R.id.btn_to_send_map:
				// Switching to map mode resets all three filters to 0, removes the old markers and
				// empties pionList before refetching page 1 with mapMark 1.
				mbkey = "map";
				mapMark = 1;
				currentPage=1;
				box.setVisibility(View.VISIBLE);
				map.setVisibility(View.GONE);
				tv_field.setText("全部领域");
				tv_amount.setText("全部阶段");
				tv_phase.setText("不限距离");
				layout_lview.setVisibility(View.GONE);
				layout_map.setVisibility(View.VISIBLE);
				infoField = 0;
				infoMoney = 0;
				infoStage = 0;
				mBaiduMap.clear();
				pionList.clear();
				sendRequestForTopBanner();
				break;
			// Back to list mode: mapMark 0, filters 0, info panel hidden, pionList emptied and
			// page 1 fetched, after which GetTask builds a fresh VMoreAdapter.
			case R.id.btn_to_send_box:
				mbkey = "box";
				mapMark = 0;
				currentPage=1;
				map.setVisibility(View.VISIBLE);
				box.setVisibility(View.GONE);
				tv_field.setText("不限金额");
				tv_amount.setText("全部领域");
				tv_phase.setText("全部阶段");
				layout_lview.setVisibility(View.VISIBLE);
				layout_map.setVisibility(View.GONE);
				layout_info.setVisibility(View.GONE);
				infoField = 0;
				infoMoney = 0;
				infoStage = 0;
				pionList.clear();
				sendRequestForTopBanner();
				break;
			// The array each label opens depends on name and, for "投资机构", on the mode; this table
			// must stay in step with setHero, which stores the picked row in the matching field.
			// E.g. for "投资人" this label opens amount_name and setHero writes infoMoney.
			case R.id.titlename_box_1_field:
				selectName = tv_field.getText().toString().trim();	
				String [] name_field = null;
				if (name.equals("创业项目")){
					name_field = getResources().getStringArray(R.array.field_name);
				}else if (name.equals("投资机构")){
					if (mbkey.equals("box")) {
						name_field = getResources().getStringArray(R.array.amount_name);
					}else {
						name_field = getResources().getStringArray(R.array.field_name);
					}
				}else if (name.equals("投资人")){
					name_field = getResources().getStringArray(R.array.amount_name);
				}					
				// kn records which label opened the popup, so setHero knows which filter the
				// picked row belongs to.
				kn = "field";
				pop(name_field,"field");	
				break;
			case R.id.titlename_box_1_amount:
				selectName = tv_amount.getText().toString().trim();	
				String [] name_amount = null;
				if (name.equals("创业项目")){
					name_amount = getResources().getStringArray(R.array.amount_name);
				}else if (name.equals("投资机构")){
					if (mbkey.equals("box")) {
						name_amount = getResources().getStringArray(R.array.field_name);
					}else {
						name_amount = getResources().getStringArray(R.array.agency_box_3);
					}
				}else if (name.equals("投资人")){
					name_amount = getResources().getStringArray(R.array.field_name);
				}	
				kn = "amount";
				pop(name_amount,"amount");	
				break;
			case R.id.titlename_box_1_phase:
				selectName = tv_phase.getText().toString().trim();			
				String [] name_phase = null;
				if (name.equals("创业项目")){
					name_phase = getResources().getStringArray(R.array.phase_name);
				}else if (name.equals("投资机构")){
					if (mbkey.equals("box")) {
						name_phase = getResources().getStringArray(R.array.agency_box_3);
					}else {
						name_phase = getResources().getStringArray(R.array.agency_map_3);
					}
				}else if (name.equals("投资人")){
					name_phase = getResources().getStringArray(R.array.agency_box_3);
				}	
				kn = "phase";
				pop(name_phase,"phase");				
				break;
			default:
				break;
		}
	}
	/**
	 * Copies names into nameList, which setHero indexes by row, and builds a new adapter and popup
	 * each time, as wide as the label's layout and dropped below it. names must not be null: when
	 * name matches none of the three kinds it stays null and names.length throws.
	 */
	public void pop(String [] names,String namekey) {
		nameList = new ArrayList<String>();
		for (int i = 0; i < names.length; i++) {
			nameList.add(names[i]);
		}
	    mAdapter = new CustemSpinerAdapter(this);
	    mAdapter.refreshData(nameList, 0);
		mAdapter.reSelect(selectName);
		mSpinerPopWindow = new SpinerPopWindow(this);
		mSpinerPopWindow.setAdapter(mAdapter);
		mSpinerPopWindow.setItemListener(this);
		if (namekey.equals("field")) {			
			mSpinerPopWindow.setWidth(layout_field.getWidth());
		    mSpinerPopWindow.showAsDropDown(layout_field);
		} else if (namekey.equals("amount")){
			mSpinerPopWindow.setWidth(layout_amount.getWidth());
			mSpinerPopWindow.showAsDropDown(layout_amount);
		}else if (namekey.equals("phase")){
			mSpinerPopWindow.setWidth(layout_phase.getWidth());
			mSpinerPopWindow.showAsDropDown(layout_phase);	
		}
	}
	@Override
	public void onItemClick(int pos) {
		setHero(pos);
	}
	private void setHero(int pos){
		// Positions outside nameList are ignored.
		if (pos >= 0 && pos < nameList.size()) {
			String value = nameList.get(pos);
			if (kn.equals("field")) {
				tv_field.setText(value.toString());   
			    // Markers, info panel, page and list are reset before the new fetch so results of
			    // the old filter do not mix with the new ones.
			    mBaiduMap.clear();
			    layout_info.setVisibility(View.GONE);
			    currentPage = 1;
			    pionList.clear();
			    // Which field takes the row follows accountPart and mode, mirroring the arrays
			    // chosen in onClick.
			    if (accountPart == 1) {
			    	infoField = pos;
			    } else if (accountPart == 2) {
					if (mbkey.equals("box")) {
						infoMoney = pos;
					}else {
						infoField = pos;
					}
				}else if (accountPart == 3){
					infoMoney = pos;
				}
			} else if (kn.equals("amount")) {
				tv_amount.setText(value.toString()); 
				mBaiduMap.clear();
				layout_info.setVisibility(View.GONE);
				currentPage = 1;
				pionList.clear();
				if (accountPart == 1) {
			    	infoMoney = pos;
			    } else if (accountPart == 2) {
					if (mbkey.equals("box")) {
						infoField = pos;
					}else {
						infoStage = pos;
					}
				}else if (accountPart == 3){
					infoField = pos;
				}
			} else if (kn.equals("phase")) {
				tv_phase.setText(value.toString());		
				mBaiduMap.clear();
				layout_info.setVisibility(View.GONE);
				currentPage = 1;
				pionList.clear();
				// In list mode the row index goes to infoStage; in map mode it goes to mark as a
				// string, e.g. row 2 gives "2".
				if (mbkey.equals("box")) {
					infoStage = pos;
				}else {
					mark = String.valueOf(pos);
				}				
			}
			// The list shown must learn that pionList was emptied before it lays out again.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// Sent after the chosen filter is set, since the worker thread builds the URL from it.
			sendRequestForTopBanner();
		}		
	}
	/**
	 * Binds the views and sets the start mode and label texts from name, so it needs name set
	 * first.
	 */
	public void initView() {
		layout_info = (LinearLayout) findViewById(R.id.activity_view_info);
		tv_info_title = (TextView) findViewById(R.id.activity_view_title);
		tv_info_distance = (TextView) findViewById(R.id.activity_view_tv_info_distance);
		layout_lview = (RelativeLayout) findViewById(R.id.acctive_view_ll_listview);
		layout_map = (LinearLayout) findViewById(R.id.acctive_view_ll_map);
		title = (TextView) findViewById(R.id.title_center);
		title.setText(name);
		back = (ImageButton) findViewById(R.id.btn_return);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		map = (ImageButton) findViewById(R.id.btn_to_send_map);
		map.setOnClickListener(this);
		box = (ImageButton) findViewById(R.id.btn_to_send_box);
		box.setOnClickListener(this);
		
		layout_box_1 = (LinearLayout) findViewById(R.id.titlename_box_1);
		layout_box_1.setVisibility(View.VISIBLE);
		
		layout_field = (LinearLayout) findViewById(R.id.titlename_layout_1_field);
		layout_amount = (LinearLayout) findViewById(R.id.titlename_layout_1_amount);
		layout_phase = (LinearLayout) findViewById(R.id.titlename_layout_1_phase);
		
		tv_field = (TextView) findViewById(R.id.titlename_box_1_field);
		tv_amount = (TextView) findViewById(R.id.titlename_box_1_amount);
		tv_phase = (TextView) findViewById(R.id.titlename_box_1_phase);	
		// "投资机构" opens in map mode with mapMark 1, so its first fetch places markers instead of
		// filling the list.
		if (name.equals("投资机构")) {
			mbkey = "map";
			mapMark = 1;
			box.setVisibility(View.VISIBLE);
			map.setVisibility(View.GONE);
			layout_lview.setVisibility(View.GONE);
			layout_map.setVisibility(View.VISIBLE);
		}
		// Starting label texts for each kind; selectName takes them when a popup opens.
		if (name.equals("创业项目")){
			tv_field.setText("全部领域");
			tv_amount.setText("不限金额");
			tv_phase.setText("全部阶段");
		}else if (name.equals("投资机构")){
			tv_field.setText("全部领域");
			tv_amount.setText("全部阶段");
			tv_phase.setText("不限距离");
		}else if (name.equals("投资人")){
			tv_field.setText("不限金额");
			tv_amount.setText("全部领域");
			tv_phase.setText("全部阶段");
		}
		tv_field.setOnClickListener(this);
		tv_amount.setOnClickListener(this);
		tv_phase.setOnClickListener(this);
	}
	// 定位回调：记录当前位置的经纬度
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Nothing happens without a fix or after onDestroy has nulled mMapView.
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// infoX receives latitude and infoY longitude, the same order the marker code uses for
			// Pion coordinates.
			infoX = locData.latitude;
			infoY = locData.longitude;
			Log.i("http_get", infoY + "--------定位-infoY------->>>>>>>");
			Log.i("http_get", infoX + "--------定位-infoX------->>>>>>>");
			// Only the first fix animates the map to the device; later fixes only update infoX and
			// infoY.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}

		/**
		 * POI results are ignored.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	/**
	 * Computes the bounding box of entries with infoX above 0, centers the map at its midpoint and
	 * picks a zoom from its diagonal length in meters.
	 */
	public void distCenter(List<Pion>pionAllList){
		// The bounds are seeded from the first located entry so that the 0 defaults do not widen
		// the box; with no located entry the center stays at (0,0).
		double Xmax=0,Xmin=0,Ymax=0,Ymin=0;
		boolean isLoaded=false;
		for (int i = 0; i < pionAllList.size(); i++) {
			if (pionAllList.get(i).getInfoX() > 0){
				if (!isLoaded){	
					isLoaded = true;
					Xmax = Xmin = pionAllList.get(i).getInfoX();
					Ymax = Ymin = pionAllList.get(i).getInfoY();
				}
						if(Xmax < pionAllList.get(i).getInfoX())
							Xmax = pionAllList.get(i).getInfoX();	
						if(Xmin > pionAllList.get(i).getInfoX())
							Xmin = pionAllList.get(i).getInfoX();
						if(Ymax < pionAllList.get(i).getInfoY())
							Ymax = pionAllList.get(i).getInfoY();
						if(Ymin > pionAllList.get(i).getInfoY())
							Ymin = pionAllList.get(i).getInfoY();
					
			}
		}
		int zoomLevel[]=new int[17];
		zoomLevel[0]=2000000;
		zoomLevel[1]=1000000;
		zoomLevel[2]=500000;
		zoomLevel[3]=200000;
		zoomLevel[4]=100000;
		zoomLevel[5]=50000;
		zoomLevel[6]=25000;
		zoomLevel[7]=20000;
		zoomLevel[8]=10000;
		zoomLevel[9]=5000;
		zoomLevel[10]=2000;
		zoomLevel[11]=1000;
		zoomLevel[12]=500;
		zoomLevel[13]=100;
		zoomLevel[14]=50;
		zoomLevel[15]=20;
		double midlat=(Xmax+Xmin)/2;
		double midlon=(Ymax+Ymin)/2;
		LatLng latlon = new LatLng(midlat,midlon);
		// Diagonal from the north-east to the south-west corner, truncated to whole meters.
		int jl=(int) DistanceUtil.getDistance(new LatLng(Xmax,Ymax), new LatLng(Xmin, Ymin));
		int i=0;
		// Stops at the first entry below the distance; zoomLevel[16] is never set and is 0. E.g.
		// 3000 m: entries 0 to 9 are at least 3000, entry 10 (2000) is smaller, so i is 10 and
		// zoom 14; distance 0 runs the loop out, giving i 17 and zoom 21.
		for(i=0;i<17;i++){
			if(zoomLevel[i]>=jl){
				continue;
			}
			else{
				break;
			}
		}
		float zoom = 4+i;
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(latlon, zoom);
        mBaiduMap.animateMapStatus(u);
	}
}
