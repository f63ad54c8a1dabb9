/*
 * Gson target for one address part, holding its long_name and its list of type tags; absent keys
 * stay null.
 */
package pl.dradetro.app.model.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddressComponent {

    @SerializedName("long_name")
    private String longName;

    @SerializedName("types")
    private List<String> types;

    public String getLongName() {
        return longName;
    }

    public List<String> getTypes() {
        return types;
    }
}
