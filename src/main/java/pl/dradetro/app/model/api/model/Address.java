/*
 * Gson target for one geocoding result, mapping the JSON keys place_id and address_components onto
 * fields; a missing key leaves its field null.
 */
package pl.dradetro.app.model.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Address {

    @SerializedName("place_id")
    private String placeId;

    @SerializedName("address_components")
    private List<AddressComponent> addressComponent;

    public String getPlaceId() {
        return placeId;
    }

    public List<AddressComponent> getAddressComponent() {
        return addressComponent;
    }
}
