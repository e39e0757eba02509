// Plain stand-in for the outside Wukong IM SDK (in memory).
package com.alibaba.wukong.im;

import java.util.List;

public class MessageBuilder {
	public Message buildTextMessage(String text) { return new Message(new MessageContent.TextContent(text)); }

	public Message buildImageMessage(String path) { return new Message(new MessageContent.ImageContent(path)); }

	public Message buildAudioMessage(String path, long seconds, List<Integer> samples) {
		return new Message(new MessageContent.AudioContent(path, seconds));
	}
}
