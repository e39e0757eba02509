// Plain stand-in for the outside Wukong IM SDK (in memory).
package com.alibaba.wukong.im;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public abstract class MessageContent {
	public abstract int type();

	/** Readies the content for sending; null when done, else why not. */
	String store() { return null; }

	public static class TextContent extends MessageContent {
		private final String text;

		TextContent(String text) { this.text = text; }

		public int type() { return 1; }

		public String text() { return text; }
	}

	public abstract static class MediaContent extends MessageContent {
		private String url;

		MediaContent(String url) { this.url = url; }

		public String url() { return url; }

		/** Copies the file into the store under the launched context's files dir (once). */
		String store() {
			File dir = new File(IMEngine.ctx.getFilesDir(), "wukong"), src = new File(url);
			if (dir.equals(src.getParentFile())) return null;
			try {
				dir.mkdirs();
				File f = File.createTempFile("msg", src.getName(), dir);
				Files.copy(src.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
				url = f.getPath();
				return null;
			} catch (IOException e) {
				return e.toString();
			}
		}
	}

	public static class ImageContent extends MediaContent {
		ImageContent(String url) { super(url); }

		public int type() { return 2; }
	}

	public static class AudioContent extends MediaContent {
		private final long duration;

		AudioContent(String url, long duration) { super(url); this.duration = duration; }

		public int type() { return 3; }

		public long duration() { return duration; }
	}
}
