/*
 * Drives the car control screen for one vehicle, sending each command either through the server or
 * over Bluetooth. setupContent reads the vehicle from the intent or the saved state, builds the
 * toolbar menu listener and sets up a one-page pager that holds a CarControlFragment.
 * onSharingReady then fills that fragment and fetches Bluetooth service data, which it queues to
 * the inherited carControl once it arrives. Callbacks from the base class (car mode, control data,
 * input state, snackbar) update the fragment's status text, distance, controls and inputs. The
 * controlActive flag is assigned only in onCarModeChanged, and it picks the command path, gates
 * input updates and decides which menu items are visible.
 */
package pl.cysavo.pda.android.shared.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import callbacks.ResultCallback;
import app.carcontrol.ui.CarControlFragment;
import app.res.LayoutIds;
import app.res.MenuIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.beacons.SessionManager;

import pl.cysavo.pda.android.shared.data.BTCarControlServiceData;
import pl.cysavo.pda.android.shared.data.BTInputStateData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.tools.ui.ProgressLayout;

public class CarControlActivity extends DataSyncActivity {

    /**
     * Vehicle shown on this screen. setupContent reads it under OBJ_DATA_KEY, and
     * onSaveInstanceState writes it back under the same key so it survives recreation.
     */
    private ClientObjDataExtended objData;

    /**
     * True while Bluetooth car mode is on. It starts false, so the server path and the connect
     * item are what the user gets first.
     */
    private boolean controlActive = false;

    /**
     * Service list stored by the last successful fetchBtData, holding zero or one entry. It is
     * null until that callback runs, and the connect menu item passes it on as it stands.
     */
    private ArrayList<BTCarControlServiceData> services = null;

    private Menu optionsMenu;

    @Override
    protected void setSnackbarVisible(boolean visible, ClientObjDataExtended data) {
        // Snackbar visibility stands for connection state here: visible gives the connected text,
        // hidden gives the disconnected text.
        super.setSnackbarVisible(visible, data);
        if (null != carControlFragment) {
            carControlFragment.setStatusText(getString(!visible ? StringIds.control_panel_disconnected : StringIds.control_panel_connected));
        }
    }

    @Override
    protected boolean hasRecData() {
        return true;
    }

    @Override
    protected void onCarModeChanged(boolean carModeActive) {
        // Status text and control enablement follow the mode. The null check makes this a no-op
        // for the fragment while none is assigned.
        if (null != carControlFragment) {
            carControlFragment.setStatusText(getString(carModeActive ? StringIds.car_control_active : StringIds.car_control_work));
            carControlFragment.setControlsEnabled(carModeActive);
        }

        // The mode is stored even when there is no fragment, so later menu clicks, menu
        // preparation and input updates still use it.
        this.controlActive = carModeActive;
    }


    @Override
    protected void onCarControlDataChanged(BTCarControlServiceData data, ArrayList<BTCarControlServiceData> services, boolean car) {
        // With data, the distance for that data's MAC address is updated from its last beacon
        // distance. Without data, the status becomes a fixed disconnected text.
        if (null != carControlFragment) {
            if (null != data) {
                carControlFragment.updateDistance(data.MacAddress, data.lastBeaconResultDistance.get());
                // In Bluetooth mode the status text set by onCarModeChanged is kept rather than
                // overwritten on every data update.
                if (!controlActive) {
                    carControlFragment.setStatusText(getString(StringIds.car_control_work));
                }
            } else {
                carControlFragment.setStatusText("Disconnected");
            }
        }
    }

    @Override
    protected void onInputStateChanged(BTInputStateData inputState) {
        if (null != carControlFragment) {
            // Bluetooth input state is shown only in control mode. Outside it, inputs come from
            // server data through onSharingReady and showShipmentStatusToasts.
            if (controlActive) {
                if (inputState != null) {
                    carControlFragment.updateInputState(inputState);
                }
            }
        }
    }

    /**
     * Pager adapter with a single tab. getItem returns whatever carControlFragment holds when the
     * pager asks, so that field must be set before pages are built. Any position other than 0 gets
     * null for both title and fragment.
     */
    public class CarPagerAdapter extends FragmentStatePagerAdapter {

