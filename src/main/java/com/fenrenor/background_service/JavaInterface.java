package com.fenrenor.background_service;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.fenrenor.common_utils.GlobalConfigure;

/**
 * Page bridge object of the H5 pages, added to their WebView as "NativeInterface". It gives the
 * pages the forum base url and the logged-in user's security key for their api calls.
 */
public class JavaInterface {

	private Activity mactivity;

	public JavaInterface(Activity activity) {
		mactivity = activity;
	}

	@JavascriptInterface
	public String getPhpwindUrl() {
		return GlobalConfigure.getInstance().getPhpwindUrl();
	}

	@JavascriptInterface
	public String getSecurityKey() {
		return GlobalConfigure.getInstance().getConfigureService().getSecurityKey();
	}
}
