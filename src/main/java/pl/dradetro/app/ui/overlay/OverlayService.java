/*
 * Runs as a sticky service that puts a small report panel in a system overlay window and watches
 * the device location. onCreate injects dependencies, adds the overlay, attaches and starts the
 * presenter, subscribes to location fixes and to proximity events on RxBus, and then posts
 * StartServiceEvent. onDestroy stops monitoring, ends the subscriptions, stops and detaches the
 * presenter, removes the overlay and posts ServiceStoppedEvent. Each fix goes to DatabaseManager,
 * whose ControlPointInRange and RadarControlNearby events arrive on the main thread and raise a
 * high-importance notification for each id not already in the nearby sets.
 */
package pl.dradetro.app.ui.overlay;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.LocationRequest;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;
import pl.dradetro.app.DradeTroApp;
import pl.dradetro.app.R;
import pl.dradetro.app.model.ControlPointsValidator;
import pl.dradetro.app.model.ControlReporter;
import pl.dradetro.app.model.DatabaseManager;
import pl.dradetro.app.model.bus.RxBus;
import pl.dradetro.app.model.entities.ControlPoint;
import pl.dradetro.app.ui.main.MainActivity;
import pl.dradetro.app.ui.main.MainPresenter;
import pl.dradetro.app.ui.main.MainView;
import pl.dradetro.app.utils.AndroidUtils;
import pl.dradetro.app.utils.IntentHelper;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Shows the report button over other apps, driving a MainPresenter as MainActivity does, and warns
 * the driver of reports and speed cameras near each location fix.
 */
public class OverlayService extends Service implements MainView {

	private static final String CHANNEL_ID = "warnings";

	@Inject ControlReporter controlReporter;
	@Inject DatabaseManager databaseManager;
	@Inject ControlPointsValidator controlPointsValidator;
	@Inject ReactiveLocationProvider locationProvider;
	@Inject MainPresenter presenter;

	// A key stays here while its point is within the radius, so each point warns once per approach.
	private final Set<String> nearbyControlPoints = new HashSet<>();
	/**
	 * Holds radar ids under the same once-per-approach rule as nearbyControlPoints; both sets are
	 * passed to checkPointsAndRadarsNearby with each fix.
	 */
	private final Set<String> nearbyRadars = new HashSet<>();
	private final CompositeSubscription subscriptions = new CompositeSubscription();

	private WindowManager windowManager;
	private View overlay;
	private TextView reportButton;
	private TextView speech;
	private View choices;
	/**
	 * Latest fix, null until the first one arrives; the report clicks hand it to the presenter as
	 * it is.
	 */
	private Location location;

	@Override
	public void onCreate() {
		super.onCreate();
		((DradeTroApp) getApplication()).getAppComponent().inject(this);

		overlay = LayoutInflater.from(this).inflate(R.layout.overlay, null);
		reportButton = (TextView) overlay.findViewById(R.id.reportFab);
		speech = (TextView) overlay.findViewById(R.id.report_speech);
		choices = overlay.findViewById(R.id.bottom_sheet);
		reportButton.setOnClickListener(v -> presenter.reportClicked());
		overlay.findViewById(R.id.report_control).setOnClickListener(v -> presenter.reportControlClicked(location));
		overlay.findViewById(R.id.report_vehicle).setOnClickListener(v -> presenter.reportVehicleClicked(location));
		overlay.findViewById(R.id.report_warning).setOnClickListener(v -> presenter.reportWarningClicked(location));
		overlay.findViewById(R.id.report_cancel).setOnClickListener(v -> presenter.reportCancelClicked());

		// TYPE_APPLICATION_OVERLAY is required for windows over other apps from Android O on,
		// where TYPE_PHONE is no longer allowed for them; FLAG_NOT_FOCUSABLE leaves key input with
		// the app underneath.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.BOTTOM | Gravity.END;
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Throws a WindowManager BadTokenException if the overlay permission has not been granted.
		windowManager.addView(overlay, params);

		presenter.attachView(this);
		presenter.start();
		followLocation();
		registerToWarnings();
		RxBus.getInstance().post(new StartServiceEvent());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, calling
		// onStartCommand with a null intent, which this method ignores.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		databaseManager.stopMonitoring();
		subscriptions.unsubscribe();
		presenter.stop();
		presenter.detachView();
		// The overlay window has to be removed explicitly, or it stays on screen as a leaked
		// window after the service ends.
		windowManager.removeView(overlay);
		RxBus.getInstance().post(new ServiceStoppedEvent());
		super.onDestroy();
	}

