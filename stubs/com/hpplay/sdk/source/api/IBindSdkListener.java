/* Stand-in for the casting SDK's bind callback (see LelinkSourceSDK). */
package com.hpplay.sdk.source.api;

public interface IBindSdkListener {
	void onBindCallback(boolean isSuccess);
}
