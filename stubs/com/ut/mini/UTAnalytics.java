// Plain stand-in for the outside UT analytics SDK.
package com.ut.mini;

import android.app.Application;
import android.content.Context;
import com.ut.mini.core.sign.UTSecuritySDKRequestAuthentication;
import com.ut.mini.crashhandler.IUTCrashCaughtListner;

/** Keeps what it is given; nothing is reported anywhere. */
public class UTAnalytics {
	private static final UTAnalytics instance = new UTAnalytics();
	private boolean crashHandler = true, debug;
	private String channel;
	private Context context;
	private Application application;
	private UTSecuritySDKRequestAuthentication authentication;
	private IUTCrashCaughtListner crashListener;

	public static UTAnalytics getInstance() { return instance; }

	public void turnOffCrashHandler() { crashHandler = false; }

	public void turnOnDebug() { debug = true; }

	public void setChannel(String channel) { this.channel = channel; }

	public void setContext(Context context) { this.context = context; }

	public void setAppApplicationInstance(Application application) { this.application = application; }

	public void setRequestAuthentication(UTSecuritySDKRequestAuthentication a) { authentication = a; }

	public void setCrashCaughtListener(IUTCrashCaughtListner l) { crashListener = l; }
}
