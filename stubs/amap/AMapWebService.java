// AMap web service stand-in: an HTTP server on 127.0.0.1 answering regeo and place searches from a
// places file (name, lon, lat, province, city, address); start() points the HTTP proxy at it.
package amap;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

public class AMapWebService {
  public static HttpServer start(Path placesFile) throws IOException {
    List<String[]> places = new ArrayList<>();
    Files.readAllLines(placesFile).forEach(line -> places.add(line.split("\t")));
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // Never checks the key parameter, which the AMap web service requires.
    server.createContext("/", exchange -> {
      Map<String, String> form = new HashMap<>();
      for (String field : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
        form.put(field.split("=")[0], URLDecoder.decode(field.substring(field.indexOf('=') + 1), UTF_8));
      }
      byte[] answer = new JSONObject(answer(exchange.getRequestURI().getPath(), form, places)).toString().getBytes(UTF_8);
      exchange.sendResponseHeaders(200, answer.length);
      exchange.getResponseBody().write(answer);
      exchange.close();
    });
    server.start();
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
    return server;
  }

  private static Map<String, Object> answer(String path, Map<String, String> form, List<String[]> places) {
    Map<String, Object> answer = new HashMap<>(Map.of("status", "1", "info", "OK", "infocode", "10000"));
    List<String[]> found = new ArrayList<>(places);
    if (path.endsWith("/place/text")) {
      found.removeIf(p -> !p[4].equals(form.get("region")) || !p[0].contains(form.getOrDefault("keywords", "")));
    } else if (path.endsWith("/regeo") || path.endsWith("/place/around")) {
      String[] at = form.get("location").split(",");
      found.removeIf(p -> metres(at, p) > Double.parseDouble(form.get("radius")));
      found.sort(Comparator.comparingDouble(p -> metres(at, p)));
    }
    if (path.endsWith("/regeo") && found.isEmpty()) {
      answer.putAll(Map.of("status", "0", "infocode", "20003"));
    } else if (path.endsWith("/regeo")) {
      String[] p = found.get(0);
      answer.put("regeocode", Map.of("formatted_address", p[5],
          "addressComponent", Map.of("province", p[3], "city", p[4])));
    } else if (path.contains("/place/")) {
      int size = Integer.parseInt(form.get("page_size"));
      answer.put("count", "" + found.size());
      answer.put("pois", found.stream().skip((Integer.parseInt(form.get("page_num")) - 1L) * size).limit(size).map(p -> Map.of(
          "name", p[0], "location", p[1] + "," + p[2], "pname", p[3], "cityname", p[4], "address", p[5])).toList());
    }
    return answer;
  }

  private static double metres(String[] at, String[] place) {
    double lat1 = Math.toRadians(Double.parseDouble(at[1]));
    double lat2 = Math.toRadians(Double.parseDouble(place[2]));
    double lon = Math.toRadians(Double.parseDouble(place[1]) - Double.parseDouble(at[0]));
    double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(lon / 2), 2);
    return 2 * 6371000 * Math.asin(Math.sqrt(h));
  }
}
