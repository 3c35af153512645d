/*
 * Stand-in for the cloud speech SDK's synthesizer and the sound device that plays its audio; the
 * real engine is not served here. It computes from its input: each character of the text becomes
 * a 200 ms tone of 16 kHz 16-bit mono PCM, pitched by the character's code. Callbacks come through
 * the main looper, as the real ones come on the main thread: the chunks are reported as buffered
 * (and sent as event 21001 when tts_data_notify is "1"), the whole audio is written to
 * tts_audio_path, then play progress rises from 0 to 100, one chunk per 200 ms.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
	static final int SAMPLE_RATE = 16000;
	static final int CHUNK_MS = 200;
	static final int ERROR_WRITE = 10102;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, String> params = new HashMap<>();
	private SynthesizerListener listener;
	private byte[][] chunks;
	private int played;
	private boolean paused;
	private final Runnable playNext = this::playNext;

	public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
		SpeechUtility.reportInit(listener);
		return new SpeechSynthesizer();
	}

	public boolean setParameter(String key, String value) {
		return SpeechUtility.setParameter(params, key, value);
	}

	public int startSpeaking(String text, SynthesizerListener listener) {
		if (TextUtils.isEmpty(text == null ? null : text.trim())) {
			return SpeechUtility.ERROR_EMPTY_TEXT;
		}
		stopSpeaking();
		this.listener = listener;
		chunks = new byte[text.length()][];
		played = 0;
		handler.post(() -> synthesize(text));
		return 0;
	}

	private void synthesize(String text) {
		int samples = SAMPLE_RATE * CHUNK_MS / 1000;
		for (int i = 0; i < chunks.length; i++) {
			byte[] chunk = new byte[samples * 2];
			double hertz = 200 + text.charAt(i) % 600;
			for (int s = 0; s < samples; s++) {
				short value = (short) (8000 * Math.sin(2 * Math.PI * hertz * s / SAMPLE_RATE));
				chunk[2 * s] = (byte) value;
				chunk[2 * s + 1] = (byte) (value >> 8);
			}
			chunks[i] = chunk;
			listener.onBufferProgress((i + 1) * 100 / chunks.length, i, i + 1, null);
			if ("1".equals(params.get("tts_data_notify"))) {
				Bundle bundle = new Bundle();
				bundle.putByteArray("buffer", chunk);
				listener.onEvent(21001, 0, 0, bundle);
			}
		}
		try {
			writeAudio(params.get("tts_audio_path"));
		} catch (IOException e) {
			chunks = null;
			listener.onCompleted(new SpeechError(ERROR_WRITE, e.getMessage()));
			return;
		}
		listener.onSpeakBegin();
		if (!paused) {
			playNext();
		}
	}

	private void writeAudio(String path) throws IOException {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			for (byte[] chunk : chunks) {
				out.write(chunk);
			}
		}
	}

	private void playNext() {
		listener.onSpeakProgress(played * 100 / chunks.length, played, Math.min(played + 1, chunks.length));
		if (played == chunks.length) {
			chunks = null;
			listener.onCompleted(null);
			return;
		}
		played++;
		handler.postDelayed(playNext, CHUNK_MS);
	}

	public void pauseSpeaking() {
		if (chunks != null && !paused) {
			paused = true;
			handler.removeCallbacks(playNext);
			listener.onSpeakPaused();
		}
	}

	public void resumeSpeaking() {
		if (chunks != null && paused) {
			paused = false;
			listener.onSpeakResumed();
			handler.postDelayed(playNext, CHUNK_MS);
		}
	}

	public void stopSpeaking() {
		handler.removeCallbacksAndMessages(null);
		chunks = null;
		paused = false;
	}

	public void destroy() {
		stopSpeaking();
	}
}
