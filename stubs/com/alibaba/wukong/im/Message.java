// Plain stand-in for the outside Wukong IM SDK (in memory).
package com.alibaba.wukong.im;

import com.alibaba.wukong.Callback;

public class Message {
	public enum MessageStatus { OFFLINE, SENDING, SENT }

	private static long lastId;
	private final long id = ++lastId;
	final MessageContent content;
	long at, sender;
	MessageStatus status = MessageStatus.OFFLINE;
	Conversation conv;
	boolean read = true;

	Message(MessageContent content) { this.content = content; }

	public MessageContent messageContent() { return content; }

	public long createdAt() { return at; }

	public long senderId() { return sender; }

	public MessageStatus status() { return status; }

	public long messageId() { return id; }

	public Conversation conversation() { return conv; }

	public void read() {
		if (!read && conv != null && conv.unread > 0) conv.unread--;
		read = true;
	}

	public void delete(Callback<Void> cb) {
		read();
		boolean had = conv != null && conv.msgs.remove(this);
		IMEngine.post(() -> {
			if (had) MessageService.fire(2, this);
			cb.onSuccess(null);
		});
	}

	/** Media files are first copied into the stand-in's store. Offline, the message is kept as OFFLINE. */
	public void sendTo(Conversation c, Callback<Message> cb) {
		long me = IMCloud.me();
		String why = me == 0 ? "not logged in" : content.store();
		status = why == null ? MessageStatus.SENDING : MessageStatus.OFFLINE;
		IMEngine.post(() -> {
			if (why == null) status = MessageStatus.SENT;
			sender = me != 0 ? me : c.a;
			MessageService.fire(c.add(this) ? 1 : 0, this);
			if (why == null) cb.onSuccess(this);
			else cb.onException(me == 0 ? "401" : "400", why);
		});
	}
}
