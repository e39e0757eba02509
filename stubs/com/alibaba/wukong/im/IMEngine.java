// Plain stand-in for the outside Wukong IM SDK (in memory).
package com.alibaba.wukong.im;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.HashMap;
import java.util.Map;

public class IMEngine {
	static Context ctx;
	private static final Map<Class<?>, Object> services = new HashMap<>();

	public static void setUserAvailable(boolean available) {} // every user may chat in memory

	public static void launch(Context c) { ctx = c.getApplicationContext(); }

	public static synchronized <T> T getIMService(Class<T> c) {
		Object s = services.get(c);
		if (s == null) try {
			services.put(c, s = c.getConstructor().newInstance());
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(c.getName(), e);
		}
		return c.cast(s);
	}

	static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
