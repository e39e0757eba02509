// Plain stand-in for the outside Wukong IM SDK (in memory).
package com.alibaba.wukong.im;

import java.util.ArrayList;
import java.util.List;

public class MessageService {
	final List<MessageListener> listeners = new ArrayList<>();

	public void addMessageListener(MessageListener l) { listeners.add(l); }

	public void removeMessageListener(MessageListener l) { listeners.remove(l); }

	/** kind 0 added, 1 changed, 2 removed; each listener gets its own list. */
	static void fire(int kind, Message m) {
		for (MessageListener l : new ArrayList<>(IMEngine.getIMService(MessageService.class).listeners)) {
			List<Message> one = new ArrayList<>();
			one.add(m);
			if (kind == 0) l.onAdded(one);
			else if (kind == 1) l.onChanged(one);
			else l.onRemoved(one);
		}
	}
}
