/*
 * Shows hatchery points from a server list as icon markers on a Baidu map and tracks the user's
 * position to show distances. onCreate prepares the map and starts the location client, whose
 * listener keeps the latest fix in infoX (latitude) and infoY (longitude). onResume either starts
 * GetTask, which fills pionList and draws markers, or redraws markers from the list already held.
 * Tapping a marker fills the info panel from the matching Pion. Tapping the panel saves that
 * Pion's account id to the "share" preferences and opens its detail screen, and tapping empty map
 * hides the panel.
 */
package com.torvalia.venture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.torvalia.venture.adapter.VMoreAdapter;
import com.torvalia.venture.common.AppConfig;
import com.torvalia.venture.common.BaseActivity;
import com.torvalia.venture.common.Constants;
import com.torvalia.venture.dialog.HatchDialog;
import com.torvalia.venture.item.Pion;
import com.torvalia.venture.util.MyHttpRequest;
import com.torvalia.venture.util.NetworkUtils;
import com.torvalia.venture.util.ToastUtils;
import com.torvalia.venture.util.async.AsyncTaskResult;
import com.torvalia.venture.util.async.MyAsyncTask;
import com.torvalia.venture.util.DistanceConverter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 孵化器地图
 */
public class HMapActivity extends BaseActivity implements View.OnClickListener {

	MapView mMapView = null;
	private ImageButton back;
	private BaiduMap mBaiduMap;
	private Marker mMarker; // 添加的图标
	private TextView title;
	private String title_;
	private ImageButton type;
	private Context mContext;
	private SharedPreferences msp; // 临时数据保存
	LocationClient mLocClient;
	private LinearLayout layout_info;
	private TextView tv_info_title, tv_info_distance;
	private VMoreAdapter adapter;

