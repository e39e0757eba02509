// Plain stand-in for the outside UT analytics SDK.
package com.ut.mini.core.sign;

public class UTSecuritySDKRequestAuthentication {
	private final String appKey;

	public UTSecuritySDKRequestAuthentication(String appKey) { this.appKey = appKey; }
}
