// Stand-in for the Google Places web service (not reachable here): answers search/json (pages of 4,
// opaque next_page_token), details/json and photo from the "places" array of stubs/data/stations.json.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Answers only from the given places array and never reads a key parameter, where the real service
 * answers a request without a valid key with REQUEST_DENIED.
 */
public final class PlacesStandIn extends Answering {
    /**
     * The real service returns up to 20 results a page.
     */
    private static final int PAGE_SIZE = 4;
    private static final double MAX_RADIUS_M = 50000;
    private static final int MAX_PHOTO_SIDE = 1600;
    private static final int DEFAULT_PHOTO_SIDE = 100;
    private static final String ICON_BASE = "https://maps.gstatic.com/mapfiles/place_api/icons/";

    /** What a search asks for; offset is the first result of the page. Also the content of a page token. */
    private record Search(double lat, double lng, double radius, int offset, String types) {
        /**
         * The token works as soon as it is issued, where a real next_page_token only becomes valid
         * after a short delay and gives INVALID_REQUEST if used too soon.
         */
        String token() {
            String text = lat + "," + lng + "," + radius + "," + offset + "," + types;
            return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
        }

        Search next() {
            return new Search(lat, lng, radius, offset + PAGE_SIZE, types);
        }
    }

    private final JsonArray places;

    public PlacesStandIn(JsonArray places) {
        this.places = places;
    }

