/*
 * Stand-in for the WeChat SDK (no registry reachable here serves it): the API that WXAPIFactory
 * hands out.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean registerApp(String appId);
}
