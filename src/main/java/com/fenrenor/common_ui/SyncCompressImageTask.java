package com.fenrenor.common_ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.fenrenor.common_utils.Utils;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decodes the picture at the given Uri sampled down, writes it as JPEG to the out Uri, and calls
 * finished(out) on the main thread, or finished(null) when it can't.
 */
public class SyncCompressImageTask extends AsyncTask<Uri, Void, Uri> {
	private static final int MAX_SIZE = 800;
	private Context mcontext;
	private Uri mout;
	private SyncCompressImageTaskListener mlistener;

	public interface SyncCompressImageTaskListener {
		public void finished(Uri outfile);
	}

	public SyncCompressImageTask(Context context, Uri out, SyncCompressImageTaskListener listener) {
		mcontext = context;
		mout = out;
		mlistener = listener;
	}

	@Override
	protected Uri doInBackground(Uri... params) {
		try (InputStream in = mcontext.getContentResolver().openInputStream(params[0]);
				OutputStream out = mcontext.getContentResolver().openOutputStream(mout)) {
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
