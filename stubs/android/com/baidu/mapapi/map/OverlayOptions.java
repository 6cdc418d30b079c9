// Stand-in for Baidu's map SDK (renderer and device not available here): what an overlay is built from.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
