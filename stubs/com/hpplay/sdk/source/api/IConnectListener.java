/* Stand-in for the casting SDK's connection callbacks (see LelinkSourceSDK). */
package com.hpplay.sdk.source.api;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

public interface IConnectListener {
	void onConnect(LelinkServiceInfo info, int connectType);

	void onDisconnect(LelinkServiceInfo info, int errorCode, int extra);
}
