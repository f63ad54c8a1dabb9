// Stand-in for the Google reverse-geocoding web service (a remote server, not served by any
// registry): a local HTTP server answering GET /geocode/json?latlng=LAT,LNG in the geocoding JSON
// shape, from the nearest row of a gazetteer CSV (latitude,longitude,route,locality,county,
// voivodeship,country) within MAX_DISTANCE_KM (its street only within ROUTE_DISTANCE_KM);
// ZERO_RESULTS where no place is that near.
package stubs.geocoding;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class GeocodingServer {
    public static final double MAX_DISTANCE_KM = 30;
    /** A row's street is named only this close to it; farther out the answer stops at the locality. */
    public static final double ROUTE_DISTANCE_KM = 2;

    public static HttpServer start(int port, Path gazetteer) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(gazetteer, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("latitude")) continue;
            rows.add(line.split(",", -1));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/geocode/json", exchange -> answer(exchange, rows));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, List<String[]> rows) throws IOException {
        JsonObject response = new JsonObject();
        JsonArray results = new JsonArray();
        response.add("results", results);
        double[] latLng = parseLatLng(exchange.getRequestURI().getRawQuery());
        if (latLng == null) {
            response.addProperty("status", "INVALID_REQUEST");
        } else {
            String[] nearest = null;
            double best = MAX_DISTANCE_KM;
            for (String[] row : rows) {
                double d = distanceKm(latLng[0], latLng[1], Double.parseDouble(row[0]), Double.parseDouble(row[1]));
                if (d <= best) {
                    best = d;
                    nearest = row;
                }
            }
            // At most one result is returned, holding only place_id and address_components,
            // whereas the real service usually lists several results, each also carrying
            // formatted_address, geometry and types.
            if (nearest != null) results.add(address(latLng, nearest, best <= ROUTE_DISTANCE_KM));
            response.addProperty("status", nearest != null ? "OK" : "ZERO_RESULTS");
        }
        byte[] body = response.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The latlng parameter as {lat, lng}, or null when it is missing or malformed. */
    private static double[] parseLatLng(String query) {
        if (query == null) return null;
        // Every parameter but latlng is ignored, the key among them, whereas the real service
        // answers REQUEST_DENIED when no valid key is given.
        for (String param : query.split("&")) {
            String value = URLDecoder.decode(param, StandardCharsets.UTF_8);
            if (!value.startsWith("latlng=")) continue;
            String[] parts = value.substring("latlng=".length()).split(",");
            try {
                return parts.length == 2 ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private static JsonObject address(double[] latLng, String[] row, boolean withRoute) {
        JsonObject result = new JsonObject();
        // Same spot (to ~10 m) -> same id; no dots, as it becomes a database key.
        result.addProperty("place_id", "stub_" + Math.round(latLng[0] * 10000) + "_" + Math.round(latLng[1] * 10000));
        JsonArray components = new JsonArray();
        if (withRoute && !row[2].isEmpty()) components.add(component(row[2], "route"));
        components.add(component(row[3], "locality", "political"));
        components.add(component(row[4], "administrative_area_level_2", "political"));
        components.add(component(row[5], "administrative_area_level_1", "political"));
        components.add(component(row[6], "country", "political"));
        result.add("address_components", components);
        return result;
    }

    private static JsonObject component(String name, String... types) {
        JsonObject component = new JsonObject();
        component.addProperty("long_name", name);
        component.addProperty("short_name", name);
        JsonArray typeArray = new JsonArray();
        for (String type : types) typeArray.add(type);
        component.add("types", typeArray);
        return component;
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(System.getProperty("geocoding.port", "8089"));
        Path gazetteer = Paths.get(System.getProperty("geocoding.gazetteer", "stubs/gazetteer.csv"));
        HttpServer server = start(port, gazetteer);
        System.out.println("Geocoding stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/geocode/json");
    }
}