	private void followLocation() {
		// High accuracy with a 1000 ms interval asks for about one fix per second, so the
		// proximity checks run at that rate.
		LocationRequest request = LocationRequest.create()
				.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
				.setInterval(1000);
		subscriptions.add(locationProvider.getUpdatedLocation(request)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(fix -> {
					location = fix;
					// Runs on the main thread, as the bus handlers below do, so this class never
					// touches the two sets from two threads at once.
					databaseManager.checkPointsAndRadarsNearby(fix, nearbyControlPoints, nearbyRadars);
				}, throwable -> {
				}));
	}

	private void registerToWarnings() {
		// registerOnMainThread buffers bursts, so when many points arrive at once each one still
		// gets its own check.
		subscriptions.add(RxBus.getInstance().registerOnMainThread(DatabaseManager.ControlPointInRange.class, event -> {
			ControlPoint point = event.getControlPoint();
			// Set.add returns false for an id that is already present, which stops a repeat
			// warning while the point stays in range.
			if (nearbyControlPoints.add(point.getId())) {
				// Falls back to the locality when the reporter wrote no description.
				String text = point.getCustomDescription() != null ? point.getCustomDescription() : point.getLocality();
				warn(point.getId(), getString(R.string.control_point_nearby, text));
			}
		}, throwable -> {
		}));
		subscriptions.add(RxBus.getInstance().registerOnMainThread(DatabaseManager.RadarControlNearby.class, event -> {
			if (nearbyRadars.add(event.getRadarControl().getId())) {
				warn(event.getRadarControl().getId(), getString(R.string.radar_nearby, event.getRadarControl().getTitle()));
			}
		}, throwable -> {
		}));
	}

	private void warn(String key, String text) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists keeps its user settings, so repeating the
			// call on every warning changes nothing.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.notification_channel), NotificationManager.IMPORTANCE_HIGH));
		}
		// SINGLE_TOP reuses MainActivity if it is already on top and delivers the intent to
		// onNewIntent; NEW_TASK is needed to start an activity from a service.
		Intent intent = new Intent(this, MainActivity.class)
				.putExtra(MainActivity.ARG_FROM_NOTIFICATION, true)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Using key.hashCode() as the request code gives each point its own PendingIntent, so
		// FLAG_UPDATE_CURRENT doesn't overwrite another point's extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, key.hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Using the same hash as the notification id makes a repeated warning for one key replace
		// the earlier one rather than add a second.
		manager.notify(key.hashCode(), new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_logo_face_white)
				.setContentTitle(getString(R.string.app_title))
				.setContentText(text)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.setDefaults(NotificationCompat.DEFAULT_ALL)
				.build());
	}

	@Override
	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A service can't ask for permissions; the main screen asks when it starts.
	 */
	@Override
	public void requestPermissions() {
	}

	@Override
	public void requestOverlayPermission() {
		// NEW_TASK is required because a service has no activity task to start into.
		startActivity(IntentHelper.getOverlayIntent(this).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	@Override
	public void showReportButton() {
		reportButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideReportButton() {
		reportButton.setVisibility(View.GONE);
	}

	@Override
	public void showBottomSheet() {
		choices.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideBottomSheet() {
		choices.setVisibility(View.GONE);
	}

	@Override
	public void setFabText(String text) {
		reportButton.setText(text);
	}

	@Override
	public void showConvertedText(String text) {
		speech.setText(text);
	}

	@Override
	public void showNoLocation() {
		Toast.makeText(this, R.string.no_location, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The overlay is the running service itself, so its button doesn't follow the service state.
	 */
	@Override
	public void onServiceStateChange() {
	}

	@Override
	public boolean hasLocationPermission() {
		return AndroidUtils.hasLocationPermission(this);
	}

	@Override
	public void showSpeech() {
		speech.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideSpeech() {
		speech.setVisibility(View.GONE);
		// Resets the bubble to its prompt, so the next time it shows it doesn't still hold the
		// last converted text.
		speech.setText(R.string.report_speech);
	}

	@Override
	public void showLoadingDialog() {
	}

	@Override
	public void hideLoadingDialog() {
	}

	public static class StartServiceEvent {
	}

	public static class ServiceStoppedEvent {
	}
}
