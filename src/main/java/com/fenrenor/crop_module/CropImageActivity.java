package com.fenrenor.crop_module;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenrenor.R;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Shows the picture with the part it keeps framed (the largest centred square, or all of it),
 * Save writes that part as JPEG to the output file Uri, Cancel leaves.
 */
public class CropImageActivity extends Activity {
	public static final String SQUARE = "square";
	private Bitmap mbitmap;
	private int mleft, mtop, mwidth, mheight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mbitmap = BitmapFactory.decodeFile(getIntent().getData().getPath());
		if (mbitmap == null) {
			finish();
			return;
		}
		mwidth = mbitmap.getWidth();
		mheight = mbitmap.getHeight();
		if (getIntent().getBooleanExtra(SQUARE, false)) {
			mwidth = mheight = Math.min(mwidth, mheight);
		}
		mleft = (mbitmap.getWidth() - mwidth) / 2;
		mtop = (mbitmap.getHeight() - mheight) / 2;
		Bitmap shown = mbitmap.copy(Bitmap.Config.ARGB_8888, true);
		Paint p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		p.setColor(Color.YELLOW);
		p.setStrokeWidth(Math.max(2, mwidth / 100));
		new Canvas(shown).drawRect(mleft, mtop, mleft + mwidth, mtop + mheight, p);
		ImageView iv = new ImageView(this);
		iv.setImageBitmap(shown);
		LinearLayout buttons = new LinearLayout(this);
		buttons.addView(button(R.string.save));
		buttons.addView(button(R.string.cancel));
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(buttons);
		ll.addView(iv);
		setContentView(ll);
	}

	private Button button(final int text) {
		Button b = new Button(this);
		b.setText(text);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (text == R.string.save) {
					save();
				}
				finish();
			}
		});
		return b;
	}

	private void save() {
		Uri out = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream os = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(mbitmap, mleft, mtop, mwidth, mheight).compress(Bitmap.CompressFormat.JPEG, 90, os);
			setResult(RESULT_OK);
		} catch (Exception e) {
		}
	}
}
