/*
 * Application subclass that holds the build configuration and the shared services for the whole
 * process. onCreate publishes this instance through the static getInstance, reads
 * app_build_configure.xml into the website, phpwind, version, home page and wdm key fields, then
 * starts the security, analytics, crash-log and IM components and builds the services other code
 * reaches through the getters. A timer then calls PictureStorageService.sync repeatedly on a
 * background thread. Values missing from the XML stay null, or 1 for the home page.
 */
package com.fenrenor.common_utils;

import android.app.Application;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.widget.Toast;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.initialize.IInitializeComponent;
import com.alibaba.wukong.im.IMEngine;
import com.fenrenor.R;
import com.fenrenor.background_service.BackThreadManager;
import com.fenrenor.background_service.CrashHandler;
import com.ut.mini.UTAnalytics;
import com.ut.mini.core.sign.UTSecuritySDKRequestAuthentication;
import com.ut.mini.crashhandler.IUTCrashCaughtListner;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GlobalConfigure extends Application implements IUTCrashCaughtListner {
	
	/**
	 * Set in onCreate; before the system calls it, getInstance returns null, so dependents such as
	 * FaceMapLoader must run after application start.
	 */
	private static GlobalConfigure sinstance = null;
	//website
	private String mwebsite = null;
	private String mwebsiteID = null;
	private String mphpwindUrl = null;
	private String mversion = null;
	private String mwdmKey = null;
	
	//default page
	private int mfirstPage = 1;
	
	private ConfigureService mcs;
	private StorageService mss;
	private BackThreadManager mbtManager;
	private PictureStorageService mpss;
	private CacheService mcache;
	private Timer mtimerTask = null;
	private LogUtils mlu = null;
	
	
	public static GlobalConfigure getInstance() {
		return sinstance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Assigned first so that code run later in onCreate, including the services it constructs,
		// can reach this instance through getInstance.
		sinstance = this;
		
		try {
			Resources resources = getApplicationContext().getResources();
			XmlResourceParser xrp = resources.getXml(R.xml.app_build_configure);
			int eventType = xrp.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT) {
				switch(eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				
				case XmlPullParser.START_TAG: {
						String tag = xrp.getName();
						if(tag.equals("website")) {
							// Attributes are read by position: website needs url first and id
							// second.
							String attr = xrp.getAttributeName(0);
							if(attr != null && attr.equals("url")) {
								mwebsite = xrp.getAttributeValue(0);
							}
							
							attr = xrp.getAttributeName(1);
							if(attr != null && attr.equals("id")) {
								mwebsiteID = xrp.getAttributeValue(1);
							}
						} else if(tag.equals("phpwind")) {
							String attr = xrp.getAttributeName(0);
							if(attr != null && attr.equals("url")) {
								mphpwindUrl = xrp.getAttributeValue(0);
							}
						} else if(tag.equals("version")) {
							// nextText returns the element's text and leaves the parser on its end
							// tag, from where next() continues.
							mversion = xrp.nextText();
						} else if(tag.equals("client")) {
							// home must be the client tag's second attribute; a non-numeric value
							// makes parseInt throw, and the catch below then stops reading any
							// later tags.
							String attr = xrp.getAttributeName(1);
							if(attr != null && attr.equals("home")) {
								mfirstPage = Integer.parseInt(xrp.getAttributeValue(1));
							}
						} else if(tag.equals("wdm")) {
							String attr = xrp.getAttributeName(0);
							if(attr != null && attr.equals("appkey")) {
								mwdmKey = xrp.getAttributeValue(0);
							}
						}
					}
					break;
				}
				
				eventType = xrp.next();
			}
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		}

		// A parse failure above only ends reading: fields keep what was read and startup goes on.
		// initUT runs after parsing because it passes mwdmKey to the request authentication.
		initSecurityGuard();
		initUT();
		initCrashLog();
		mcs = new ConfigureService(this);
		mss = new StorageService(this);
		mbtManager = new BackThreadManager(this);
		mcache = CacheService.getInstance();
		mpss = PictureStorageService.getInstance();
		initIM();
		
		
		//启动同步线程
		mtimerTask = new Timer();
		// First sync after 3000 ms, then every 5000 ms, on the Timer's own thread rather than the
		// main thread.
		mtimerTask.schedule(new TimerTask() {

			@Override
			public void run() {
				PictureStorageService.getInstance().sync();
			}
			
		}, 3000, 5000);
	}
	
	/**
	 * Releases the storage service and background thread manager; the sync timer is not cancelled
	 * here.
	 */
	public void close() {
		mss.close();
		mbtManager.close();
	}

	public String getWebSite() {
		return mwebsite;
	}
	
	public String getWebSiteID() {
		return mwebsiteID;
	}
	
	public int getFirstPage() {
		return mfirstPage;
	}
	
	public String getPhpwindUrl() {
		return mphpwindUrl;
	}
	
	public ConfigureService getConfigureService() {
		return mcs;
	}
	
	public StorageService getStorageService() {
		return mss;
	}
	
	public BackThreadManager getBackThreadManager() {
		return mbtManager;
	}
	
	public PictureStorageService getPictureStorageService() {
		return mpss;
	}
	
	/**
	 * Text of the version tag, or null if the tag was absent or parsing stopped before it.
	 */
	public String getVesion() {
		return mversion;
	}
	
	/**
	 * True only when the initializer returns 0; a nonzero code is printed to standard output and a
	 * SecException is shown as a toast. onCreate ignores the result.
	 */
	private boolean initSecurityGuard() {
		boolean res = false;
		try {
			IInitializeComponent initializer = SecurityGuardManager.getInitializer();
			int ret = initializer.initialize(getApplicationContext());
			if(ret != 0) {
				System.out.println("initialize fail");
			} else {
				res = true;
			}
		} catch (SecException e) {
			Toast.makeText(getApplicationContext(), e.getErrorCode() + ":" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		
		return res;
	}
	
	private void initIM() {
		IMEngine.setUserAvailable(true);
		IMEngine.launch(this);
	}
	
	private void initUT() {
		// The analytics library's own crash handler is turned off; crash capture is set up
		// separately in initCrashLog.
		UTAnalytics.getInstance().turnOffCrashHandler();
		UTAnalytics.getInstance().turnOnDebug();
		
		UTAnalytics.getInstance().setChannel("");
		UTAnalytics.getInstance().setContext(this);
		UTAnalytics.getInstance().setAppApplicationInstance(this);
		
		// mwdmKey is null here when the XML had no wdm tag or parsing stopped before it.
		UTSecuritySDKRequestAuthentication authImpl = new UTSecuritySDKRequestAuthentication(mwdmKey);
		UTAnalytics.getInstance().setRequestAuthentication(authImpl);
		
		UTAnalytics.getInstance().setCrashCaughtListener(this);
	}
	
	private void initCrashLog() {
		CrashHandler chandler = CrashHandler.getInstance();
		chandler.init(this);
	}
	
	@Override
	public Map<String, String> onCrashCaught(Thread thread, Throwable ex) {
		Map<String, String> crashInfo = new HashMap<String, String>();
		crashInfo.put("memory_size", "512k");
		return crashInfo;
	}

}
