package com.fenrenor.common_ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.fenrenor.common_utils.Utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decodes the picture at the given file Uri sampled down, writes it as JPEG to the out file Uri, and calls
 * finished(out) on the main thread, or finished(null) when it can't.
 */
public class SyncCompressImageTask extends AsyncTask<Uri, Void, Uri> {
	private static final int MAX_SIZE = 800;
	private Uri mout;
	private SyncCompressImageTaskListener mlistener;

	public interface SyncCompressImageTaskListener {
		public void finished(Uri outfile);
	}

	public SyncCompressImageTask(Context context, Uri out, SyncCompressImageTaskListener listener) {
		mout = out;
		mlistener = listener;
	}

	@Override
	protected Uri doInBackground(Uri... params) {
		try (InputStream in = new FileInputStream(params[0].getPath()); OutputStream out = new FileOutputStream(mout.getPath())) {
			Bitmap bm = Utils.decodeSampled(Utils.readBytes(in), MAX_SIZE, MAX_SIZE);
			return bm != null && bm.compress(Bitmap.CompressFormat.JPEG, 90, out) ? mout : null;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Uri result) {
		mlistener.finished(result);
	}
}
