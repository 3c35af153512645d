/* Stand-in for the casting SDK's media description (see LelinkSourceSDK). */
package com.hpplay.sdk.source.api;

import com.hpplay.sdk.source.bean.MediaAssetBean;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

public class LelinkPlayerInfo {
	int type;
	String url;
	int startPosition;
	LelinkServiceInfo serviceInfo;
	MediaAssetBean mediaAsset;

	public void setType(int type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}

	public void setLelinkServiceInfo(LelinkServiceInfo serviceInfo) {
		this.serviceInfo = serviceInfo;
	}

	public void setMediaAsset(MediaAssetBean mediaAsset) {
		this.mediaAsset = mediaAsset;
	}
}
