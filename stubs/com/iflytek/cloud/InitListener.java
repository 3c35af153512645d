/* Stand-in for the speech SDK's init callback (see SpeechSynthesizer). */
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
