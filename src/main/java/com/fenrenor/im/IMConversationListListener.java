package com.fenrenor.im;

import com.alibaba.wukong.im.Conversation;

/**
 * What the conversation list tells its host.
 */
public interface IMConversationListListener
{
	public void hasNewMessage();

	public void hasNoneMessage();

	public void hasConversation(boolean has);

	public void notification(Conversation c);
}
