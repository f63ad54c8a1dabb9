/*
 * Defines the calls a presenter makes on the navigation screen's view: toasts, input text,
 * starting navigation and requesting overlay permission.
 */
package pl.dradetro.app.ui.navigation;

import android.support.annotation.StringRes;

import pl.dradetro.app.base.MvpView;

public interface NavigationContract {

	interface NavigationView extends MvpView {

		void showToast(@StringRes int resource);

		void setInput(String text);

		void openNavigation(double latitude, double longitude);

		void requestOverlayPermission();
	}
}
