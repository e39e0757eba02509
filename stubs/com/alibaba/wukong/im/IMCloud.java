// Plain stand-in for the outside Wukong IM SDK (in memory).
package com.alibaba.wukong.im;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import com.alibaba.wukong.auth.AuthService;
import java.util.HashMap;
import java.util.Map;

/** The host's side of the in-memory IM cloud, for tests and the app's start command. */
public class IMCloud {
	static final Map<String, Conversation> convs = new HashMap<>();
	static final Map<Long, User> peers = new HashMap<>();
	private static boolean reachable = true;
	private static String expired;
	private static long last;

	public static void addPeer(long openId, String nickname, String avatarUrl) { peers.put(openId, new User(nickname, avatarUrl)); }

	public static void receiveText(long from, String text) { receive(from, new MessageContent.TextContent(text)); }

	public static void receiveImage(long from, String path) { receive(from, new MessageContent.ImageContent(path)); }

	public static void receiveAudio(long from, String path, long seconds) { receive(from, new MessageContent.AudioContent(path, seconds)); }

	public static void kickout() {
		auth().logout();
		if (IMEngine.ctx != null) LocalBroadcastManager.getInstance(IMEngine.ctx).sendBroadcast(new Intent("com.alibaba.wukong.auth.KICKOUT"));
	}

	public static void setReachable(boolean r) { reachable = r; }

	public static boolean isReachable() { return reachable; }

	/** Logins with this secret token are refused with code 100: the user must log in again. */
	public static void expireToken(String token) { expired = token; }

	public static boolean isExpired(String token) { return token.equals(expired); }

	public static void reset() {
		convs.clear();
		peers.clear();
		reachable = true;
		expired = null;
		auth().logout();
		IMEngine.getIMService(MessageService.class).listeners.clear();
	}

	private static AuthService auth() { return IMEngine.getIMService(AuthService.class); }

	static long me() { return auth().openId(); }

	/** The current time in ms, strictly increasing so that order is kept. */
	static long now() { return last = Math.max(System.currentTimeMillis(), last + 1); }

	static Conversation conv(long me, long other) {
		String id = Math.min(me, other) + ":" + Math.max(me, other);
		Conversation c = convs.get(id);
		if (c == null) convs.put(id, c = new Conversation(me, other));
		return c;
	}

	private static void receive(long from, MessageContent content) {
		long me = me();
		if (me == 0) throw new IllegalStateException("not logged in");
		Conversation c = conv(me, from);
		Message m = new Message(content);
		m.sender = from;
		m.status = Message.MessageStatus.SENT;
		m.read = false;
		c.add(m);
		c.unread++;
		IMEngine.post(() -> MessageService.fire(0, m));
	}
}
