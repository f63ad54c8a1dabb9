/*
 * Hosts a four-tab pager and a bottom-sheet report panel, passing user input to the injected
 * MainPresenter and offering the view operations the presenter calls back through MainView.
 * onCreate binds views, injects dependencies, attaches the presenter, wires the tabs and collapses
 * the sheet. onStart opens a fresh subscription set, starts location updates if permitted and
 * starts the presenter; onStop tears both down. The latest location fix is kept in userLocation
 * and passed with each report click. Location permission is requested with a snackbar fallback,
 * and a preference flag turns later requests into a jump to the app settings screen; a grant is
 * broadcast on RxBus.
 */
package pl.dradetro.app.ui.main;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.location.LocationRequest;

import javax.inject.Inject;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;
import pl.dradetro.app.DradeTroApp;
import pl.dradetro.app.R;
import pl.dradetro.app.base.BaseActivity;
import pl.dradetro.app.model.DatabaseManager;
import pl.dradetro.app.model.bus.RxBus;
import pl.dradetro.app.ui.list.ListFragment;
import pl.dradetro.app.ui.map.MapFragment;
import pl.dradetro.app.ui.navigation.NavigationFragment;
import pl.dradetro.app.ui.settings.SettingsFragment;
import pl.dradetro.app.utils.AndroidUtils;
import pl.dradetro.app.utils.IntentHelper;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

/**
 * The main activity, its tabs hold four fragments:
 *
 * <p>{@link ListFragment},
 * <p>{@link MapFragment},
 * <p>{@link NavigationFragment},
 * <p>{@link SettingsFragment}.
 *
 * <p>The reporting functionality is contained in a bottom sheet.
 */
public class MainActivity extends BaseActivity implements MainView {

    /**
     * Intent extra key, read as a boolean in onNewIntent for logging only.
     */
    public static final String ARG_FROM_NOTIFICATION = "arg_notif";
    /**
     * The two request codes tell the permission callback apart from the overlay settings activity
     * result.
     */
    private static final int RC_MULTIPLE_PERMISSIONS = 4323;
    private static final int RC_OVERLAY_PERMISSION = 3423;
    @BindView(R.id.container) ViewPager viewPager;
    @BindView(R.id.reportFab) TextView reportButton;
    @BindView(R.id.report_speech) TextView speech;
    @BindView(R.id.main_content) CoordinatorLayout coordinatorLayout;
    @BindView(R.id.bottom_sheet) View bottomSheet;

    @Inject DatabaseManager databaseManager;
    @Inject MainPresenter presenter;

    /**
     * Recreated in every onStart and unsubscribed in onStop, so location subscriptions live only
     * while the activity is started.
     */
    private CompositeSubscription subscriptions;
    private SectionsPagerAdapter sectionsPagerAdapter;
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Stays null until the first location update arrives, and the report click handlers pass it to
     * the presenter as it is, null included.
     */
    private Location userLocation;
    /**
     * Kept so that a visible snackbar is not shown twice and can be dismissed once permission is
     * granted.
     */
    private Snackbar snackbar;
    private ReactiveLocationProvider locationProvider;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Binding must come before any use of the @BindView fields, including the pager and bottom
        // sheet setup below.
        ButterKnife.bind(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ((DradeTroApp) getApplication()).getAppComponent().inject(this);
        locationProvider = new ReactiveLocationProvider(this);
        presenter.attachView(this);

        // Set up the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.ic_logo_face_white);
        setTitle(R.string.app_title);

        // Create the adapter that will return a fragment for each of the primary sections of the app.
        sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(sectionsPagerAdapter);
        // A limit of 4 is more than the three other pages, so all four fragments stay alive while
        // the user switches tabs.
        viewPager.setOffscreenPageLimit(4);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The presenter gets the tab index, 0 for the list through 3 for settings,
                // following SectionsPagerAdapter.getItem.
                presenter.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Opens on the map tab, which is index 1 in getItem.
        viewPager.setCurrentItem(1);
        setupBottomSheet();
    }

