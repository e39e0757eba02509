package com.fenrenor.common_ui;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.fenrenor.common_utils.CacheService;

/**
 * One picture full screen, from an http url or a file path; a tap closes it.
 */
public class PictureViewActivity extends Activity implements CacheService.CacheServiceCallBack {
	public static final String PARAM_PICTURE_URL = "picture_url";
	private ImageView mimage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mimage = new ImageView(this);
		mimage.setBackgroundColor(Color.BLACK);
		mimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(mimage);
		String url = getIntent().getStringExtra(PARAM_PICTURE_URL);
		if (URLUtil.isHttpUrl(url)) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			Drawable d = CacheService.getInstance().getImage(url, dm.widthPixels, dm.heightPixels, this);
			if (d != null) {
				mimage.setImageDrawable(d);
			}
		} else if (url != null) {
			mimage.setImageBitmap(BitmapFactory.decodeFile(url));
		}
	}

	@Override
	public void loadImageCallBack(String url, Drawable drawable) {
		mimage.setImageDrawable(drawable);
	}
}
