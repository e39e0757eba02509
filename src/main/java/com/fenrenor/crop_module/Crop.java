package com.fenrenor.crop_module;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Starts the crop screen for a picture; its result comes back as REQUEST_CROP.
 */
public class Crop {
	public static final int REQUEST_CROP = 6709;
	private Intent mintent = new Intent();

	public Crop(Uri source) {
		mintent.setData(source);
	}

	public Crop output(Uri out) {
		mintent.putExtra(MediaStore.EXTRA_OUTPUT, out);
		return this;
	}

	public Crop asSquare() {
		mintent.putExtra(CropImageActivity.SQUARE, true);
		return this;
	}

	public void start(Activity activity) {
		mintent.setClass(activity, CropImageActivity.class);
		activity.startActivityForResult(mintent, REQUEST_CROP);
	}
}
