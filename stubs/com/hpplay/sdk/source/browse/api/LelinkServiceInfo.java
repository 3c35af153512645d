/* Stand-in for a receiver found by the casting SDK (see LelinkSourceSDK). */
package com.hpplay.sdk.source.browse.api;

public class LelinkServiceInfo {
	private final String name;
	private final String uid;

	public LelinkServiceInfo(String name, String uid) {
		this.name = name;
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public String getUid() {
		return uid;
	}
}
