package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's options (not available): only the GPS switch and the
 * address type ("all" = look up the address) have an effect.
 */
public class LocationClientOption {
	boolean openGps;
	String addrType;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setPriority(int priority) {
	}

	public void setCoorType(String coorType) {
	}

	public void disableCache(boolean disable) {
	}

	public void setPoiNumber(int number) {
	}

	public void setPoiDistance(float distance) {
	}

	public void setPoiExtraInfo(boolean extraInfo) {
	}
}
