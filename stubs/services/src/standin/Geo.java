// Distance helpers shared by the stand-ins: haversine on a sphere of radius 6371000 m,
// and a nearest-first search over the points of one data array.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class Geo {
    static final double EARTH_RADIUS_M = 6371000.0;

    /** One data point together with its distance from the asked spot. */
    record Hit(JsonObject item, double metres) {
    }

    private Geo() {
    }

    static double distanceMetres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    static boolean isValid(double lat, double lng) {
        return lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180;
    }

    /** Points of the array within maxMetres of (lat,lng), nearest first. */
    static List<Hit> nearest(JsonArray items, double lat, double lng, double maxMetres) {
        List<Hit> hits = new ArrayList<>();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            double metres = distanceMetres(lat, lng, item.get("lat").getAsDouble(), item.get("lng").getAsDouble());
            if (metres <= maxMetres) {
                hits.add(new Hit(item, metres));
            }
        }
        hits.sort(Comparator.comparingDouble(Hit::metres));
        return hits;
    }
}
