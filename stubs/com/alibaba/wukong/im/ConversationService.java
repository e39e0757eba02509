// Plain stand-in for the outside Wukong IM SDK (in memory).
package com.alibaba.wukong.im;

import com.alibaba.wukong.Callback;
import java.util.ArrayList;
import java.util.List;

public class ConversationService {
	/** The logged-in user's conversations, latest activity first. */
	public void listConversations(Callback<List<Conversation>> cb) {
		long me = IMCloud.me();
		List<Conversation> r = new ArrayList<>();
		for (Conversation c : IMCloud.convs.values()) if (me != 0 && (c.a == me || c.b == me)) r.add(c);
		r.sort((x, y) -> Long.compare(y.active, x.active));
		IMEngine.post(() -> cb.onSuccess(r));
	}
}
