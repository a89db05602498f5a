package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's result (not available): filled by LocationClient from a
 * platform fix; 61 = GPS fix, 161 = network fix, 62 = no fix. No POI data.
 */
public class BDLocation {
	int locType;
	String time;
	String addrStr;
	double latitude;
	double longitude;
	float radius;

	public int getLocType() {
		return locType;
	}

	public String getTime() {
		return time;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public boolean hasPoi() {
		return false;
	}

	public String getPoi() {
		return null;
	}
}
