package com.fenrenor.common_ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenrenor.R;

import java.io.File;
import java.util.ArrayList;

/**
 * A grid of the device's pictures (jpg and png under the public DCIM and Pictures folders). A tap
 * picks or drops one, up to "MAX_IMAGES"; OK returns the picked paths as "realpic".
 */
public class SelectPictureActivity extends Activity {
	private ArrayList<String> mpictures = new ArrayList<String>();
	private ArrayList<String> mpicked = new ArrayList<String>();
	private int mmax;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mmax = getIntent().getIntExtra("MAX_IMAGES", Integer.MAX_VALUE);
		findPictures(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		findPictures(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		final int size = (int) (100 * getResources().getDisplayMetrics().density);
		final GridView grid = new GridView(this);
		grid.setColumnWidth(size);
		grid.setNumColumns(GridView.AUTO_FIT);
		grid.setAdapter(new ArrayAdapter<String>(this, 0, mpictures) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView iv = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
				iv.setLayoutParams(new GridView.LayoutParams(size, size));
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setPadding(6, 6, 6, 6);
				BitmapFactory.Options op = new BitmapFactory.Options();
				op.inSampleSize = 8;
				Bitmap bm = BitmapFactory.decodeFile(getItem(position), op);
				iv.setImageBitmap(bm);
				iv.setBackgroundColor(mpicked.contains(getItem(position)) ? Color.rgb(0, 120, 215) : Color.TRANSPARENT);
				return iv;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = mpictures.get(position);
				if (!mpicked.remove(path) && mpicked.size() < mmax) {
					mpicked.add(path);
				}
				((ArrayAdapter<?>) grid.getAdapter()).notifyDataSetChanged();
			}
		});
		Button ok = new Button(this);
		ok.setText(R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putStringArrayListExtra("realpic", mpicked));
				finish();
			}
		});
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(ok);
		ll.addView(grid);
		setContentView(ll);
	}

	private void findPictures(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			String name = f.getName().toLowerCase();
			if (f.isDirectory()) {
				findPictures(f);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				mpictures.add(f.getPath());
			}
		}
	}
}
