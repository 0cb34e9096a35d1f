package com.obrelin.sport;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.amap.api.services.core.ServiceSettings;
import com.jarvan.fluwx.handlers.FluwxRequestHandler;
import com.jarvan.fluwx.handlers.WXAPiHandler;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;

import io.flutter.app.FlutterApplication;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class App extends FlutterApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        WXAPiHandler.INSTANCE.setupWxApi("YOUR_WECHAT_APP_ID", this, true);
        // AMap search refuses to run without the privacy consent.
        ServiceSettings.updatePrivacyShow(this, true, true);
        ServiceSettings.updatePrivacyAgree(this, true);
        // The delegate receives each request together with the activity handling it. Only
        // ShowMessageFromWX requests act; other types return at once.
        FluwxRequestHandler.INSTANCE.setCustomOnReqDelegate(new Function2<BaseReq, Activity, Unit>() {
            @Override
            public Unit invoke(BaseReq req, Activity ac) {
                if (req instanceof ShowMessageFromWX.Req) {
                    ShowMessageFromWX.Req wxReq = (ShowMessageFromWX.Req)req;

                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    intent.setData(Uri.parse("sportclub://sport.example?" + wxReq.message.messageExt));
                    Log.e("TAG", "invoke: " + wxReq.message.messageExt);
                    // NEW_TASK is required because startActivity runs on the application context.
                    // SINGLE_TOP reuses an existing top instance through onNewIntent.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // Closes the activity WeChat started once the link is handed off.
                    ac.finish();
                }
                return null;
            }
        });
    }
}
