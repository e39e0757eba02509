package com.fenrenor.common_utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Pictures by url: from memory at once, else fetched in the background (from the cache folder or
 * the network) and handed to the callback on the main thread.
 */
public class CacheService {
	private static CacheService sinstance = null;
	private final Map<String, Bitmap> mmemory = new HashMap<String, Bitmap>();
	private final Handler mhandler = new Handler(Looper.getMainLooper());

	public interface CacheServiceCallBack {
		public void loadImageCallBack(String url, Drawable drawable);
	}

	public static synchronized CacheService getInstance() {
		if (sinstance == null) {
			sinstance = new CacheService();
		}
		return sinstance;
	}

	/**
	 * Returns the picture sampled down to about w x h when it is in memory, else null, and then
	 * cb gets it (or null when it can't be had).
	 */
	public Drawable getImage(final String url, final int w, final int h, final CacheServiceCallBack cb) {
		final String key = url + "@" + w + "x" + h;
		Bitmap bm;
		synchronized (mmemory) {
			bm = mmemory.get(key);
		}
		if (bm != null) {
			return new BitmapDrawable(GlobalConfigure.getInstance().getResources(), bm);
		}
		GlobalConfigure.getInstance().getBackThreadManager().post(new Runnable() {
			@Override
			public void run() {
				Bitmap b = null;
				try {
					File f = PictureStorageService.getInstance().file(url);
					byte[] data = f.exists() ? Files.readAllBytes(f.toPath()) : download(url);
					b = Utils.decodeSampled(data, w, h);
					if (b != null) {
						synchronized (mmemory) {
							mmemory.put(key, b);
						}
						if (!f.exists()) {
							PictureStorageService.getInstance().add(url, data);
						}
					}
				} catch (Exception e) {
				}
				final Drawable d = b == null ? null : new BitmapDrawable(GlobalConfigure.getInstance().getResources(), b);
				mhandler.post(new Runnable() {
					@Override
					public void run() {
						cb.loadImageCallBack(url, d);
					}
				});
			}
		});
		return null;
	}

	private static byte[] download(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(10000);
		c.setReadTimeout(20000);
		try (InputStream in = c.getInputStream()) {
			return Utils.readBytes(in);
		} finally {
			c.disconnect();
		}
	}
}
