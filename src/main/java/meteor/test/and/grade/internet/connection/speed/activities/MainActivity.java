/*
 * Hosts the tab pager, the navigation drawer and a hint dialog manager, and passes events between
 * the tab fragments, which the code treats as positions 0 (speed test), 1 (map) and 2 (history).
 * Each fragment reports itself through onFragmentAttached; after that, finished, deleted and
 * selected tests are routed to the history and map fragments held in fields. Lifecycle calls come
 * in pairs: onResume registers the connectivity receiver and sets the listeners, and onPause
 * undoes both; onStart connects the location client, whose onConnected fetches the last location,
 * and onStop disconnects it. A finished test schedules a reset of the speed test tab and may show
 * a rating prompt once test-count and time thresholds are met.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import meteor.test.and.grade.internet.connection.speed.helpers.AllowedPackages;
import meteor.test.and.grade.internet.connection.speed.base.BaseActivity;
import meteor.test.and.grade.internet.connection.speed.base.RateLaterListener;
import meteor.test.and.grade.internet.connection.speed.base.RateAppListener;
import meteor.test.and.grade.internet.connection.speed.base.PageChangeListener;
import meteor.test.and.grade.internet.connection.speed.base.NavigationItemListener;
import meteor.test.and.grade.internet.connection.speed.base.StartDialogHelper;
import meteor.test.and.grade.internet.connection.speed.base.ProDialogHelper;
import meteor.test.and.grade.internet.connection.speed.base.GeneralInfoDialogHelper;
import meteor.test.and.grade.internet.connection.speed.base.HistoryDialogHelper;
import app.performance.ui.PerformancePresenter;
import app.performance.ui.SpeedtestResult;
import meteor.test.and.grade.internet.connection.speed.fragments.HistoryFragment;
import meteor.test.and.grade.internet.connection.speed.fragments.MapFragment;
import meteor.test.and.grade.internet.connection.speed.fragments.SpeedtestFragment;
import meteor.test.and.grade.internet.connection.speed.listeners.ResultSelectionListener;
import meteor.test.and.grade.internet.connection.speed.listeners.ConnectivityListener;
import meteor.test.and.grade.internet.connection.speed.listeners.FragmentLifecycleListener;
import meteor.test.and.grade.internet.connection.speed.listeners.ConnectionStateListener;
import meteor.test.and.grade.internet.connection.speed.listeners.FragmentAttachListener;
import meteor.test.and.grade.internet.connection.speed.listeners.SpeedtestStatusListener;
import meteor.test.and.grade.internet.connection.speed.listeners.SpeedtestListener;
import meteor.test.and.grade.internet.connection.speed.listeners.MonsterActionListener;
import meteor.test.and.grade.internet.connection.speed.listeners.PermissionListener;
import meteor.test.and.grade.internet.connection.speed.adapters.SpeedtestPagerAdapter;
import meteor.test.and.grade.internet.connection.speed.receivers.ConnectivityReceiver;
import meteor.test.and.grade.internet.connection.speed.dao.SpeedtestDao;
import meteor.test.and.grade.internet.connection.speed.dialogs.MonsterDialogManager;
import meteor.test.and.grade.internet.connection.speed.dialogs.RateDialog;
import meteor.test.and.grade.internet.connection.speed.dialogs.MonsterDialog;
import app.map.GoogleMapManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.CustomViewPager;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;
import meteor.test.and.grade.internet.connection.speed.utils.ColorResolver;
import meteor.test.and.grade.internet.connection.speed.utils.TimeUtils;

/**
 * Main Activity hosts the tab pager with all sub fragments and the navigation drawer
 */
public class MainActivity extends BaseActivity implements ResultSelectionListener, MonsterActionListener, SpeedtestListener, ConnectionStateListener, PermissionListener, SpeedtestStatusListener, FragmentAttachListener, FragmentLifecycleListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ConnectivityListener {

    /**
     * Set true in onResume and false in onPause, and read by resetRunnable so a delayed reset acts
     * only while the activity is in the foreground; being static, it is shared by all instances.
     */
    public static boolean isResumed;

    /**
     * Root layout, used as the anchor for the hint manager and for snackbars.
     */
    public ViewGroup rootView;
    public Toolbar toolbar;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;

