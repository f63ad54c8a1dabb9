/*
 * Drives the settings screen. It keeps the chosen regions in RegionsStorage and the
 * background-service switch in the default shared preferences, and tells the view what to show.
 * Region choices pass to and from the view as a boolean array matched by index to the regions
 * string array, which is loaded once in the constructor. The chooser and that array must therefore
 * share order and length. The checkbox starts or stops the overlay service and asks the view for
 * the overlay permission when it is missing; onPermissionResult then stores the real outcome.
 */
package pl.dradetro.app.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import pl.dradetro.app.R;
import pl.dradetro.app.base.BasePresenter;
import pl.dradetro.app.model.regions.RegionsStorage;
import pl.dradetro.app.ui.overlay.OverlayService;
import pl.dradetro.app.utils.AndroidUtils;
import pl.dradetro.app.utils.IntentHelper;

public class SettingsPresenter extends BasePresenter<SettingsContract.SettingsView> {

	private Context context;
	private RegionsStorage regionsStorage;
	/**
	 * A region's index here is its position in the chooser's boolean array and in the region_logos
	 * array.
	 */
	private String[] allRegions;

	@Inject
	public SettingsPresenter(Context context, RegionsStorage regionsStorage) {
		this.context = context;
		this.regionsStorage = regionsStorage;
		allRegions = context.getResources().getStringArray(R.array.regions);
	}

	@Override
	public void start() {
		showSelectedRegions();
		// With no stored value the box shows as on, the same default
		// IntentHelper.startBackgroundService reads.
		getMvpView().setBackgroundCheckbox(preferences().getBoolean(IntentHelper.PREF_BACKGROUND_SERVICE, true));
	}

	@Override
	public void stop() {

	}

	public void addBtnClicked() {
		List<String> selected = regionsStorage.getSelectedRegions();
		boolean[] selectedRegions = new boolean[allRegions.length];
		for (int i = 0; i < allRegions.length; i++) {
			// Example: regions [A, B, C] with only B stored gives [false, true, false]; a stored
			// name absent from the array is never shown as checked.
			selectedRegions[i] = selected.contains(allRegions[i]);
		}
		getMvpView().showRegionChooser(selectedRegions);
	}

	public void regionsChoosed(boolean[] selectedRegions) {
		List<String> regions = new ArrayList<>();
		for (int i = 0; i < allRegions.length; i++) {
			// selectedRegions must be at least as long as allRegions; a shorter array throws
			// ArrayIndexOutOfBoundsException, and extra entries are ignored.
			if (selectedRegions[i]) regions.add(allRegions[i]);
		}
		regionsStorage.setSelectedRegions(regions);
		showSelectedRegions();
	}

	public void regionRemoved(String region) {
		// Works on a copy, and List.remove drops only the first equal entry.
		List<String> regions = new ArrayList<>(regionsStorage.getSelectedRegions());
		regions.remove(region);
		regionsStorage.setSelectedRegions(regions);
	}

	public void backgroundCheckboxChanged(boolean on) {
		preferences().edit().putBoolean(IntentHelper.PREF_BACKGROUND_SERVICE, on).apply();
		// The preference is written before the service call, so startBackgroundService sees true
		// and goes ahead.
		if (!on) {
			context.stopService(new Intent(context, OverlayService.class));
		} else if (AndroidUtils.canDrawOverlayPermission(context)) {
			IntentHelper.startBackgroundService(context);
		} else {
			// The preference stays true here until onPermissionResult replaces it with what the
			// user actually allowed.
			getMvpView().requestOverlayPermission();
		}
	}

	/**
	 * Back from the overlay settings, or the permission was declined: the box follows the outcome.
	 */
	public void onPermissionResult() {
		boolean allowed = AndroidUtils.canDrawOverlayPermission(context);
		preferences().edit().putBoolean(IntentHelper.PREF_BACKGROUND_SERVICE, allowed).apply();
		if (allowed) {
			IntentHelper.startBackgroundService(context);
		}
		// The result can arrive while no view is attached; the preference and the service are
		// still updated.
		if (isViewAttached()) {
			getMvpView().setBackgroundCheckbox(allowed);
		}
	}

	private void showSelectedRegions() {
		// The adapter removes rows from the list it is given, so it gets a copy.
		TypedArray logos = context.getResources().obtainTypedArray(R.array.region_logos);
		HashMap<String, Integer> regionLogos = new HashMap<>(allRegions.length);
		for (int i = 0; i < allRegions.length; i++) {
			// Logos are paired by position: the i-th logo belongs to the i-th region, and an entry
			// that is not a resource maps to 0.
			regionLogos.put(allRegions[i], logos.getResourceId(i, 0));
		}
		// The TypedArray must not be read after recycle, so every id is copied into the map first.
		logos.recycle();
		getMvpView().showSelectedRegions(new ArrayList<>(regionsStorage.getSelectedRegions()), regionLogos);
	}

	private SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