    @Override protected void onStart() {
        super.onStart();
        // An unsubscribed RxJava CompositeSubscription unsubscribes anything added to it
        // afterwards, so each start needs a new one before registerForLocation adds to it.
        subscriptions = new CompositeSubscription();
        registerForLocation();
        // Resets the label on every start, replacing any text set earlier through setFabText.
        reportButton.setText(R.string.report_control_btn);
        presenter.start();
    }

    @Override protected void onStop() {
        subscriptions.unsubscribe();
        presenter.stop();
        super.onStop();
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override protected void onDestroy() {
        // Pairs with attachView in onCreate, so the presenter holds the view for the whole
        // activity lifetime.
        presenter.detachView();
        super.onDestroy();
    }

    @Override protected void onNewIntent(Intent intent) {
        Timber.d("onNewIntent %b", getIntent().getBooleanExtra(ARG_FROM_NOTIFICATION, false));
        super.onNewIntent(intent);
    }

    @Override public void setFabText(String text) {
        reportButton.setText(text);
    }

    @Override public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override public void showNoLocation() {
        Toast.makeText(this, R.string.no_location, Toast.LENGTH_SHORT).show();
    }

    @Override public boolean hasLocationPermission() {
        return AndroidUtils.hasLocationPermission(this);
    }

    /**
     * Records that the user was asked, so a later tap on the snackbar action goes to app settings
     * unless Android says a rationale should be shown, and shows the snackbar right away.
     */
    @Override public void requestPermissions() {
        ActivityCompat.requestPermissions(this, AndroidUtils.getRequestedPermissions(),
                RC_MULTIPLE_PERMISSIONS);
        setAskedForPermission();
        showLocationPermissionSnackBar();
    }

    /**
     * Both buttons end in presenter.onOverlayPermissionResult: the positive one through
     * onActivityResult after the overlay settings screen closes, the negative one directly.
     */
    @Override public void requestOverlayPermission() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.overlay_permission_rationale)
                .setPositiveButton(R.string.grant, (DialogInterface dialogInterface, int i)
                        -> startActivityForResult(IntentHelper.getOverlayIntent(this), RC_OVERLAY_PERMISSION))
                .setNegativeButton(R.string.quit, (DialogInterface dialogInterface, int i)
                        -> presenter.onOverlayPermissionResult())
                .create()
                .show();
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        switch (requestCode) {
            case RC_MULTIPLE_PERMISSIONS: {
                // Only the first result is checked; an empty array, as when the request is
                // cancelled, counts as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (snackbar != null) snackbar.dismiss();
                    registerForLocation();
                    // Lets other screens that listen on RxBus react to the grant without a
                    // reference to this activity.
                    RxBus.getInstance().post(new LocationPermissionGrantedEvent());
                } else {
                    // Permission was denied! :(
                    showLocationPermissionSnackBar();
                }
            }
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // resultCode is not checked, so the presenter is called however the user leaves the
            // overlay settings screen.
            case RC_OVERLAY_PERMISSION:
                presenter.onOverlayPermissionResult();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override public void showReportButton() {
        reportButton.setVisibility(View.VISIBLE);
    }

    @Override public void hideReportButton() {
        reportButton.setVisibility(View.GONE);
    }

    @Override public void onServiceStateChange() {
        // Reruns the page-selection logic for the current tab so the screen follows the new
        // service state.
        presenter.onPageSelected(viewPager.getCurrentItem());
    }

    @Override public void showConvertedText(String text) {
        speech.setText(text);
    }

    @Override public void showBottomSheet() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override public void hideBottomSheet() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    @Override public void showSpeech() {
        speech.setVisibility(View.VISIBLE);
    }

    @Override public void hideSpeech() {
        speech.setVisibility(View.GONE);
        // Restores the default prompt so the next showSpeech does not display stale converted
        // text.
        speech.setText(R.string.report_speech);
    }

