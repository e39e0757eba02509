/*
 * Singleton that writes text lines to one log file in a package-named folder on external storage,
 * the file being opened in the constructor. When storage is not mounted or opening fails, no file
 * exists and every log call returns false.
 */
package com.fenrenor.common_utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtils {
	private Context mcontext = null;
	private FileOutputStream mfstream = null;
	private String mlineSep = null;
	private static LogUtils ginstance = null;
	private LogUtils() {
		// GlobalConfigure's onCreate must have run, since its package name names the folder.
		mcontext = GlobalConfigure.getInstance();
		mlineSep = System.getProperty("line.separator");
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				String path = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/" + mcontext.getPackageName();
				File dir = new File(path);
				if(!dir.exists()) {
					dir.mkdir();
				}
				
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
				Date d = new Date();
				String time = format.format(d);
				// The name joins the formatted local time with the epoch milliseconds of the same
				// Date.
				String fileName = "common-" + time + "-" + d.getTime() + ".log";
				mfstream = new FileOutputStream(new File(dir, fileName));
			} catch (Exception e) {
				
			}
		}
	}
	
	public static LogUtils getInstance() {
		if(ginstance == null) {
			ginstance = new LogUtils();
		}
		return ginstance;
	}
	
	/**
	 * Closes the file; the next getInstance() opens a new one.
	 */
	public void close() {
		try {
			if(mfstream != null) {
				mfstream.close();
			}
		} catch (IOException e) {
		}
		ginstance = null;
	}
	
	/**
	 * Returns false when no file was opened or a write throws; text is encoded with the default
	 * charset and followed by the system line separator.
	 */
	public boolean log(final String log) {
		boolean res = false;
		try {
			mfstream.write(log.getBytes());
			mfstream.write(mlineSep.getBytes());
			res = true;
		} catch (Exception e) {
		}
		return res;
	}
}
