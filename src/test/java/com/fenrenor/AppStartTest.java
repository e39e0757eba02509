/*
 * Robolectric tests of start-up and the shared services. The first checks that GlobalConfigure
 * comes up pointing at the local forum with its version, page and services, and that MainActivity
 * shows the empty-message hint. The second checks that an uncaught exception on any thread is
 * written to a log file. The third uploads a picture and fetches it from the server, then from
 * memory, then from the cache folder after the forum is stopped.
 */
package com.fenrenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.fenrenor.common_utils.CacheService;
import com.fenrenor.common_utils.GlobalConfigure;
import com.fenrenor.common_utils.PictureStorageService;
import com.fenrenor.common_utils.Utils;
import com.fenrenor.net_utils.ClientPostRequestTask;
import com.fenrenor.net_utils.ResponseResult;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void appStartsWithItsConfigureAndServices() {
		GlobalConfigure gc = GlobalConfigure.getInstance();
		assertEquals("http://127.0.0.1:8800/", gc.getWebSite());
		assertEquals("1", gc.getWebSiteID());
		assertEquals("http://127.0.0.1:8800/", gc.getPhpwindUrl());
		assertEquals("9.0", gc.getVesion());
		assertEquals(2, gc.getFirstPage());
		assertNotNull(gc.getConfigureService());
		assertNotNull(gc.getStorageService());
		assertNotNull(gc.getBackThreadManager());
		assertNotNull(gc.getPictureStorageService());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(main.getString(R.string.no_message_hint), ((TextView) main.findViewById(R.id.null_message_textView)).getText().toString());
	}

	@Test
	public void uncaughtExceptionIsLogged() throws Exception {
		// Marks external storage as mounted before the crash, since the test then reads the log
		// from there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Thread t = new Thread(() -> {
			throw new IllegalStateException("crash for the log");
		}, "crasher");
		t.start();
		// join returns only after the thread has died, and an uncaught exception's handler runs on
		// that thread before it ends.
		t.join();
		File[] logs = new File(Environment.getExternalStorageDirectory(), "com.fenrenor").listFiles();
		// Reads the first file in the com.fenrenor folder, whose text must name the thread and the
		// exception message.
		String log = new String(Files.readAllBytes(logs[0].toPath()));
		assertTrue(log.contains("crasher"));
		assertTrue(log.contains("IllegalStateException: crash for the log"));
	}

	@Test
	public void picturesComeFromServerThenMemoryThenCacheFolder() throws Exception {
		// Logging in first stores the security key that the upload sends.
		TestSupport.login("carol", "carol123");
		File png = new File(GlobalConfigure.getInstance().getFilesDir(), "p.png");
		android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(png));
		final Message[] answer = new Message[1];
		// The message is copied with Message.obtain because the looper recycles the original after
		// handling it; the comparison is always true, so the message counts as handled.
		ClientPostRequestTask upload = new ClientPostRequestTask(new Handler(Looper.getMainLooper(), m -> (answer[0] = Message.obtain(m)) != null),
				Utils.apiUrl("uploadPortrait"), json -> new ResponseResult().read(json));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("securityKey", GlobalConfigure.getInstance().getConfigureService().getSecurityKey());
		upload.buildMultiParams(png.getPath(), params);
		// run is called on the test thread, and the answer comes back through the main looper,
		// which waitFor keeps idling.
		upload.run();
		TestSupport.waitFor(() -> answer[0] != null);
		String url = ((ResponseResult) answer[0].obj).data.getString("url");

		final Drawable[] got = new Drawable[2];
		CacheService cache = CacheService.getInstance();
		// The first request returns null and hands the drawable over later through the callback,
		// once it has been fetched from the forum.
		assertNull(cache.getImage(url, 32, 32, (u, d) -> got[0] = d));
		TestSupport.waitFor(() -> got[0] != null);
		// The same url and size a second time is answered at once from memory, so no callback is
		// needed.
		assertNotNull(cache.getImage(url, 32, 32, null));
		PictureStorageService.getInstance().sync();
		assertTrue(PictureStorageService.getInstance().file(url).exists());
		TestSupport.stopForum();
		// With the forum stopped, a request at a size not asked before can only be served from the
		// cache file, and a width of 16 shows it was scaled to that request.
		assertNull(cache.getImage(url, 16, 16, (u, d) -> got[1] = d));
		TestSupport.waitFor(() -> got[1] != null);
		assertEquals(16, got[1].getIntrinsicWidth());
	}
}
