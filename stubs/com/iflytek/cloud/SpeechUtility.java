/*
 * Stand-in for the speech SDK's setup: it keeps the appid given in "appid=..."; the synthesizer
 * and the evaluator report init 0 when it is non-blank (see SpeechSynthesizer).
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Map;

public class SpeechUtility {
	static final int ERROR_NO_APPID = 10111;
	static final int ERROR_EMPTY_TEXT = 20009;
	static String appid;

	public static SpeechUtility createUtility(Context context, String params) {
		appid = null;
		for (String pair : params.split(",")) {
			if (pair.startsWith("appid=")) {
				appid = pair.substring("appid=".length()).trim();
			}
		}
		return new SpeechUtility();
	}

	static void reportInit(InitListener listener) {
		int code = TextUtils.isEmpty(appid) ? ERROR_NO_APPID : 0;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(() -> listener.onInit(code));
		}
	}

	/** Keeps a parameter; "params" with null clears them all. */
	static boolean setParameter(Map<String, String> params, String key, String value) {
		if ("params".equals(key) && value == null) {
			params.clear();
		} else {
			params.put(key, value);
		}
		return true;
	}
}
