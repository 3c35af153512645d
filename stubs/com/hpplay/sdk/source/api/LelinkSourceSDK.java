/*
 * Stand-in for the casting SDK, its sign-in service and the receivers on the network; none of them
 * is served here. Binding succeeds when key and secret are both non-blank (no key is checked or
 * made). The receivers that browsing finds are a setting: the system property lebo.receivers, a
 * comma-separated list of names, each given a uid derived from its name. A receiver plays the
 * media for lebo.mediaSeconds seconds (default 60), which a real one would learn from the media,
 * reporting its position once a second. Callbacks come through the main looper.
 */
package com.hpplay.sdk.source.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hpplay.sdk.source.bean.BrowserConfigBean;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LelinkSourceSDK {
	private static final LelinkSourceSDK instance = new LelinkSourceSDK();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private IBrowseListener browseListener;
	private ILelinkPlayerListener playListener;
	private IConnectListener connectListener;
	private boolean bound;
	private LelinkServiceInfo connected;
	private boolean playing;
	private boolean paused;
	private int position;
	private int duration;
	private int volume = 50;
	private final Runnable ticker = this::tick;

	public static LelinkSourceSDK getInstance() {
		return instance;
	}

	public void bindSdk(Context context, String appKey, String appSecret, IBindSdkListener listener) {
		bound = !TextUtils.isEmpty(appKey == null ? null : appKey.trim()) && !TextUtils.isEmpty(appSecret == null ? null : appSecret.trim());
		handler.post(() -> listener.onBindCallback(bound));
	}

	public void setBrowseResultListener(IBrowseListener listener) {
		browseListener = listener;
	}

	public void setPlayListener(ILelinkPlayerListener listener) {
		playListener = listener;
	}

	public void setConnectListener(IConnectListener listener) {
		connectListener = listener;
	}

	public void startBrowse(BrowserConfigBean config) {
		List<LelinkServiceInfo> services = new ArrayList<>();
		for (String name : System.getProperty("lebo.receivers", "").split(",")) {
			if (!name.trim().isEmpty()) {
				String uid = UUID.nameUUIDFromBytes(name.trim().getBytes(StandardCharsets.UTF_8)).toString();
				services.add(new LelinkServiceInfo(name.trim(), uid));
			}
		}
		int resultType = !bound ? -1 : services.isEmpty() ? 3 : 1;
		handler.post(() -> browseListener.onBrowse(resultType, services));
	}

	public void stopBrowse() {
		handler.post(() -> browseListener.onBrowse(2, null));
	}

	public void connect(LelinkServiceInfo info) {
		connected = info;
		handler.post(() -> connectListener.onConnect(info, 1));
	}

	public void disconnect(LelinkServiceInfo info) {
		if (isConnected(info)) {
			connected = null;
			stopTicking();
		}
		handler.post(() -> connectListener.onDisconnect(info, 212000, 0));
	}

	private boolean isConnected(LelinkServiceInfo info) {
		return connected != null && info != null && connected.getUid().equals(info.getUid());
	}

	public void startPlayMedia(LelinkPlayerInfo info) {
		stopTicking();
		if (!isConnected(info.serviceInfo)) {
			handler.post(() -> playListener.onError(210000, 210004));
			return;
		}
		position = info.startPosition;
		duration = Integer.getInteger("lebo.mediaSeconds", 60);
		playing = true;
		handler.post(() -> {
			playListener.onLoading();
			playListener.onStart();
		});
		handler.post(ticker);
	}

	private void tick() {
		playListener.onPositionUpdate(duration, position);
		if (position >= duration) {
			playing = false;
			playListener.onCompletion();
			return;
		}
		position++;
		handler.postDelayed(ticker, 1000);
	}

	private void stopTicking() {
		handler.removeCallbacks(ticker);
		playing = false;
		paused = false;
	}

	public void pause() {
		if (playing && !paused) {
			handler.removeCallbacks(ticker);
			paused = true;
			handler.post(playListener::onPause);
		}
	}

	public void resume() {
		if (playing && paused) {
			paused = false;
			handler.post(playListener::onStart);
			handler.post(ticker);
		}
	}

	public void stopPlay() {
		stopTicking();
		handler.post(playListener::onStop);
	}

	public void addVolume() {
		volume = Math.min(100, volume + 10);
		float percent = volume / 100f;
		handler.post(() -> playListener.onVolumeChanged(percent));
	}

	public void subVolume() {
		volume = Math.max(0, volume - 10);
		float percent = volume / 100f;
		handler.post(() -> playListener.onVolumeChanged(percent));
	}

	public void seekTo(int position) {
		if (playing) {
			int to = Math.max(0, Math.min(position, duration));
			this.position = to;
			handler.post(() -> playListener.onSeekComplete(to));
		}
	}
}
