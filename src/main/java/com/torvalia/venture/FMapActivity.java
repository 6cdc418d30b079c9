/*
 * Shows a map of financing projects fetched from the server and lets the user open one of them. On
 * resume, an empty pionList triggers GetTask, which parses the response into Pion items, appends
 * them to pionList and draws a marker for each one that has a position. Tapping a marker finds the
 * item with those exact coordinates, centres on it and fills the info panel with its name, its
 * distance from the device and its address. The location listener keeps the device position in
 * infoX/infoY for that distance, and tapping the panel stores the item's accountId and opens
 * VentureInfoActivity.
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
import com.torvalia.venture.common.AppConfig;
import com.torvalia.venture.common.BaseActivity;
import com.torvalia.venture.common.Constants;
import com.torvalia.venture.dialog.FinancingDialog;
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
 * One screen holds the map, the info panel and the loader; pionList is the list that the task, the
 * marker listener and the panel listener all read.
 */
public class FMapActivity extends BaseActivity implements View.OnClickListener{
	private ImageButton back;
	private TextView title;
	private ImageButton type;
	MapView mMapView = null;
	private BaiduMap mBaiduMap;
	/**
	 * Filled only by GetTask.handleResult, which appends to it and never clears it; its emptiness
	 * decides in onResume whether to fetch or to redraw.
	 */
	public List<Pion> pionList;
	private LinearLayout layout_info;
	private TextView tv_info_title;
	private TextView tv_info_distance;
	// 定位相关
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	private String info_title;
	BitmapDescriptor mCurrentMarker;
	private String title_;
	private GetTask task;
	 /**
	  * Stays true until the location listener gets its first fix; while it is true, the panel
	  * shows the address without a distance.
	  */
	 boolean isFirstLoc = true;// 是否首次定位
	 private Context mContext;
	
