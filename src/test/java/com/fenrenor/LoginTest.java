package com.fenrenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fenrenor.common_utils.ConfigureService;
import com.fenrenor.common_utils.GlobalConfigure;
import com.fenrenor.user_login.LoginActivity;
import com.fenrenor.user_private.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void loginKeepsWhatTheForumSentAndOpensMain() throws Exception {
		LoginActivity a = TestSupport.login("alice", "alice123");
		assertTrue(a.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		ConfigureService cs = GlobalConfigure.getInstance().getConfigureService();
		assertEquals("alice", cs.getLoginUser());
		assertEquals(1, cs.getLoginUserID());
		assertEquals("20001", cs.getIMOpenId());
		assertEquals(100, cs.getNotifierID());
		assertEquals("System helper", cs.getNotifierName());
		assertEquals("fenrenor-im-key", cs.getIMAppKey());
		assertFalse(cs.getSecurityKey().isEmpty());
		assertFalse(cs.getIMSecretToken().isEmpty());
		UserInfo ui = GlobalConfigure.getInstance().getStorageService().getUserInfo("alice");
		assertEquals(1, ui.userID);
		assertEquals(1, ui.userSex);
		// A name never saved gives null, the case loginOK handles by creating a new UserInfo.
		assertNull(GlobalConfigure.getInstance().getStorageService().getUserInfo("nobody"));
		cs.clearLogin();
		assertNull(cs.getSecurityKey());
	}

	@Test
	public void refusedLoginShowsWhyAndStays() throws Exception {
		LoginActivity a = TestSupport.login("alice", "wrong");
		assertFalse(a.isFinishing());
		// The toast shows the forum's msg, reached through ResponseResult.failure for an answer
		// whose code is not "0".
		assertEquals("wrong user name or password", ShadowToast.getTextOfLatestToast());
		assertNull(GlobalConfigure.getInstance().getConfigureService().getSecurityKey());
		// An empty password is refused before any request is sent, so the toast is the local
		// empty_field string rather than a forum message.
		a = TestSupport.login("alice", "");
		assertFalse(a.isFinishing());
		assertEquals(a.getString(R.string.empty_field), ShadowToast.getTextOfLatestToast());
	}
}
