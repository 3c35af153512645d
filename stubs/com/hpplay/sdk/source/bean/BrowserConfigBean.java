/* Stand-in for the casting SDK's browse settings (see LelinkSourceSDK). */
package com.hpplay.sdk.source.bean;

public class BrowserConfigBean {
	public boolean useLelink;
	public boolean useDlna;
	public boolean useBLE;
	public boolean useSonic;
}