    private void registerForLocation() {
        // Without permission nothing subscribes; onRequestPermissionsResult calls this again once
        // permission is granted.
        if (AndroidUtils.hasLocationPermission(this)) {
            // Asks for high-accuracy fixes with a requested interval of 100 ms.
            LocationRequest request = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(100);
            subscriptions.add(locationProvider.getUpdatedLocation(request)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(location -> {
                        Timber.d("Got rx location ");
                        userLocation = location;
                    }, throwable -> {
                    })
            );
        }
    }

    private void requestLocationPermission() {
        // If Android wants a rationale shown, ask again; else if the flag says we never asked, ask
        // and set it; else the system will not show the dialog again, so open app settings
        // instead.
        if (ActivityCompat
                .shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this, AndroidUtils.getRequestedPermissions(),
                    RC_MULTIPLE_PERMISSIONS);
        } else {
            if (!haveAskedForPermission()) {
                ActivityCompat.requestPermissions(this, AndroidUtils.getRequestedPermissions(),
                        RC_MULTIPLE_PERMISSIONS);
                setAskedForPermission();
            } else {
                // Open settings
                startActivity(IntentHelper.getAppSettingsIntent(this));
            }
        }
    }

    private void showLocationPermissionSnackBar() {
        // Builds a new snackbar only when none exists or the last one is gone, because both
        // requestPermissions and a denial call this method.
        if (snackbar == null || !snackbar.isShown()) {
            snackbar = Snackbar.make(coordinatorLayout, R.string.location_permission,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.grant_permission, view -> requestLocationPermission());
            snackbar.show();
        }
    }

    private boolean haveAskedForPermission() {
        // Default false means the activity has never requested the permission.
        return getPreferences(MODE_PRIVATE).getBoolean("my_first_time", false);
    }

    private void setAskedForPermission() {
        getPreferences(MODE_PRIVATE).edit().putBoolean("my_first_time", true).apply();
    }

    @OnClick(R.id.report_control) public void onReportControlClick() {
        // The location may be null or a stale fix; the presenter receives it without a check here.
        presenter.reportControlClicked(userLocation);
    }

    @OnClick(R.id.report_vehicle) public void onReportVehicleClick() {
        presenter.reportVehicleClicked(userLocation);
    }

    @OnClick(R.id.report_warning) public void onReportWarningClick() {
        presenter.reportWarningClicked(userLocation);
    }

    @OnClick(R.id.report_cancel) public void onReportCancelClick() {
        presenter.reportCancelClicked();
    }

    @OnClick(R.id.reportFab) public void reportFabClicked() {
        presenter.reportClicked();
    }

    /**
     * This creates the tabs.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Titles come from the main_tabs array, so getCount follows its length, while getItem maps
         * every position above 2 to SettingsFragment.
         */
        private String[] mTitles;

        public SectionsPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            mTitles = context.getResources().getStringArray(R.array.main_tabs);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives the list, 1 the map, 2 navigation, and any other value the settings
            // fragment.
            return position == 0 ? ListFragment.newInstance() : position == 1 ? MapFragment
                    .newInstance() : position == 2 ? NavigationFragment.newInstance()
                    : SettingsFragment.newInstance();
        }

        @Override public int getCount() {
            return mTitles.length;
        }

        @Override public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }
    }

    private void setupBottomSheet() {
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // Peek height 0 together with the collapsed state hides the sheet fully until
        // showBottomSheet expands it.
        bottomSheetBehavior.setPeekHeight(0);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            // Because a drag is turned back into the expanded state, the sheet is closed through
            // hideBottomSheet rather than by swiping.
            @Override public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Keep the sheet expanded when the user starts dragging it.
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }

            @Override public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
    }

    /**
     * Empty marker object posted on RxBus when location permission is granted.
     */
    public class LocationPermissionGrantedEvent {
    }

}
