// Stand-in for SocializeEntity of the Umeng social share SDK (com.umeng.socialize, not served by any registry): the share's entity, opaque to the app.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
