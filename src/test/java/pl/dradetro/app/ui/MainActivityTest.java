/*
 * Checks MainActivity at start-up and its report flow. The first two tests vary only whether
 * overlays may be drawn, then read the toolbar, the tabs, the snackbar text, the latest dialog and
 * the started service. The report tests grant permissions, tap the report button and pick the
 * control type. They then drive the countdown with the CleanStart rule's clock, deliver a speech
 * result through the recognizer's shadow and read back what lands in the control_points store.
 */
package pl.dradetro.app.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.dradetro.app.R;
import pl.dradetro.app.TestSupport;
import pl.dradetro.app.model.entities.ControlPoint;
import pl.dradetro.app.ui.main.MainActivity;
import pl.dradetro.app.ui.overlay.OverlayService;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {


    @Rule
    public final TestSupport.CleanStart start = new TestSupport.CleanStart();

    @Test
    public void startShowsTitleAndTabsOnTheMapAndAsksForPermissions() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();

        assertEquals("DradeTro", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        assertEquals(List.of("List", "Map", "Navigation", "Settings"), titles);
        // The app opens on the second tab, Map.
        assertEquals(1, tabs.getSelectedTabPosition());
        // Location and audio not granted: the system is asked and a snackbar offers to grant.
        assertTrue(TestSupport.texts(activity.findViewById(R.id.main_content)).contains(activity.getString(R.string.location_permission)));
        // Overlays not allowed: the grant / quit dialog, and no overlay service.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.overlay_permission_rationale), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void startsTheOverlayServiceWhenOverlaysAreAllowed() {
        // Must be set before the activity is built, since the service is started during setup.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(OverlayService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void reportCountsDownTakesTheSpokenTextAndWritesANewPoint() {
        TestSupport.grantPermissions();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reporting needs a fix; the last test shows the outcome without one.
        TestSupport.fix(TestSupport.LAT, TestSupport.LON);
        TextView reportButton = activity.findViewById(R.id.reportFab);

        reportButton.performClick();
        TestSupport.idle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(activity.findViewById(R.id.bottom_sheet)).getState());
        activity.findViewById(R.id.report_control).performClick();
        // After 3 s of the rule's clock, the button shows the cancel text with 7 seconds left.
        start.time.advanceTimeBy(3, TimeUnit.SECONDS);
        TestSupport.idle();
        assertEquals(activity.getString(R.string.cancel_time, 7L), reportButton.getText().toString());

        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList("police on the bridge")));
        // The shadow of the latest recognizer delivers a result as if speech had been heard, and
        // that text fills the report field.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        TestSupport.idle();
        assertEquals("police on the bridge", ((TextView) activity.findViewById(R.id.report_speech)).getText().toString());

        // Ten more seconds run past the countdown. Saving is asynchronous, so the test waits for
        // the success toast before reading the store.
        start.time.advanceTimeBy(10, TimeUnit.SECONDS);
        TestSupport.waitUntil(() -> activity.getString(R.string.report_success).equals(ShadowToast.getTextOfLatestToast()));
        List<ControlPoint> points = TestSupport.points("control_points");
        assertEquals(1, points.size());
        ControlPoint point = points.get(0);
        // Exactly one point, carrying the spoken text and the place of the fix.
        assertEquals("police on the bridge", point.getCustomDescription());
        assertEquals("Warszawa", point.getLocality());
        assertEquals(TestSupport.MAZOWIECKIE, point.getAdministrativeArea());
        assertEquals(TestSupport.LAT, point.getLat(), 1e-6);
        // Once saved, the button is back to its plain label.
        assertEquals(activity.getString(R.string.report_control_btn), reportButton.getText().toString());
    }

    @Test
    public void reportWithoutAFixShowsNoLocation() {
        TestSupport.grantPermissions();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.findViewById(R.id.reportFab).performClick();
        TestSupport.idle();
        activity.findViewById(R.id.report_control).performClick();
        TestSupport.idle();

        // Without a fix the toast appears at once, and 20 s later nothing has been written.
        assertEquals(activity.getString(R.string.no_location), ShadowToast.getTextOfLatestToast());
        start.time.advanceTimeBy(20, TimeUnit.SECONDS);
        TestSupport.idle();
        assertTrue(TestSupport.points("control_points").isEmpty());
    }
}
