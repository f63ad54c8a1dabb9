/*
 * Lists what MainPresenter asks of the main screen: showing and hiding the report button, bottom
 * sheet and speech UI, setting button text, and handling permissions.
 */
package pl.dradetro.app.ui.main;

import pl.dradetro.app.base.MvpView;

public interface MainView extends MvpView {

  void showToast(String text);
  void requestPermissions();

  void requestOverlayPermission();

  void showReportButton();

  void hideReportButton();

  void showBottomSheet();

  void hideBottomSheet();

  void setFabText(String text);

  void showConvertedText(String convertedText);

  void showNoLocation();

  void onServiceStateChange();

  boolean hasLocationPermission();

  void showSpeech();

  void hideSpeech();
}
