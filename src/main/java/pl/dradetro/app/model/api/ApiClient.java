/*
 * Builds one Retrofit service in the constructor and maps each Location to a reverse-geocoding
 * request. Retrofit makes the HTTP call when the returned Observable is subscribed.
 */
package pl.dradetro.app.model.api;

import android.location.Location;

import java.util.Locale;

import pl.dradetro.app.model.api.model.PlacesResponse;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * Reverse geocoding. The base URL is the system property "geocoding.url", by default the real
 * geocoding endpoint.
 */
public class ApiClient {

    /**
     * Must end with a slash so that Retrofit resolves geocode/json beneath it.
     */
    public static final String DEFAULT_URL = "https://maps.googleapis.com/maps/api/";

    private final GeocodingService service;

    public ApiClient() {
        service = new Retrofit.Builder()
                .baseUrl(System.getProperty("geocoding.url", DEFAULT_URL))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(GeocodingService.class);
    }

    public Observable<PlacesResponse> getPlaceInfo(Location location) {
        // Locale.US forces a dot as the decimal mark and %f gives six decimals, so 52.2297,
        // 21.0122 becomes 52.229700,21.012200; encoded = true sends the comma as it is.
        return service.reverseGeocode(String.format(Locale.US, "%f,%f", location.getLatitude(), location.getLongitude()));
    }

    private interface GeocodingService {
        @GET("geocode/json")
        Observable<PlacesResponse> reverseGeocode(@Query(value = "latlng", encoded = true) String latLng);
    }
}
