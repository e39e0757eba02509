// Plain stand-in for the outside UT analytics SDK.
package com.ut.mini.crashhandler;

import java.util.Map;

public interface IUTCrashCaughtListner {
	Map<String, String> onCrashCaught(Thread thread, Throwable error);
}
