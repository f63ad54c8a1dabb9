package pl.dradetro.app.model.regions;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.dradetro.app.R;
import pl.dradetro.app.model.bus.RxBus;

/**
 * The regions whose points the user wants to see. Kept in memory, loaded once from
 * SharedPreferences; every region of R.array.regions is selected until the user changes it.
 */
public class RegionsStorage {

    private static final String PREFS_NAME = "regions";
    private static final String KEY_SELECTED = "selected_regions";
    /**
     * Region names contain spaces but never a newline.
     */
    private static final String SEPARATOR = "\n";

    private final SharedPreferences preferences;
    private List<String> selectedRegions;

    public RegionsStorage(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String stored = preferences.getString(KEY_SELECTED, null);
        if (stored == null) {
            selectedRegions = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.regions)));
        } else if (stored.isEmpty()) {
            selectedRegions = new ArrayList<>();
        } else {
            selectedRegions = new ArrayList<>(Arrays.asList(stored.split(SEPARATOR)));
        }
    }

    public List<String> getSelectedRegions() {
        return selectedRegions;
    }

    /**
     * Stores the selection and posts RegionsChangedEvent.
     */
    public void setSelectedRegions(List<String> regions) {
        selectedRegions = new ArrayList<>(regions);
        preferences.edit().putString(KEY_SELECTED, TextUtils.join(SEPARATOR, selectedRegions)).apply();
        RxBus.getInstance().post(new RegionsChangedEvent());
    }

    public static class RegionsChangedEvent {
    }
}
