// Plain stand-in for the outside AMap location SDK, handing on to Android's LocationManager.
package com.amap.api.location;

public class AMapLocException extends Exception {
	private final int errorCode;

	public AMapLocException(int errorCode, String message) { super(message); this.errorCode = errorCode; }

	public int getErrorCode() { return errorCode; }

	public String getErrorMessage() { return getMessage(); }
}