    public CustomViewPager viewPager;
    public TabLayout tabLayout;
    public SpeedtestPagerAdapter pagerAdapter;
    public HistoryFragment historyFragment;
    public MapFragment mapFragment;
    public SpeedtestFragment speedtestFragment;

    public ActionBarDrawerToggle drawerToggle;
    /**
     * Position of the last selected tab, written by the tab listener; onMonsterClicked uses it to
     * pick a dialog, and resetRunnable acts only when it is 0.
     */
    public int currentTab = 0;
    /**
     * Read only by the toolbar navigation click listener; setDrawerEnabled changes the drawer lock
     * mode and leaves this flag untouched.
     */
    public boolean drawerEnabled = true;

    /**
     * Created on the thread that builds the activity, so the reset and rating runnables posted to
     * it run on that same thread's looper.
     */
    public Handler handler = new Handler();
    public AtomicBoolean busy = new AtomicBoolean(false);

    /**
     * Both start as UNKNOWN; onResume checks or requests location only while it is still UNKNOWN,
     * and onRequestPermissionsResult stores the outcomes.
     */
    public PermissionStatus locationPermission = PermissionStatus.PERMISSION_UNKNOWN, storagePermission = PermissionStatus.PERMISSION_UNKNOWN;
    public SpeedtestStatus speedtestStatus = SpeedtestStatus.READY;
    /**
     * UNKNOWN until the first onConnectionChanged call, then CONNECTED or DISCONNECTED.
     */
    public ConnectionState connectionState = ConnectionState.UNKNOWN;
    /**
     * Dialog reused for the rating prompt; onRatingSelected re-enables its positive button.
     */
    public MonsterDialog monsterDialog;
    public MonsterDialogManager monsterDialogManager;

    /**
     * Last fix from the fused location provider, which can be null when the provider has none yet.
     */
    public Location lastLocation;

    public RateDialog rateDialog;

    public GoogleApiClient googleApiClient;

    /**
     * Created in onCreate, registered for connectivity changes in each onResume and unregistered
     * in each onPause.
     */
    public ConnectivityReceiver connectivityReceiver;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Runs before super.onCreate and before any view is inflated.
        AllowedPackages.enforce(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        rootView = findViewById(R.id.activity_main);
        ColorResolver.INSTANCE.init(this);
        pagerAdapter = new SpeedtestPagerAdapter(getSupportFragmentManager());

        // init toolbar
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);

        // init view pager
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps up to two pages on each side of the current one, so pages 0 to 2 all
        // stay created together and the fragment fields set in onFragmentAttached remain in use.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new PageChangeListener(this, this));
        // The pager opens on the first page, so that page's screen view is reported here, since no
        // page change fires for it.
        Analytics.INSTANCE.reportScreenView(this, "speedtest_fragment");

        // Init tabLayout navigationView
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // init navigation drawer
        drawerLayout = findViewById(R.id.drawerLayout);
        navigationView = findViewById(R.id.navigationView);
        // A null tint list keeps the menu icons in their own colours.
        navigationView.setItemIconTintList(null);

