/*
 * Covers the navigation tab. openNavigationTab sets whether overlays are allowed before the
 * activity is built, switches to the third tab and clears the queue of started activities.
 * pickPlace answers the place picker's request with an address and coordinates. The navigate
 * button is checked with no place, with overlays denied, with no app to handle the request, and on
 * the full path that starts navigation together with the overlay service.
 */
package pl.dradetro.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlaceAutocomplete;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import pl.dradetro.app.R;
import pl.dradetro.app.TestSupport;
import pl.dradetro.app.ui.main.MainActivity;
import pl.dradetro.app.ui.navigation.NavigationFragment;
import pl.dradetro.app.ui.overlay.OverlayService;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private MainActivity activity;
    private NavigationFragment fragment;

    @Rule
    public final TestSupport.CleanStart start = new TestSupport.CleanStart();

    @Test
    public void pickedPlaceFillsTheInputAndNavigateOpensNavigationWithTheOverlay() {
        openNavigationTab(true);
        // Drops the overlay service started at launch, so any service read later comes from the
        // navigate tap.
        shadowOf(activity).clearStartedServices();

        // With no place chosen, the tap only shows a toast.
        fragment.getView().findViewById(R.id.navigateBtn).performClick();
        assertEquals(activity.getString(R.string.navigation_choose_place_alert), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        pickPlace("Rynek Główny, Kraków", 50.0614, 19.9366);
        assertEquals("Rynek Główny, Kraków", ((TextView) fragment.getView().findViewById(R.id.destination)).getText().toString());

        fragment.getView().findViewById(R.id.navigateBtn).performClick();
        Intent navigation = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        // The chosen latitude and longitude go into the navigation URI, separated by a comma.
        assertEquals("google.navigation:q=50.0614,19.9366", navigation.getDataString());
        assertEquals(OverlayService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void navigateAsksForOverlaysAndReportsAMissingNavigationApp() {
        openNavigationTab(false);
        // The overlay dialog shown at launch; the navigate tap must open a new one.
        Dialog startDialog = ShadowDialog.getLatestDialog();
        pickPlace("Rynek Główny, Kraków", 50.0614, 19.9366);

        // Overlays not allowed: the permission dialog instead of navigation.
        fragment.getView().findViewById(R.id.navigateBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotSame(startDialog, dialog);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.overlay_permission_rationale), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(activity).getNextStartedService());

        // Overlays allowed but no app handles google.navigation:.
        ShadowSettings.setCanDrawOverlays(true);
        // With activity checks on, Robolectric fails a start whose intent no activity resolves,
        // and the app reports that with a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        fragment.getView().findViewById(R.id.navigateBtn).performClick();
        assertEquals(activity.getString(R.string.google_navigation_not_present), ShadowToast.getTextOfLatestToast());
    }

    private void openNavigationTab(boolean overlaysAllowed) {
        // Set before building, because start-up already reacts to it.
        ShadowSettings.setCanDrawOverlays(overlaysAllowed);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        TestSupport.idle();
        // Empties the activities started during setup, so the tests see only what they trigger.
        shadowOf(activity).clearNextStartedActivities();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof NavigationFragment) fragment = (NavigationFragment) f;
        }
    }

    /** A tap on the input opens the place picker, which answers with the chosen place. */
    private void pickPlace(String address, double lat, double lon) {
        fragment.getView().findViewById(R.id.destination).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PlaceAutocomplete.ACTION_PICK_PLACE, picker.intent.getAction());
        // Clears the picker request so it is not later read back as the navigation intent.
        shadowOf(activity).clearNextStartedActivities();
        // Delivers RESULT_OK for the picker's intent, with the place carried in the extras.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PlaceAutocomplete.EXTRA_ADDRESS, address)
                .putExtra(PlaceAutocomplete.EXTRA_LATITUDE, lat)
                .putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, lon));
        TestSupport.idle();
    }
}