	   /**
	    * Device latitude (infoX) and longitude (infoY), written by MyLocationListenner; both stay
	    * 0 until the first fix.
	    */
	   private double infoX=0;
	   private double infoY=0;
	   private SharedPreferences msp;
	   
	   
	/**
	 * setContentView must run before any findViewById, and title_ must be read before initView,
	 * which puts it into the title bar.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitymap);
		
		mMapView = (MapView) findViewById(R.id.bmapView);
		
		 mBaiduMap = mMapView.getMap();
		  // Removes the MapView's child at index 1, so the layout must give the MapView at least
		  // two children.
		  mMapView.removeViewAt(1);
		  Constants.mapCenter(mBaiduMap);
		  
		  // Rotate gestures are turned off, so the map bearing stays as set.
		  UiSettings mUiSettings= mBaiduMap.getUiSettings();
		  mUiSettings.setRotateGesturesEnabled(false);
		   // 定位初始化
		   mLocClient = new LocationClient(this);
		   mLocClient.registerLocationListener(myListener); //注册监听函数
		   mLocClient.start();

		   title_=getIntent().getStringExtra("name");
		   mContext=this;
		   msp=getSharedPreferences("share", Context.MODE_PRIVATE);  	
		   
		   
		pionList=new ArrayList<Pion>();
		initView();
		
		// Matches the tapped marker to an item by exact equality of both coordinates; markers are
		// built from those same values, so the comparison holds.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// The loop does not stop at a match, so if two items share a position, the panel
				// ends up showing the last one in the list.
				for(int i=0;i<pionList.size();i++){
					if(marker.getPosition().latitude==pionList.get(i).getInfoX()&&marker.getPosition().longitude==pionList.get(i).getInfoY()){
						LatLng latLng=new LatLng(pionList.get(i).getInfoX(), pionList.get(i).getInfoY());// 获取经纬度
				        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);  
				        mBaiduMap.animateMapStatus(u);  
				        mBaiduMap.setMapStatus(u); 
						layout_info.setVisibility(View.VISIBLE);
						// info_title is the key that the panel's click listener later uses to find
						// the item again.
						info_title=pionList.get(i).getPionName();
						tv_info_title.setText(info_title);
						// infoX/infoY here are the device's own latitude/longitude from the
						// location listener, passed longitude first; before the first fix there is
						// no distance to show.
						double num=DistanceConverter.getDistance(marker.getPosition().longitude, marker.getPosition().latitude, infoY, infoX);
						// For example, after a fix with num 2.5, the text reads "2.5千米 | " and
						// then the address. A null address comes out as the text "null".
						tv_info_distance.setText((isFirstLoc?"":num+"千米"+" | ")+pionList.get(i).getInfoAddress());
						
					}
				}
				// Returning true marks the tap as handled.
				return true;
			}
		});
		
		   // 点击地图
	    mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {  
	        // Returning false leaves POI taps to the map's default handling.
	        public boolean onMapPoiClick(MapPoi arg0) {  
	            return false;  
	        }  
	          
	        public void onMapClick(LatLng arg0) {  
	        	layout_info.setVisibility(View.GONE);
	        }  
	    }); 
	    
	    
	    
	    
	    
	    // Finds the shown item by name, not by position, and so relies on info_title having been
	    // set by a marker tap.
	    layout_info.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					for(int j=0;j<pionList.size();j++){
						// Each item with that name writes its accountId under "shareinfoId" and
						// starts VentureInfoActivity with the name and accountId as extras.
						if(info_title.equals(pionList.get(j).getPionName())){
							SharedPreferences.Editor editor=msp.edit();
							editor.putString("shareinfoId", pionList.get(j).getAccountId().toString().trim());
							editor.commit();
						
						Intent mIntent = new Intent(mContext, VentureInfoActivity.class);
						mIntent.putExtra("name",pionList.get(j).getPionName().toString().trim());
						mIntent.putExtra("accountId", pionList.get(j).getAccountId().toString().trim());//发起方ID
						startActivity(mIntent);
						}
					}
				}
			});

	}

	/**
	 * Stops location updates and the location layer before destroying the map view; afterwards
	 * mMapView is null, so nothing may touch it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退出时销毁定位
        mLocClient.stop();
         //关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
	}

	/**
	 * The MapView's lifecycle calls are forwarded from onPause, onResume and onDestroy, as the map
	 * SDK expects.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		
		     // An empty list means nothing has loaded yet, so a request is sent. Otherwise markers
		     // are drawn again from the list, in place of the old ones. A point with infoX of 0 has
		     // no position and is not drawn.
		     if(pionList.size()==0){
		    	 sendRequestForTopBanner();
		    
		     }else{
		    	 mBaiduMap.clear();
		    	 for(int i=0;i<pionList.size();i++){
		    		 if(pionList.get(i).getInfoX()>0){
		    		 LatLng point = new LatLng(pionList.get(i).getInfoX(), pionList.get(i).getInfoY());  
		    		 bitmap = BitmapDescriptorFactory  
			                .fromResource(R.drawable.fh2);    
			        OverlayOptions option = new MarkerOptions()  
			                .position(point)  
			                .icon(bitmap); 
			        mMarker = (Marker) (mBaiduMap.addOverlay(option));  
			          //在地图上添加Marker，并显示 
		    		 }
		    	 }
		     }
	}
	
	/**
	 * Starts GetTask only when a connection is available; otherwise it shows a toast, and pionList
	 * stays empty, so the next onResume tries again.
	 */
	private void sendRequestForTopBanner() {
			        if (NetworkUtils.isConnectionAvailable(mContext)){
					task=new GetTask(mContext, R.string.msg_loading);
					task.execute();
				}else {
					ToastUtils.toast(mContext, "请检查网络连接");
				}
			    
			}
	
	
	
	/**
	 * Handles the back button, which closes the screen, and the types button, which opens the
	 * filter dialog.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		case R.id.btn_all_show_types:
			FinancingDialog selectDialog = new FinancingDialog(FMapActivity.this,
  					R.style.dialog_wedding_planning_more);
   			// The dialog is pinned to the top-right corner of the window and closes on a touch
   			// outside it.
   			selectDialog.getWindow().setGravity(Gravity.TOP|Gravity.RIGHT);
   			selectDialog.setCanceledOnTouchOutside(true);
 			selectDialog.show();
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Binds the info panel and the title-bar views, and makes both title buttons visible with this
	 * activity as their click handler.
	 */
	public void initView() {
		layout_info=(LinearLayout) findViewById(R.id.activity_view_info);
		tv_info_title=(TextView) findViewById(R.id.activity_view_title);
		tv_info_distance=(TextView) findViewById(R.id.activity_view_tv_info_distance);
		
		type=(ImageButton) findViewById(R.id.btn_all_show_types);
		type.setVisibility(View.VISIBLE);
		type.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title_center);
		title.setText(title_);
		back = (ImageButton) findViewById(R.id.btn_return);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
	}
	
