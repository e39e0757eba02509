/*
 * Shows one HTML page bundled in the app's assets in a WebView, chosen by the HTMLFILE extra, with
 * HTMLTITLE as the bar title. JavaScript is on, and a JavaInterface object is exposed to the page
 * as NativeInterface. When a page finishes loading, MyWebViewClient calls its init function with
 * the HTMLARGS strings as quoted arguments. Links inside the asset folder stay in the view, and
 * others go to an ACTION_VIEW activity.
 */
package com.fenrenor.user_private;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrenor.R;
import com.fenrenor.background_service.JavaInterface;
import com.fenrenor.common_ui.UTActivity;

public class UserPrivateActivity extends UTActivity {

	/**
	 * Intent extra keys that callers such as UserActivity fill before starting this screen.
	 */
	public static final String HTMLFILE = "html_file";
	public static final String HTMLTITLE = "title";
	public static final String HTMLARGS = "html_args";
	
	private static final String H5_BASE_URL = "file:///android_asset/phpwind-native-h5/";
	
	private WebView mh5WV;
	private String mtitle;
	private String [] margs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.user_private);
		
		mh5WV = (WebView) this.findViewById(R.id.user_webView);
		mh5WV.setWebViewClient(new MyWebViewClient());
		mh5WV.getSettings().setJavaScriptEnabled(true);
		mh5WV.addJavascriptInterface(new JavaInterface(this),
				"NativeInterface");
		mh5WV.setVerticalScrollBarEnabled(true);
		mh5WV.setHorizontalScrollBarEnabled(true);
		
		initWebView();
		
		Toolbar actionbar = (Toolbar)findViewById(R.id.actionBar);
	    this.setSupportActionBar(actionbar);
	    this.getSupportActionBar().setDisplayShowTitleEnabled(false);	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBar bar = getSupportActionBar();
		bar.setHomeButtonEnabled(false);
		bar.setDisplayShowCustomEnabled(true);
		
		View customMenu = LayoutInflater.from(this).inflate(R.layout.common_menu, null);
		ActionBar.LayoutParams lp  = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		bar.setCustomView(customMenu, lp);
		TextView titleTV = (TextView)customMenu.findViewById(R.id.title_textView);
		titleTV.setTypeface(mtf);
		titleTV.setText(mtitle);
		ImageView backIV = (ImageView)customMenu.findViewById(R.id.back_imageView);
		backIV.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				UserPrivateActivity.this.setResult(RESULT_CANCELED, null);
				UserPrivateActivity.this.finish();
			}
			
		});
		
		return super.onCreateOptionsMenu(menu);
	}
	
	private void initWebView() {
		Intent sender = getIntent();
		// Read during onCreate, before onCreateOptionsMenu uses mtitle; a missing title becomes an
		// empty string.
		mtitle = sender.getStringExtra(HTMLTITLE);
		if (mtitle == null)
			mtitle = "";
		String filename = sender.getStringExtra(HTMLFILE);
		margs = sender.getStringArrayExtra(HTMLARGS);
		String url = H5_BASE_URL + filename + ".html";
		
		mh5WV.loadUrl(url);
	}
	
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links inside the asset folder that contain no ".." load in this view; every other
			// link goes to another app. The method always returns true, so the WebView itself
			// never follows a link.
			if (url != null && url.startsWith(H5_BASE_URL) && !url.contains("..")) {
				view.loadUrl(url);
				return true;
			}
			// A link that no app can open is silently dropped.
			if (url != null) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// no application can open this link
				}
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Without arguments init is called with none; this runs after every finished page,
			// including pages opened through in-folder links.
			if (margs == null) {
				mh5WV.loadUrl("javascript:init()");
			}
			else {
				String pms = "";
				for (String nr : margs) {
					// Each argument is put between single quotes, with backslashes and quotes
					// escaped for the script and "%" for the URL. For example, ["7","it's"]
					// becomes init('7','it\'s').
					String s = "'" + nr.replace("\\", "\\\\").replace("'", "\\'").replace("%", "%25") + "',";
					pms += s;
				}
				// Drops the trailing comma; when pms is still empty the length check skips this
				// step.
				if (pms.length() > 1) {
					pms = pms.substring(0, pms.length()-1);  //去掉最后一个逗号，不然报错
				}
				
				mh5WV.loadUrl("javascript:init(" + pms + ")");
			}
		}
	}
}
