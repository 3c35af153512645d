/* Stand-in for the casting SDK's media details (see LelinkSourceSDK). */
package com.hpplay.sdk.source.bean;

public class MediaAssetBean {
	private String name;

	public void setName(String name) {
		this.name = name;
	}
}
