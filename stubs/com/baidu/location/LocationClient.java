/*
 * Each start registers this client for updates from the usable providers, and each fix that
 * arrives while started turns into a new BDLocation sent to a copy of the listener list, so a
 * listener registered during a report first hears the next one; stop clears the flag so late
 * platform callbacks are dropped.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Baidu location SDK's client (not available): reports the platform
 * LocationManager's fixes (GPS and network providers, on the main thread) with the Geocoder's
 * address, and coordinates unchanged.
 */
public class LocationClient implements LocationListener {
	private final LocationManager manager;
	private final Geocoder geocoder;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		geocoder = new Geocoder(context);
	}

	public void setAK(String ak) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	/** Listens to the providers; reports the last known fix, or type 62 when no provider can be used. */
	public void start() {
		started = true;
		boolean listening = false;
		for (String provider : providers()) {
			try {
				manager.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
				listening = true;
			} catch (SecurityException e) {
			}
		}
		if (!listening) {
			BDLocation none = new BDLocation();
			none.locType = 62;
			report(none);
		} else {
			requestLocation();
		}
	}

	public void stop() {
		started = false;
		manager.removeUpdates(this);
	}

	/** Reports the newest last known fix; without one the next update is reported when it comes. */
	public void requestLocation() {
		Location best = null;
		for (String provider : providers()) {
			try {
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime()))
					best = l;
			} catch (SecurityException e) {
			}
		}
		if (best != null)
			onLocationChanged(best);
	}

	private List<String> providers() {
		List<String> result = new ArrayList<String>();
		List<String> all = manager.getAllProviders();
		if (option.openGps && all.contains(LocationManager.GPS_PROVIDER))
			result.add(LocationManager.GPS_PROVIDER);
		if (all.contains(LocationManager.NETWORK_PROVIDER))
			result.add(LocationManager.NETWORK_PROVIDER);
		return result;
	}

	private void report(BDLocation location) {
		location.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
			listener.onReceiveLocation(location);
	}

	@Override
	public void onLocationChanged(Location fix) {
		if (!started)
			return;
		BDLocation location = new BDLocation();
		location.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? 61 : 161;
		location.latitude = fix.getLatitude();
		location.longitude = fix.getLongitude();
		location.radius = fix.getAccuracy();
		if ("all".equals(option.addrType) && Geocoder.isPresent()) {
			try {
				List<Address> found = geocoder.getFromLocation(location.latitude, location.longitude, 1);
				if (found != null && !found.isEmpty())
					location.addrStr = found.get(0).getAddressLine(0);
			} catch (Exception e) {
			}
		}
		report(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
