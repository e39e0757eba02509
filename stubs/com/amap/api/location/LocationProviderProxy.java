// Plain stand-in for the outside AMap location SDK, handing on to Android's LocationManager.
package com.amap.api.location;

public class LocationProviderProxy {
	public static final String AMapNetwork = "lbs";
}
