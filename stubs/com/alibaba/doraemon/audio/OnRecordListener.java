// Plain stand-in for the outside Doraemon audio component.
package com.alibaba.doraemon.audio;

import java.util.List;

public interface OnRecordListener {
	void onRecordErrorListener(int code);
	void notifySampleResult(long seconds, List<Integer> samples);
	void onRecordCompleted(String file, List<Integer> samples, long seconds);
	void onRecordStart(String file);
}
