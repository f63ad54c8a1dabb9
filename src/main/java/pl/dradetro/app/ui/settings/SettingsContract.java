/*
 * Lists the calls a settings presenter makes on its view: show chosen regions with logos, open a
 * region chooser, request overlay permission, and set the background checkbox.
 */
package pl.dradetro.app.ui.settings;

import java.util.HashMap;
import java.util.List;

import pl.dradetro.app.base.MvpView;

public class SettingsContract {

	public interface SettingsView extends MvpView {

		void showSelectedRegions(List<String> regions, HashMap<String, Integer> regionLogos);

		void showRegionChooser(boolean[] selectedRegions);

		void requestOverlayPermission();

		void setBackgroundCheckbox(boolean state);
	}
}
