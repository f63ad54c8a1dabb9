/*
 * Gson root of a geocoding reply; results stays null when the key is absent.
 */
package pl.dradetro.app.model.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlacesResponse {

    @SerializedName("results")
    private List<Address> results;

    public List<Address> getResults() {
        return results;
    }
}
