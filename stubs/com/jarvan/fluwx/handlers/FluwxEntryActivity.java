// Fluwx stand-in: the activity WeChat opens; hands its requests to FluwxRequestHandler.
package com.jarvan.fluwx.handlers;

import android.app.Activity;
import android.os.Bundle;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class FluwxEntryActivity extends Activity implements IWXAPIEventHandler {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WXAPiHandler.INSTANCE.getWxApi().handleIntent(getIntent(), this);
  }

  @Override
  public void onReq(BaseReq req) {
    FluwxRequestHandler.INSTANCE.onReq(req, this);
  }

  /**
   * This stub ignores responses, while the real Fluwx activity forwards them to Flutter.
   */
  @Override
  public void onResp(BaseResp resp) {
  }
}
