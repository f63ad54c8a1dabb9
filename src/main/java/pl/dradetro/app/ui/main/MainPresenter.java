/*
 * Drives the main screen. It signs the user in anonymously when no user exists and asks for the
 * location, audio and overlay permissions. It turns report clicks into ControlReporter calls, then
 * starts speech capture whose recognized text goes back to the reporter. The view is driven
 * through MainView. RxBus events from the reporter's countdown and report lifecycle set the
 * floating button's text, and overlay service start and stop events refresh the view. start()
 * creates the subscription set that stop() releases, and a repeated start() unsubscribes the old
 * set before building a new one.
 */
package pl.dradetro.app.ui.main;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.support.v4.content.ContextCompat;

import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Date;

import javax.inject.Inject;

import pl.dradetro.app.R;
import pl.dradetro.app.base.BasePresenter;
import pl.dradetro.app.model.ControlReporter;
import pl.dradetro.app.model.bus.RxBus;
import pl.dradetro.app.model.entities.ControlPointType;
import pl.dradetro.app.ui.overlay.OverlayService;
import pl.dradetro.app.utils.AndroidUtils;
import pl.dradetro.app.utils.IntentHelper;

import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class MainPresenter extends BasePresenter<MainView> implements RecognitionListener {
  private Context context;
  private ControlReporter controlReporter;
  /**
   * Holds every bus subscription. It is replaced with a new instance on each registration, because
   * an unsubscribed CompositeSubscription unsubscribes anything added to it afterwards.
   */
  private CompositeSubscription subscriptions;
  private SpeechRecognizer recognizer;

  @Inject
  public MainPresenter(Context context, ControlReporter controlReporter,
                       SpeechRecognizer recognizer) {
    this.context = context;
    this.controlReporter = controlReporter;
    this.recognizer = recognizer;
  }

  @Override
  public void onViewAttached() {
    // Each attach either starts the background overlay service or asks the view for the overlay
    // permission.
    handleOverlayPermission();
  }

  @Override
  public void start() {
    if (needLogin()) {
      Timber.d("Need login");
      login();
    } else {
      Timber.d("No need to login");
    }

    handlePermissions();

    // Must run before registerToServiceChanges, which adds to the subscription set created here;
    // without this order subscriptions would still be null on the first start.
    registerToReportEvents();
    registerToServiceChanges();
    // Labels the button from the reporter's current state, so a report already pending when the
    // screen starts shows the pending label instead of the default one.
    prepareReportButton();
  }

  @Override
  public void stop() {
    // Null when stop() comes before any start().
    if (subscriptions != null) {
      subscriptions.unsubscribe();
    }
  }

  @Override
  public void onReadyForSpeech(Bundle params) {
    Timber.d("Speech ready");
  }

  @Override
  public void onBeginningOfSpeech() {

  }

  @Override
  public void onRmsChanged(float rmsdB) {

  }

  @Override
  public void onBufferReceived(byte[] buffer) {

  }

  @Override
  public void onEndOfSpeech() {
    Timber.d("Speech end");
  }

  @Override
  public void onError(int error) {
    // Cancels the current recognition session; the error code is only logged.
    recognizer.cancel();
    Timber.d("Speech error %d", error);
  }

  @Override
  public void onResults(Bundle results) {
    // Results hold a list of candidate transcriptions; only the first is shown and handed to the
    // reporter, and a missing list leaves both untouched.
    ArrayList<String> matches = results
        .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
    if (matches != null) {
      String convertedText = matches.get(0);
      getMvpView().showConvertedText(convertedText);
      controlReporter.setConvertedText(convertedText);
    }
  }

  @Override
  public void onPartialResults(Bundle partialResults) {

  }

  @Override
  public void onEvent(int eventType, Bundle params) {

  }

  public void reportClicked() {
    // IDLE opens the type picker. Any other state passes a null location and type to the
    // reporter and ends speech capture.
    if (controlReporter.getState() == ControlReporter.State.IDLE) {
      showBottomSheet();
    } else {
      controlReporter.reportClicked(null, null);
      stopSpeechListening();
    }
  }

  public void reportControlClicked(Location location) {
    handleReportClick(location, ControlPointType.CONTROL);
  }

  public void reportVehicleClicked(Location location) {
    handleReportClick(location, ControlPointType.POLICE);
  }

  public void reportWarningClicked(Location location) {
    handleReportClick(location, ControlPointType.WARNING);
  }

  public void reportCancelClicked() {
    hideBottomSheet();
  }

  public void onOverlayPermissionResult() {
    // Runs when the overlay permission prompt returns; the service starts only if the permission
    // was granted, otherwise nothing happens.
    if (AndroidUtils.canDrawOverlayPermission(context)) {
      IntentHelper.startBackgroundService(context);
    }
  }

  public void onPageSelected(int position) {
    // The button shows only on page index 1 while the overlay service is not running; position 1
    // with the service running hides it, as does position 0.
    if (position == 1 && !AndroidUtils.
        isServiceRunning(context, OverlayService.class.getName())) {
      getMvpView().showReportButton();
    } else {
      getMvpView().hideReportButton();
    }
  }

  private void handleReportClick(Location location, ControlPointType type) {
    // A null location, or one older than the limit in hasLocation, reports nothing and shows the
    // no-location message instead.
    if (hasLocation(location)) {
      controlReporter.reportClicked(location, type);
    } else {
      getMvpView().showNoLocation();
    }
    // The sheet closes whether or not a report was made, and speech capture starts only with
    // record-audio permission; its text later reaches the reporter through onResults.
    hideBottomSheet();
    if (AndroidUtils.hasRecordAudioPermission(context)) {
      startSpeechListening();
    }
  }

  private void startSpeechListening() {
    getMvpView().showSpeech();
    // The listener is set before startListening so results and errors arrive in this presenter.
    recognizer.setRecognitionListener(this);
    recognizer.startListening(IntentHelper.getSpeechToTextIntent());
  }

  private void stopSpeechListening() {
    recognizer.stopListening();
    getMvpView().hideSpeech();
  }

  private void showBottomSheet() {
    getMvpView().hideReportButton();
    getMvpView().showBottomSheet();
  }

  private void hideBottomSheet() {
    // Does nothing without an attached view; otherwise it reverses showBottomSheet by bringing the
    // report button back.
    if (isViewAttached()) {
      getMvpView().hideBottomSheet();
      getMvpView().showReportButton();
    }
  }

  // A location counts only if it is at most 90 seconds old
  private boolean hasLocation(Location userLocation) {
    // Example: a fix taken 60000 ms ago passes, while one taken 120000 ms ago fails.
    return userLocation != null &&
        new Date().getTime() - userLocation.getTime() <= 90000L;
  }

  private void prepareReportButton() {
    if (controlReporter.getState() == ControlReporter.State.IDLE) {
      if (isViewAttached()) {
        getMvpView().setFabText(context.getString(R.string.report_control_btn));
      }
    } else {
      if (isViewAttached()) {
        getMvpView().setFabText(context.getString(R.string.pending_operation));
      }
    }
  }

  private void registerToReportEvents() {
    if (subscriptions != null && !subscriptions.isUnsubscribed()) {
      subscriptions.unsubscribe();
    }

    // Any handler error below calls this method again, which unsubscribes this set and subscribes
    // all four event types afresh.
    subscriptions = new CompositeSubscription();

    subscriptions.add(RxBus.getInstance()
        .registerOnMainThread(ControlReporter.ReportCountdownEvent.class,
            event -> {
              if (isViewAttached()) {
                // Shows 10 minus the event's time, so a countdown event with time 3 labels the
                // button with 7.
                getMvpView().setFabText(context.getString(R.string.cancel_time,
                    (10L - event.time)));
              }
            }, throwable -> registerToReportEvents()));

    subscriptions.add(RxBus.getInstance()
        .registerOnMainThread(ControlReporter.CountdownCancelledEvent.class,
            event -> {
              if (isViewAttached()) {
                getMvpView().setFabText(context.getString(R.string.report_control_btn));
              }
            }, throwable -> registerToReportEvents()));

    subscriptions.add(RxBus.getInstance()
        .registerOnMainThread(ControlReporter.ReportStartedEvent.class,
            event -> {
              if (isViewAttached()) {
                getMvpView().setFabText(context.getString(R.string.pending_operation));
              }
            }, throwable -> registerToReportEvents()));

    subscriptions.add(RxBus.getInstance()
        .registerOnMainThread(ControlReporter.ReportFinishedEvent.class,
            event -> {
              if (isViewAttached()) {
                // Finishing resets the label, shows a success or failure toast and hides the
                // speech UI, closing the flow started in handleReportClick.
                getMvpView().setFabText(context.getString(R.string.report_control_btn));
                getMvpView().
                    showToast(context.getString(event.success ? R.string.report_success :
                        R.string.report_failed));
                getMvpView().hideSpeech();
              }
            }, throwable -> registerToReportEvents()));
  }

  private boolean needLogin() {
    return FirebaseAuth.getInstance().getCurrentUser() == null;
  }

  private void login() {
    if (isViewAttached()) {
      getMvpView().showLoadingDialog();
    }

    // Completion only hides the loading dialog and logs the outcome; a failed sign-in is not
    // retried here.
    FirebaseAuth.getInstance().signInAnonymously()
        .addOnCompleteListener(task -> {
          if (isViewAttached()) {
            getMvpView().hideLoadingDialog();
          }
          Timber.d("signInAnonymously:onCompleteListener");
          if (task.isSuccessful()) {
            Timber.d("Logged successfully");
          } else {
            Timber.w(task.getException(), "Unable to login");
          }
        });
  }

  private void handlePermissions() {
    // One requestPermissions call covers the case where either the location or the record-audio
    // permission is missing.
    if (!getMvpView().hasLocationPermission() || !AndroidUtils.hasRecordAudioPermission(context)) {
      getMvpView().requestPermissions();
    }
  }

  private void handleOverlayPermission() {
    if (AndroidUtils.canDrawOverlayPermission(context)) {
      IntentHelper.startBackgroundService(context);
    } else {
      getMvpView().requestOverlayPermission();
    }
  }

  private boolean haveLocationPermission() {
    // Checks only the coarse location permission.
    int permissionCheck = ContextCompat.checkSelfPermission(context,
        Manifest.permission.ACCESS_COARSE_LOCATION);

    return permissionCheck == PackageManager.PERMISSION_GRANTED;
  }

  private void registerToServiceChanges() {
    // Errors from these two streams are ignored, and both the start and the stop events trigger
    // the same view refresh.
    subscriptions.add(RxBus.getInstance()
        .registerOnMainThread(OverlayService.StartServiceEvent.class,
            event -> getMvpView().onServiceStateChange(), throwable -> {}));
    subscriptions.add(RxBus.getInstance()
        .registerOnMainThread(OverlayService.ServiceStoppedEvent.class,
            event -> getMvpView().onServiceStateChange(), throwable -> {}));
  }
}
