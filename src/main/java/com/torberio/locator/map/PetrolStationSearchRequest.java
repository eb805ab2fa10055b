/*
 * Builds a SOAP 1.1 request envelope whose body holds a SearchPetrolStationsOnLocation element,
 * with UUID, lat and lon children in one namespace. lat and lon are unboxed for Double.toString,
 * so neither may be null.
 */
package com.torberio.locator.map;

import com.alexgilleran.icesoap.envelope.impl.BaseSOAP11Envelope;
import com.alexgilleran.icesoap.xml.XMLParentNode;

public class PetrolStationSearchRequest extends BaseSOAP11Envelope {

    public PetrolStationSearchRequest(String uuid, Double lat, Double lon) {
        this.declarePrefix("web", "http://stationsearch.example/");
        XMLParentNode node = getBody().addNode("http://stationsearch.example/", "SearchPetrolStationsOnLocation");
        node.addTextNode("http://stationsearch.example/", "UUID", uuid);
        node.addTextNode("http://stationsearch.example/", "lat", Double.toString(lat));
        node.addTextNode("http://stationsearch.example/", "lon", Double.toString(lon));
    }
}
