/*
 * Tests for NotifierMessage, which wraps a built message and decides from its text whether it is a
 * JSON notice with a type, a body, a url and args.
 */
package com.fenrenor.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.MessageBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotifierMessageTest {
	private MessageBuilder mbuilder = IMEngine.getIMService(MessageBuilder.class);

	private NotifierMessage nm(String text) {
		return new NotifierMessage(mbuilder.buildTextMessage(text));
	}

	@Test
	public void plainTextAndJsonStringsAreNoNotices() {
		// Plain words, a JSON string, a JSON array and an object without a type all stay ordinary
		// messages, with notifier type 0 and their full text.
		for (String text : new String[] {"just words", "\"a json string\"", "[1,2]", "{\"message\":\"no type\"}"}) {
			NotifierMessage m = nm(text);
			assertTrue(m.isValid());
			assertFalse(m.isNotifierMessage());
			assertEquals(0, m.getNotifierType());
			assertEquals(text, m.getMessageText());
		}
	}

	@Test
	public void noticesCarryTheirTypeAndRepostsTheirLink() {
		NotifierMessage focus = nm("{\"type\":1,\"message\":\"bob follows you\"}");
		assertTrue(focus.isNotifierMessage());
		assertEquals(NotifierMessage.TYPEFOCUS, focus.getNotifierType());
		assertEquals("bob follows you", focus.getMessageBody());
		assertNull(focus.getNotifierUrl());

		NotifierMessage repost = nm("{\"type\":3,\"message\":\"a reply\",\"url\":\"postDetail\",\"arg\":[\"4\",\"x\"]}");
		assertEquals("postDetail", repost.getNotifierUrl());
		assertEquals(2, repost.getNotifierArgs().size());

		// A type 2 notice that has a url but no arg array is not taken as a notice and keeps its
		// raw text; the type 3 notice above has both fields.
		String noArg = "{\"type\":2,\"message\":\"a repost\",\"url\":\"postDetail\"}";
		NotifierMessage broken = nm(noArg);
		assertFalse(broken.isNotifierMessage());
		assertEquals(noArg, broken.getMessageText());
		// A null message is invalid, and an image message reports message type -1.
		assertFalse(new NotifierMessage(null).isValid());
		assertEquals(-1, new NotifierMessage(mbuilder.buildImageMessage("/x.png")).getMessageType());
	}
}
