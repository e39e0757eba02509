// Plain stand-in for the outside AMap location SDK, handing on to Android's LocationManager.
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

/** An Android location; the address parts come from its extras (null when absent). */
public class AMapLocation extends Location {
	public AMapLocation(Location l) {
		super(l);
		setProvider(LocationProviderProxy.AMapNetwork);
	}

	public AMapLocException getAMapException() { return new AMapLocException(0, "success"); }

	public String getProvince() { return extra("province"); }

	public String getCity() { return extra("city"); }

	public String getAdCode() { return extra("adcode"); }

	public String getCityCode() { return extra("citycode"); }

	private String extra(String key) {
		Bundle b = getExtras();
		return b == null ? null : b.getString(key);
	}
}
