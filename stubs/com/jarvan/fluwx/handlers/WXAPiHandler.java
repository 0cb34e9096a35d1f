// Fluwx stand-in: creates and keeps the WeChat OpenSDK api for the app id.
package com.jarvan.fluwx.handlers;

import android.content.Context;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXAPiHandler {
  public static final WXAPiHandler INSTANCE = new WXAPiHandler();
  private IWXAPI wxApi;

  public void setupWxApi(String appId, Context context, boolean checkSignature) {
    wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, checkSignature);
    wxApi.registerApp(appId);
  }

  public IWXAPI getWxApi() {
    return wxApi;
  }
}
