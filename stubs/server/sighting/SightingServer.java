// Stand-in for the sighting server that ServerUtil names, which can't be reached here. It answers
// GET /_dbserver.php?...action=viewData...&loc1=<lat>&loc2=<lng> on 127.0.0.1 with one line a
// sighting within 5 km: id=<species>;loc=<lat>,<lng>;tol=<epoch ms when it leaves>;eid=<eid>;
// Start: java stubs/server/sighting/SightingServer.java <sightings file> <port>
// The file has one sighting a line, "<species id> <latitude> <longitude> <seconds until it
// leaves>", counted from the server's start; its eid is its line number.
package sighting;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SightingServer {
    /** Metres; wider than the app's own 2 km cut. */
    private static final double RADIUS = 5000;
    private static final double EARTH_RADIUS = 6371009;

    public static void main(String[] args) throws IOException {
        final long start = System.currentTimeMillis();
        final List<String> lines = Files.readAllLines(Paths.get(args[0]));
        int port = Integer.parseInt(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/_dbserver.php", exchange -> {
            Map<String, String> query = new HashMap<>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            StringBuilder body = new StringBuilder();
            if ("viewData".equals(query.get("action"))) {
                double lat = Double.parseDouble(query.get("loc1"));
                double lng = Double.parseDouble(query.get("loc2"));
                for (int i = 0; i < lines.size(); i++) {
                    String[] f = lines.get(i).trim().split("\\s+");
                    if (f.length < 4) {
                        continue;
                    }
                    double flat = Double.parseDouble(f[1]);
                    double flng = Double.parseDouble(f[2]);
                    if (distance(lat, lng, flat, flng) <= RADIUS) {
                        body.append("id=").append(f[0]).append(";loc=").append(flat).append(',').append(flng)
                                .append(";tol=").append(start + Long.parseLong(f[3]) * 1000)
                                .append(";eid=").append(i + 1).append(";\n");
                    }
                }
            }
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println("Sighting server at http://127.0.0.1:" + port + "/_dbserver.php?");
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
    }
}
