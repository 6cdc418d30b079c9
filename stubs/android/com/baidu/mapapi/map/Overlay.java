// Stand-in for Baidu's map SDK (renderer and device not available here): an object added to the map.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