        navigationView.setNavigationItemSelectedListener(new NavigationItemListener(this));
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close){
            @Override
            public void onDrawerStateChanged(int newState) {
                // Any change of drawer state dismisses the hint, unless the monster dialog is
                // showing.
                if (monsterDialogManager != null && !monsterDialog.isShowing()) {
                    monsterDialogManager.dismiss();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Repeats the base toggle's close handling: the slide position goes back to 0 and
                // the "open" description is restored. The preference lock is then applied again,
                // because the toolbar click may have unlocked the drawer.
                setPosition(0.0F);
                if (this.drawerIndicatorEnabled) {
                    activityImpl.setActionBarDescription(this.openDrawerContentDescRes);
                }
                setDrawerEnabled(PreferencesManager.getInstance().isDrawerEnabled());
            }
        };

        // The listener list can still be null before the first listener is added; adding the
        // toggle lets it receive the drawer's slide, open and close events.
        if (drawerLayout.listeners == null) {
            drawerLayout.listeners = new ArrayList<>();
        }
        drawerLayout.listeners.add(drawerToggle);
        setDrawerEnabled(PreferencesManager.getInstance().isDrawerEnabled());

        // hide the default drawer indicator
        if (drawerToggle.drawerIndicatorEnabled) {
            drawerToggle.setActionBarUpIndicator(drawerToggle.homeAsUpIndicator, 0);
            drawerToggle.drawerIndicatorEnabled = false;
        }
        drawerToggle.setHomeAsUpIndicator(R.drawable.ic_menu_white_36dp);
        drawerToggle.toolbarNavigationClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Opens the drawer only when drawerEnabled is set, and unlocks it so it can be
                // swiped shut; onDrawerClosed then applies the preference lock again.
                if (drawerEnabled) {
                    drawerLayout.openDrawer(GravityCompat.START);
                    setDrawerEnabled(true);
                }
            }
        };

        monsterDialogManager = new MonsterDialogManager();
        // Attached to the root view before the tab listener and onResume use it.
        monsterDialogManager.attach(rootView);

        // On each selection the hint state is reset and the position is stored. Tab 0 resets the
        // speed test fragment, while tabs 1 and 2 show the hint unless their own seen-flag is set.
        // The pro hint is then shown as well when its flag is unset and the monster is enabled, so
        // on tab 1 with every flag unset, showHint runs twice.
        TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                monsterDialogManager.reset();
                currentTab = tab.position;
                switch (tab.position) {
                    case 0:
                        if (speedtestFragment != null) {
                            speedtestFragment.reset();
                        }
                        break;
                    case 1:
                        if(!PreferencesManager.getInstance().getPreferences().getBoolean("pref_monster_dialog_dashboard", false)) {
                            monsterDialogManager.showHint();
                        }
                        break;
                    case 2:
                        if(!PreferencesManager.getInstance().getPreferences().getBoolean("pref_monster_dialog_history", false)) {
                            monsterDialogManager.showHint();
                        }
                        break;
                }
                if(!PreferencesManager.getInstance().getPreferences().getBoolean("pref_monster_dialog_pro", false) && PreferencesManager.getInstance().isMonsterEnabled()) {
                    monsterDialogManager.showHint();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        if (!tabLayout.selectedListeners.contains(tabSelectedListener)) {
            tabLayout.selectedListeners.add(tabSelectedListener);
        }

        // The activity adds itself to both listener lists of the builder. The callback onConnected
        // below then fetches the location.
        if (googleApiClient == null) {
            // Built only once per activity instance; the activity is both the connection callback
            // and the failure listener, and addApi(LocationServices.API) makes the fused location
            // calls in fetchLocation available.
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
            Preconditions.checkNotNull(this, "Listener must not be null");
            builder.connectionCallbacks.add(this);
            Preconditions.checkNotNull(this, "Listener must not be null");
            builder.connectionFailedListeners.add(this);
            builder.addApi(LocationServices.API);
            googleApiClient = builder.build();
        }

        // The receiver is created here with this activity as its listener, but it is only
        // registered in onResume.
        connectivityReceiver = new ConnectivityReceiver(this);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the state has been restored, so the toggle's icon matches whether the drawer
        // is open.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-reads the theme's up indicator only when no custom one has been set, since it may
        // differ under the new configuration; syncState then redraws it.
        if (!drawerToggle.hasCustomUpIndicator) {
            drawerToggle.homeAsUpIndicator = drawerToggle.getThemeUpIndicator();
        }
        drawerToggle.syncState();
    }

    /**
     * Called by fragment in order to let activity know it has been attached
     */
    @Override
    public void onFragmentAttached(Fragment fragment) {
        // The first attached instance of each fragment type is kept; a later one is ignored while
        // its field is still set.
        if (fragment == null) return;
        if (fragment instanceof HistoryFragment) {
            if (historyFragment == null) {
                historyFragment = (HistoryFragment) fragment;
                // Cleared again in onPause, and set again in onResume.
                historyFragment.listener = this;
            }
        } else if (fragment instanceof MapFragment) {
            if (mapFragment == null) {
                mapFragment = (MapFragment)fragment;
            }
        } else if (fragment instanceof SpeedtestFragment) {
            if (speedtestFragment == null) {
                speedtestFragment = (SpeedtestFragment) fragment;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3000 re-reads the swipe and drawer preferences. 4000 is the request code used by
        // onResultSelected, and result code Activity.RESULT_FIRST_USER asks for the history to
        // be reloaded.
        if (requestCode == 3000) {
            setPagerSwipeEnabled(PreferencesManager.getInstance().isPagerSwipeEnabled());
            setDrawerEnabled(PreferencesManager.getInstance().isDrawerEnabled());
        } else if (requestCode == 4000 && resultCode == Activity.RESULT_FIRST_USER) {

            // The history fragment may not be attached yet, and in that case nothing is refreshed.
            if (historyFragment != null) {
                historyFragment.refreshHistory();
            }
        }
    }

    /**
     * Unlocks the drawer when enabled, otherwise locks it closed
     */
    public void setDrawerEnabled(boolean enabled) {
        // LOCK_MODE_LOCKED_CLOSED blocks opening the drawer by swipe, and LOCK_MODE_UNLOCKED
        // allows it again.
        if (enabled) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Enables or disables swiping on the viewpager
     */
    public void setPagerSwipeEnabled(boolean enabled) {
        if (viewPager != null) {
            // Calls setSwipeEnabled only when the value changes: swipeEnabled true with enabled
            // false makes the call, and true with true skips it.
            if ((viewPager.swipeEnabled && !enabled) || (!viewPager.swipeEnabled && enabled)) {
                viewPager.setSwipeEnabled(enabled);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Once onCreate has set drawerIndicatorEnabled to false, this branch is skipped unless the
        // flag is set again, and the home item falls through to super.
        if (item != null && item.getItemId() == android.R.id.home && drawerToggle.drawerIndicatorEnabled) {
            drawerToggle.toggle();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // While the navigation view is shown, back closes the drawers without animation and
        // consumes the press; otherwise the press goes to the default back dispatcher.
        if (navigationView.isShown()) {
            drawerLayout.closeDrawers(false);
            return;
        }

        onBackPressedDispatcher.onBackPressed();
    }

    @Override
    public void onPause() {
        // Cleared first, so a resetRunnable that fires while the activity is paused does nothing.
        isResumed = false;

       // Mirrors the registration in onResume; both calls depend on the same non-null receiver.
       if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
        // Listeners are detached so the paused activity gets no callbacks; onResume sets them
        // again.
        if (monsterDialogManager!=null) {
            monsterDialogManager.listener = null;
            monsterDialogManager.setDialogListener(null);
        }
        if (historyFragment != null) {
            historyFragment.listener = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // Visibility is chosen again on each resume from the manager's own shouldShow decision.
        if (monsterDialogManager.shouldShow()) {
            monsterDialogManager.show();
        } else {
            monsterDialogManager.hide();
        }
        monsterDialogManager.listener = this;
        if (historyFragment != null) {
            historyFragment.listener = this;
        }
        // The start dialog helper is stored as the manager's pending action and runs now only if
        // the manager is ready; otherwise it stays stored as pending.
        StartDialogHelper startDialogHelper = new StartDialogHelper(this);
        monsterDialogManager.pendingAction = startDialogHelper;
        if (monsterDialogManager.ready) {
            startDialogHelper.execute();
        }

        // While a request is in flight the status stays UNKNOWN, so a resume before the result
        // arrives can ask again. Below M the permission is granted at install time and is recorded
        // straight away.
        if (locationPermission == PermissionStatus.PERMISSION_UNKNOWN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (hasLocationPermission(this)) {
                    locationPermission = PermissionStatus.PERMISSION_GRANTED;
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasLocationPermission(this)) {
                        // Request code 1 is handled in onRequestPermissionsResult; fine and
                        // background location are asked for together.
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, "android.permission.ACCESS_BACKGROUND_LOCATION"}, 1);
                    }
                }
            } else {
                locationPermission = PermissionStatus.PERMISSION_GRANTED;
            }
        }

        if (connectivityReceiver != null) {
            // A new filter is built on each resume, matching the unregister call in each onPause.
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectivityReceiver, filter);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 1 is the location request. Empty arrays mean the dialog was cancelled: the map is
        // centred on the default location at zoom 0 and no status or analytics event is recorded.
        if (requestCode == 1) {

            // If request is cancelled, the result arrays are empty.
            if (permissions.length == 0) {
                if (null != mapFragment && null != mapFragment.mapManager.map) {
                    mapFragment.mapManager.map.moveCamera(CameraUpdateFactory.newLatLngZoom(GoogleMapManager.DEFAULT_LOCATION, 0.0F));
                }
                return;
            }

            // grantResults is index-aligned with permissions. Only the fine-location entry changes
            // the status; the background entry is read but has no effect.
            for (int i = 0; i < permissions.length; ++i) {
                String permission = permissions[i];
                int result = grantResults[i];

                if (permission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        locationPermission = PermissionStatus.PERMISSION_GRANTED;
                        if (null != mapFragment) {
                            mapFragment.refreshMap();
                        }
                    } else {
                        locationPermission = PermissionStatus.PERMISSION_DENIED;
                        if (null != mapFragment && null != mapFragment.mapManager.map) {
                            mapFragment.mapManager.map.moveCamera(CameraUpdateFactory.newLatLngZoom(GoogleMapManager.DEFAULT_LOCATION, 0.0F));
                        }
                        if (null != rootView) {
                            Snackbar.make(rootView, R.string.please_grant_location_permission, Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            // Reports the status after the loop, so an UNKNOWN status with no fine-location entry
            // is counted as denied.
            Analytics.INSTANCE.trackEvent("welcome_activity", locationPermission == PermissionStatus.PERMISSION_GRANTED ? "location_permission_granted" : "location_permission_denied");

        } else if (requestCode == 2) {
            // Code 2 is the storage request; only the first result counts, and an empty array
            // counts as denied.
            storagePermission = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    ? PermissionStatus.PERMISSION_GRANTED : PermissionStatus.PERMISSION_DENIED;
            Analytics.INSTANCE.trackEvent("welcome_activity", storagePermission == PermissionStatus.PERMISSION_GRANTED ? "write_external_storage_permission_granted" : "write_external_storage_permission_denied");
        }
    }

    public static boolean hasLocationPermission(Activity activity) {
        // True on every version below M; from M on, true only when the activity is non-null and
        // fine location is granted, so a null activity gives false.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !(activity == null || activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting leads to onConnected and then fetchLocation; onStop disconnects before
        // calling super.
        googleApiClient.connect();
    }

    @Override
    public void onStop() {
        googleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnected(Bundle dataBundle) {
        fetchLocation();
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    /**
     * Fetches a current location and updates lastLocation entry
     * This method is called after onConnected callback is fired
     */
    public final void fetchLocation() {
        // When neither branch runs (M or later without permission), lastLocation keeps its
        // previous value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Before M the permission is granted at install; from M on, without it nothing is read.
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        }
    }

    @Override
    public void onSpeedtestDeleted(SpeedtestResult speedtestResult) {
        // The row is deleted before the map reloads its results, so that the reload leaves it out.
        if (historyFragment != null) {
            // The row is deleted through the fragment's context, so with no history fragment
            // attached it is not deleted here.
            SpeedTestDatabase.getInstance(historyFragment.getContext()).speedtestDao().delete(speedtestResult);
            historyFragment.refreshHistory();
        }
        if (mapFragment != null) {
            GoogleMapManager mapManager = mapFragment.mapManager;
            if (speedtestResult != null) {
                // Markers are keyed by result id. The marker is removed from the map through its
                // delegate, and a RemoteException is rethrown unchecked as RuntimeRemoteException.
                Marker marker = mapManager.markers.get(speedtestResult.id);
                if (marker != null) {
                    try {
                        marker.delegate.remove();
                    } catch (RemoteException e) {
                        throw new RuntimeRemoteException(e);
                    }
                    // A Long is passed so the removal uses the same boxed key type as the lookup
                    // above.
                    mapManager.markers.remove(Long.valueOf(speedtestResult.id));
                }
            }
            // The timeframe is read again from preferences before the reload, so the map uses the
            // current setting.
            mapFragment.setTimeframe(PreferencesManager.getInstance().getTimeframe());
            mapFragment.loadResults(mapFragment.timeframe);
        }
    }

    @Override
    public void onResultSelected(PerformancePresenter presenter) {
        SpeedtestResult item = presenter.speedResult;

        Intent intent = new Intent(this, TestDetailsActivity.class);
        // The details screen is opened by result id with request code 4000, which onActivityResult
        // handles by refreshing the history.
        intent.putExtra("SPEEDTEST_ID", item.id);

        startActivityForResult(intent, 4000);
    }

    @Override
    public void onMonsterClosed() {
        // Closing with the x both hides the monster now and stores the choice, so it stays off
        // later too.
        Analytics.INSTANCE.trackEvent("monster_visibility", "turned_monster_off", "using_the_x");
        monsterDialogManager.hide();
        PreferencesManager.getInstance().setMonsterEnabled(false);
    }

    @Override
    public void onMonsterClicked() {
        // While the pro flag is unset and the monster is enabled, the pro dialog is queued and the
        // tab dialogs are skipped. With the flag unset but the monster disabled, the event is
        // still tracked and the flow falls through to the per-tab switch.
        if (!PreferencesManager.getInstance().getPreferences().getBoolean("pref_monster_dialog_pro", false)) {
            Analytics.INSTANCE.trackEvent("main_activity", "clicked_monster", "you_are_all_set_dialog");
            if (PreferencesManager.getInstance().isMonsterEnabled()) {
                ProDialogHelper proDialogHelper = new ProDialogHelper(this);
                monsterDialogManager.pendingAction = proDialogHelper;
                if (monsterDialogManager.ready) {
                    proDialogHelper.execute();
                }
                return;
            }
        }
        switch (currentTab) {
            case 0:
                SpeedtestFragment speedtestFragment = this.speedtestFragment;
                if (speedtestFragment != null) {
                    // The dialog follows the fragment's state: a visible start button gives the
                    // start dialog, a fully opaque apps layout gives the apps dialog, and anything
                    // else gives the general info dialog.
                    if (speedtestFragment.startButton.getVisibility() == View.VISIBLE) {
                        Analytics.INSTANCE.trackEvent("speedtest_fragment", "clicked_monster", "show_test_start_dialog");
                        speedtestFragment.showTestStartDialog(true);
                    } else if (speedtestFragment.appsLayout != null && speedtestFragment.appsLayout.getAlpha() == 1f) {
                        Analytics.INSTANCE.trackEvent("speedtest_fragment", "clicked_monster", "show_apps_dialog");
                        speedtestFragment.showAppsDialog();
                    } else {
                        Analytics.INSTANCE.trackEvent("speedtest_fragment", "clicked_monster", "show_general_info_dialog");
                        // The fragment's general dialog is created lazily in its dialog container
                        // and then reused.
                        if (speedtestFragment.monsterDialog == null) {
                            speedtestFragment.monsterDialog = new MonsterDialog(speedtestFragment.dialogContainer);
                        }
                        // The button is given a null listener and only shows the "got it" label.
                        speedtestFragment.monsterDialog.setPositiveButton(speedtestFragment.getString(R.string.got_it), null);
                        speedtestFragment.monsterDialog.show(speedtestFragment.getString(R.string.monster_general_title),
                                speedtestFragment.getString(R.string.monster_general_message), null);
                    }
                }
                break;
            case 1:
                if (mapFragment != null) {
                    Analytics.INSTANCE.trackEvent("map_and_stats_fragment", "clicked_monster", "show_general_info_dialog");
                    GeneralInfoDialogHelper generalInfoDialogHelper = new GeneralInfoDialogHelper(this);
                    // Tabs 1 and 2 use the same pending-action pattern as onResume: the helper is
                    // stored and runs at once only if the manager is ready.
                    monsterDialogManager.pendingAction = generalInfoDialogHelper;
                    if (monsterDialogManager.ready) {
                        generalInfoDialogHelper.execute();
                    }
                }
                break;
            case 2:
                if (historyFragment != null) {
                    Analytics.INSTANCE.trackEvent("history_fragment", "clicked_monster", "show_general_info_dialog");
                    HistoryDialogHelper historyDialogHelper = new HistoryDialogHelper(this);
                    monsterDialogManager.pendingAction = historyDialogHelper;
                    if (monsterDialogManager.ready) {
                        historyDialogHelper.execute();
                    }
                }
                break;
        }
    }

    @Override
    public void onRatingSelected(int rating) {
        // Re-enables the rate button, which the prompt starts with disabled and gray, and gives it
        // the blue selector background again.
        Button positiveButton = monsterDialog.positiveButton;
        if (positiveButton != null) {
            positiveButton.setBackgroundResource(R.drawable.button_light_blue_border_transparent_selector);
            monsterDialog.positiveButton.setEnabled(true);
        }
    }

    @Override
    public void onSpeedtestStarted() {
        // When the apps flag is unset, a reset still queued from the previous finish is cancelled,
        // so it cannot reset the test that has just started.
        speedtestStatus = SpeedtestStatus.STARTED;
        if (!PreferencesManager.getInstance().getPreferences().getBoolean("pref_monster_dialog_apps", false)) {
            if (handler != null && resetRunnable != null) {
                handler.removeCallbacks(resetRunnable);
            }
        }
    }

    /**
     * Posted 4000 ms after a test finishes; it resets the speed test fragment only if the activity
     * is resumed and tab 0 is selected.
     */
    public Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            if (isResumed && currentTab == 0) {
                speedtestFragment.reset();
            }
        }
    };

    @Override
    public void onConnectionChanged(boolean isInternetConnected) {
        // The state changes only on the first report or on a real change; for example, CONNECTED
        // followed by a false report becomes DISCONNECTED, and a repeated true report leaves
        // CONNECTED as it is.
        if (connectionState == ConnectionState.UNKNOWN || (isInternetConnected && connectionState == ConnectionState.DISCONNECTED) || (!isInternetConnected && connectionState == ConnectionState.CONNECTED)) {
            connectionState = isInternetConnected ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
        }
    }

    @Override
    public void onSpeedtestFinished(SpeedtestResult result) {
        speedtestStatus = SpeedtestStatus.FINISHED;

        // The history is refreshed, then the map reloads its results for the current timeframe,
        // shows the new result and refreshes; each step is skipped when its fragment is not
        // attached.
        if (null != historyFragment) {
            historyFragment.refreshHistory();
        }

        if (null != mapFragment) {
            mapFragment.loadResults(mapFragment.timeframe);
            mapFragment.showResult(result);
            mapFragment.refreshMap();
        }

        if (null != speedtestFragment) {
            // Queued only when the speed test fragment exists; onSpeedtestStarted can remove it
            // again.
            handler.postDelayed(resetRunnable, 4000L);
        }

        // rate dialog
        if (PreferencesManager.getInstance().isRatingEnabled() &&  !PreferencesManager.getInstance().getPreferences().getBoolean("pref_monster_dialog_rated", false)) {
            SpeedtestDao dao = SpeedTestDatabase.getInstance(this).speedtestDao();
            if (dao.getCount() >= 5L) {
                long firstTestTime = dao.getFirstTestTime();
                long dayLength = TimeUtils.Timeframe.DAY.getLengthMillis();
                long currentTime = System.currentTimeMillis();
                if (firstTestTime != 0 && currentTime - firstTestTime >= 3L * dayLength) {
                    long timePassed = currentTime - PreferencesManager.getInstance().getPreferences().getLong("pref_monster_dialog_rate_asked_time", 0L);
                    if (timePassed == 0 || timePassed >= 7L * dayLength) {
                        // Shown after 500 ms. The ask time is stored at display, so the next
                        // prompt needs another 7 day-lengths.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A new RateDialog is built on each prompt around the shared
                                // monsterDialog, and its content view becomes the dialog body.
                                rateDialog = new RateDialog(MainActivity.this, monsterDialog);
                                monsterDialog.setNegativeButton(getResources().getString(R.string.not_now), new RateLaterListener(MainActivity.this));
                                monsterDialog.setPositiveButton(getResources().getString(R.string.rate), new RateAppListener(MainActivity.this));
                                // the rate button stays disabled until a rating is selected
                                Button positiveButton = monsterDialog.positiveButton;
                                if (positiveButton != null) {
                                    positiveButton.setBackgroundResource(R.drawable.button_gray_border_transparent_selector);
                                    monsterDialog.positiveButton.setEnabled(false);
                                }
                                monsterDialog.show(getString(R.string.monster_rate_title), "", rateDialog.contentView);

                                PreferencesManager manager = PreferencesManager.getInstance();
                                long askedTime = System.currentTimeMillis();
                                manager.getPreferences().edit().putLong("pref_monster_dialog_rate_asked_time", askedTime).apply();

                            }
                        }, 500L);
                    }
                }
            }
        }
    }

    /**
     * Written only by onConnectionChanged; UNKNOWN lasts until the first report.
     */
    public enum ConnectionState {
        UNKNOWN, CONNECTED, DISCONNECTED
    }

    /**
     * This activity sets only READY (initial), STARTED and FINISHED.
     */
    public enum SpeedtestStatus {
        READY, STARTED, FINISHED, RUNNING_PING, RUNNING_DOWNLOAD, RUNNING_UPLOAD
    }

    /**
     * Tracked separately for location and storage; UNKNOWN means no answer has been recorded yet.
     */
    public enum PermissionStatus {
        PERMISSION_UNKNOWN, PERMISSION_GRANTED, PERMISSION_DENIED
    }
}
