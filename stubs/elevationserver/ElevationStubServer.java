/*
 * Stand-in for the elevation web API the app asks (not reachable here): a small HTTP server on
 * this machine's loopback that answers GET .../elevation/json?locations=LAT,LNG in the API's JSON
 * shape, with the elevation interpolated from the grid file beside it (stubs/elevationserver/grid.csv).
 * A point outside the grid gets an empty result list. Start it with
 *   java -cp target/classes elevationserver.ElevationStubServer PORT stubs/elevationserver/grid.csv
 * and set the app's "elevation_api_url" preference to http://127.0.0.1:PORT/maps/api/elevation/json.
 */
package elevationserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.TreeMap;
import java.util.TreeSet;

public class ElevationStubServer {

    private final TreeMap<String, Double> grid = new TreeMap<>();
    private final TreeSet<Double> latitudes = new TreeSet<>();
    private final TreeSet<Double> longitudes = new TreeSet<>();
    private final HttpServer server;

    public ElevationStubServer(int port, Path gridFile) throws IOException {
        for (String line : Files.readAllLines(gridFile)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split(",");
            double lat = Double.parseDouble(parts[0]);
            double lon = Double.parseDouble(parts[1]);
            latitudes.add(lat);
            longitudes.add(lon);
            grid.put(key(lat, lon), Double.parseDouble(parts[2]));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
    }

    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static String key(double lat, double lon) {
        return String.format(Locale.US, "%.4f,%.4f", lat, lon);
    }

    /**
     * Bilinear interpolation between the four grid points around the point; NaN outside the grid.
     */
    double elevation(double lat, double lon) {
        Double lat0 = latitudes.floor(lat), lat1 = latitudes.ceiling(lat);
        Double lon0 = longitudes.floor(lon), lon1 = longitudes.ceiling(lon);
        if (lat0 == null || lat1 == null || lon0 == null || lon1 == null) {
            return Double.NaN;
        }
        double t = lat1.equals(lat0) ? 0 : (lat - lat0) / (lat1 - lat0);
        double u = lon1.equals(lon0) ? 0 : (lon - lon0) / (lon1 - lon0);
        return grid.get(key(lat0, lon0)) * (1 - t) * (1 - u) + grid.get(key(lat1, lon0)) * t * (1 - u)
                + grid.get(key(lat0, lon1)) * (1 - t) * u + grid.get(key(lat1, lon1)) * t * u;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String body;
        int status = 200;
        try {
            String query = exchange.getRequestURI().getRawQuery();
            String locations = null;
            // Every parameter but locations, key included, is ignored; the real Elevation API
            // rejects a request without a valid key.
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("locations=")) {
                    locations = URLDecoder.decode(pair.substring(10), "UTF-8");
                }
            }
            // One point per request: the real API also takes several separated by "|", which here
            // fails to parse and answers INVALID_REQUEST.
            String[] point = locations.split(",");
            double lat = Double.parseDouble(point[0]);
            double lon = Double.parseDouble(point[1]);
            double elevation = elevation(lat, lon);
            // The resolution is always 0.0 here, while the real API reports the spacing of the
            // data it used.
            body = Double.isNaN(elevation) ? "{\"results\":[],\"status\":\"ZERO_RESULTS\"}"
                    : String.format(Locale.US, "{\"results\":[{\"elevation\":%.2f,\"location\":{\"lat\":%s,\"lng\":%s},\"resolution\":0.0}],\"status\":\"OK\"}",
                    elevation, point[0], point[1]);
        } catch (RuntimeException e) {
            status = 400;
            body = "{\"results\":[],\"status\":\"INVALID_REQUEST\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        ElevationStubServer server = new ElevationStubServer(port, Paths.get(args.length > 1 ? args[1] : "stubs/elevationserver/grid.csv"));
        System.out.println("Elevation stand-in on http://127.0.0.1:" + server.start() + "/maps/api/elevation/json");
    }
}
