// Stand-in for Baidu's map SDK (renderer and device not available here): a point of interest tapped on the map (never produced here).
package com.baidu.mapapi.map;

public class MapPoi {
}
