/*
 * Shared constants, plus a helper that sets a Baidu map to the default centre at zoom level 12 in
 * one update.
 */
package com.torvalia.venture.common;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;

public class Constants {

	/**
	 * Public and not final, so any code can reassign it.
	 */
	public static String UPDATE_TEMP_PATH = "/venture";

	/** 默认地图中心：哈尔滨 */
	public static void mapCenter(BaiduMap map) {
		map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(45.75, 126.63), 12));
	}
}
