package com.fenrenor.common_utils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The picture cache folder: pictures fetched since the last sync() are written there by it.
 */
public class PictureStorageService {
	private static PictureStorageService sinstance = null;
	private final Map<String, byte[]> mpending = new HashMap<String, byte[]>();

	public static synchronized PictureStorageService getInstance() {
		if (sinstance == null) {
			sinstance = new PictureStorageService();
		}
		return sinstance;
	}

	public File file(String url) {
		try {
			File dir = new File(GlobalConfigure.getInstance().getCacheDir(), "pictures");
			dir.mkdirs();
			return new File(dir, URLEncoder.encode(url, "UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}

	public synchronized void add(String url, byte[] data) {
		mpending.put(url, data);
	}

	public void sync() {
		Map<String, byte[]> pending;
		synchronized (this) {
			pending = new HashMap<String, byte[]>(mpending);
			mpending.clear();
		}
		for (Map.Entry<String, byte[]> e : pending.entrySet()) {
			try (FileOutputStream out = new FileOutputStream(file(e.getKey()))) {
				out.write(e.getValue());
			} catch (Exception ex) {
			}
		}
	}
}
