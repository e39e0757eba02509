// Plain stand-in for the outside Doraemon audio component.
package com.alibaba.doraemon.audio;

public interface OnPlayListener {
	void onPlayCompleted(String url);
}
