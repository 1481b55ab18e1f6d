// Stand-in for PayReq of the WeChat pay SDK (com.tencent.mm.sdk, billing): an empty request; no payment is ever made here.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
}
