/*
 * Decides whether a control point is accepted: its administrative area must be among the regions
 * selected in storage, and its age must be under a window read from Firebase Remote Config.
 */
package pl.dradetro.app.model;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import pl.dradetro.app.model.entities.ControlPoint;
import pl.dradetro.app.model.regions.RegionsStorage;

public class ControlPointsValidator {
    /**
     * Read once when the class loads, so Remote Config values fetched later do not change it in
     * this process.
     */
    private static final long VALIDITY_SECONDS = FirebaseRemoteConfig.getInstance().getLong("control_point_validity");
    private RegionsStorage storage;

    @Inject
    public ControlPointsValidator(final RegionsStorage storage) {
        this.storage = storage;
    }

    public boolean isCorrect(final ControlPoint controlPoint) {
        List<String> selected = storage.getSelectedRegions();
        return selected.contains(controlPoint.getAdministrativeArea()) && isValid(controlPoint);
    }

    public boolean isValid(final ControlPoint controlPoint) {
        // Point time is compared in epoch seconds: if now is 1000 s and the point time is 940,
        // diff is 60, so the point is valid only if the window is above 60.
        final int diff = (int) (new Date().getTime() / 1000 - controlPoint.getTime());
        return diff < VALIDITY_SECONDS;
    }
}
