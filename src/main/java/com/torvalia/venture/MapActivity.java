/*
 * Shows a single marked location on a Baidu map. The intent supplies a name and two coordinates;
 * once the map finishes loading, the marker is placed and the map zooms to it, and tapping the
 * marker shows the name in an info window. The MapView's lifecycle calls are forwarded from this
 * activity's onResume, onPause and onDestroy.
 */
package com.torvalia.venture;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.torvalia.venture.common.BaseActivity;
import com.torvalia.venture.common.Constants;

public class MapActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	/**
	 * infoX is used as latitude and infoY as longitude when the LatLng is built; both default to 0
	 * when the extra is missing.
	 */
	private double infoX;
	private double infoY;
	private String title_;
	private TextView title;
	private ImageButton back;
	private BaiduMap mBaiduMap;
	MapView mMapView = null;
	private Marker mMarker;
	BitmapDescriptor bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 百度地图
		setContentView(R.layout.activitymap);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 去除百度logo
		mMapView.removeViewAt(1);

		Constants.mapCenter(mBaiduMap);
		// 禁用旋转手势
		mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);
		Intent mIntent = getIntent();
		title_ = mIntent.getStringExtra("name");
		infoX = mIntent.getDoubleExtra("infoX", 0);
		infoY = mIntent.getDoubleExtra("infoY", 0);
		mContext = this;
		initView();
		// The marker is added only after the map has loaded; the camera then animates to the point
		// at zoom level 15.
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {
				Log.i("http_get", "****************地图加载成功****************");
				LatLng point = new LatLng(infoX, infoY);

				bitmap = BitmapDescriptorFactory.fromResource(R.drawable.fh1);
				OverlayOptions option = new MarkerOptions().position(point)
						.icon(bitmap);
				mMarker = (Marker) (mBaiduMap.addOverlay(option));
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(point,
						15.0f);
				mBaiduMap.animateMapStatus(u);

			}
		});

		// 标注点击事件处理
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {

				// The info window appears when either coordinate of the tapped marker equals the
				// stored one, and -47 is its vertical offset from the marker. Returning true marks
				// the click as handled.
				if (marker.getPosition().latitude == infoX
						|| marker.getPosition().longitude == infoY) {
					TextView tv = new TextView(getApplicationContext());
					tv.setPadding(8, 5, 8, 5);
					tv.setBackgroundResource(R.drawable.tv_back_ground);

					tv.setText(title_);
					mBaiduMap.showInfoWindow(new InfoWindow(tv, marker.getPosition(), -47));
					Log.i("http_get","+++++++++++++++++++++++++++++++++++++++++++++++++++");
				}
				return true;
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// super.onDestroy runs first, then the map view is destroyed and its reference cleared.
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

	public void initView() {
		title = (TextView) findViewById(R.id.title_center);
		title.setText(title_);
		back = (ImageButton) findViewById(R.id.btn_return);
		// Makes the return button visible and routes its click to onClick, which finishes the
		// activity.
		back.setVisibility(1);
		back.setOnClickListener(this);

	}

}
