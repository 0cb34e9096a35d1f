/*
 * Robolectric tests that drive MainActivity. start() builds the activity from a VIEW link, waits a
 * chosen time on the main looper, and then registers a Dart-side handler on sportClubChannel that
 * records every call into dart. The link tests check when openDetail reaches that handler.
 * fromWeChat replays a WeChat OpenSDK request into the app's WeChat entry activity. search() sends
 * ReGeocodeSearch calls and waits for answers built from the places file that the local
 * AMapWebService server serves.
 */
package com.obrelin.sport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import amap.AMapWebService;
import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import io.flutter.plugin.common.MethodChannel;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Every handler that start() registers adds to this one list, so calls from several activities
   * in a test land here in arrival order.
   */
  private final List<Object> dart = new ArrayList<>();
  private static HttpServer amap;

  /**
   * dartLate models Dart registering its handler late: until the handler is set, calls on
   * sportClubChannel find none, and the messenger answers notImplemented.
   */
  private MainActivity start(Uri link, int dartLate) {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, link)).create().get();
    idle(dartLate);
    new MethodChannel(activity.getFlutterEngine().getDartExecutor(), "sportClubChannel")
        .setMethodCallHandler((call, result) -> dart.add(List.of(call.method, call.arguments)));
    return activity;
  }

  private static void idle(int millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  @Test
  public void coldStartLinkReachesDartAfterOneSecond() {
    Uri link = Uri.parse("sportclub://sport.example?id=7&type=club");
    start(link, 0);
    // At 999 ms nothing has arrived, and 1 ms later openDetail must arrive with the query
    // parameters as strings, so the send happens at exactly 1000 ms.
    idle(999);
    assertEquals(List.of(), dart);
    idle(1);
    List<Object> sent = List.of("openDetail", Map.of("id", "7", "type", "club"));
    assertEquals(List.of(sent), dart);
    // The second activity's handler appears only at 1500 ms, after its 1000 ms send found none; by
    // 2000 ms the link must still arrive, exactly once, and the first activity must send nothing
    // more.
    start(link, 1500);
    idle(500);
    assertEquals(List.of(sent, sent), dart);
  }

  @Test
  public void newLinkReachesDartAtOnce() {
    // There is no idling here, so onNewIntent must reach Dart synchronously; the null cold-start
    // link must send nothing, leaving a single call in the list.
    start(null, 0).onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("sportclub://sport.example?id=9&type=event")));
    assertEquals(List.of(List.of("openDetail", Map.of("id", "9", "type", "event"))), dart);
  }

  private Activity fromWeChat(BaseReq req) throws Exception {
    MMessageActV2.Args args = new MMessageActV2.Args();
    args.targetPkgName = app.getPackageName();
    args.targetClassName = app.getPackageName() + ".wxapi.WXEntryActivity";
    args.bundle = new Bundle();
    req.toBundle(args.bundle);
    args.content = "weixin://sendreq?appid=YOUR_WECHAT_APP_ID";
    // Reporting WeChat's package here means the SDK message carries WeChat's package name as its
    // sender, not the app's.
    MMessageActV2.send(new ContextWrapper(app) {
      @Override
      public String getPackageName() {
        return "com.tencent.mm";
      }
    }, args);
    // Robolectric records the SDK's intent instead of starting it; the test takes it here and adds
    // the token extra before creating the entry activity with it.
    Intent intent = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    // targetActivity is set only for an activity-alias, so the manifest must declare
    // .wxapi.WXEntryActivity as an alias; for a plain activity this is null and Class.forName
    // throws.
    String entry = app.getPackageManager().resolveActivity(intent, 0).activityInfo.targetActivity;
    return Robolectric.buildActivity(Class.forName(entry).asSubclass(Activity.class), intent).create().get();
  }

  @Test
  public void weChatShowMessageOpensTheLink() throws Exception {
    ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
    req.message = new WXMediaMessage();
    req.message.messageExt = "id=7&type=club";
    Activity entry = fromWeChat(req);
    Intent link = shadowOf(app).getNextStartedActivity();
    assertEquals("sportclub://sport.example?id=7&type=club", link.getDataString());
    assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, link.getFlags());
    assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
    assertTrue(entry.isFinishing());
    // LaunchFromWX must leave the entry open and start nothing; fromWeChat already took the SDK's
    // own intent off the queue, so any further intent would be one the app started.
    assertFalse(fromWeChat(new LaunchFromWX.Req()).isFinishing());
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  private Object search(String method, Map<String, ?> arguments) throws Exception {
    // The server is started once and kept in a static field; start() also points the JVM's HTTP
    // proxy at it, so later calls reuse the same server.
    amap = amap != null ? amap : AMapWebService.start(Paths.get("stubs/places.tsv"));
    List<Object> results = new ArrayList<>();
    new MethodChannel(start(null, 0).getFlutterEngine().getDartExecutor(), "ReGeocodeSearch")
        .invokeMethod(method, arguments, results::add);
    // The answer may be posted to the main looper later, so the loop sleeps and drains the looper
    // up to 1000 times, about 10 s; if nothing arrives, get(0) throws IndexOutOfBoundsException.
    for (int i = 0; i < 1000 && results.isEmpty(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return results.get(0);
  }

  /**
   * Builds a POI map as the app reports it, with city and province always Beijing.
   */
  private static Map<String, String> poi(String name, String lon, String lat, String snippet) {
    return Map.of("name", name, "lon", lon, "lat", lat, "city", "Beijing", "province", "Beijing", "snippet", snippet);
  }

  @Test
  public void detailAddressOfTheNearestPlace() throws Exception {
    // Ritan Park at 116.443, 39.915 is about 14 m from this point (0.0001° north ≈ 11 m, 0.0001°
    // east ≈ 8.5 m), and its address, not its name, comes back as name.
    assertEquals(Map.of("name", "6 Ritan Rd", "city", "Beijing", "province", "Beijing"),
        search("getDetailAddress", Map.of("lat", 39.9151, "lon", 116.4431)));
    // For this point every field is expected to be empty; with lon missing, the reply is a bare
    // empty string instead of a map.
    assertEquals(Map.of("name", "", "city", "", "province", ""), search("getDetailAddress", Map.of("lat", 39.95, "lon", 116.42)));
    assertEquals("", search("getDetailAddress", Map.of("lat", 39.9151)));
  }

  @Test
  public void poiByKeywordInTheCityOrAroundThePoint() throws Exception {
    Map<String, String> ritan = poi("Ritan Park", "116.443", "39.915", "6 Ritan Rd");
    assertEquals(List.of(ritan, poi("Chaoyang Park", "116.478", "39.94", "1 Nongzhan Rd")),
        search("getPOI", Map.of("name", "Park", "cityName", "Beijing", "page", 1)));
    // With lat and lon, results come nearest first: Workers Stadium is about 111 m away (0.001° of
    // latitude), and Ritan Park about 1.6 km (0.014° south, 0.004° west).
    assertEquals(List.of(poi("Workers Stadium", "116.447", "39.93", "3 Gongti Rd"), ritan),
        search("getPOI", Map.of("name", "", "cityName", "Beijing", "lat", 39.929, "lon", 116.447, "page", 1)));
    // Without page, the result is an empty list.
    assertEquals(List.of(), search("getPOI", Map.of("name", "Park", "cityName", "Beijing")));
  }
}
