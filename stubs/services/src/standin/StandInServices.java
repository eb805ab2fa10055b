// Starts the three stand-in web services (Tankerkoenig, Google Places, SOAP CNG station search) on one
// HttpServer bound to 127.0.0.1 with an ephemeral port, all answering from stubs/data/stations.json.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServices {
    private static final String DEFAULT_DATA_FILE = "stubs/data/stations.json";
    private static final byte[] LOOPBACK = {127, 0, 0, 1};

    private final HttpServer server;
    private final ExecutorService pool;

    private StandInServices(HttpServer server, ExecutorService pool) {
        this.server = server;
        this.pool = pool;
    }

    public static StandInServices start(Path dataFile) throws IOException {
        JsonObject data = load(dataFile);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(LOOPBACK), 0), 0);
        server.createContext("/json/", new TankerkoenigStandIn(array(data, "tankerkoenig")));
        server.createContext("/place/", new PlacesStandIn(array(data, "places")));
        server.createContext("/webservice.asmx", new StationSearchStandIn(array(data, "cng")));
        ExecutorService pool = Executors.newFixedThreadPool(4);
        server.setExecutor(pool);
        server.start();
        return new StandInServices(server, pool);
    }

    private static JsonObject load(Path dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            JsonElement root = new JsonParser().parse(reader);
            if (!root.isJsonObject()) {
                throw new IOException(dataFile + ": expected a JSON object");
            }
            return root.getAsJsonObject();
        } catch (JsonParseException e) {
            throw new IOException(dataFile + ": not valid JSON", e);
        }
    }

    private static JsonArray array(JsonObject data, String name) throws IOException {
        JsonElement element = data.get(name);
        if (element == null || !element.isJsonArray()) {
            throw new IOException("data file has no array \"" + name + "\"");
        }
        return element.getAsJsonArray();
    }

    public String tankerkoenigUrl() {
        return baseUrl() + "/json/";
    }

    public String placesUrl() {
        return baseUrl() + "/place/";
    }

    public String stationSearchUrl() {
        return baseUrl() + "/webservice.asmx";
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the app at these services through the system properties it reads. */
    public void pointAppAt() {
        System.setProperty("tankerkoenig.url", tankerkoenigUrl());
        System.setProperty("places.url", placesUrl());
        System.setProperty("stationsearch.url", stationSearchUrl());
    }

    public void stop() {
        server.stop(0);
        pool.shutdown();
    }

    public static void main(String[] args) throws IOException {
        Path dataFile = Paths.get(args.length > 0 ? args[0] : DEFAULT_DATA_FILE);
        StandInServices services = start(dataFile);
        Runtime.getRuntime().addShutdownHook(new Thread(services::stop));
        System.out.println(services.tankerkoenigUrl());
        System.out.println(services.placesUrl());
        System.out.println(services.stationSearchUrl());
    }
}
