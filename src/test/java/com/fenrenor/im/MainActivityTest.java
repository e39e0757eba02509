/*
 * Robolectric tests for the main screen's conversation list and its instant-messaging login.
 * TestSupport logs in a forum account and builds MainActivity, whose startup checks that the
 * account is registered for IM and logs in to the IMCloud fake. An incoming peer message must
 * appear as a list row, show the new-message mark and post one notification, and the mark clears
 * when a chat returns to the main screen. Other tests cover refused, timed-out and expired logins,
 * a kickout that clears the stored key, and deletion from the context menu.
 */
package com.fenrenor.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.IMCloud;
import com.alibaba.wukong.im.IMEngine;
import com.fenrenor.MainActivity;
import com.fenrenor.R;
import com.fenrenor.TestSupport;
import com.fenrenor.common_utils.ConfigureService;
import com.fenrenor.common_utils.GlobalConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * After each scenario this service is asked whether the IM login still holds.
	 */
	private AuthService mas = IMEngine.getIMService(AuthService.class);

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void peerMessageShowsAsConversationAndOpensTheChat() throws Exception {
		MainActivity main = TestSupport.main("alice", "alice123");
		assertTrue(mas.isLogin());
		// This account is registered for IM, unlike the account in the next test.
		assertTrue(GlobalConfigure.getInstance().getConfigureService().getIsRegisterIM());
		// Giving the peer a nickname lets the row and the chat intent show that name in place of
		// the id.
		IMCloud.addPeer(20003, "carol", null);
		IMCloud.receiveText(20003, "hello alice");
		ListView list = (ListView) main.findViewById(R.id.im_conversation_listView);
		// Waits until the row exists and the list has been made visible.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1 && list.getVisibility() == View.VISIBLE);
		View row = list.getAdapter().getView(0, null, list);
		// The title is the nickname followed by the unread count in parentheses, so one message
		// gives (1).
		assertEquals("carol (1)", text(row, android.R.id.text1));
		assertEquals("hello alice", text(row, android.R.id.text2));
		assertEquals(View.VISIBLE, main.findViewById(R.id.new_message_mark).getVisibility());
		// Exactly one notification is posted for the message.
		assertEquals(1, shadowOf((android.app.NotificationManager) main.getSystemService("notification")).size());

		shadowOf(list).performItemClick(0);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(20003, ((Conversation) chat.getSerializableExtra("conversation")).getOtherOpenId());
		assertEquals("carol", chat.getStringExtra("nickName"));

		ChatActivity opened = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
		// Backing out of the chat starts the main screen. Passing that intent to onNewIntent must
		// clear the new-message mark.
		opened.onBackPressed();
		main.onNewIntent(shadowOf(opened).getNextStartedActivity());
		TestSupport.waitFor(() -> main.findViewById(R.id.new_message_mark).getVisibility() == View.GONE);
	}

	@Test
	public void unregisteredImAccountIsRefused() throws Exception {
		MainActivity main = TestSupport.main("bob", "bob123");
		assertFalse(mas.isLogin());
		assertFalse(GlobalConfigure.getInstance().getConfigureService().getIsRegisterIM());
		assertEquals(main.getString(R.string.im_check_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedAndTimedOutImLoginsAreShown() throws Exception {
		// Logs in to the forum without building the main screen, so the IM settings can be changed
		// before MainActivity starts.
		TestSupport.login("alice", "alice123");
		ConfigureService cs = GlobalConfigure.getInstance().getConfigureService();
		cs.setIsRegisterIM(true);
		// An empty token makes the IM service refuse the login. The service's reason appears as a
		// toast, and the empty-list text shows the check-failed message.
		cs.setConfigure("imSecretToken", "");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("bad open id or token", ShadowToast.getTextOfLatestToast());
		assertEquals(main.getString(R.string.im_check_fail), text(main.getWindow().getDecorView(), R.id.null_message_textView));

		ShadowToast.reset();
		// While the service is unreachable, the login ends in the timeout toast and no login is
		// kept.
		IMCloud.setReachable(false);
		cs.setConfigure("imSecretToken", "token");
		Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(main.getString(R.string.message_login_timeout), ShadowToast.getTextOfLatestToast());
		assertFalse(mas.isLogin());

		ShadowToast.reset();
		IMCloud.setReachable(true);
		// An expired token gives the relogin warning and the same check-failed text.
		IMCloud.expireToken("token");
		MainActivity relogin = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(main.getString(R.string.message_relogin_warning), ShadowToast.getTextOfLatestToast());
		assertEquals(main.getString(R.string.im_check_fail), text(relogin.getWindow().getDecorView(), R.id.null_message_textView));
	}

	@Test
	public void kickoutForgetsTheLogin() throws Exception {
		MainActivity main = TestSupport.main("alice", "alice123");
		View mark = main.findViewById(R.id.new_message_mark);
		IMCloud.receiveText(20004, "hi");
		TestSupport.waitFor(() -> mark.getVisibility() == View.VISIBLE);
		// A kickout must hide the unread mark, show the kickout hint, clear the stored security
		// key and end the IM login.
		IMCloud.kickout();
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(View.GONE, mark.getVisibility());
		assertEquals(main.getString(R.string.message_kickout_hint), ShadowToast.getTextOfLatestToast());
		assertNull(GlobalConfigure.getInstance().getConfigureService().getSecurityKey());
		assertFalse(mas.isLogin());
	}

	@Test
	public void deleteRemovesTheConversation() throws Exception {
		MainActivity main = TestSupport.main("alice", "alice123");
		IMCloud.receiveText(20004, "hi");
		ListView list = (ListView) main.findViewById(R.id.im_conversation_listView);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, main.findViewById(R.id.new_message_mark).getVisibility());
		// A RoboMenuItem carries no menu info, so getMenuInfo is overridden to point at position
		// 0, the only conversation; the target view is left null.
		main.onContextItemSelected(new RoboMenuItem() {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		});
		// After the delete the list is empty, the no-message hint is shown and the mark is hidden.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(main.getString(R.string.no_message_hint), text(main.getWindow().getDecorView(), R.id.null_message_textView));
		assertEquals(View.GONE, main.findViewById(R.id.new_message_mark).getVisibility());
	}
}
