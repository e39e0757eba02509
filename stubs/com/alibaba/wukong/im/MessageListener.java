// Plain stand-in for the outside Wukong IM SDK (in memory).
package com.alibaba.wukong.im;

import java.util.List;

public interface MessageListener {
	void onAdded(List<Message> messages);
	void onChanged(List<Message> messages);
	void onRemoved(List<Message> messages);
}
