// Stand-in for the Tankerkoenig JSON API (not reachable here): answers list.php and detail.php
// from the "tankerkoenig" array of stubs/data/stations.json.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public final class TankerkoenigStandIn extends Answering {
    private static final Set<String> FUEL_TYPES = Set.of("e5", "e10", "diesel");
    private static final double MAX_RADIUS_KM = 25.0;
    private static final String[] ADDRESS_FIELDS = {
        "id", "name", "brand", "street", "houseNumber", "postCode", "place", "lat", "lng"
    };

    private final JsonArray stations;

    public TankerkoenigStandIn(JsonArray stations) {
        this.stations = stations;
    }

    @Override
    void answer(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            Replies.json(exchange, 405, error("only GET is supported"));
            return;
        }
        Query query;
        try {
            query = Query.of(exchange.getRequestURI());
        } catch (IllegalArgumentException e) {
            Replies.json(exchange, 200, error("malformed query string"));
            return;
        }
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/json/list.php")) {
            Replies.json(exchange, 200, list(query));
        } else if (path.equals("/json/detail.php")) {
            Replies.json(exchange, 200, detail(query));
        } else {
            Replies.json(exchange, 404, error("unknown endpoint"));
        }
    }

    private JsonObject list(Query query) {
        Double lat = query.number("lat");
        Double lng = query.number("lng");
        Double rad = query.number("rad");
        String type = query.get("type");
        if (lat == null || lng == null || !Geo.isValid(lat, lng)) {
            return error("lat and lng must be valid coordinates");
        }
        if (rad == null || rad <= 0 || rad > MAX_RADIUS_KM) {
            return error("rad must be a number greater than 0 and at most 25");
        }
        if (type == null || !FUEL_TYPES.contains(type)) {
            return error("type must be one of e5, e10, diesel");
        }
        List<Geo.Hit> hits = Geo.nearest(stations, lat, lng, rad * 1000);
        if ("price".equals(query.get("sort"))) {
            hits.sort(Comparator.comparingDouble((Geo.Hit hit) -> hit.item().get(type).getAsDouble())
                    .thenComparingDouble(Geo.Hit::metres));
        }
        JsonArray found = new JsonArray();
        for (Geo.Hit hit : hits) {
            found.add(summary(hit, type));
        }
        JsonObject answer = ok();
        answer.add("stations", found);
        return answer;
    }

    private static JsonObject summary(Geo.Hit hit, String type) {
        JsonObject station = new JsonObject();
        copy(hit.item(), station, ADDRESS_FIELDS);
        station.addProperty("dist", Math.round(hit.metres() / 100.0) / 10.0);
        station.add("price", hit.item().get(type));
        copy(hit.item(), station, "isOpen");
        return station;
    }

    private JsonObject detail(Query query) {
        String id = query.get("id");
        if (id == null) {
            return error("parameter id is missing");
        }
        JsonObject found = findById(id);
        if (found == null) {
            return error("no station with this id");
        }
        JsonObject station = new JsonObject();
        copy(found, station, ADDRESS_FIELDS);
        copy(found, station, "e5", "e10", "diesel", "isOpen", "openingTimes");
        JsonObject answer = ok();
        answer.add("station", station);
        return answer;
    }

    private JsonObject findById(String id) {
        for (JsonElement element : stations) {
            JsonObject station = element.getAsJsonObject();
            if (id.equals(station.get("id").getAsString())) {
                return station;
            }
        }
        return null;
    }

    private static void copy(JsonObject from, JsonObject to, String... names) {
        for (String name : names) {
            to.add(name, from.get(name));
        }
    }

    private static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("ok", true);
        answer.addProperty("status", "OK");
        return answer;
    }

    private static JsonObject error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ok", false);
        answer.addProperty("status", "error");
        answer.addProperty("message", message);
        return answer;
    }
}
