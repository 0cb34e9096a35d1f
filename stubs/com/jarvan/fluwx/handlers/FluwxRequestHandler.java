// Fluwx stand-in: hands each WeChat request and its activity to the app's delegate.
package com.jarvan.fluwx.handlers;

import android.app.Activity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class FluwxRequestHandler {
  public static final FluwxRequestHandler INSTANCE = new FluwxRequestHandler();
  private Function2<BaseReq, Activity, Unit> delegate;

  public void setCustomOnReqDelegate(Function2<BaseReq, Activity, Unit> delegate) {
    this.delegate = delegate;
  }

  public void onReq(BaseReq req, Activity activity) {
    delegate.invoke(req, activity);
  }
}
