// Stand-in for Baidu's map SDK (renderer and device not available here): child 0 is the surface showing the markers, child 1 the logo; no geography is drawn.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MapView extends FrameLayout {
	private final BaiduMap map;
	private boolean laidOut;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		FrameLayout surface = new FrameLayout(context);
		addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		TextView logo = new TextView(context);
		logo.setText("Baidu");
		addView(logo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM));
		map = new BaiduMap(surface);
	}

	public BaiduMap getMap() {
		return map;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!laidOut) {
			laidOut = true;
			post(new Runnable() {
				public void run() {
					map.loaded();
				}
			});
		}
	}

	/**
	 * These are empty here, but in Baidu's SDK they drive the map renderer's lifecycle.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
