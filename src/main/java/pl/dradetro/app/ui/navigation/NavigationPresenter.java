/*
 * Keeps the place chosen on the navigation screen and decides what a navigate click does. With no
 * place it shows an alert toast. Without overlay permission it asks the view to request it.
 * Otherwise it opens navigation to the place's coordinates and starts OverlayService. start and
 * stop do nothing.
 */
package pl.dradetro.app.ui.navigation;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;

import javax.inject.Inject;

import pl.dradetro.app.R;
import pl.dradetro.app.base.BasePresenter;
import pl.dradetro.app.ui.overlay.OverlayService;
import pl.dradetro.app.utils.AndroidUtils;

public class NavigationPresenter extends BasePresenter<NavigationContract.NavigationView> {

	private Context context;
	private Place place;

	@Inject
	public NavigationPresenter(Context context) {
		this.context = context;
	}

	@Override
	public void start() {

	}

	@Override
	public void stop() {

	}

	public void setPlace(Place place) {
		this.place = place;
		getMvpView().setInput(place.getAddress().toString());
	}

	public void googleNavigationNotPresent() {
		getMvpView().showToast(R.string.google_navigation_not_present);
	}

	public void navigateClicked() {
		if (place == null) getMvpView().showToast(R.string.navigation_choose_place_alert);
		else if (AndroidUtils.canDrawOverlayPermission(context)) {
			getMvpView().openNavigation(place.getLatLng().latitude, place.getLatLng().longitude);
			// The overlay service starts only after the view has opened navigation, and only on
			// the branch where overlay permission is granted.
			startService();
		} else {
			getMvpView().requestOverlayPermission();
		}
	}

	private void startService() {
		context.startService(new Intent(context, OverlayService.class));
	}
}
