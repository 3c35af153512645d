/* Stand-in for the casting SDK's player callbacks (see LelinkSourceSDK). */
package com.hpplay.sdk.source.api;

public interface ILelinkPlayerListener {
	void onLoading();

	void onStart();

	void onPause();

	void onPositionUpdate(long duration, long position);

	void onCompletion();

	void onStop();

	void onSeekComplete(int position);

	void onError(int what, int extra);

	void onInfo(int type, int extra);

	void onInfo(int type, String extra);

	void onVolumeChanged(float percent);
}
