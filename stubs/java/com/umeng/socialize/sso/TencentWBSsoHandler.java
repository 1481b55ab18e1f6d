// Stand-in for TencentWBSsoHandler of the Umeng social share SDK (com.umeng.socialize, not served by any registry).
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {
}
