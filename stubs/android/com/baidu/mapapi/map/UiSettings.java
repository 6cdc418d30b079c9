// Stand-in for Baidu's map SDK (renderer and device not available here): gesture settings, recorded only.
package com.baidu.mapapi.map;

public class UiSettings {
	private boolean rotateGesturesEnabled = true;

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}
}
