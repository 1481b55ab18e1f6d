// Stand-in for BaseReq of the WeChat SDK (com.tencent.mm.sdk, billing): the type of a request sent to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
