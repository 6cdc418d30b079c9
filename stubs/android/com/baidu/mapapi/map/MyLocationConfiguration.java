// Stand-in for Baidu's map SDK (renderer and device not available here): the location display mode.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
	public enum LocationMode {
		NORMAL
	}
}
