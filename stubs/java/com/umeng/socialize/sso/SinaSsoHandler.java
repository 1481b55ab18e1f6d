// Stand-in for SinaSsoHandler of the Umeng social share SDK (com.umeng.socialize, not served by any registry).
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
