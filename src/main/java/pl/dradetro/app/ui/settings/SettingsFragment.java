/*
 * Hosts the settings screen, passing user actions to SettingsPresenter and drawing what the
 * presenter sends back. onCreateView inflates the layout, injects the presenter and attaches this
 * view before wiring the list and checkbox. The presenter is started and stopped with the
 * fragment. Regions change through a multi-choice dialog that hands back the whole selection
 * array, or through per-row removal in RegionAdapter; both paths keep at least one region. Overlay
 * permission is sought via the system settings screen, and the presenter is told whether the user
 * grants or declines.
 */
package pl.dradetro.app.ui.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import pl.dradetro.app.DradeTroApp;
import pl.dradetro.app.R;
import pl.dradetro.app.base.BaseFragment;

import timber.log.Timber;

public class SettingsFragment extends BaseFragment implements SettingsContract.SettingsView, CompoundButton.OnCheckedChangeListener, RegionAdapter.RemoveRegionListener {

	public static final String TAG = SettingsFragment.class.getSimpleName();
	private static final int OVERLAY_PERMISSION_RC = 3423;

	@Inject SettingsPresenter presenter;
	@BindView(R.id.recycler) RecyclerView recycler;
	@BindView(R.id.backgroundCheckbox) CheckBox backgroundCheckbox;
	@BindView(R.id.empty) View empty;

	private RegionAdapter regionAdapter;

	public static SettingsFragment newInstance() {
		return new SettingsFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = createView(R.layout.settings, inflater, container, savedInstanceState);
		((DradeTroApp) getActivity().getApplication()).getAppComponent().inject(this);
		presenter.attachView(this);

		recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

		backgroundCheckbox.setOnCheckedChangeListener(this);

		return view;
	}

	@Override
	public void onDestroyView() {
		presenter.detachView();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		presenter.start();
	}

	@Override
	public void onStop() {
		presenter.stop();
		super.onStop();
	}

	@Override
	public void showSelectedRegions(List<String> regions, HashMap<String, Integer> regionLogos) {
		// A new adapter is built on each call, so regionAdapter always points at the list
		// currently on screen.
		regionAdapter = new RegionAdapter(regions, regionLogos, this);
		recycler.setAdapter(regionAdapter);
		empty.setVisibility(regions.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void showRegionChooser(boolean[] selectedRegions) {
		new AlertDialog.Builder(getContext())
				.setTitle(R.string.choose_regions)
				.setMultiChoiceItems(R.array.regions, selectedRegions, (dialogInterface, which, isChecked) -> {
					// Each check writes into the passed array itself, while regionsChoosed is only
					// called from the OK button.
					selectedRegions[which] = isChecked;

					for (int i = 0; i < selectedRegions.length; i++)
						Timber.d("%d %b", i, selectedRegions[i]);
				})
				.setPositiveButton(R.string.ok, (dialogInterface, i) -> {
					// at least one region has to stay selected
					boolean foundOne = false;

					// The loop stops at the first selected entry; for {false, true, false},
					// foundOne turns true at index 1 and the loop breaks there.
					for (boolean selected : selectedRegions) {
						if (foundOne || selected) foundOne = true;
						if (selected) break;
					}

					if (foundOne)
						presenter.regionsChoosed(selectedRegions);
					else
						Toast.makeText(getContext(), R.string.select_at_least_one, Toast.LENGTH_SHORT).show();
				}).show();
	}

	@Override
	public void requestOverlayPermission() {
		new AlertDialog.Builder(getContext())
				.setMessage(R.string.overlay_permission_rationale)
				.setPositiveButton(R.string.grant, (dialogInterface, i) -> {
					// The package URI opens the overlay setting for this app directly, not the
					// general list of apps.
					Intent overlay = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName()));
					startActivityForResult(overlay, OVERLAY_PERMISSION_RC);
				})
				.setNegativeButton(R.string.quit, (dialogInterface, i) -> {
					// Declining also reports to the presenter, the same call made when returning
					// from the settings screen.
					presenter.onPermissionResult();
				}).create().show();
	}

	@Override
	public void setBackgroundCheckbox(boolean state) {
		// detach the listener so the presenter isn't notified of this change
		backgroundCheckbox.setOnCheckedChangeListener(null);
		backgroundCheckbox.setChecked(state);
		backgroundCheckbox.setOnCheckedChangeListener(this);
	}

	@OnClick(R.id.addRegionFab)
	public void addRegionClicked() {
		presenter.addBtnClicked();
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		presenter.backgroundCheckboxChanged(isChecked);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, so the presenter is told on any return that carries this
		// request code.
		if (requestCode == OVERLAY_PERMISSION_RC)
			presenter.onPermissionResult();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void removeRegion(int position, String region) {
		// Removing the only remaining row is refused, in line with the chooser's rule that one
		// region must stay selected.
		if (regionAdapter.getItemCount() == 1) {
			Toast.makeText(getContext(), R.string.cannot_remove_last_region, Toast.LENGTH_SHORT).show();
		} else {
			// The presenter is told first, then the adapter drops the row from its list and the
			// RecyclerView.
			presenter.regionRemoved(region);
			regionAdapter.removeRegion(position);
		}
	}
}
