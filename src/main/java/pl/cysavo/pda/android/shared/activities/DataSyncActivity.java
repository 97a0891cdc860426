/*
 * Connects screens to the shared view model and the background data services. setupContent
 * observes only the LiveData streams that the has* switches enable and forwards their values to
 * the overridable hooks. onSharingReady pushes the current data through the same hooks. The
 * sync-state streams switch each tagged indicator between warning and notice. The services that
 * feed the view model run only between onResume and onPause.
 */
package pl.cysavo.pda.android.shared.activities;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import java.util.ArrayList;

import app.login.LoadingOverlayActivity;
import base.BaseApplication;
import app.res.StringIds;
import app.settings.AppSettings;
import app.onlinedata.model.ObjEvent;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtendedList;
import pl.cysavo.pda.android.shared.services.AlarmDataService;
import pl.cysavo.pda.android.shared.services.ChangeDataService;
import pl.cysavo.pda.android.shared.services.RecDataService;
import pl.cysavo.pda.android.shared.services.ServiceLauncher;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyDataList;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventDataList;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleGroupDataList;
import pl.garbevio.m.comboclientmobile.model.ClientUserData;

public abstract class DataSyncActivity extends LoadingOverlayActivity {
    /**
     * Indicator tags passed to showWarning and showNotice, one per synchronized stream.
     */
    private static String objStateSyncTag = "objStateSynchronizationInfo";
    private static String changeDataSyncTag = "changeDataSynchronizationInfo";
    private static String eventSyncTag = "eventSynchronizationInfo";

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        if (hasRecData()) {
            // Object updates show toasts only once isDataReady is true. Earlier updates are
            // dropped, and onSharingReady covers them with the current objects.
            viewModel.objects.observe(this, new Observer<ClientObjDataExtendedList>() {
                @Override
                public void onChanged(@Nullable ClientObjDataExtendedList objectDataList) {
                    if (objectDataList != null && isDataReady()) {
                        showShipmentStatusToasts(objectDataList);
                    }
                }
            });
            // The same counter stream also feeds onCountChanged when hasChanges is on. This
            // observer forwards null counts, while that one skips them.
            viewModel.getCounterLiveData().observe(this, new Observer<Integer>() {
                @Override
                public void onChanged(@Nullable Integer count) {
                    onUnreadCountChanged(count);
                }
            });
            viewModel.getObjStateLiveData().observe(this, new Observer<ObjEvent>() {
                @Override
                public void onChanged(@Nullable ObjEvent objEvent) {
                    // A missing event counts as fresh and shows the notice. Only an event for
                    // which isExpired(40000) returns true shows the warning.
                    if (objEvent != null && objEvent.isExpired(40000)) {
                        showWarning(objStateSyncTag);
                    } else {
                        showNotice(objStateSyncTag);
                    }
                }
            });
        }
        if (hasChanges()) {
            viewModel.getCounterLiveData().observe(this, new Observer<Integer>() {
                @Override
                public void onChanged(@Nullable Integer count) {
                    if (count != null) {
                        onCountChanged(count);
                    }
                }
            });
        }
        if (hasCompanies()) {
            viewModel.getCompaniesLiveData().observe(this, new Observer<ClientSimpleCompanyDataList>() {
                @Override
                public void onChanged(@Nullable ClientSimpleCompanyDataList list) {
                    if (list != null && isDataReady()) {
                        onCompaniesChanged(list);
                    }
                }
            });
        }
        if (hasGroups()) {
            viewModel.getGroupsLiveData().observe(this, new Observer<ClientSimpleGroupDataList>() {
                @Override
                public void onChanged(@Nullable ClientSimpleGroupDataList list) {
                    if (list != null && isDataReady()) {
                        onGroupsChanged(list);
                    }
                }
            });
        }
        if (hasEvents()) {
            viewModel.getEventsLiveData().observe(this, new Observer<ClientSimpleEventDataList>() {
                @Override
                public void onChanged(@Nullable ClientSimpleEventDataList list) {
                    if (list != null && isDataReady()) {
                        onEventsChanged(list);
                    }
                }
            });
            viewModel.getEventStateLiveData().observe(this, new Observer<ObjEvent>() {
                @Override
                public void onChanged(@Nullable ObjEvent objEvent) {
                    // Events use their own staleness threshold of 30000 passed to isExpired.
                    if (objEvent != null && objEvent.isExpired(30000)) {
                        showWarning(eventSyncTag);
                    } else {
                        showNotice(eventSyncTag);
                    }
                }
            });
        }
        if (hasUser()) {
            viewModel.getUserDataLiveData().observe(this, new Observer<ClientUserData>() {
                @Override
                public void onChanged(@Nullable ClientUserData userData) {
                    onUserChanged(userData);
                }
            });
        }
        // Tied to the same switch as ChangeDataService in onResume, so the indicator follows the
        // service that feeds it. It uses the threshold 120000.
        if (BaseApplication.getInstance().isOfflineModeAllowed()) {
            viewModel.getChangeLiveData().observe(this, new Observer<ObjEvent>() {
                @Override
                public void onChanged(@Nullable ObjEvent objEvent) {
                    if (objEvent != null && objEvent.isExpired(120000)) {
                        showWarning(changeDataSyncTag);
                    } else {
                        showNotice(changeDataSyncTag);
                    }
                }
            });
        }
    }

    /**
     * Replays the current data to each enabled hook, because updates that arrived before the data
     * was ready were filtered out above.
     */
    @Override
    protected void onSharingReady(boolean fromOffline) {
        if (hasRecData()) {
            showShipmentStatusToasts(getObjects());
        }
        if (hasGroups()) {
            onGroupsChanged(getGroups());
        }
        if (hasCompanies()) {
            onCompaniesChanged(getCompanies());
        }
        if (hasEvents()) {
            onEventsChanged(getEvents());
        }
        if (hasUser()) {
            onUserChanged(getCurrentUser());
        }
    }

    public void onCompaniesChanged(ClientSimpleCompanyDataList companies) { }

    public void onGroupsChanged(ClientSimpleGroupDataList groups) { }

    protected void onEventsChanged(ClientSimpleEventDataList events) { }

    protected void onUnreadCountChanged(Integer count) { }

    protected void onCountChanged(int count) { }

    public void onUserChanged(ClientUserData user) { }

    /**
     * The only required switch. The other has* defaults leave everything off except user data,
     * which is on.
     */
    protected abstract boolean hasRecData();

    protected boolean hasChanges() {
        return false;
    }

    protected boolean hasEvents() {
        return false;
    }

    protected boolean hasCompanies() {
        return false;
    }

    protected boolean hasGroups() {
        return false;
    }

    protected boolean hasUser() {
        return true;
    }

    /**
     * One long toast per object whose status changed to 3, built from the title, the object name,
     * the message and, if present, ": " plus the shipment item title. The list must not be null.
     */
    public void showShipmentStatusToasts(ArrayList<ClientObjDataExtended> objects) {
        for (ClientObjDataExtended object : objects) {
            if (object.isCurrentShipmentItemStatusChanged() && object.LastSampleRec.LastCurrentShipmentItemStatus == 3) {
                Toast.makeText(this, getResources().getString(StringIds.shipment_status_title) + ": " + object.getName(this) + " " + getResources().getString(StringIds.shipment_status_message) + (object.getShipmentItem() != null ? ": " + object.getShipmentItem().Title : ""), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Stops the services before super.onPause, mirroring onResume, which starts them after
     * super.onResume with the same conditions.
     */
    @Override
    protected void onPause() {
        if (hasRecData()) {
            ServiceLauncher.starter.stop(this, RecDataService.class);
        }
        if (BaseApplication.getInstance().isOfflineModeAllowed()) {
            ServiceLauncher.starter.stop(this, ChangeDataService.class);
        }
        if (hasEvents()) {
            ServiceLauncher.starter.stop(this, AlarmDataService.class);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasRecData()) {
            // The bundle tells RecDataService whether to load unconfirmed events (from the
            // background sync setting) and how many days back (from the getLoadAlarmFor setting).
            Bundle b = new Bundle();
            b.putBoolean("LOAD_UNCONFIRMED_EVENTS_KEY", BaseApplication.getInstance().isBackgroundSyncEnabled());
            b.putInt("MAX_DAYS_FOR_UNCONFIRMED_EVENTS_KEY", AppSettings.Companion.getInstance().getLoadAlarmFor());
            ServiceLauncher.starter.start(this, RecDataService.class, b);
        }
        if (BaseApplication.getInstance().isOfflineModeAllowed()) {
            ServiceLauncher.starter.start(this, ChangeDataService.class, null);
        }
        if (hasEvents()) {
            ServiceLauncher.starter.start(this, AlarmDataService.class, null);
        }
    }
}
