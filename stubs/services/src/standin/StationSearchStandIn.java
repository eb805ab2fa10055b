// Stand-in for the SOAP 1.1 CNG station search web service (not reachable here): answers
// SearchPetrolStationsOnLocation from the "cng" array of stubs/data/stations.json.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public final class StationSearchStandIn extends Answering {
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String SERVICE_NS = "http://stationsearch.example/";
    private static final String OPERATION = "SearchPetrolStationsOnLocation";
    private static final double RADIUS_M = 20000;

    /** A request that is not a valid SearchPetrolStationsOnLocation call; the message becomes the faultstring. */
    private static final class BadRequest extends Exception {
        private static final long serialVersionUID = 1L;

        BadRequest(String message) {
            super(message);
        }
    }

    private final JsonArray stations;

    public StationSearchStandIn(JsonArray stations) {
        this.stations = stations;
    }

    @Override
    void answer(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/webservice.asmx")) {
            Replies.text(exchange, 404, "unknown endpoint");
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Allow", "POST");
            Replies.text(exchange, 405, "only POST is supported");
            return;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            double[] spot = readSpot(body);
            Replies.xml(exchange, 200, envelope(response(Geo.nearest(stations, spot[0], spot[1], RADIUS_M))));
        } catch (BadRequest e) {
            Replies.xml(exchange, 500, envelope(fault(e.getMessage())));
        }
    }

    // ---- request ----

    /** Returns {lat, lon} of the request; the UUID child is accepted but never read. */
    private static double[] readSpot(byte[] body) throws BadRequest {
        Element envelope = parse(body).getDocumentElement();
        if (!"Envelope".equals(envelope.getLocalName())) {
            throw new BadRequest("not a SOAP envelope");
        }
        Element operation = child(child(envelope, "Body"), OPERATION);
        Double lat = number(child(operation, "lat"));
        Double lon = number(child(operation, "lon"));
        if (lat == null || lon == null || !Geo.isValid(lat, lon)) {
            throw new BadRequest("lat and lon must be numbers giving a valid position");
        }
        return new double[] {lat, lon};
    }

    private static Document parse(byte[] body) throws BadRequest {
        try {
            DocumentBuilder builder = safeFactory().newDocumentBuilder();
            builder.setErrorHandler(new SilentErrors());
            return builder.parse(new ByteArrayInputStream(body));
        } catch (SAXException | IOException e) {
            throw new BadRequest("request body is not well-formed XML");
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static DocumentBuilderFactory safeFactory() throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setXIncludeAware(false);
        factory.setExpandEntityReferences(false);
        return factory;
    }

    /** The first child element with this local name (any namespace). */
    private static Element child(Element parent, String localName) throws BadRequest {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE && localName.equals(node.getLocalName())) {
                return (Element) node;
            }
        }
        throw new BadRequest("missing element " + localName);
    }

    private static Double number(Element element) {
        return Query.parseNumber(element.getTextContent());
    }

    /** Keeps the parser from printing to stderr; every problem becomes an exception. */
    private static final class SilentErrors implements ErrorHandler {
        @Override
        public void warning(SAXParseException e) {
        }

        @Override
        public void error(SAXParseException e) throws SAXParseException {
            throw e;
        }

        @Override
        public void fatalError(SAXParseException e) throws SAXParseException {
            throw e;
        }
    }

    // ---- response ----

    private static String response(List<Geo.Hit> hits) {
        StringBuilder xml = new StringBuilder();
        xml.append("<").append(OPERATION).append("Response xmlns=\"").append(SERVICE_NS).append("\">");
        xml.append("<").append(OPERATION).append("Result>");
        for (Geo.Hit hit : hits) {
            petrolStation(xml, hit.item());
        }
        xml.append("</").append(OPERATION).append("Result>");
        xml.append("</").append(OPERATION).append("Response>");
        return xml.toString();
    }

    /** One station; xmlns="" puts it and its children in no namespace, as the client's XPath expects. */
    private static void petrolStation(StringBuilder xml, JsonObject station) {
        xml.append("<petrolstation xmlns=\"\">");
        element(xml, "id", String.valueOf(station.get("id").getAsInt()));
        element(xml, "Country", station.get("Country").getAsString());
        element(xml, "City", station.get("City").getAsString());
        element(xml, "Provider", station.get("Provider").getAsString());
        element(xml, "X", station.get("lng").getAsString());
        element(xml, "Y", station.get("lat").getAsString());
        xml.append("</petrolstation>");
    }

    private static String fault(String message) {
        StringBuilder xml = new StringBuilder("<soap:Fault>");
        element(xml, "faultcode", "soap:Client");
        element(xml, "faultstring", message);
        return xml.append("</soap:Fault>").toString();
    }

    private static String envelope(String bodyContent) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body>"
                + bodyContent
                + "</soap:Body></soap:Envelope>";
    }

    private static void element(StringBuilder xml, String name, String text) {
        xml.append('<').append(name).append('>').append(escape(text)).append("</").append(name).append('>');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
