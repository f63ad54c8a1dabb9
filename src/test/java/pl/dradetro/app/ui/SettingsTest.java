/*
 * Tests the settings tab: the region list, the chooser dialog and the background checkbox. Each
 * openSettings builds a fresh MainActivity and switches to the fourth tab. fragment() finds tab
 * fragments by type, and listed() reads the list tab's texts to see which points the region
 * selection lets through. storedRegions reads the selection back through RegionsStorage, so after
 * each change the screen and the stored state are compared.
 */
package pl.dradetro.app.ui;

import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import pl.dradetro.app.R;
import pl.dradetro.app.TestSupport;
import pl.dradetro.app.model.regions.RegionsStorage;
import pl.dradetro.app.ui.list.ListFragment;
import pl.dradetro.app.ui.main.MainActivity;
import pl.dradetro.app.ui.overlay.OverlayService;
import pl.dradetro.app.ui.settings.SettingsFragment;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // tall enough for every region row to be laid out
public class SettingsTest {

    private MainActivity activity;

    @Rule
    public final TestSupport.CleanStart start = new TestSupport.CleanStart();

    @Test
    public void regionsShowWithLogosAndRemovingOrChoosingThemFiltersTheList() {
        TestSupport.seedControl("maz", TestSupport.LAT, TestSupport.LON, TestSupport.MAZOWIECKIE, 60, 0);
        TestSupport.seedControl("mal", 50.0614, 19.9366, TestSupport.MALOPOLSKIE, 60, 0);
        RecyclerView regions = openSettings().findViewById(R.id.recycler);
        List<String> all = Arrays.asList(activity.getResources().getStringArray(R.array.regions));
        // All regions from the array are shown at first.
        assertEquals(all, TestSupport.texts(regions));
        // Row 6 carries the Mazowieckie logo.
        ImageView logo = regions.getChildAt(6).findViewById(R.id.logo);
        assertEquals(R.drawable.logo_mazowieckie, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertTrue(listed().containsAll(List.of("Town maz, Street maz", "Town mal, Street mal")));

        // A quick second tap on the row being removed does nothing.
        View removeButton = regions.getChildAt(0).findViewById(R.id.removeBtn);
        removeButton.performClick();
        removeButton.performClick();
        TestSupport.idle();
        assertEquals(all.subList(1, 16), TestSupport.texts(regions));
        assertEquals(all.subList(1, 16), storedRegions());

        // The chooser ticks the 15 selected; untick all but Mazowieckie and the stored selection follows.
        AlertDialog chooser = openChooser();
        // Index 0 was removed and starts unticked. Every other region except Mazowieckie is
        // toggled off.
        for (int i = 1; i < all.size(); i++) if (!all.get(i).equals(TestSupport.MAZOWIECKIE)) tick(chooser, i);
        ok(chooser);
        assertEquals(List.of(TestSupport.MAZOWIECKIE), storedRegions());
        assertEquals(List.of(TestSupport.MAZOWIECKIE), TestSupport.texts(regions));

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(0).select();
        TestSupport.idle();
        assertTrue(listed().contains("Town maz, Street maz"));
        assertFalse(listed().contains("Town mal, Street mal"));
    }

    @Test
    public void oneRegionAlwaysStaysSelected() {
        RecyclerView regions = openSettings().findViewById(R.id.recycler);
        AlertDialog chooser = openChooser();
        // Unticking 1 to 15 leaves only the first region.
        for (int i = 1; i < 16; i++) tick(chooser, i);
        ok(chooser);
        List<String> first = List.of(activity.getResources().getStringArray(R.array.regions)[0]);
        assertEquals(first, storedRegions());

        // Removing the last region is refused with a toast, and its row stays.
        remove(regions, 0);
        assertEquals(activity.getString(R.string.cannot_remove_last_region), ShadowToast.getTextOfLatestToast());
        assertEquals(first, TestSupport.texts(regions));

        chooser = openChooser();
        // Unticking the only region and confirming is refused, and the stored selection is
        // unchanged.
        tick(chooser, 0);
        ok(chooser);
        assertEquals(activity.getString(R.string.select_at_least_one), ShadowToast.getTextOfLatestToast());
        assertEquals(first, storedRegions());
    }

    @Test
    public void backgroundCheckboxStopsStartsAndAsksForOverlays() {
        ShadowSettings.setCanDrawOverlays(true);
        CheckBox box = openSettings().findViewById(R.id.backgroundCheckbox);
        assertTrue(box.isChecked());
        // Forgets the service started at launch, so later reads see only the checkbox's effect.
        shadowOf(activity).clearStartedServices();

        // Unticking stops the service.
        box.performClick();
        assertEquals(OverlayService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        // A later start of the app doesn't start the service while the box is unticked.
        box = openSettings().findViewById(R.id.backgroundCheckbox);
        assertFalse(box.isChecked());
        assertNull(shadowOf(activity).getNextStartedService());

        box.performClick();
        assertEquals(OverlayService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // Unticked again, so the next tick starts from off.
        box.performClick();

        // Overlays not allowed: ticking asks for them, and quitting leaves the box unticked.
        ShadowSettings.setCanDrawOverlays(false);
        box.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button declines the overlay request.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertFalse(box.isChecked());
        assertNull(shadowOf(activity).getNextStartedService());
    }

    private View openSettings() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(3).select();
        TestSupport.idle();
        return fragment(SettingsFragment.class).getView();
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Returns the first fragment of the type, or fails the test if there is none.
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private List<String> listed() {
        // The list tab's fragment is read even though that tab is not selected.
        return TestSupport.texts(fragment(ListFragment.class).getView().findViewById(R.id.recycler));
    }

    private AlertDialog openChooser() {
        activity.findViewById(R.id.addRegionFab).performClick();
        TestSupport.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    private static void remove(RecyclerView regions, int row) {
        regions.getChildAt(row).findViewById(R.id.removeBtn).performClick();
        TestSupport.idle();
    }

    private static void tick(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        // A click on a multi-choice row toggles its tick.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
    }

    private static List<String> storedRegions() {
        // A new storage object reads the persisted selection on each call.
        return new RegionsStorage(RuntimeEnvironment.getApplication()).getSelectedRegions();
    }
}