/**
 * Fits the camera to every item with a position: it centres on the middle of their bounding box
 * and picks a zoom from the box's diagonal in metres.
 */
public void distCenter(List<Pion> pionAllList) {
		// Stays false until the first positioned item seeds all four bounds; if no item has infoX
		// above 0, the bounds stay 0 and the centre is (0, 0).
		boolean isLoaded=false;
		double Xmax=0;
		double Xmin=0;
		double Ymax=0;
		double Ymin=0;
		for(int i=0;i<pionAllList.size();i++){
		
			    if(pionAllList.get(i).getInfoX()>0){
		
			    	if(!isLoaded){
			    		isLoaded=true;
			    		Xmax=pionAllList.get(i).getInfoX();
			    		Xmin=pionAllList.get(i).getInfoX();
			    		Ymax=pionAllList.get(i).getInfoY();
			    		Ymin=pionAllList.get(i).getInfoY();
			    	}

					if(Xmax<pionAllList.get(i).getInfoX()){
	           			Xmax=pionAllList.get(i).getInfoX();
					}
					if(Xmin>pionAllList.get(i).getInfoX()){
	           			Xmin=pionAllList.get(i).getInfoX();
					}
			    	if(Ymax<pionAllList.get(i).getInfoY()){
	           			Ymax=pionAllList.get(i).getInfoY();
					}
					if(Ymin>pionAllList.get(i).getInfoY()){
	           			Ymin=pionAllList.get(i).getInfoY();
					}
			    }
		 
		}

      /*单位是米*/
      int[] zoomLevel = new int[17];
      // Distance thresholds in metres, one per step, from coarse to fine.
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

      // X holds latitude and Y holds longitude, matching how LatLng is built from a Pion
      // elsewhere.
      double midlat = (Xmax + Xmin) / 2; //计算中心纬度
      double midlon = (Ymax + Ymin) / 2; //计算中心经度
      LatLng latlon = new LatLng(midlat, midlon);
      int i;
      // Straight-line distance in metres between the box's corners (Xmax, Ymax) and (Xmin, Ymin),
      // cut down to an int.
      int jl=(int) DistanceUtil.getDistance(new LatLng(Xmax, Ymax), 
      		 							new LatLng(Xmin, Ymin));
      // Stops at the first threshold below the distance. For 3000 m, index 9 (5000) does not stop
      // the loop but index 10 (2000) does, so i = 10 and the zoom is 14.
      for(i=0;i<17;i++){

      	if(zoomLevel[i]<jl){ 
      		  break;
      	}
      }  
      // If every positioned item sits on one point, jl is 0 and no entry is below it, so i ends at
      // 17 and the zoom is 21.
      float zoom=i+4;
      
      MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(latlon, zoom);
      mBaiduMap.animateMapStatus(u);
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		/**
		 * Each fix overwrites the device position used for distances and clears isFirstLoc.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// 构造定位数据
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			
			// Stored as latitude in infoX and longitude in infoY, the same order the Pion
			// coordinates use.
			infoX=locData.latitude;
			infoY=locData.longitude;
			Log.i("http_get",infoY+"--------定位-infoY------->>>>>>>");
			Log.i("http_get",infoX+"--------定位-infoX------->>>>>>>");
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	/**
	 * Keep the most recently added marker and icon; each draw replaces them.
	 */
	private Marker mMarker;
	BitmapDescriptor bitmap ;
	 /**
	  * Loads the project list from the server; the network call and JSON parsing run in
	  * doWhatInBackground, and the result is applied in handleResult.
	  */
	 class GetTask extends MyAsyncTask {

			private int loadingMsg;
			private Context mContext;

			public GetTask(Context context, int loadingMsg) {
				super(context);
				this.mContext = context;
				this.loadingMsg = loadingMsg;
			}
			@Override
			protected AsyncTaskResult doWhatInBackground(Object... objects) {
				AsyncTaskResult result;
				try {
					MyHttpRequest requester = new MyHttpRequest(mContext);
				    // Any failure in the request or in parsing the body is caught below and passed
				    // on as the result's error, not thrown.
				    String result1 =requester.doGet(AppConfig.API_DO_FINANCINGMAP);
					Log.i("http_get", result1);
					JSONObject jsonObject = new JSONObject(result1);
					result = new AsyncTaskResult<JSONObject>(jsonObject);
				} catch (Exception e) {
					result = new AsyncTaskResult<JSONObject>(e);
				}
				return result;
			}

			/**
			 * Acts on the data only when code is 10000 and "result" is present; any other code
			 * shows the server's "message" as a toast.
			 */
			@Override
			protected void handleResult(
					AsyncTaskResult<JSONObject> result) {
				if (result.getError() != null) {
					ToastUtils.toast(mContext, "网络请求失败");

				} else {
					JSONObject jsonResult = result
							.getResult();
					try {
						if (jsonResult.getInt("code") == 10000&&!jsonResult.isNull("result")) { 
							
						  Activity mContext = (Activity) this.mContext;				 			  
						   JSONObject msg=jsonResult.getJSONObject("result");
						   JSONArray banners = msg.getJSONArray("maplist");
						   
						   Log.i("http_get", banners+"---------------------");
						   // Each entry of "maplist" becomes one Pion. A missing string field
						   // throws JSONException, which ends the loop, and items added before it
						   // stay in pionList.
						   for(int i=0;i<banners.length();i++){
							   

							   String accountPart=banners.getJSONObject(i).getString("accountPart");
							   String accountId=banners.getJSONObject(i).getString("accountId");
							   String infoName=banners.getJSONObject(i).getString("infoName");
							   String infoId=banners.getJSONObject(i).getString("infoId");
							   String infoBrief=banners.getJSONObject(i).getString("infoBrief");
							   String infoLogo=banners.getJSONObject(i).getString("infoLogo");
							   
							   // A missing coordinate becomes 0, and items with infoX of 0 are
							   // never drawn or counted by distCenter.
							   double infoY=banners.getJSONObject(i).optDouble("infoY", 0);
							   double infoX=banners.getJSONObject(i).optDouble("infoX", 0);
							
							   // infoAddress stays null when the key is absent or holds JSON null.
							   String infoAddress=null;
							   if(!banners.getJSONObject(i).isNull("infoAddress")){
								   infoAddress=banners.getJSONObject(i).getString("infoAddress");
								   
							   }
							   Pion pion=new Pion(accountPart,accountId,infoName,infoBrief,infoId,infoLogo,infoX,infoY,infoAddress);
							   pionList.add(pion);
						   }
					       
						   if (result != null) {
			        		   
			        	        // Draws a marker for each positioned item; the map is recentred on
			        	        // the default view once, after the first marker, or right away if
			        	        // the list is empty.
			        	        if(pionList!=null&&pionList.size()!=0){
			        	        	boolean isLoaded=false;
			        	        	for(int i=0;i<pionList.size();i++){
			        	        		if(pionList.get(i).getInfoX()>0){
			        	        	   //在地图上标出该位置 
			        	        			 LatLng point = new LatLng(pionList.get(i).getInfoX(), pionList.get(i).getInfoY());  
			        			    		 bitmap = BitmapDescriptorFactory  
			        		                .fromResource(R.drawable.fh2);    
			        			        OverlayOptions option = new MarkerOptions()  
			        		                .position(point)  
			        		                .icon(bitmap); 
			        			        mMarker = (Marker) (mBaiduMap.addOverlay(option));
			        	        				if(!isLoaded){
			        	        					isLoaded=true;
			        	     		        	Constants.mapCenter(mBaiduMap);
			        	        				}
			        	        		}
		        	        		}
			        	        }else{
			        	        	Constants.mapCenter(mBaiduMap);
			        	        }  	
	        	        }else{
	        	        	Constants.mapCenter(mBaiduMap);
	        	        }
					
					} else {
						ToastUtils.toast(mContext,jsonResult.getString("message"));
					}
					} catch (JSONException e) {
						// A parse error is only logged; the loading state and any markers already
						// drawn stay as they are.
						Log.i("error", e.getMessage());
					}
				}
				
			}
			/**
			 * Shows a toast if there is no network, but still shows the loading dialog, whose text
			 * comes from loadingMsg.
			 */
			@Override
			protected void doWhatPreExecute() {
				if (!NetworkUtils.isConnectionAvailable(mContext))
					ToastUtils.toast(mContext, "请检查网络连接");
				Activity mActivity = (Activity) mContext;
				showLoadingDialog(mActivity.getString(loadingMsg));
			}
			
			@Override
			protected void handleCancel() {
				Log.i("network", "onCancelled() called");
			}
		}
}
