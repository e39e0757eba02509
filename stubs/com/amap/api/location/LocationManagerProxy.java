// Plain stand-in for the outside AMap location SDK, handing on to Android's LocationManager.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
	private final LocationManager manager;
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<>();

	private LocationManagerProxy(Context c) { manager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE); }

	public static LocationManagerProxy getInstance(Context c) { return new LocationManagerProxy(c); }

	/** Asks Android's network provider; minTime -1 asks for a single fix. */
	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener l) {
		removeUpdates(l);
		LocationListener w = new LocationListener() {
			public void onLocationChanged(Location x) { l.onLocationChanged(new AMapLocation(x)); }
			public void onStatusChanged(String p, int status, Bundle extras) { l.onStatusChanged(p, status, extras); }
			public void onProviderEnabled(String p) { l.onProviderEnabled(p); }
			public void onProviderDisabled(String p) { l.onProviderDisabled(p); }
		};
		try {
			// The provider argument is never used, so every request goes to Android's network
			// provider; the AMap SDK instead uses satellite fixes when asked for the GPS provider.
			if (minTime == -1) manager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, w, Looper.getMainLooper());
			else manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, w, Looper.getMainLooper());
			listeners.put(l, w);
		} catch (SecurityException | IllegalArgumentException e) {
			// no location permission or no network provider: no fixes arrive
		}
	}

	public void removeUpdates(AMapLocationListener l) {
		LocationListener w = listeners.remove(l);
		if (w != null) manager.removeUpdates(w);
	}

	public void destory() {
		for (LocationListener w : listeners.values()) manager.removeUpdates(w);
		listeners.clear();
	}
}