    @Override
    void answer(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            Replies.text(exchange, 405, "only GET is supported");
            return;
        }
        Query query;
        try {
            query = Query.of(exchange.getRequestURI());
        } catch (IllegalArgumentException e) {
            Replies.json(exchange, 200, status("INVALID_REQUEST"));
            return;
        }
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/place/search/json")) {
            Replies.json(exchange, 200, search(query));
        } else if (path.equals("/place/details/json")) {
            Replies.json(exchange, 200, details(query));
        } else if (path.equals("/place/photo")) {
            photo(exchange, query);
        } else {
            Replies.text(exchange, 404, "unknown endpoint");
        }
    }

    // ---- search/json ----

    private JsonObject search(Query query) {
        String token = query.get("pagetoken");
        Search search = token != null ? fromToken(token) : fromQuery(query);
        if (search == null) {
            return searchAnswer("INVALID_REQUEST");
        }
        List<Geo.Hit> hits = matching(search);
        if (search.offset() >= hits.size()) {
            return searchAnswer("ZERO_RESULTS");
        }
        // No html_attributions field is added, though real search and details answers carry one.
        JsonObject answer = searchAnswer("OK");
        JsonArray results = answer.getAsJsonArray("results");
        int end = Math.min(search.offset() + PAGE_SIZE, hits.size());
        for (Geo.Hit hit : hits.subList(search.offset(), end)) {
            results.add(result(hit.item()));
        }
        if (end < hits.size()) {
            answer.addProperty("next_page_token", search.next().token());
        }
        return answer;
    }

    private static Search fromQuery(Query query) {
        String location = query.get("location");
        Double radius = query.number("radius");
        if (location == null || radius == null || radius <= 0 || radius > MAX_RADIUS_M) {
            return null;
        }
        String[] parts = location.split(",", -1);
        if (parts.length != 2) {
            return null;
        }
        String types = query.get("types");
        return validSearch(Query.parseNumber(parts[0]), Query.parseNumber(parts[1]), radius, 0,
                types == null ? "" : types);
    }

    private static Search fromToken(String token) {
        String text;
        try {
            text = new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        String[] parts = text.split(",", 5);
        if (parts.length != 5) {
            return null;
        }
        Double offset = Query.parseNumber(parts[3]);
        if (offset == null || offset < 0 || offset != Math.floor(offset) || offset > Integer.MAX_VALUE) {
            return null;
        }
        Double radius = Query.parseNumber(parts[2]);
        if (radius == null || radius <= 0 || radius > MAX_RADIUS_M) {
            return null;
        }
        return validSearch(Query.parseNumber(parts[0]), Query.parseNumber(parts[1]), radius,
                offset.intValue(), parts[4]);
    }

    private static Search validSearch(Double lat, Double lng, double radius, int offset, String types) {
        if (lat == null || lng == null || !Geo.isValid(lat, lng)) {
            return null;
        }
        return new Search(lat, lng, radius, offset, types);
    }

    private List<Geo.Hit> matching(Search search) {
        List<Geo.Hit> hits = new ArrayList<>();
        for (Geo.Hit hit : Geo.nearest(places, search.lat(), search.lng(), search.radius())) {
            if (hasType(hit.item(), search.types())) {
                hits.add(hit);
            }
        }
        return hits;
    }

    /** True when types is empty or the place has one of the |-separated types. */
    private static boolean hasType(JsonObject place, String types) {
        if (types.isEmpty()) {
            return true;
        }
        List<String> wanted = Arrays.asList(types.split("\\|"));
        for (JsonElement type : place.getAsJsonArray("types")) {
            if (wanted.contains(type.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject result(JsonObject place) {
        JsonObject result = new JsonObject();
        result.add("name", place.get("name"));
        result.add("place_id", place.get("place_id"));
        result.add("vicinity", place.get("vicinity"));
        result.addProperty("icon", icon(place));
        result.add("types", place.get("types"));
        result.add("geometry", geometry(place));
        if (place.has("photo")) {
            result.add("photos", photos(place.getAsJsonObject("photo")));
        }
        return result;
    }

    private static String icon(JsonObject place) {
        String first = place.getAsJsonArray("types").get(0).getAsString();
        return ICON_BASE + ("gas_station".equals(first) ? "gas_station" : "generic_business") + "-71.png";
    }

    private static JsonObject geometry(JsonObject place) {
        JsonObject location = new JsonObject();
        location.add("lat", place.get("lat"));
        location.add("lng", place.get("lng"));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        return geometry;
    }

    private static JsonArray photos(JsonObject photo) {
        JsonObject entry = new JsonObject();
        entry.add("photo_reference", photo.get("reference"));
        entry.add("width", photo.get("width"));
        entry.add("height", photo.get("height"));
        JsonArray photos = new JsonArray();
        photos.add(entry);
        return photos;
    }

    private static JsonObject searchAnswer(String status) {
        JsonObject answer = status(status);
        answer.add("results", new JsonArray());
        return answer;
    }

    // ---- details/json ----

    private JsonObject details(Query query) {
        String placeId = query.get("placeid");
        if (placeId == null) {
            return status("INVALID_REQUEST");
        }
        JsonObject place = findByPlaceId(placeId);
        if (place == null) {
            return status("NOT_FOUND");
        }
        JsonObject result = new JsonObject();
        result.add("place_id", place.get("place_id"));
        result.add("name", place.get("name"));
        result.add("vicinity", place.get("vicinity"));
        if (place.has("phone")) {
            result.add("international_phone_number", place.get("phone"));
        }
        JsonObject answer = status("OK");
        answer.add("result", result);
        return answer;
    }

    // ---- photo ----

    private void photo(HttpExchange exchange, Query query) throws IOException {
        String reference = query.get("photoreference");
        JsonObject place = reference == null ? null : findByPhotoReference(reference);
        if (place == null) {
            Replies.text(exchange, 400, "unknown or missing photoreference");
            return;
        }
        String color = place.getAsJsonObject("photo").get("color").getAsString();
        byte[] png = solidPng(side(query, "maxwidth"), side(query, "maxheight"), Color.decode(color));
        // Sends the PNG itself with status 200, where the real photo service answers with a
        // redirect to the image.
        Replies.bytes(exchange, 200, "image/png", png);
    }

    private static int side(Query query, String name) {
        Double value = query.number(name);
        // A missing size falls back to 100 px, where the real photo service requires maxwidth or
        // maxheight.
        if (value == null) {
            return DEFAULT_PHOTO_SIDE;
        }
        return (int) Math.max(1, Math.min(MAX_PHOTO_SIDE, Math.round(value)));
    }

    /**
     * Fills exactly width by height with one colour, where the real service scales a stored photo
     * to fit within the asked limits.
     */
    private static byte[] solidPng(int width, int height, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- shared ----

    private JsonObject findByPlaceId(String placeId) {
        for (JsonElement element : places) {
            JsonObject place = element.getAsJsonObject();
            if (placeId.equals(place.get("place_id").getAsString())) {
                return place;
            }
        }
        return null;
    }

    private JsonObject findByPhotoReference(String reference) {
        for (JsonElement element : places) {
            JsonObject place = element.getAsJsonObject();
            if (place.has("photo") && reference.equals(place.getAsJsonObject("photo").get("reference").getAsString())) {
                return place;
            }
        }
        return null;
    }

    private static JsonObject status(String status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        return answer;
    }
}
