/*
 * Sends one GET request per search to the nearby search address, with key, location, radius and
 * types as query parameters, and parses the JSON reply into a PlacesList. Both system properties
 * are read again on every call, so changing them between searches redirects the next one. A failed
 * connection or a non-success HTTP status reaches the caller as an IOException.
 */
package com.example.android.nii.whereami;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.json.gson.GsonFactory;

import java.io.IOException;

/**
 * Client of the Places nearby search web service. The system property whereami.places.url
 * names the service (its own address by default) and whereami.places.key the API key.
 */
public class GooglePlaces {

    private static final String PLACES_SEARCH_URL = "https://maps.googleapis.com/maps/api/place/nearbysearch/json";

    /**
     * One transport is shared by every instance and call, while a fresh request factory is built
     * on each search.
     */
    private static final NetHttpTransport HTTP_TRANSPORT = new NetHttpTransport();

    /**
     * Searches for places of the pipe-separated types within radius metres of the position.
     */
    public PlacesList search(double latitude, double longitude, double radius, String types) throws IOException {
        HttpRequestFactory factory = HTTP_TRANSPORT.createRequestFactory(new HttpRequestInitializer() {
            @Override
            public void initialize(HttpRequest request) {
                // parseAs needs an object parser set on the request; without this initializer the
                // reply could not become a PlacesList.
                request.setParser(new JsonObjectParser(GsonFactory.getDefaultInstance()));
            }
        });
        GenericUrl url = new GenericUrl(System.getProperty("whereami.places.url", PLACES_SEARCH_URL));
        url.put("key", System.getProperty("whereami.places.key", ""));
        // Doubles join in Java's default form, so 51.5074 and -0.1278 give
        // location=51.5074,-0.1278.
        url.put("location", latitude + "," + longitude);
        url.put("radius", radius);
        url.put("types", types);
        return factory.buildGetRequest(url).execute().parseAs(PlacesList.class);
    }
}
