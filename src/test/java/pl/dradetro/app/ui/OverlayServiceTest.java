/*
 * Runs OverlayService directly and checks its warnings and its window, and how MainActivity's
 * report button reacts while it runs. The first test seeds a near control, an expired one and a
 * speed camera, starts the service and feeds two fixes. It then reads the notifications and the
 * overlay view from the shadows of the notification and window managers. The second test fakes the
 * running-services list around creating and destroying the service.
 */
package pl.dradetro.app.ui;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.dradetro.app.R;
import pl.dradetro.app.TestSupport;
import pl.dradetro.app.ui.main.MainActivity;
import pl.dradetro.app.ui.overlay.OverlayService;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OverlayServiceTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Rule
    public final TestSupport.CleanStart start = new TestSupport.CleanStart();

    @Test
    public void warnsOnceForEachReportAndCameraNearAndShowsTheReportButton() {
        TestSupport.grantPermissions();
        // About 0.003 degrees of latitude, some 330 m, from the fix. The control seeded with 3 *
        // 3600 draws no warning.
        TestSupport.seedControl("near", TestSupport.LAT + 0.003, TestSupport.LON, TestSupport.MAZOWIECKIE, 60, 0);
        TestSupport.seedControl("expired", TestSupport.LAT, TestSupport.LON + 0.003, TestSupport.MAZOWIECKIE, 3 * 3600, 0);
        TestSupport.seedRadar("opp", "cam", TestSupport.LAT - 0.003, TestSupport.LON, "Marszałkowska 1");
        // Created, then started once with flags 0 and start id 1.
        ServiceController<OverlayService> service = Robolectric.buildService(OverlayService.class).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        TestSupport.fix(TestSupport.LAT, TestSupport.LON);
        // Warnings arrive asynchronously, so the wait ends once two are posted.
        TestSupport.waitUntil(() -> shadowOf(notifications).getAllNotifications().size() >= 2);
        // A small move must not warn again, so exactly two texts are expected below.
        TestSupport.fix(TestSupport.LAT + 0.0005, TestSupport.LON);
        List<String> texts = new ArrayList<>();
        // Every notification must open MainActivity, flagged as coming from a notification.
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            texts.add(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            Intent opens = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
            assertTrue(opens.getBooleanExtra(MainActivity.ARG_FROM_NOTIFICATION, false));
        }
        // Sorted so the comparison does not depend on posting order.
        Collections.sort(texts);
        assertEquals(List.of(app.getString(R.string.control_point_nearby, "Town near"),
                app.getString(R.string.radar_nearby, "Marszałkowska 1")), texts);

        // The overlay window: its report button opens the type choices.
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The first view added to the window manager is the overlay.
        View overlay = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().get(0);
        TextView report = overlay.findViewById(R.id.reportFab);
        assertEquals(View.VISIBLE, report.getVisibility());
        assertEquals(app.getString(R.string.report_control_btn), report.getText().toString());
        report.performClick();
        TestSupport.idle();
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.bottom_sheet).getVisibility());

        // Destroying the service removes its window views.
        service.destroy();
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().isEmpty());
    }

    @Test
    public void mainReportButtonHidesWhileTheServiceRuns() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View report = activity.findViewById(R.id.reportFab);
        assertEquals(View.VISIBLE, report.getVisibility());
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);

        // Robolectric's ActivityManager lists only the services set here. OverlayService is listed
        // while the service exists, and the list is emptied before the service is destroyed.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, OverlayService.class);
        shadowOf(activityManager).setServices(List.of(running));
        ServiceController<OverlayService> service = Robolectric.buildService(OverlayService.class).create();
        TestSupport.idle();
        assertEquals(View.GONE, report.getVisibility());

        shadowOf(activityManager).setServices(List.of());
        service.destroy();
        TestSupport.idle();
        assertEquals(View.VISIBLE, report.getVisibility());
    }
}
