// Plain stand-in for the outside Wukong IM SDK (in memory).
package com.alibaba.wukong.im;

import com.alibaba.wukong.Callback;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Only the two open ids are serialized; the state lives in the live instance kept by IMCloud. */
public class Conversation implements Serializable {
	final long a, b; // a: the user it was opened for, b: the peer
	transient final List<Message> msgs = new ArrayList<>(); // oldest first
	transient int unread;
	transient String draft = "";
	transient long active = IMCloud.now();

	Conversation(long a, long b) { this.a = a; this.b = b; }

	public String conversationId() { return Math.min(a, b) + ":" + Math.max(a, b); }

	public int type() { return 1; }

	public long getOtherOpenId() { return IMCloud.me() == b ? a : b; }

	public void sync() {} // nothing to fetch in memory

	public int unreadMessageCount() { return unread; }

	public void resetUnreadCount() {
		unread = 0;
		for (Message m : msgs) m.read = true;
	}

	/** Up to count messages older than before (all when null), newest first. */
	public void listPreviousMessages(Message before, int count, Callback<List<Message>> cb) {
		List<Message> r = new ArrayList<>();
		for (int i = before == null ? msgs.size() : msgs.indexOf(before); --i >= 0 && r.size() < count; ) r.add(msgs.get(i));
		IMEngine.post(() -> cb.onSuccess(r));
	}

	public String draftMessage() { return draft; }

	public void updateDraftMessage(String d) { draft = d; }

	public Message latestMessage() { return msgs.isEmpty() ? null : msgs.get(msgs.size() - 1); }

	public void remove() { IMCloud.convs.remove(conversationId()); }

	/** Appends m (moving it to the end if already here); true when it was already here. */
	boolean add(Message m) {
		boolean had = msgs.remove(m);
		m.conv = this;
		m.at = active = IMCloud.now();
		msgs.add(m);
		return had;
	}

	private Object readResolve() { return IMCloud.conv(a, b); }
}
