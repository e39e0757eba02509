package com.fenrenor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.im.IMCloud;
import com.alibaba.wukong.im.IMEngine;
import com.fenrenor.user_login.LoginActivity;

import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import forum.ForumServer;

/** Shared steps of the tests: the forum stand-in on its configured port, waiting, logging in. */
public class TestSupport {
	public static final int PORT = 8800;
	private static ForumServer server;

	/** Starts the forum stand-in in this process unless something answers on its port. */
	public static synchronized void forum() throws Exception {
		try (Socket s = new Socket("127.0.0.1", PORT)) {
			return;
		} catch (Exception e) {
			server = ForumServer.start(PORT, "stubs/forum/forum-data.txt");
		}
	}

	public static void stopForum() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Runs the main looper until cond holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
		}
	}

	/** Logs in from LoginActivity and opens the main screen it starts, which logs in to IM. */
	public static MainActivity main(String name, String password) throws Exception {
		Intent next = shadowOf(login(name, password)).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		AuthService as = IMEngine.getIMService(AuthService.class);
		waitFor(() -> as.isLogin() || ShadowToast.getLatestToast() != null);
		return main;
	}

	/** Logs in from LoginActivity, as a person would, and returns the screen once it has finished. */
	public static LoginActivity login(String name, String password) throws Exception {
		forum();
		IMCloud.reset();
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.form_first)).setText(name);
		((EditText) a.findViewById(R.id.form_second)).setText(password);
		ShadowToast.reset();
		a.findViewById(R.id.form_button).performClick();
		waitFor(() -> a.isFinishing() || ShadowToast.getLatestToast() != null);
		return a;
	}
}
