/*
 * Tests the GET and POST request tasks against a local HttpServer. Each task runs on the test
 * thread and posts its outcome to a main-looper Handler, and the test idles the looper to capture
 * that outcome. Success arrives as what 1, with the listener's parsed result in obj. Failure
 * arrives as what 0, with a string id in arg1 or a status marker in arg2.
 */
package com.fenrenor.net_utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenrenor.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestTaskTest {
	private HttpServer mserver;
	private String mbase;
	private Message mresult;
	private Handler mhandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Message.obtain(msg) takes a copy, because the looper recycles the handled message
			// once handleMessage returns.
			mresult = Message.obtain(msg);
		}
	};
	private ResponseResultListener mlistener = json -> new ResponseResult().read(json);

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below into mbase.
		mserver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mserver.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			// /busy gives an empty body and /bad gives HTML that is not JSON. Any other path
			// echoes the X-Test header and the query string in a JSON body with code 0.
			byte[] body = ("/busy".equals(path) ? "" : "/bad".equals(path) ? "<html>"
					: "{\"code\":\"0\",\"h\":\"" + ex.getRequestHeaders().getFirst("X-Test") + "\",\"q\":\"" + ex.getRequestURI().getQuery() + "\"}").getBytes();
			// For HttpServer, a length of -1 means the response has no body.
			ex.sendResponseHeaders("/busy".equals(path) ? 503 : 200, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		mserver.start();
		mbase = "http://127.0.0.1:" + mserver.getAddress().getPort();
	}

	@After
	public void stop() {
		mserver.stop(0);
	}

	private Message run(Runnable task) {
		task.run();
		shadowOf(Looper.getMainLooper()).idle();
		return mresult;
	}

	@Test
	public void getSendsParamsAndHeadersAndGivesTheListenersResult() throws Exception {
		ClientGetRequestTask get = new ClientGetRequestTask(mhandler, mbase + "/ok?a=1", mlistener);
		// The extra params are appended to the query already in the url, giving a=1&b=2.
		get.buildUrlParams(com.fenrenor.common_utils.Utils.pairs("b", "2"));
		get.buildHeader(new Header[] {new BasicHeader("X-Test", "hello")});
		Message m = run(get);
		assertEquals(1, m.what);
		ResponseResult rr = (ResponseResult) m.obj;
		assertEquals(true, rr.isOK);
		assertEquals("hello", rr.data.getString("h"));
		assertEquals("a=1&b=2", rr.data.getString("q"));
	}

	@Test
	public void postFailuresAreTold() throws Exception {
		Message m = run(new ClientPostRequestTask(mhandler, mbase + "/busy?", mlistener));
		assertEquals(0, m.what);
		// A 503 response is reported with arg2 set to -1.
		assertEquals(-1, m.arg2);
		m = run(new ClientPostRequestTask(mhandler, mbase + "/bad?", mlistener));
		assertEquals(0, m.what);
		assertEquals(R.string.response_error, m.arg1);
		// Once the server is stopped the connection fails, and network_error is reported.
		mserver.stop(0);
		m = run(new ClientPostRequestTask(mhandler, mbase + "/ok?", mlistener));
		assertEquals(0, m.what);
		assertEquals(R.string.network_error, m.arg1);
	}
}
