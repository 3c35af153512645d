/* Stand-in for the speech SDK's setup: it keeps the appid given in "appid=..." (see SpeechSynthesizer). */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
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
}
