// Plain stand-in for the outside Doraemon audio component.
package com.alibaba.doraemon;

import com.alibaba.doraemon.audio.AudioMagician;
import com.alibaba.doraemon.image.ImageMagician;

public class Doraemon {
	private static AudioMagician audio;
	private static ImageMagician image;

	/** "AUDIO" and "IMAGE" give one shared artifact each; anything else null. */
	public static synchronized Object getArtifact(String name) {
		if ("AUDIO".equals(name)) return audio != null ? audio : (audio = new AudioMagician());
		if ("IMAGE".equals(name)) return image != null ? image : (image = new ImageMagician());
		return null;
	}
}
