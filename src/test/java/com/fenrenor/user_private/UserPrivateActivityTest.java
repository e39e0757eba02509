/*
 * Tests the activities that show a bundled HTML page in a WebView. The file extra picks an asset
 * page and the title extra fills the action bar. When the page finishes loading, the args are
 * passed to the page's init function as quoted JavaScript strings. The WebViewClient loads asset
 * links in the same view and hands any other link to an ACTION_VIEW intent.
 */
package com.fenrenor.user_private;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenrenor.R;
import com.fenrenor.background_service.JavaInterface;
import com.fenrenor.user_post.PostDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class UserPrivateActivityTest {
	/**
	 * Every page is loaded from this asset folder as its name plus .html.
	 */
	private static final String BASE = "file:///android_asset/phpwind-native-h5/";

	@Test
	public void pageLoadsWithTitleArgsAndBridge() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserPrivateActivity.class)
				.putExtra(UserPrivateActivity.HTMLFILE, "mySpace").putExtra(UserPrivateActivity.HTMLTITLE, "My posts")
				.putExtra(UserPrivateActivity.HTMLARGS, new String[] {"7", "it's\\%"});
		UserPrivateActivity a = Robolectric.buildActivity(UserPrivateActivity.class, intent).setup().get();
		WebView wv = (WebView) a.findViewById(R.id.user_webView);
		ShadowWebView sw = shadowOf(wv);
		assertEquals(BASE + "mySpace.html", sw.getLastLoadedUrl());
		assertEquals("My posts", ((TextView) a.getSupportActionBar().getCustomView().findViewById(R.id.title_textView)).getText().toString());
		// The JavaScript bridge is registered as NativeInterface and reports the configured forum
		// base url.
		assertEquals("http://127.0.0.1:8800/", ((JavaInterface) sw.getJavascriptInterface("NativeInterface")).getPhpwindUrl());
		WebViewClient client = sw.getWebViewClient();
		client.onPageFinished(wv, BASE + "mySpace.html");
		// Each arg is single-quoted. Quotes and backslashes get a backslash in front and % becomes
		// %25, so it's\% turns into it\'s\\%25.
		assertEquals("javascript:init('7','it\\'s\\\\%25')", sw.getLastLoadedUrl());

		// A link into the asset folder loads in the same view and is reported as handled.
		assertTrue(client.shouldOverrideUrlLoading(wv, BASE + "postDetail.html?id=3"));
		assertEquals(BASE + "postDetail.html?id=3", sw.getLastLoadedUrl());
		// Any other link is also reported as handled, but it is opened with an ACTION_VIEW intent.
		assertTrue(client.shouldOverrideUrlLoading(wv, "http://example.org/"));
		Intent out = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals(Uri.parse("http://example.org/"), out.getData());
	}

	@Test
	public void postPageWithoutArgsCallsPlainInit() {
		// With no html_args extra, init is called with no arguments.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class).putExtra("html_file", "postDetail");
		PostDetailActivity a = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
		WebView wv = (WebView) a.findViewById(R.id.user_webView);
		shadowOf(wv).getWebViewClient().onPageFinished(wv, BASE + "postDetail.html");
		assertEquals("javascript:init()", shadowOf(wv).getLastLoadedUrl());
	}
}
