/*
 * Lets the user pick a destination on the Places autocomplete screen and start navigation to it,
 * with NavigationPresenter making the decisions. The fragment injects and attaches the presenter
 * when its view is created, detaches it when the view goes, and forwards onStart and onStop to
 * start and stop. The picked place goes to the presenter, which drives the screen through the
 * NavigationView methods below.
 */
package pl.dradetro.app.ui.navigation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.places.ui.PlaceAutocomplete;

import javax.inject.Inject;

import pl.dradetro.app.DradeTroApp;
import pl.dradetro.app.R;
import pl.dradetro.app.base.BaseFragment;
import pl.dradetro.app.utils.IntentHelper;

public class NavigationFragment extends BaseFragment implements NavigationContract.NavigationView {

	/**
	 * Request code that onActivityResult checks to recognise the autocomplete result.
	 */
	private static final int RC_PLACE = 5231;

	@Inject NavigationPresenter presenter;

	private TextView destination;

	public static NavigationFragment newInstance() {
		return new NavigationFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = createView(R.layout.navigation, inflater, container, savedInstanceState);
		((DradeTroApp) getActivity().getApplication()).getAppComponent().inject(this);
		presenter.attachView(this);

		destination = (TextView) view.findViewById(R.id.destination);
		// MODE_OVERLAY shows the autocomplete over the current screen; its result comes back in
		// onActivityResult under RC_PLACE.
		destination.setOnClickListener(v -> startActivityForResult(
				new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY).build(getActivity()), RC_PLACE));
		view.findViewById(R.id.navigateBtn).setOnClickListener(v -> presenter.navigateClicked());

		return view;
	}

	@Override
	public void onDestroyView() {
		// Detached first, so the presenter stops referencing this view before the view hierarchy
		// goes.
		presenter.detachView();
		super.onDestroyView();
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, meaning any result other than RESULT_OK, changes nothing.
		if (requestCode == RC_PLACE && resultCode == Activity.RESULT_OK) {
			presenter.setPlace(PlaceAutocomplete.getPlace(getContext(), data));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void showToast(int resource) {
		Toast.makeText(getContext(), resource, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void setInput(String text) {
		destination.setText(text);
	}

	@Override
	public void openNavigation(double latitude, double longitude) {
		// The google.navigation:q=lat,lng URI starts guidance straight away; for example, 52.23
		// and 21.01 give google.navigation:q=52.23,21.01.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + latitude + "," + longitude));
		intent.setPackage("com.google.android.apps.maps");
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			presenter.googleNavigationNotPresent();
		}
	}

	@Override
	public void requestOverlayPermission() {
		new AlertDialog.Builder(getContext())
				.setMessage(R.string.overlay_permission_rationale)
				.setPositiveButton(R.string.grant, (dialogInterface, i) -> startActivity(IntentHelper.getOverlayIntent(getContext())))
				.setNegativeButton(R.string.quit, null)
				.create().show();
	}

	@Override
	public void showLoadingDialog() {

	}

	@Override
	public void hideLoadingDialog() {

	}
}
