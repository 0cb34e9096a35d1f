/*
 * Hosts the Flutter UI and bridges two native features to Dart. Incoming sportclub links arrive
 * from the launch intent or later through onNewIntent. openDetail turns each link into an id/type
 * map and pushes it to Dart's "sportClubChannel". The "ReGeocodeSearch" channel serves
 * getDetailAddress, which reverse-geocodes coordinates to a name, city and province. It also
 * serves getPOI, a paged keyword or nearby place search. Each reply comes later from an AMap
 * listener. configureFlutterEngine must run before openDetail, because it stores the engine
 * openDetail uses.
 */
package com.obrelin.sport;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItemV2;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResultV2;
import com.amap.api.services.poisearch.PoiSearchV2;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends FlutterActivity {
  /**
   * Set in configureFlutterEngine; openDetail dereferences it, so it must be assigned before any
   * link is sent.
   */
  private FlutterEngine flutterEngine;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    Uri uri = intent.getData();
    if (uri !=null) {
      openDetail(uri);
    }
  }

  @Override
  public void configureFlutterEngine(FlutterEngine flutterEngine) {
    super.configureFlutterEngine(flutterEngine);
    this.flutterEngine = flutterEngine;
    // Cold start: the launch link is sent 1000 ms later to give the Dart side time to register its
    // "sportClubChannel" handler. openDetail sends it again while that handler doesn't exist.
    Uri uri = getIntent().getData();
    if (uri !=null) {
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          openDetail(uri);
        }
      },1000);
    }
    new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "ReGeocodeSearch").setMethodCallHandler(new MethodChannel.MethodCallHandler() {
      @Override
      public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("getDetailAddress".equals(call.method)) {
          try {
            // A new GeocodeSearch and listener are made per call, so each callback answers only
            // its own result.
            GeocodeSearch geocodeSearch = new GeocodeSearch(MainActivity.this);
            geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
              @Override
              public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int code) {
                if (code == AMapException.CODE_AMAP_SUCCESS) {
                  Log.e("TAG", "onRegeocodeSearched: "+regeocodeResult.getRegeocodeAddress().getFormatAddress());
                  Log.e("TAG", "onRegeocodeSearched: "+regeocodeResult.getRegeocodeAddress().getTownship());


                  Map<String, String> addressResult = new HashMap<>();
                  addressResult.put("name", regeocodeResult.getRegeocodeAddress().getFormatAddress());
                  addressResult.put("city", regeocodeResult.getRegeocodeAddress().getCity());
                  addressResult.put("province", regeocodeResult.getRegeocodeAddress().getProvince());
                  result.success(addressResult);
                } else {
                  Map<String, String> addressResult = new HashMap<>();
                  addressResult.put("name", "");
                  addressResult.put("city", "");
                  addressResult.put("province", "");
                  result.success(addressResult);
                }
              }
              @Override
              public void onGeocodeSearched(GeocodeResult geocodeResult, int code) {
              }
            });
            // call.argument returns a boxed value that is unboxed here. A missing lat or lon
            // throws, and so does a non-Double one; the catch below then answers.
            double lat = call.argument("lat");
            double lon = call.argument("lon");
            // Queries around the point with radius 200. The answer is sent later from
            // onRegeocodeSearched, so this handler returns without replying.
            RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(lat, lon), 200, "all");
            geocodeSearch.getFromLocationAsyn(query);
          } catch (Exception exception) {
            exception.printStackTrace();
            // Failures before the search starts reply with an empty string instead of the address
            // map.
            result.success("");
          }
        }else if ("getPOI".equals(call.method)) {
          try {

            String key = call.argument("name");
            String cityName = call.argument("cityName");
            // Read boxed so absent coordinates can be detected; missing ones are replaced with -1
            // below.
            Double lat = call.argument("lat");
            Double lon = call.argument("lon");
            Integer page = call.argument("page");
            PoiSearchV2.Query query;
            PoiSearchV2 poiSearch;
            if (lat == null) {
              lat = Double.valueOf(-1);
            }
            if (lon == null) {
              lon = Double.valueOf(-1);
            }

            // A non-empty keyword searches by name within cityName. Otherwise the same query is
            // additionally limited to a bound around lat/lon.
            if (!TextUtils.isEmpty(key)) {
              query = new PoiSearchV2.Query(key, "", cityName);
              // 25 results per page; page selects which page Dart receives.
              query.setPageSize(25);
              // page is unboxed here, so if Dart omits it this throws and the catch answers an
              // empty list.
              query.setPageNum(page);
              poiSearch = new PoiSearchV2(MainActivity.this, query);
            } else {
              // Without a keyword, search around the given coordinates
              query = new PoiSearchV2.Query(key, "", cityName);
              query.setPageSize(25);
              query.setPageNum(page);
              poiSearch = new PoiSearchV2(MainActivity.this, query);
              // Radius 2000 around the point. If lat or lon were not sent, the centre is (-1, -1).
              poiSearch.setBound(new PoiSearchV2.SearchBound(new LatLonPoint(lat, lon) ,2000,true));
            }


            poiSearch.setOnPoiSearchListener(new PoiSearchV2.OnPoiSearchListener() {
              @Override
              public void onPoiSearched(PoiResultV2 poiResultV2, int code) {
                if (code == AMapException.CODE_AMAP_SUCCESS) {
                  List<Map<String, String>> results = new ArrayList<>();
                  ArrayList<PoiItemV2> pois = poiResultV2.getPois();
                  // A success with no POIs yields an empty list, the same reply as a failure code.
                  if (pois!=null && pois.size() >0) {

                    for (int j = 0; j<pois.size() ;j++) {
                      PoiItemV2 item = pois.get(j);
                      Map<String, String> addressResult = new HashMap<>();
                      // Coordinates are turned into strings by concatenation, so 116.48 becomes
                      // "116.48". Every value in a row is a String.
                      addressResult.put("lon", "" + item.getLatLonPoint().getLongitude());
                      addressResult.put("lat", "" + item.getLatLonPoint().getLatitude());
                      addressResult.put("name", item.getTitle());
                      addressResult.put("city", item.getCityName());
                      addressResult.put("province", item.getProvinceName());
                      addressResult.put("snippet", item.getSnippet());
                      results.add(addressResult);
                    }
                  }
                  result.success(results);
                } else {
                  result.success(new ArrayList<>());
                }

              }

              @Override
              public void onPoiItemSearched(PoiItemV2 poiItemV2, int code) {

              }
            });
            // Starts the search; onPoiSearched sends the reply once AMap responds.
            poiSearch.searchPOIAsyn();
          } catch (Exception exception) {
            exception.printStackTrace();
            // Errors here, such as a missing page, answer with an empty list so Dart always
            // receives a list.
            result.success(new ArrayList<String>());
          }
        }
      }
    });
  }

  private void openDetail(Uri uri) {
    Map<String, String> data = new HashMap<>();
    data.put("id", uri.getQueryParameter("id"));
    data.put("type", uri.getQueryParameter("type"));
    new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "sportClubChannel")
    .invokeMethod("openDetail", data, new MethodChannel.Result() {
      // Dart's return value and any Dart error are ignored.
      @Override
      public void success(Object result) {
      }
      @Override
      public void error(String errorCode, String errorMessage, Object errorDetails) {
      }
      // No Dart handler yet: send the link again a second later.
      @Override
      public void notImplemented() {
        // There is no retry limit: each notImplemented reply schedules another attempt one second
        // later.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            openDetail(uri);
          }
        },1000);
      }
    });
  }
}
