// Stand-in for Baidu's map SDK (renderer and device not available here): keeps overlays, listeners and the map status; markers are tappable icons on the surface.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	private static final int CELL = 44;
	private final FrameLayout surface;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;
	private OnMapLoadedCallback loadedCallback;
	private boolean loaded;
	private boolean myLocationEnabled;
	private LatLng center = new LatLng(39.915, 116.404);
	private float zoom = 12;
	private View infoWindowView;

	BaiduMap(FrameLayout surface) {
		this.surface = surface;
		surface.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mapClickListener != null) {
					// Passes the current centre, not the tapped point, unlike Baidu's map.
					mapClickListener.onMapClick(center);
				}
			}
		});
	}

	void loaded() {
		loaded = true;
		if (loadedCallback != null) {
			loadedCallback.onMapLoaded();
		}
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		loadedCallback = callback;
		if (loaded) {
			callback.onMapLoaded();
		}
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMapStatus(MapStatusUpdate update) {
		center = update.target;
		if (update.zoom != null) {
			zoom = update.zoom;
		}
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public Overlay addOverlay(OverlayOptions options) {
		// Markers fill a 7-column grid of 44-pixel cells in the order they are added and their
		// position is ignored, unlike Baidu's map, which draws them at their coordinates.
		MarkerOptions o = (MarkerOptions) options;
		final Marker marker = new Marker(o.position);
		int i = markers.size();
		markers.add(marker);
		ImageView view = new ImageView(surface.getContext());
		view.setImageBitmap(o.icon.bitmap);
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(CELL - 4, CELL - 4);
		lp.leftMargin = CELL * (i % 7);
		lp.topMargin = CELL * (i / 7);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (markerClickListener != null) {
					markerClickListener.onMarkerClick(marker);
				}
			}
		});
		marker.view = view;
		surface.addView(view, lp);
		return marker;
	}

	public void clear() {
		for (Marker m : markers) {
			surface.removeView(m.view);
		}
		markers.clear();
		hideInfoWindow();
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindowView = window.view;
		// The window's position and yOffset are ignored, and it always sits at the bottom centre.
		surface.addView(infoWindowView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	}

	public void hideInfoWindow() {
		if (infoWindowView != null) {
			surface.removeView(infoWindowView);
			infoWindowView = null;
		}
	}
}
