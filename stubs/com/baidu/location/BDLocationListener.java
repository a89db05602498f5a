package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener (the SDK itself is not available).
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
