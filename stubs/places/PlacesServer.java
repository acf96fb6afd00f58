/*
 * Stand-in for the Places nearby search web service, which can't be reached here.
 * Run from the project root: java stubs/places/PlacesServer.java PORT [DATAFILE]
 * It listens on 127.0.0.1:PORT and answers every path as a nearby search (location=LAT,LNG,
 * radius in metres, types=a|b|c) from the places in DATAFILE (stubs/places/places.txt by default):
 * one place a line, "name;reference;latitude;longitude;type,type", lines starting with # skipped.
 * The key parameter is not checked.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlacesServer {

    record Place(String name, String reference, double latitude, double longitude, List<String> types) {
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        List<Place> places = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(args.length > 1 ? args[1] : "stubs/places/places.txt"))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(";");
            places.add(new Place(f[0], f[1], Double.parseDouble(f[2]), Double.parseDouble(f[3]),
                    Arrays.asList(f[4].split(","))));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, places));
        server.start();
        System.out.println("Places stand-in listening on 127.0.0.1:" + port);
    }

    static void answer(HttpExchange exchange, List<Place> places) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String body;
        try {
            String[] location = query.get("location").split(",");
            double latitude = Double.parseDouble(location[0]);
            double longitude = Double.parseDouble(location[1]);
            double radius = Double.parseDouble(query.get("radius"));
            List<String> types = query.containsKey("types") ? Arrays.asList(query.get("types").split("\\|")) : null;
            StringBuilder results = new StringBuilder();
            // Orders results by distance and returns every match in one reply, whereas the web
            // service ranks by prominence by default and pages its results 20 at a time.
            places.stream()
                    .filter(p -> types == null || p.types().stream().anyMatch(types::contains))
                    .filter(p -> distance(latitude, longitude, p) <= radius)
                    .sorted(Comparator.comparingDouble(p -> distance(latitude, longitude, p)))
                    .forEach(p -> results.append(results.length() == 0 ? "" : ",")
                            .append("{\"name\":").append(json(p.name()))
                            .append(",\"reference\":").append(json(p.reference())).append('}'));
            body = "{\"status\":\"" + (results.length() == 0 ? "ZERO_RESULTS" : "OK") + "\",\"results\":[" + results + "]}";
        } catch (RuntimeException missingOrNotANumber) {
            body = "{\"status\":\"INVALID_REQUEST\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Great-circle distance in metres from the given position to the place. */
    static double distance(double latitude, double longitude, Place p) {
        double dLat = Math.toRadians(p.latitude() - latitude);
        double dLng = Math.toRadians(p.longitude() - longitude);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(latitude))
                * Math.cos(Math.toRadians(p.latitude())) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
