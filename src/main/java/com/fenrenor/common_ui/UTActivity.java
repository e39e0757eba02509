package com.fenrenor.common_ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.fenrenor.common_utils.GlobalConfigure;

/**
 * Base of the app's screens: AppCompat, with the app's typeface in mtf.
 */
public class UTActivity extends AppCompatActivity {
	protected Typeface mtf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mtf = GlobalConfigure.getInstance().getConfigureService().getFont();
	}
}
