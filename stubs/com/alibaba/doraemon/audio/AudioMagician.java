// Plain stand-in for the outside Doraemon audio component.
package com.alibaba.doraemon.audio;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AudioMagician {
	private final Map<String, String> locals = new HashMap<>(); // remote url -> local file
	private MediaRecorder recorder;
	private MediaPlayer player;
	private OnRecordListener listener;
	private String file;
	private long start;

	public void record(OnRecordListener l) {
		stopRecord();
		MediaRecorder r = new MediaRecorder();
		try {
			String f = File.createTempFile("rec", ".3gp").getPath();
			r.setAudioSource(MediaRecorder.AudioSource.MIC);
			r.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			r.setOutputFile(f);
			r.prepare();
			r.start();
			recorder = r;
			listener = l;
			file = f;
			start = SystemClock.uptimeMillis();
			l.onRecordStart(f);
		} catch (Exception e) {
			r.release();
			l.onRecordErrorListener(MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN);
		}
	}

	public void stopRecord() {
		if (recorder == null) return;
		long seconds = (SystemClock.uptimeMillis() - start) / 1000;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stopped before any audio was captured; the short length tells the caller
		}
		recorder.release();
		recorder = null;
		listener.onRecordCompleted(file, new ArrayList<>(), seconds);
	}

	public void play(String url, OnPlayListener l) {
		if (player != null) player.release();
		MediaPlayer p = player = new MediaPlayer();
		try {
			p.setDataSource(locals.containsKey(url) ? locals.get(url) : url);
			p.setOnCompletionListener(mp -> {
				mp.release();
				if (player == mp) player = null;
				if (l != null) l.onPlayCompleted(url);
			});
			p.prepare();
			p.start();
		} catch (Exception e) {
			p.release();
			player = null;
		}
	}

	public void update2RemoteUrl(String local, String remote) { locals.put(remote, local); }
}