	public MyLocationListenner myListener = new MyLocationListenner();
	BitmapDescriptor mCurrentMarker;
	/**
	 * Filled only by GetTask and never cleared; onResume uses an empty list to decide whether to
	 * fetch, and the marker and panel handlers look entries up in it.
	 */
	public List<Pion> pionList;
	private GetTask task;
	BitmapDescriptor bitmap;
	boolean isFirstLoc = true; // 是否首次定位
	/**
	 * Latest location fix: infoX holds latitude and infoY longitude, both 0 until the first fix
	 * arrives.
	 */
	private double infoX = 0, infoY = 0;
	private String info_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitymap);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mMapView.removeViewAt(1); // 除百度云显示 隐藏百度Logo
		// 地图初始化
		Constants.mapCenter(mBaiduMap);
		// 设置地图不旋转，只允许有移动和缩放手势
		UiSettings mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setRotateGesturesEnabled(false);

		/* 获取百度地图上当前位置 */
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		mLocClient.start();
		title_ = getIntent().getStringExtra("name");
		mContext = this;
		msp = getSharedPreferences("share", Context.MODE_PRIVATE);
		pionList = new ArrayList<Pion>();
		initView();
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {

				for (int i = 0; i < pionList.size(); i++) {

					// Matching uses exact double equality between the marker position and the Pion
					// coordinates the marker was built from. The loop does not stop at the first
					// hit, so when several Pions share a point the last one fills the panel.
					if (marker.getPosition().latitude == pionList.get(i)
							.getInfoX()
							&& marker.getPosition().longitude == pionList.get(i)
									.getInfoY()) {

						LatLng latLng = new LatLng(pionList.get(i).getInfoX(),
								pionList.get(i).getInfoY());
						MapStatusUpdate u = MapStatusUpdateFactory
								.newLatLng(latLng);
						mBaiduMap.animateMapStatus(u);
						mBaiduMap.setMapStatus(u);
						layout_info.setVisibility(1);
						info_title = pionList.get(i).getPionName();
						tv_info_title.setText(info_title);

						// The distance is measured from the last location fix, and left out
						// until the listener receives one.
						double num = DistanceConverter
								.getDistance(marker.getPosition().longitude,
										marker.getPosition().latitude, infoY,
										infoX);
						tv_info_distance.setText((isFirstLoc ? "" : num + "千米" + " | ")
								+ pionList.get(i).getInfoAddress());

					}
				}

				// Returning true marks the tap as handled by this listener.
				return true;
			}
		});
		layout_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// info_title was set by the last marker tap; every Pion with that exact name
				// stores its account id under "shareinfoId" and starts a VentureInfoActivity, and
				// commit writes the preference synchronously before the screen opens.
				for (int j = 0; j < pionList.size(); j++) {
					if (info_title.equals(pionList.get(j).getPionName())) {

						SharedPreferences.Editor editor = msp.edit();
						editor.putString("shareinfoId", pionList.get(j)
								.getAccountId().toString().trim());
						editor.commit();

						Intent mIntent = new Intent(mContext,
								VentureInfoActivity.class);
						mIntent.putExtra("name", pionList.get(j).getPionName()
								.toString().trim());
						mIntent.putExtra("accountId", pionList.get(j)
								.getAccountId().toString().trim());

						startActivity(mIntent);

					}
				}

			}
		});
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}

			@Override
			public void onMapClick(LatLng arg0) {
				// Any tap on empty map hides the info panel.
				layout_info.setVisibility(View.GONE);
			}
		});

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Location updates stop before the map is cleared and destroyed; the field is then nulled,
		// which is the condition the listener tests before handling a fix.
		mLocClient.stop(); // 停止定位
		mBaiduMap.clear();
		mBaiduMap.setMyLocationEnabled(false);

		mMapView.onDestroy();
		mMapView = null;
	}

	@Override
	protected void onPause() {

		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
		mMapView.onResume();

		// An empty list means nothing has been fetched yet, so the first resume starts the
		// request. Later resumes draw the markers again from the cached list, in place of the old
		// ones.
		if (pionList.size() == 0) {
			sendRequestForTopBanner();
		} else {
			mBaiduMap.clear();
			for (int i = 0; i < pionList.size(); i++) {
				// Pions without coordinates carry infoX 0 from the parser and are skipped; the
				// same test drops any point with a non-positive latitude.
				if (pionList.get(i).getInfoX() > 0) {
					// 添加自定义图
					LatLng point = new LatLng(pionList.get(i).getInfoX(),
							pionList.get(i).getInfoY());
					// This accountPart-to-icon chain is repeated in GetTask.handleResult, so both
					// copies must change together; values outside "4" to "8" keep whatever the
					// bitmap field held before.
					if (pionList.get(i).getAccountPart().equals("4")) {
						bitmap = BitmapDescriptorFactory
								.fromResource(R.drawable.fh1);
					} else if (pionList.get(i).getAccountPart().equals("5")) {
						bitmap = BitmapDescriptorFactory
								.fromResource(R.drawable.fh2);
					} else if (pionList.get(i).getAccountPart().equals("6")) {
						bitmap = BitmapDescriptorFactory
								.fromResource(R.drawable.fh3);
					} else if (pionList.get(i).getAccountPart().equals("7")) {
						bitmap = BitmapDescriptorFactory
								.fromResource(R.drawable.fh4);
					} else if (pionList.get(i).getAccountPart().equals("8")) {
						bitmap = BitmapDescriptorFactory
								.fromResource(R.drawable.fh5);
					}
					OverlayOptions option = new MarkerOptions().position(point)
							.icon(bitmap);
					// 在地图上添加Marker，并显示
					mMarker = (Marker) mBaiduMap.addOverlay(option);

				}
			}
		}

	}

	/**
	 * Starts GetTask only when a connection is available; otherwise it shows a toast and pionList
	 * stays empty, so the next onResume tries again.
	 */
	private void  sendRequestForTopBanner(){

		if (NetworkUtils.isConnectionAvailable(mContext)) {
			task = new GetTask(mContext, R.string.msg_loading);
			task.execute();
		} else {
			ToastUtils.toast(mContext, "请检查网络连接");
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		// Opens HatchDialog anchored to the top-right corner, dismissed by a touch outside it.
		case R.id.btn_all_show_types:
			HatchDialog selectDialog = new HatchDialog(HMapActivity.this,
					R.style.dialog_wedding_planning_more);
			selectDialog.getWindow().setGravity(Gravity.TOP | Gravity.RIGHT);
			selectDialog.setCanceledOnTouchOutside(true);
			selectDialog.show();

			break;
		}

	}

	public void initView() {

		// The info panel views bound here are filled by the marker listener and hidden by the map
		// listener. onCreate also dereferences layout_info directly to attach its click listener,
		// so initView must run first.
		tv_info_title = (TextView) findViewById(R.id.activity_view_title);
		tv_info_distance = (TextView) findViewById(R.id.activity_view_tv_info_distance);
		layout_info = (LinearLayout) findViewById(R.id.activity_view_info);

		type = (ImageButton) this.findViewById(R.id.btn_all_show_types);
		type.setVisibility(1);
		type.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title_center);
		title.setText(this.title_);
		back = (ImageButton) this.findViewById(R.id.btn_return);
		back.setVisibility(1);
		back.setOnClickListener(this);
		

	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;

			// The direction is the constant 100; only accuracy, latitude and longitude come from
			// the fix.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// Overwritten on every fix; these values feed the distance shown in the marker panel.
			infoX = locData.latitude;
			infoY = locData.longitude;

			Log.i("http_get", infoY + "--------定位-infoY------->>>>>>>");
			Log.i("http_get", infoX + "--------定位-infoX------->>>>>>>");

			// 首次定位时构建当前位置的地图状态（未应用到地图）
			if (isFirstLoc) {
				// Clearing the flag on the first fix is what lets the marker panel start showing
				// distances.
				isFirstLoc = false;
				MapStatusUpdateFactory.newLatLngZoom(
						new LatLng(location.getLatitude(), location
								.getLongitude()), 11f);
			}
		}

		/**
		 * Empty: POI results from the location client are ignored.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/*
	 * 获取商家信息和LOGO
	 */
	class GetTask extends MyAsyncTask {
		/**
		 * Shadows the activity's mContext; it holds the activity passed in by
		 * sendRequestForTopBanner and is cast to Activity for the loading text.
		 */
		private Context mContext;
		private int loadingMsg;

		public GetTask(Context context, int loadingMsg) {
			super(context);
			mContext = context;
			this.loadingMsg = loadingMsg;
		}

		@Override
		protected AsyncTaskResult<JSONObject> doWhatInBackground(
				Object... params) {

			AsyncTaskResult<JSONObject> result = null;
			try {
				// Runs off the main thread. Any failure, from the request or from parsing the body
				// as JSON, is wrapped in the result instead of thrown, and handleResult checks
				// getError first.
				String resultText = new MyHttpRequest(mContext)
						.doGet(AppConfig.API_DO_HATCHMAP);
				Log.i("http_get", resultText);
				JSONObject jsonResponse = new JSONObject(resultText);
				result = new AsyncTaskResult<JSONObject>(jsonResponse);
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
				// result.getResult()为JSONObject，从JSONObject获取需要的数据
				JSONObject jsonResult = result.getResult();
				try {
					// Success needs code 10000 and a non-null result object; anything else shows
					// the server's message, and a missing message field ends in the JSONException
					// log below.
					if (jsonResult.getInt("code") == 10000 && !jsonResult.isNull("result")) {
							Activity mContext = (Activity) this.mContext;
							// ---------------返回成功后的数据
							JSONArray banners = jsonResult.getJSONObject(
									"result").getJSONArray("maplist");
							
							Log.i("http_get", banners+ "---------------------");

							for (int i = 0; i < banners.length(); i++) {

								// accountPart, accountId, infoName, infoId, infoBrief and infoLogo
								// are required. A missing one throws JSONException, which stops
								// the loop with earlier Pions already added and no markers drawn.
								// The next onResume then redraws from that partial list without
								// fetching.
								String accountPart = banners.getJSONObject(i)
										.getString("accountPart");
								String accountId = banners.getJSONObject(i)
										.getString("accountId");
								String infoName = banners.getJSONObject(i)
										.getString("infoName");
								String infoId = banners.getJSONObject(i)
										.getString("infoId");
								String infoBrief = banners.getJSONObject(i)
										.getString("infoBrief");
								String infoLogo = banners.getJSONObject(i)
										.getString("infoLogo");
								// Missing coordinates default to 0, which the marker loops treat
								// as no location.
								double infoY = banners.getJSONObject(i)
										.optDouble("infoY", 0d);
								double infoX = banners.getJSONObject(i)
										.optDouble("infoX", 0d);
								String infoAddress = null;
								if (!banners.getJSONObject(i).isNull(
										"infoAddress")) {
								  infoAddress = banners.getJSONObject(i)
										.getString("infoAddress");
								}
							

							 // The constructor takes infoBrief before infoId, unlike the order the
							 // fields are read above.
							 Pion pion = new Pion( accountPart, accountId,
									infoName, infoBrief, infoId, infoLogo,infoX,infoY,infoAddress);
							 pionList.add(pion);


								
							}
							
							if (result != null) {
								 // An empty maplist leaves the default map center, and pionList
								 // stays empty, so the next onResume requests again.
								 if (pionList == null || pionList.size() == 0) {
										com.torvalia.venture.common.Constants
												.mapCenter(mBaiduMap);
								} else {
									
									//添加点标记
									boolean isLoaded = false;
									for (int i = 0; i < pionList.size(); i++) {
										// 添加自定义图
										if (pionList.get(i).getInfoX() > 0) {
										LatLng point = new LatLng(pionList.get(i).getInfoX(), pionList.get(i).getInfoY());
										if (pionList.get(i).getAccountPart().equals("4")) {
											bitmap = BitmapDescriptorFactory.fromResource(R.drawable.fh1);
											
										} else if (pionList.get(i).getAccountPart().equals("5")) {
											bitmap = BitmapDescriptorFactory.fromResource(R.drawable.fh2);
										} else if (pionList.get(i).getAccountPart().equals("6")) {
											bitmap = BitmapDescriptorFactory.fromResource(R.drawable.fh3);
										} else if (pionList.get(i).getAccountPart().equals("7")) {
											bitmap = BitmapDescriptorFactory.fromResource(R.drawable.fh4);
										} else if (pionList.get(i).getAccountPart().equals("8")) {
											bitmap = BitmapDescriptorFactory.fromResource(R.drawable.fh5);
										}
										// 构建MarkerOption，用于在地图上添加Marker
										OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
										// 在地图上添加Marker，并显示
										mMarker = (Marker) mBaiduMap.addOverlay(option);
										// Constants.mapCenter runs once, when the first marker
										// with coordinates is drawn.
										if (!isLoaded) {
											isLoaded = true;

											com.torvalia.venture.common.Constants
													.mapCenter(mBaiduMap);
										}

									}
									}
								
								 }
								
							} else {
								com.torvalia.venture.common.Constants
										.mapCenter(mBaiduMap);
							}

					} else {
						ToastUtils.toast(this.mContext,
								jsonResult.getString("message"));
					}
				} catch (JSONException e) {
					Log.i("error",e.getMessage());
				}

			}

		}

		@Override
		protected void doWhatPreExecute() {

			// The toast does not stop the task; the loading dialog is shown in either case, using
			// the message resource id given to the constructor.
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
	 * 根据有坐标的点计算中心点和缩放级别，并移动地图
	 */
	public void distCenter(List<Pion> pionAllList) {

 		// Finds the bounding box of Pions with a positive infoX; the first such Pion seeds all
 		// four bounds, so the zero start values never take part.
 		boolean isLoaded = false; 
		double Xmax = 0, Xmin = 0, Ymax = 0, Ymin = 0;
		
		for (int i = 0; i < pionAllList.size(); i++) {

			if (pionAllList.get(i).getInfoX() > 0) {
				if(!isLoaded){
					isLoaded=true;
				    Xmax = pionAllList.get(i).getInfoX();
					Xmin = pionAllList.get(i).getInfoX();
					Ymax = pionAllList.get(i).getInfoY();
					Ymin = pionAllList.get(i).getInfoY();
				}
				

				if (Xmax < pionAllList.get(i).getInfoX()) {
					Xmax = pionAllList.get(i).getInfoX();

				}
				if (Xmin > pionAllList.get(i).getInfoX()) {
					Xmin = pionAllList.get(i).getInfoX();

				}
				if (Ymax < pionAllList.get(i).getInfoY()) {
					Ymax = pionAllList.get(i).getInfoY();

				}
				if (Ymin > pionAllList.get(i).getInfoY()) {
					Ymin = pionAllList.get(i).getInfoY();

				}
			}
		}

		// Distances in metres, largest first; the loop below counts how many leading entries are
		// at least the box diagonal, and the map level is that count plus 4.
		int[] zoomLevel = new int[] { 2000000, 1000000, 500000, 200000, 100000,
				50000, 25000,20000, 10000, 5000, 2000, 1000, 500, 100, 50, 20, 0 };
		// 确定两点的距离中心点
		double midlat= (Xmax + Xmin) / 2;
		double midlon = (Ymax + Ymin) / 2;
		LatLng latlon = new LatLng(midlat, midlon);
		// Diagonal of the box in metres, truncated to int.
		int jl = (int) DistanceUtil.getDistance(new LatLng(Xmax, Ymax),new LatLng(Xmin, Ymin));

		int j;
		// Example: a 30000 m diagonal passes the first six entries (2000000 down to 50000) and
		// stops at 25000, so j = 6 and zoom is 10. A single point gives 0 m, every entry passes, j
		// = 17 and zoom is 21. With no Pion having coordinates the box stays at 0, and the map
		// centers on (0, 0) at zoom 21.
		for (j = 0; j < 17 && zoomLevel[j] >= jl; j++) {
		}

		float zoom = j + 4;   //设置地图显示级别  1到21级
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(latlon, zoom);
		mBaiduMap.animateMapStatus(u);

	}
}
