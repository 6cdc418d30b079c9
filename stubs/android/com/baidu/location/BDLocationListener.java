// Stand-in for Baidu's location SDK (no positioning service here): receives location reports.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
