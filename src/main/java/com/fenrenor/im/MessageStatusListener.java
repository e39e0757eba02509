/*
 * Callbacks a MessageListView uses to report messages, kick-out, login results and notifications.
 */
package com.fenrenor.im;

import com.alibaba.wukong.im.Conversation;

public interface MessageStatusListener
{
	public void hasNewMessage();

	public void hasNoneMessage();

	public void kickout();

	public void loginResult(boolean success, String errMsg);

	public void notification(Conversation c);
}
