// Query-string reader shared by the stand-ins: decodes name=value pairs as UTF-8 and parses plain
// decimal numbers. API keys (apikey, key) are skipped unread, so their values are never kept.
package standin;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

final class Query {
    private static final Set<String> SKIPPED = Set.of("apikey", "key");
    private static final Pattern DECIMAL = Pattern.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][+-]?\\d+)?");

    private final Map<String, String> values;

    private Query(Map<String, String> values) {
        this.values = values;
    }

    /** Reads the query of the URI; throws IllegalArgumentException on a malformed %-escape. */
    static Query of(URI uri) {
        Map<String, String> values = new HashMap<>();
        String raw = uri.getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                addPair(values, pair);
            }
        }
        return new Query(values);
    }

    private static void addPair(Map<String, String> values, String pair) {
        int eq = pair.indexOf('=');
        String name = decode(eq < 0 ? pair : pair.substring(0, eq));
        if (name.isEmpty() || SKIPPED.contains(name)) {
            return;
        }
        values.putIfAbsent(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    /** The value, or null when the parameter is absent or empty. */
    String get(String name) {
        String value = values.get(name);
        return value == null || value.isEmpty() ? null : value;
    }

    /** The value as a finite decimal number, or null when absent or not such a number. */
    Double number(String name) {
        return parseNumber(get(name));
    }

    static Double parseNumber(String text) {
        if (text == null || !DECIMAL.matcher(text.trim()).matches()) {
            return null;
        }
        double value = Double.parseDouble(text.trim());
        return Double.isFinite(value) ? value : null;
    }
}
