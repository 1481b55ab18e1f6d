// Stand-in for PayReq of the WeChat pay SDK (com.tencent.mm.sdk, billing): an empty request; no payment is ever made here.
package com.tencent.mm.sdk.modelpay;

public class PayReq {
}
