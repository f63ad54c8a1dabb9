/*
 * Runs the report flow for a control point as a small state machine held by a singleton. A click
 * while IDLE starts a ten-tick countdown (TIMER), and a click during TIMER cancels it and returns
 * to IDLE. When the countdown completes, the state becomes REPORTING and the point goes to
 * DatabaseManager. The ReportControlFinished bus event, on success or on error, brings the state
 * back to IDLE. Listeners follow progress through the RxBus events defined below.
 */
package pl.dradetro.app.model;

import android.content.Context;
import android.location.Location;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import pl.dradetro.app.model.bus.RxBus;
import pl.dradetro.app.model.entities.ControlPointType;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

@Singleton
public class ControlReporter {

    private static final int TIME_TO_CANCEL = 10;

    private Context context;
    private DatabaseManager databaseManager;
    /**
     * Optional text attached to the next report; it is consumed and cleared when a countdown
     * completes.
     */
    private String convertedText;

    private Subscription reportSubscription;

    private Subscription counterSubscription;

    /**
     * Holds one of the State constants; reportClicked ignores clicks while REPORTING.
     */
    private int state = State.IDLE;
    private Location location;

    @Inject
    public ControlReporter(final Context context, final DatabaseManager databaseManager) {
        this.context = context;
        this.databaseManager = databaseManager;

        // Both the result path and the error path post a ReportFinishedEvent and reset to IDLE, so
        // a new report can start.
        reportSubscription = RxBus.getInstance().register(DatabaseManager.ReportControlFinished.class, reportControlFinished -> {
            Timber.d("ReportControlFinished %b", reportControlFinished.isSuccess());
            RxBus.getInstance().post(new ReportFinishedEvent(reportControlFinished.isSuccess()));
            state = State.IDLE;
        }, throwable -> {
            Timber.d("ReportControlFinished onError");
            RxBus.getInstance().post(new ReportFinishedEvent(false));
            state = State.IDLE;
        });
    }

    public void setConvertedText(String convertedText) {
        this.convertedText = convertedText;
    }

    public int getState() {
        return state;
    }

    /**
     * A click made in IDLE is the only thing that replaces the stored location.
     */
    public void reportClicked(Location location, ControlPointType type) {
        if (state == State.IDLE) {
            this.location = location;
            startCountdown(location, type);
        } else if (state == State.TIMER) {
            // Unsubscribing stops the interval before it completes, so addPoint is never called
            // for a cancelled report.
            if (counterSubscription != null) counterSubscription.unsubscribe();
            RxBus.getInstance().post(new CountdownCancelledEvent());
            state = State.IDLE;
        }
    }

    public Location getLocation() {
        return location;
    }

    private void startCountdown(Location location, ControlPointType type) {
        state = State.TIMER;
        if (counterSubscription != null) counterSubscription.unsubscribe();
        // interval(0, 1 s) emits 0 at once, then 1, 2 and so on; take(10) completes after emitting
        // 9, so the report starts about nine seconds after the click. Callbacks run on the Android
        // main thread.
        counterSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(TIME_TO_CANCEL)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnUnsubscribe(() -> {

                })
                .subscribe(aLong -> {
                    RxBus.getInstance().post(new ReportCountdownEvent(aLong));
                }, throwable -> {
                    state = State.IDLE;
                    Timber.d("Countdown error");
                    RxBus.getInstance().post(new ReportFinishedEvent(false));
                }, () -> {
                    state = State.REPORTING;
                    Timber.d("Countdown onCompleted");
                    RxBus.getInstance().post(new ReportStartedEvent());
                    databaseManager.addPoint(location, convertedText, type);
                    // Cleared so that the next report does not reuse this text.
                    convertedText = null;
                });
    }

    public static class ReportStartedEvent { //event when counted 0
    }

    public static class CountdownCancelledEvent { //event then cancelled
    }

    public static class ReportFinishedEvent { //success differs when timer ends, error ends or succeeds
        public boolean success;

        public ReportFinishedEvent(boolean success) {
            this.success = success;
        }
    }

    public static class ReportCountdownEvent { //event with the number of seconds elapsed since the countdown started
        public long time;

        public ReportCountdownEvent(long time) {
            this.time = time;
        }
    }

    /**
     * Plain int constants rather than an enum; getState returns one of these values.
     */
    public static class State {
        public static final int IDLE = 0;
        public static final int TIMER = 1;
        public static final int REPORTING = 2;
    }
}
