/*
 * Tracks the device's last known location as a text name plus area and city codes, shared
 * statically by all instances. The constructor seeds that state from values stored in
 * ConfigureService, activate asks the location proxy for network updates, and onLocationChanged
 * turns each good result into a new triple. close writes a complete triple back to
 * ConfigureService, and deactivate stops the updates. setLocation accepts only complete triples.
 */
package com.fenrenor.common_utils;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;

public class LocationService implements AMapLocationListener{
	private Activity mContext;
	private LocationManagerProxy mlmp;
	private static final String LOCATION = "location";
	private static final String ADCODE = "adcode";
	private static final String CITYCODE = "citycode";
	/**
	 * Static, so every instance and getLocation share one last known location, guarded by the
	 * synchronized static methods.
	 */
	private static String slocation;
	private static String sadCode;
	private static String scityCode;
	
	public static class LocationInfo {
		public String location;
		public String adCode;
		public String cityCode;
	}
	
	public LocationService(Activity ctx) {
		mlmp = null;
		mContext = ctx;
		
		// Missing values become "" because setLocation calls isEmpty on location, which would fail
		// on null.
		String location = GlobalConfigure.getInstance().getConfigureService().getConfigure(LOCATION);
		if(location == null) {
			location = "";
		}
		String adcode = GlobalConfigure.getInstance().getConfigureService().getConfigure(ADCODE);
		if(adcode == null) {
			adcode = "";
		}
		String citycode = GlobalConfigure.getInstance().getConfigureService().getConfigure(CITYCODE);
		if(citycode == null) {
			citycode = "";
		}
		// Stored values apply only when all three are non-empty; otherwise the shared fields keep
		// their prior values, which are null in a fresh process.
		setLocation(location, adcode, citycode);
	}

	/**
	 * Does nothing while a proxy already exists; the request registers this object as the listener
	 * for network-provider updates.
	 */
	public void activate() {
		if(mlmp == null) {
			mlmp = LocationManagerProxy.getInstance(mContext);
			mlmp.requestLocationData(LocationProviderProxy.AMapNetwork, -1, 100, this);
		}
	}
	
	/**
	 * Clearing mlmp lets a later activate create and register a new proxy.
	 */
	public synchronized void deactivate() {
		if(mlmp != null) {
			mlmp.removeUpdates(this);
			mlmp.destory();
		}
		mlmp = null;
	}
	
	/**
	 * Only a complete location is written back, so the next constructor can seed from it.
	 */
	public void close() {
		LocationInfo li = getLocation();
		if(li.location != null && !li.location.isEmpty() && li.adCode != null && !li.adCode.isEmpty() 
			&& li.cityCode != null && !li.cityCode.isEmpty()) {
			GlobalConfigure.getInstance().getConfigureService().setConfigure(LOCATION, li.location);
			GlobalConfigure.getInstance().getConfigureService().setConfigure(ADCODE, li.adCode);
			GlobalConfigure.getInstance().getConfigureService().setConfigure(CITYCODE, li.cityCode);
		}
	}

	/**
	 * Returns a new object on each call, so callers get three values read together under the lock;
	 * they may all be null before any complete location.
	 */
	public static synchronized LocationInfo getLocation() {
		LocationInfo li = new LocationInfo();
		li.location = slocation;
		li.adCode = sadCode;
		li.cityCode = scityCode;
		return li;
	}
	
	/**
	 * The platform Location callbacks do nothing; only the AMapLocation overload below updates
	 * state.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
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

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// A result is used only when it is non-null and its exception's error code is 0.
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
            // 获取位置信息
            String loc = "";
            // Results from other providers are ignored. Province and city are joined without a
            // separator: "Zhejiang" and "Hangzhou" give "ZhejiangHangzhou".
            if(LocationProviderProxy.AMapNetwork.equals(amapLocation.getProvider())) {
            	if(amapLocation.getProvince() != null) {
            		loc += amapLocation.getProvince();
            	}
            	
            	if(amapLocation.getCity() != null) {
            		loc += amapLocation.getCity();
            	}
            	
            	String adCode = amapLocation.getAdCode();
            	String cityCode = amapLocation.getCityCode();
            	setLocation(loc, adCode, cityCode);
            }
        } else {
        	// Logs the error message, or null when no result object arrived.
        	Log.e("GAODE LBS" , "Errcode:" + (amapLocation == null ? null : amapLocation.getAMapException().getErrorMessage()));
        }
	}
	
	private synchronized static void setLocation(String location, String adCode, String cityCode) {
		// The update is all-or-nothing, so a partial result (a code empty or missing) never
		// overwrites a complete earlier one.
		if(!location.isEmpty() && !TextUtils.isEmpty(adCode) && !TextUtils.isEmpty(cityCode)) {
			slocation = location;
			sadCode = adCode;
			scityCode = cityCode;
		}
	}

}