        public CarPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(StringIds.car_control_tab_control);
            }
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return carControlFragment;
            }
            return null;
        }
    }

    private ViewPager viewPager;
    /**
     * Either a newly created fragment or the one the fragment manager restored; see the end of
     * setupContent.
     */
    private CarControlFragment carControlFragment;
    private CarPagerAdapter pagerAdapter;

    @Override
    protected boolean isFollowingEnabled() {
        return true;
    }

    @Override
    protected boolean shouldShowFeedback() {
        return true;
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        this.setContentView(LayoutIds.activity_car_control);

        // On recreation the saved state takes precedence over the intent extras. On first launch
        // the intent must carry the vehicle under OBJ_DATA_KEY, the same key onSaveInstanceState
        // writes.
        final Bundle args = (savedInstanceState == null) ? getIntent().getExtras() : savedInstanceState;
        objData = (ClientObjDataExtended) args.getSerializable("OBJ_DATA_KEY");

        // The title starts empty; onSharingReady sets the vehicle name later.
        this.setupToolbarNoDrawer(ViewIds.toolbar, "", null, getPrimaryIconRes(), false,
                new Toolbar.OnMenuItemClickListener() {
                    // Commands go through the server unless Bluetooth control is active
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (null == carControlFragment) {
                            return false;
                        }
                        if (item.getItemId() == ViewIds.menu_central_unlock) {
                            if (!controlActive) {
                                carControlFragment.runCentralUnlockServer();
                            } else {
                                carControlFragment.runCentralUnlockBluetooth(carControl.service);
                            }
                        } else if (item.getItemId() == ViewIds.menu_central_unlock1) {
                            if (!controlActive) {
                                carControlFragment.runCentralUnlock1Server();
                            } else {
                                carControlFragment.runCentralUnlock1Bluetooth(carControl.service);
                            }
                        } else if (item.getItemId() == ViewIds.menu_command2) {
                            if (!controlActive) {
                                carControlFragment.runCommand2Server();
                            } else {
                                carControlFragment.runCommand2Bluetooth(carControl.service);
                            }
                        } else if (item.getItemId() == ViewIds.menu_command1) {
                            if (!controlActive) {
                                carControlFragment.runCommand1Server();
                            } else {
                                carControlFragment.runCommand1Bluetooth(carControl.service);
                            }
                        } else if (item.getItemId() == ViewIds.menu_close) {
                            if (!controlActive) {
                                carControlFragment.runCloseServer();
                            } else {
                                carControlFragment.runCloseBluetooth(carControl.service);
                            }
                        } else if (item.getItemId() == ViewIds.menu_command4) {
                            if (!controlActive) {
                                carControlFragment.runCommand4Server();
                            } else {
                                carControlFragment.runCommand4Bluetooth(carControl.service);
                            }
                        } else if (item.getItemId() == ViewIds.menu_bt_connect) {
                            // Connect queues the stored services list to the inherited carControl.
                            // The guard skips the call when carControl or its service is absent.
                            if (carControl != null && carControl.service != null) {
                                carControl.queueCarData(services, null, false);
                            }
                        } else if (item.getItemId() == ViewIds.menu_bt_disconnect) {
                            if (carControl != null && carControl.service != null) {
                                // Disconnect makes the same queue call but passes null in place of
                                // the services list.
                                carControl.queueCarData(null, null, false);
                            }
                        } else if (item.getItemId() == ViewIds.menu_se) {
                            if (!controlActive) {
                                carControlFragment.runSeServer();
                            } else {
                                carControlFragment.runSeBluetooth(carControl.service);
                            }
                        } else if (item.getItemId() == ViewIds.menu_sd) {
                            if (!controlActive) {
                                carControlFragment.runSdServer();
                            } else {
                                carControlFragment.runSdBluetooth(carControl.service);
                            }
                        } else if (item.getItemId() == ViewIds.menu_remote_unlock) {
                            if (!controlActive) {
                                carControlFragment.runRemoteUnlockServer();
                            } else {
                                carControlFragment.runRemoteUnlockBluetooth(carControl.service);
                            }
                        } else if (item.getItemId() == ViewIds.menu_air_con0) {
                            if (!controlActive) {
                                carControlFragment.runAirCon0Server();
                            } else {
                                carControlFragment.runAirCon0Bluetooth(carControl.service);
                            }
                        } else if (item.getItemId() == ViewIds.menu_air_con1) {
                            if (!controlActive) {
                                carControlFragment.runAirCon1Server();
                            } else {
                                carControlFragment.runAirCon1Bluetooth(carControl.service);
                            }
                        } else if (item.getItemId() == ViewIds.menu_air_con3) {
                            if (!controlActive) {
                                carControlFragment.runAirCon3Server();
                            } else {
                                carControlFragment.runAirCon3Bluetooth(carControl.service);
                            }
                        } else if (item.getItemId() == ViewIds.menu_air_con2) {
                            if (!controlActive) {
                                carControlFragment.runAirCon2Server();
                            } else {
                                carControlFragment.runAirCon2Bluetooth(carControl.service);
                            }
                        }

                        return false;
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toolbar navigation behaves like the back action.
                        onBackPressed();
                    }
                });

        pagerAdapter = new CarPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(ViewIds.view_pager);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(ViewIds.tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        // A fresh fragment is created first. It is then replaced by any CarControlFragment the
        // fragment manager already holds after recreation, so updates reach the instance the
        // manager keeps. If several are found, the last one wins.
        carControlFragment = new CarControlFragment();
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof CarControlFragment) {
                carControlFragment = (CarControlFragment) restored;
            }
        }
    }

    @Override
    protected void onSharingReady(boolean isObjectSelected) {
        super.onSharingReady(isObjectSelected);

        // Relies on objData and carControlFragment, which setupContent sets.
        this.getSupportActionBar().setTitle(objData.ObjName);

        carControlFragment.setVehicle(objData);
        // The last known server state seeds the active inputs. A vehicle with no last state leaves
        // them as they are.
        if (null != objData.getLastState()) {
            carControlFragment.setActiveInputs(objData.getLastState().ActiveInputs);
        }

        // Bluetooth data is fetched by object id. On success it is wrapped in a list and queued at
        // once if carControl is ready, so a connection attempt starts without the user pressing
        // connect. onComplete does nothing.
        SessionManager.fetchBtData(objData.ObjId, new ResultCallback<BTCarControlServiceData>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(int status) {
                if (null != carControlFragment) {
                    // On failure the status shows the connect prompt text.
                    carControlFragment.setStatusText(getString(StringIds.m_menu_connect));
                }
            }

            @Override
            public void onSuccess(BTCarControlServiceData value) {
                // Each success replaces the list. A null value leaves the new list empty, so
                // nothing is queued, but services is still non-null afterwards.
                services = new ArrayList<BTCarControlServiceData>();
                if (null != value) {
                    services.add(value);
                }
                if (services.size() > 0) {
                    if (carControl != null && carControl.service != null) {
                        carControl.queueCarData(services, null, false);
                    }
                }
            }
        });
    }

    @Override
    public void showShipmentStatusToasts(ArrayList<ClientObjDataExtended> data) {
        // No toast is shown here. Outside Bluetooth mode, this copies the active inputs of the
        // entry whose object id matches this vehicle into the fragment. In Bluetooth mode, inputs
        // come from onInputStateChanged instead.
        if (!controlActive) {
            for(final ClientObjDataExtended obj : data) {
                if (obj.getObjId() == objData.getObjId()) {
                    if (null != obj.getLastState()) {
                        carControlFragment.setActiveInputs(obj.getLastState().ActiveInputs);
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.optionsMenu = menu;

        this.getMenuInflater().inflate(MenuIds.car_control, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Connect is shown only outside Bluetooth mode, while disconnect and the Bluetooth-only
        // commands are shown only inside it. Items not listed here keep whatever visibility the
        // inflated menu gives them.
        menu.findItem(ViewIds.menu_bt_connect).setVisible(!controlActive);
        menu.findItem(ViewIds.menu_bt_disconnect).setVisible(controlActive);
        menu.findItem(ViewIds.menu_se).setVisible(controlActive);
        menu.findItem(ViewIds.menu_sd).setVisible(controlActive);
        menu.findItem(ViewIds.menu_remote_unlock).setVisible(controlActive);
        menu.findItem(ViewIds.menu_air_con0).setVisible(controlActive);
        menu.findItem(ViewIds.menu_air_con1).setVisible(controlActive);
        menu.findItem(ViewIds.menu_air_con3).setVisible(controlActive);
        menu.findItem(ViewIds.menu_air_con2).setVisible(controlActive);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("OBJ_DATA_KEY", objData);
    }

    @Override
    protected boolean isCarControlEnabled() {
        return true;
    }

    @Override
    public ProgressLayout getProgressLayout() {
        // The view is looked up on each call rather than cached, and getLoadingParent reuses it as
        // the loading container.
        return (ProgressLayout) findViewById(ViewIds.progress_layout);
    }

    @Override
    protected FrameLayout getLoadingParent() {
        return this.getProgressLayout();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
