/*
 * Shows a category of venues, chosen by the "name" extra, either as numbered markers on a Baidu
 * map or as a paged list, with area and distance filters. onCreate maps the category to
 * accountPart, starts device location and wires the map and info-panel listeners; onResume starts
 * the first fetch through sendRequestForTopBanner and GetTask. Each fetch sends accountPart, both
 * filter positions, the view mode and the device coordinates held in infoX/infoY, and the parsed
 * entries are appended to pionList, which the markers, the list adapter and every click handler
 * read. Switching mode or filter clears pionList and resets currentPage to 1 before refetching; in
 * list mode, scrolling to the end loads further pages through LoadMoreAsyncTask.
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
import com.baidu.mapapi.map.MyLocationConfiguration;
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

public class HatchBoxActivity extends ListActivity implements View.OnClickListener ,AbstractSpinerAdapter.IOnItemSelectListener {
	private VMoreAdapter adapter;
	private LoadMoreAsyncTask mLoadMoreAsyncTask;
	private TextView title, tv_area, tv_distance, tv_info_title,tv_info_distance;
	private ImageButton map, box, back;
	/**
	 * Device latitude (infoX) and longitude (infoY) from the location listener; both stay 0 until
	 * the first fix and are sent with every request. Pion uses the same pairing: getInfoX is
	 * latitude and getInfoY is longitude.
	 */
	private double infoX = 0, infoY = 0;
	/**
	 * accountPart is the category code from the intent name; mark and infoArea are the selected
	 * positions in the distance and area popups; mapMark is 1 in map mode and 0 in list mode. All
	 * four go into the request query.
	 */
	private int accountPart, mark = 0, mapMark = 1,infoArea = 0;
	/**
	 * mbkey is "map" or "box" and decides how GetTask shows its results; kn records which popup is
	 * open so setHero knows which filter to change; selectName is the label preselected in that
	 * popup; info_title is the name shown in the info panel.
	 */
	private String mbkey = "map", name,selectName,kn,info_title;
	private List<String> nameList;
	private SharedPreferences msp;
	/**
	 * Shared result list: list rows index it directly, and marker numbers are its positions plus
	 * one.
	 */
	private List<Pion> pionList;
	private RelativeLayout layout_lview;
	private LinearLayout layout_map, layout_info,layout_box,layout_area,layout_distance;
	private GetTask task;
	private Context mContext;
	private SpinerPopWindow mSpinerPopWindow;
	private AbstractSpinerAdapter mAdapter;
	// 显示地图有关
	LocationClient mLocClient;
	MapView mMapView = null;
	private BaiduMap mBaiduMap;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	BitmapDescriptor mCurrentMarker,bd,bitmap;
	Marker markerSelect;
	OverlayOptions optionSelect;
	View viewSelect;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Only the first fix moves the map to the device; later fixes just update infoX and infoY.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	/**
	 * Next page to request; reset to 1 whenever the list is cleared and increased by the load-more
	 * listener.
	 */
	int currentPage=1;
	int pageSize=10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view);
		mContext = this;
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mMapView.removeViewAt(1);
		// Constants.mapCenter sets the starting map position; GetTask calls it again after empty
		// results and when drawing markers.
		Constants.mapCenter(mBaiduMap);
		// 不允许地图旋转
		UiSettings mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setRotateGesturesEnabled(false);
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		mLocClient.start();
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		// The "name" extra must be present; any value other than the four listed leaves
		// accountPart at 0, and the name is still used as the screen title in initView.
		name = getIntent().getStringExtra("name");
		if (name.equals("孵化器")) {
			accountPart = 4;
		} else if (name.equals("国家级孵化器")) {
			accountPart = 5;
		} else if (name.equals("大学科技园")) {
			accountPart = 6;
		} else if (name.equals("众创空间")) {
			accountPart = 7;
		}
		// The "share" preferences receive shareinfoId before each detail screen is opened.
		msp = getSharedPreferences("share", MODE_PRIVATE);
		pionList = new ArrayList<Pion>();
		// initView must run before the listeners below, which use layout_info and the text views
		// it finds.
		initView();
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// Finds the entry whose coordinates equal the marker's, compared exactly against
				// the values the markers were created from. Every matching entry is processed, so
				// several entries at one spot leave the last one shown in the panel.
				for (int i = 0; i < pionList.size(); i++) {
					if (marker.getPosition().latitude == pionList.get(i).getInfoX()&&marker.getPosition().longitude ==pionList.get(i).getInfoY()) {
						LatLng latLng = new LatLng(pionList.get(i).getInfoX(),pionList.get(i).getInfoY());
						MapStatusUpdate u  = MapStatusUpdateFactory.newLatLng(latLng);
						mBaiduMap.animateMapStatus(u);
						mBaiduMap.setMapStatus(u);
						layout_info.setVisibility(View.VISIBLE);
						info_title = pionList.get(i).getPionName();
						tv_info_title.setText(info_title);
						// Distance from the marker to the device, with longitude passed before
						// latitude for both points; it is shown with the kilometre label and the
						// address, which prints as null when the entry had none.
						double num = DistanceConverter.getDistance(marker.getPosition().longitude, marker.getPosition().latitude,infoY,infoX);
						tv_info_distance.setText(num+"千米"+" | "+pionList.get(i).getInfoAddress());
					}
				}
				// Returning true consumes the click.
				return true;
			}
			});
		// A tap on empty map hides the info panel; POI taps are not consumed.
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi arg0) {
                return false;
            }
            @Override
            public void onMapClick(LatLng arg0) {
                //地图上点击事件处理
            	layout_info.setVisibility(View.GONE);
            }
        });
		layout_info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The panel keeps only the name, so the entry is found again by name, and each
				// entry with that name opens a detail screen. This path also passes accountPart,
				// unlike the list-row path.
				for (int j = 0; j < pionList.size(); j++) {
					if (info_title.equals(pionList.get(j).getPionName())) {
						SharedPreferences.Editor editor = msp.edit();
						editor.putString("shareinfoId", pionList.get(j).getAccountId().toString().trim());
						editor.commit();
						Intent mIntent = new Intent(mContext,
								VentureInfoActivity.class);
						mIntent.putExtra("name", pionList.get(j).getPionName().toString().trim());
						mIntent.putExtra("accountId",
								pionList.get(j).getAccountId().toString().trim());
						mIntent.putExtra("accountPart", accountPart);
						startActivity(mIntent);
					}
				}
			}
		});
	}
	/**
	 * The row position indexes pionList directly, which holds because the adapter is built over
	 * the same list. Stores the account id under shareinfoId and opens the detail screen with name
	 * and accountId only.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		SharedPreferences.Editor editor = msp.edit();
		editor.putString("shareinfoId", pionList.get(position).getAccountId().toString().trim());
		editor.commit();
		Intent mIntent = new Intent(mContext,
				VentureInfoActivity.class);
		mIntent.putExtra("name", pionList.get(position).getPionName().toString().trim());
		mIntent.putExtra("accountId",
				pionList.get(position).getAccountId().toString().trim());
		startActivity(mIntent);
		super.onListItemClick(l, v, position, id);
	}
	/**
	 * Location updates are stopped before the map view is destroyed, so the listener no longer
	 * animates the released map; the view field is nulled afterwards.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.i("http_get","---------------2-----------------");
		mMapView.onPause(); 
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume(); 
		Log.i("http_get","---------------3-----------------");
		// Fetches only when pionList is empty, so returning from a detail screen keeps the loaded
		// items and the current page.
		if(pionList.size()==0){  
			sendRequestForTopBanner();
         }
	}

	/**
	 * Requests currentPage when a connection is available, otherwise only shows a toast; every
	 * first-page fetch goes through here.
	 */
	private void sendRequestForTopBanner() {
		if (NetworkUtils.isConnectionAvailable(mContext)) {
			getWeddingList(currentPage, pageSize);
		} else {
			ToastUtils.toast(mContext, "请检查网络连接");
		}
	}

	/**
	 * Passes page and pageSize to GetTask through a map; the task's query sends the page but not
	 * the page size, and its loading message comes from msg_loading.
	 */
	public void getWeddingList(int page, int pageSize) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", page + "");
		params.put("pageSize", pageSize + "");
		task = new GetTask(mContext, R.string.msg_loading, params);
		task.execute();
	}

	/**
	 * Switching to map mode resets the page and filter area and clears the markers and the list
	 * before refetching, so the old mode's items are not mixed in.
	 */
	public void MapView() {
		mbkey = "map";
		mapMark = 1;
		currentPage = 1;
		box.setVisibility(View.VISIBLE);
		map.setVisibility(View.GONE);
		layout_lview.setVisibility(View.GONE);
		layout_map.setVisibility(View.VISIBLE);
		infoArea = 0;
		mBaiduMap.clear();
		pionList.clear();
		sendRequestForTopBanner();
	}

	/**
	 * List-mode counterpart of MapView: mapMark 0 is sent to the server, the hidden map keeps its
	 * overlays, and the info panel is hidden. Neither switch resets the distance position mark.
	 */
	public void BoxView() {
		mbkey = "box";
		mapMark = 0;
		currentPage = 1;
		map.setVisibility(View.VISIBLE);
		box.setVisibility(View.GONE);
		layout_lview.setVisibility(View.VISIBLE);
		layout_map.setVisibility(View.GONE);
		layout_info.setVisibility(View.GONE);
		infoArea = 0;
		pionList.clear();
		sendRequestForTopBanner();
	}

	/**
	 * Area and distance taps record the current label and the popup kind before building the
	 * popup, so the choice can be routed back to the right filter.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		case R.id.btn_to_send_map:
			MapView();
			break;
		case R.id.btn_to_send_box:
			BoxView();
			break;
		case R.id.titlename_area:
			selectName = tv_area.getText().toString().trim();
			String[] name_area = getResources().getStringArray(R.array.area_name);
			kn = "area";
			pop(name_area,"area");
			break;
		case R.id.titlename_distance:
			selectName = tv_distance.getText().toString().trim();
			String[] name_distance = getResources().getStringArray(R.array.agency_map_3);
			kn = "distance";
			pop(name_distance,"distance");
			break;
		}
	}
	
	/**
	 * Builds a fresh adapter and popup on each call, preselects the item whose text equals
	 * selectName, and gives the popup the width of the layout it drops from; the chosen item
	 * arrives in onItemClick.
	 */
	public void pop(String[] names,String namekey){
		nameList = new ArrayList<String>();
		for(int i = 0; i<names.length;i++){
			nameList.add(names[i]);
		}
		mAdapter = new CustemSpinerAdapter(this);
		mAdapter.refreshData(nameList, 0);
		mAdapter.reSelect(selectName);
		mSpinerPopWindow = new SpinerPopWindow(this);
		mSpinerPopWindow.setAdapter(mAdapter);
		mSpinerPopWindow.setItemListener(this);
		if (namekey.equals("area")) {
			mSpinerPopWindow.setWidth(layout_area.getWidth());
			// 显示在spinnerLayout下方
			mSpinerPopWindow.showAsDropDown(layout_area);
		}else if (namekey.equals("distance")) {
			mSpinerPopWindow.setWidth(layout_distance.getWidth());
			// 显示在spinnerLayout下方
			mSpinerPopWindow.showAsDropDown(layout_distance);
		}
	}
	/**
	 * Starts in map mode, with the list container hidden and the map shown, matching the initial
	 * mbkey and mapMark.
	 */
	public void initView() {
		layout_info = (LinearLayout) findViewById(R.id.activity_view_info);
		tv_info_title=  (TextView) findViewById(R.id.activity_view_title);
		tv_info_distance =  (TextView) findViewById(R.id.activity_view_tv_info_distance);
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
		box.setVisibility(View.VISIBLE);
		layout_box = (LinearLayout) findViewById(R.id.titlename_hatch);
		layout_box.setVisibility(View.VISIBLE);
		tv_area = (TextView) findViewById(R.id.titlename_area);
		tv_distance = (TextView) findViewById(R.id.titlename_distance);
		tv_area.setOnClickListener(this);
		tv_distance.setOnClickListener(this);
		layout_area = (LinearLayout) findViewById(R.id.titlename_layout_area);
		layout_distance = (LinearLayout) findViewById(R.id.titlename_layout_distance);
		layout_lview.setVisibility(View.GONE);
		layout_map.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(int pos) {
		setHero(pos);
	}
	/**
	 * The chosen position itself becomes the filter value; picking the third area item sets
	 * infoArea to 2. Either filter clears the markers, the panel and the list, notifies the
	 * adapter so the rows vanish at once, and fetches page 1 again.
	 */
	private void setHero(int pos) {
		if (pos >= 0 && pos <= nameList.size()) {
			String value = nameList.get(pos);
			if (kn.equals("area")) {
				tv_area.setText(value.toString());
				infoArea = pos;
				mBaiduMap.clear();
				currentPage = 1;
				layout_info.setVisibility(View.GONE);
				pionList.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				sendRequestForTopBanner();
			}else if(kn.equals("distance")){
				tv_distance.setText(value.toString());
				mark = pos;
				mBaiduMap.clear();
				currentPage = 1;
				layout_info.setVisibility(View.GONE);
				pionList.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				sendRequestForTopBanner();
			}
		}
	}
	/**
	 * Fits the map to entries with a positive latitude: takes their bounding box, centres on its
	 * midpoint and picks a zoom from the box diagonal in metres. The first such entry seeds all
	 * four bounds, so they never compare against the initial zeros.
	 */
	public void distCenter(List<Pion> pionAllList){
	   boolean isLoaded = false;
	   double Xmax = 0,Xmin = 0,Ymax = 0,Ymin = 0;
	   for (int i = 0; i < pionAllList.size(); i++) {
		   if (pionAllList.get(i).getInfoX()>0.0) {
			   if (isLoaded != true) {
				   isLoaded = true;
				   Xmax = pionAllList.get(i).getInfoX();
				   Xmin = pionAllList.get(i).getInfoX();
				   Ymax = pionAllList.get(i).getInfoY();
				   Ymin = pionAllList.get(i).getInfoY();
   			}
			if (Xmax < pionAllList.get(i).getInfoX()) {
			   Xmax = pionAllList.get(i).getInfoX();//最大X
			}
			if (Xmin > pionAllList.get(i).getInfoX()) {
				Xmin = pionAllList.get(i).getInfoX();//最小X
			}
			if (Ymax < pionAllList.get(i).getInfoY()) {
				Ymax = pionAllList.get(i).getInfoY();//最大Y
			}
			if (Ymin > pionAllList.get(i).getInfoY()) {
				Ymin = pionAllList.get(i).getInfoY();//最小Y
			}
		   }
	   }
	   
	   // Thresholds run in descending order and index 16 stays 0. The loop stops at the first
	   // threshold below the diagonal, and the zoom is that index plus 4: for a 30000 m diagonal,
	   // 50000 at index 5 is not below it but 25000 at index 6 is, so the zoom is 10.
	   int zoomLevel[] = new int[17];
			   zoomLevel[0] = 2000000;
			   zoomLevel[1] = 1000000;
			   zoomLevel[2] = 500000;
			   zoomLevel[3] = 200000;
			   zoomLevel[4] = 100000;
			   zoomLevel[5] = 50000;
			   zoomLevel[6] = 25000;
			   zoomLevel[7] = 20000;
			   zoomLevel[8] = 10000;
			   zoomLevel[9] = 5000;
			   zoomLevel[10] = 2000;
			   zoomLevel[11] = 1000;
			   zoomLevel[12] = 500;
			   zoomLevel[13] = 100;
			   zoomLevel[14] = 50;
			   zoomLevel[15] = 20;
	   
	   double midlat = (Xmax+Xmin)/2;
	   double midlon = (Ymax+Ymin)/2;
	   Log.i("http_get",Xmax+"---------------Xmax-----------------");
	   Log.i("http_get",Xmin+"---------------Xmin-----------------");
	   Log.i("http_get",Ymax+"---------------Ymax-----------------");
	   Log.i("http_get",Ymin+"---------------Ymin-----------------");
	   LatLng latlon = new LatLng(midlat, midlon);
	   int jl = (int) DistanceUtil.getDistance(new LatLng(Xmax, Ymax), new LatLng(Xmin, Ymin));
	   // With no placed entries all bounds stay 0, the diagonal is 0, no threshold is below it,
	   // and the loop ends at 17, giving zoom 21.
	   int i = 0;  
	   for (; i < 17; i++) {  
		   if (zoomLevel[i] < jl) {  
	            break;  
		   }
	   }
	   float zoom = i + 4;
	   MapStatusUpdate u  = MapStatusUpdateFactory.newLatLngZoom(latlon, zoom);
	   mBaiduMap.animateMapStatus(u);
	   Log.i("http_get",zoom+"--------------zoom-1-----------------");
	}
	/**
	 * Fetches one page for the current mode and filters, appends the parsed entries to pionList,
	 * then builds the list adapter or draws markers according to mbkey at the moment the result
	 * arrives.
	 */
	class GetTask extends MyAsyncTask {

		private Context mContext;
		private int loadingMsg;
		private String page, pageSize;

		public GetTask(Context context, int loadingMsg,
				Map<String, String> params) {
			super(context);
			this.mContext = context;
			this.loadingMsg = loadingMsg;
			this.page = params.get("page");
			this.pageSize = params.get("pageSize");

		}

		@Override
		protected void doWhatPreExecute() {
			// The loading dialog is shown even when offline; the request then fails and
			// handleResult reports it.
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

		@Override
		protected AsyncTaskResult<JSONObject> doWhatInBackground(
				Object... params) {
			AsyncTaskResult<JSONObject> result;
			try {
				MyHttpRequest hRequest = new MyHttpRequest(mContext);
				// The query reads the activity's fields when the background step runs; only the
				// page comes from the constructor.
				String result1 = hRequest.doGet(AppConfig.API_DO_HATCH
						+ "accountPart=" + accountPart + "&infoArea="
						+ infoArea + "&infoX=" + infoX + "&infoY=" + infoY
						+ "&mark=" + mark + "&mapMark=" + mapMark + "&page="
						+ page);
				Log.i("http_get",result1+"---------------------");
				 JSONObject mresult = new JSONObject(result1);
	             result = new AsyncTaskResult<JSONObject>(mresult);
			} catch (Exception e) {
				result = new AsyncTaskResult<JSONObject>(e);
			}
			return result;
		}

		@Override
		protected void handleResult(AsyncTaskResult<JSONObject> result) {
			if (result.getError() != null) {

				ToastUtils.toast(mContext, "网络请求失败");
			} else {
				JSONObject jsonResult = result.getResult();
				try {
					// Only code 10000 with a non-null result is parsed; any other code shows the
					// server's message.
					if (jsonResult.getInt("code") == 10000 && !jsonResult.isNull("result")) {
							Activity mContext = (Activity) this.mContext;
							JSONArray banners = jsonResult.getJSONObject("result").getJSONArray("maplist");
							// A missing string field throws JSONException, which is only logged,
							// and entries parsed before it stay in pionList. Missing coordinates
							// default to 0, which keeps the entry off the map; an absent or null
							// address stays null. The loop's infoX and infoY shadow the
							// device-coordinate fields and do not change them.
							for(int i=0;i<banners.length();i++){
								String accountId = banners.getJSONObject(i).getString("accountId");
								String infoName = banners.getJSONObject(i).getString("infoName");
								String infoId = banners.getJSONObject(i).getString("infoId");
								String infoBrief = banners.getJSONObject(i).getString("infoBrief");
								String infoLogo = banners.getJSONObject(i).getString("infoLogo");
								double infoY = banners.getJSONObject(i).optDouble("infoY",0);
								double infoX = banners.getJSONObject(i).optDouble("infoX",0);
								String infoAddress = null;
								if(!banners.getJSONObject(i).isNull("infoAddress")){
									infoAddress = banners.getJSONObject(i).getString("infoAddress");
								}
								Pion pion = new Pion(accountId, infoName,infoBrief, infoId,infoLogo,infoX,infoY,infoAddress);
								
								// Appends rather than replaces; every caller clears pionList
								// before a first-page fetch.
								pionList.add(pion);
							}
							if (result != null) {
								// An empty list here means the first page came back with no
								// entries.
								if (pionList == null||pionList.size() == 0) {
									// An empty first page in map mode recentres on the default
									// view. In list mode it refreshes the adapter if one is already
									// set.
									if (mbkey.equals("map")) {
										Constants.mapCenter(mBaiduMap);
									} else if (getListAdapter() != null) {
										((BaseAdapter) getListAdapter()).notifyDataSetChanged();
									}
								} else {
									if (mbkey.equals("box")) {
										// Each first page in list mode builds a new adapter over
										// pionList and registers the load-more listener, which
										// increases currentPage and loads the next page into the
										// same list.
										adapter=new VMoreAdapter(mContext, pionList);
										setListAdapter(adapter);

										((LoadMoreListView)getListView()).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
											
											@Override
											public void onLoadMore() {
												currentPage+=1;
												Map<String, String> params = new HashMap<String, String>();
												params.put("page", currentPage+"");
												params.put("pageSize", pageSize+"");
												mLoadMoreAsyncTask = (LoadMoreAsyncTask) new LoadMoreAsyncTask(mContext, params).execute();
											}
										});
									}
									if (mbkey.equals("map")) {
										// Markers are numbered by list position plus one, so an
										// entry without coordinates leaves a gap in the numbering.
										// The view returns to the default centre once, when the
										// first marker is placed.
										boolean isLoaded = false;
										for (int i = 0; i < pionList.size(); i++) {
											if (pionList.get(i).getInfoX()>0.0) {
												LatLng point = new LatLng(pionList.get(i).getInfoX(), pionList.get(i).getInfoY());
												View view = getLayoutInflater().inflate(R.layout.marker_view, null);
												TextView tv_num = (TextView) view.findViewById(R.id.marker_view_num);
												tv_num.setText((i+1)+"");
												// The icon is rendered from the inflated view; the
												// bitmap field keeps only the last one.
												bitmap = BitmapDescriptorFactory.fromView(view);
												OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
												mBaiduMap.addOverlay(option);
												if (isLoaded != true) {
													isLoaded = true;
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
					Log.i("error", e.getMessage());
				}
			}
		}
	}
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Each fix overwrites infoX with latitude and infoY with longitude, so later requests
			// and marker distances use the newest values.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			infoX = locData.latitude;
			infoY = locData.longitude;
			Log.i("http_get",infoY+"--------定位-infoY------->>>>>>>");
			Log.i("http_get",infoX+"--------定位-infoX------->>>>>>>");
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}

		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	/**
	 * Loads one more page in list mode and appends it to pionList; every outcome of handleResult
	 * calls onLoadMoreComplete so the list leaves its loading state and can request again.
	 */
	class LoadMoreAsyncTask extends MyAsyncTask{
		private Context context;
		private String page, pageSize;

		public LoadMoreAsyncTask(Context mContext, Map<String, String> params) {
			super(mContext);
			context = mContext;
			this.page = params.get("page");
			this.pageSize = params.get("pageSize");
		}

		@Override
		protected void doWhatPreExecute() {
		}

		@Override
		protected void handleCancel() {
			((LoadMoreListView)getListView()).onLoadMoreComplete();
		}

		@Override
		protected AsyncTaskResult<JSONObject> doWhatInBackground(
				Object... params) {
			AsyncTaskResult<JSONObject> result = null;
			// A cancelled task, or a page above 50, returns null without a request.
			if(!isCancelled()){
				if(Integer.parseInt(page)>50){
					// No request: handleResult reports the null result as the end of the data.
				}else{
					try {
						// Same query as GetTask, with this task's page; the page size is again not
						// sent.
						MyHttpRequest hRequest = new MyHttpRequest(HatchBoxActivity.this.mContext);
						String result1 = hRequest.doGet(AppConfig.API_DO_HATCH
								+ "accountPart=" + accountPart + "&infoArea="
								+ infoArea + "&infoX=" + infoX + "&infoY=" + infoY
								+ "&mark=" + mark + "&mapMark=" + mapMark + "&page="
								+ page);
						JSONObject mresult = new JSONObject(result1);
						Log.i("http_get",page+"--------------page-----------------");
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
			// A null result, from cancellation or the page limit, is reported as no more data.
			if (result == null) {
				ToastUtils.toast(context, "无更多数据");
				((LoadMoreListView)getListView()).onLoadMoreComplete();
			} else if (result.getError() != null) {

				ToastUtils.toast(context, "网络请求失败");
				((LoadMoreListView)getListView()).onLoadMoreComplete();
			} else {
				JSONObject jsonResult = result.getResult();
				try {
					// A code other than 10000, a null result and an empty maplist are all reported
					// as no more data; the server's message is not shown.
					if (jsonResult.getInt("code") == 10000) {
						if (!jsonResult.isNull("result")) {
							Activity activity = (Activity) HatchBoxActivity.this.mContext;
							JSONArray banners = jsonResult.getJSONObject("result").getJSONArray("maplist");
							if(banners.length()>0){
								for(int i=0;i<banners.length();i++){
									String accountId = banners.getJSONObject(i).getString("accountId");
									String infoName = banners.getJSONObject(i).getString("infoName");
									String infoId = banners.getJSONObject(i).getString("infoId");
									String infoBrief = banners.getJSONObject(i).getString("infoBrief");
									String infoLogo = banners.getJSONObject(i).getString("infoLogo");
									double infoY = banners.getJSONObject(i).optDouble("infoY",0);
									double infoX = banners.getJSONObject(i).optDouble("infoX",0);
									String infoAddress = null;
									if(!banners.getJSONObject(i).isNull("infoAddress")){
										infoAddress = banners.getJSONObject(i).getString("infoAddress");
									}
									Pion pion = new Pion(accountId, infoName,infoBrief, infoId,infoLogo,infoX,infoY,infoAddress);
									
									// New rows join the list the adapter already wraps, so
									// notifying it is enough to show them.
									pionList.add(pion);
								}
								Log.i("http_get",pionList.size()+"------list的数量-------");
								((BaseAdapter) getListAdapter()).notifyDataSetChanged();
								((LoadMoreListView)getListView()).onLoadMoreComplete();
							}else{
								ToastUtils.toast(context, "无更多数据");
								((BaseAdapter) getListAdapter()).notifyDataSetChanged();
								((LoadMoreListView)getListView()).onLoadMoreComplete();
							}
						}else{
							ToastUtils.toast(context, "无更多数据");
							((LoadMoreListView)getListView()).onLoadMoreComplete();
						}
					} else {
						ToastUtils.toast(context, "无更多数据");
						((LoadMoreListView)getListView()).onLoadMoreComplete();
					}
				}catch (JSONException e) {
					// Entries parsed before a malformed one are kept, and the adapter is still
					// refreshed.
					Log.i("error", e.getMessage());
					((BaseAdapter) getListAdapter()).notifyDataSetChanged();
					((LoadMoreListView)getListView()).onLoadMoreComplete();
				}
			
			}
		}

	}
}
