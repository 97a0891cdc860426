/*
 * Base class for data-sync screens that use location. It builds a GoogleApiClient for the APIs a
 * subclass lists. When requiresLocation is true, it also sets up a fused-provider request, asks
 * for fine and coarse permission, and passes each fix into lastLocation and the view model's
 * location LiveData. Lifecycle drives the flow: setupContent prepares the request, onResume checks
 * location settings and then starts updates, onPause stops them, and onStart and onStop connect
 * and disconnect the API client. The checkSettings flag survives recreation through saved state.
 * The isRequesting and isCheckingSettings flags prevent duplicate requests or checks. Coordinates
 * read as 0 until the first fix.
 */
package app.login;

import android.Manifest;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

import dialogs.DialogHelper;
import app.res.StringIds;
import pl.cysavo.pda.android.shared.activities.DataSyncActivity;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;

public abstract class BaseLocationActivity extends DataSyncActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Saved-state key for checkSettings. onSaveInstanceState writes it, and both setupContent and
     * onRestoreInstanceState read it.
     */
    private static final String CHECK_LOCATION_SETTINGS_KEY = "CHECK_LOCATION_SETTINGS_KEY";

    private LocationCallback locationCallback;
    private FusedLocationProviderClient locationClient;
    private LocationRequest locationRequest;
    private boolean hasLocationPermission = false;
    private Location lastLocation;
    private GoogleApiClient apiClient;
    /**
     * Stays true until the settings resolution dialog returns. After that, onResume starts updates
     * without asking the settings client again.
     */
    private boolean checkSettings = true;
    /**
     * Set when updates start and cleared by stopLocationUpdates. Repeated starts in between do
     * nothing, while a resume after a pause can start updates again.
     */
    private boolean isRequesting = false;
    /**
     * True while a settings check is pending, so a second check is not started meanwhile.
     */
    private boolean isCheckingSettings = false;

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        onLocationReady(bundle);
    }

    /**
     * Method called when locaction system is ready
     *
     * @param bundle
     */
    protected void onLocationReady(Bundle bundle) {
    }

    /**
     * Called when permission has been granted
     */
    protected void onPermissionGranted() {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Milliseconds between requested updates. The fastest interval is a third of this, so the
     * default 10000 gives 3333 ms by integer division.
     */
    protected long getUpdateInterval() {
        return 10000;
    }

    /**
     * Smallest movement, in meters, before the provider reports a new fix.
     */
    protected long getMinDisplacement() {
        return 2;
    }

    /**
     * May return null or an empty list. In that case no GoogleApiClient is built, and onStart and
     * onStop skip connect and disconnect.
     */
    protected abstract ArrayList<Api<? extends Api.ApiOptions.NotRequiredOptions>> getApis();

    private boolean hasGoogleApis() {
        return getApis() != null && getApis().size() > 0;
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        // The null check stops a repeated setupContent call from building a second client.
        // enableAutoManage ties the client to this activity.
        if (apiClient == null && hasGoogleApis()) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .enableAutoManage(this, this);
            if (getApis() != null) {
                for (Api<? extends Api.ApiOptions.NotRequiredOptions> api : getApis()) {
                    builder.addApi(api);
                }
            }
            apiClient = builder.build();
        }

        // Location configuration
        if (requiresLocation()) {
            if (savedInstanceState != null) {
                // Defaults to true when the key is missing, so a fresh start always runs the
                // settings check.
                checkSettings = savedInstanceState.getBoolean(CHECK_LOCATION_SETTINGS_KEY, true);
            }

            // Location services
            locationClient = LocationServices.getFusedLocationProviderClient(this);

            // Only non-null results that contain a fix are forwarded to onLocationChanged, the
            // same path the cached last location takes.
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    if (locationResult != null && locationResult.getLastLocation() != null) {
                        onLocationChanged(locationResult.getLastLocation());
                    }
                }
            };

            // Create an instance of LocationRequest.
            locationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setSmallestDisplacement(getMinDisplacement())
                    .setInterval(getUpdateInterval())
                    .setFastestInterval(getUpdateInterval() / 3);

            // Check permission
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // If permission is already held, no settings check runs here. onResume, which
                // follows, calls checkLocationSettings.
                hasLocationPermission = true;
                onPermissionGranted();
            } else {
                // The answer arrives in onRequestPermissionsResult under code 1444, which then
                // checks settings and starts updates.
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, 1444);
            }
        }
    }

    @Override
    public void showShipmentStatusToasts(ArrayList<ClientObjDataExtended> clientsWithObjects) {
        super.showShipmentStatusToasts(clientsWithObjects);
        // Distances are only updated once a fix exists, so getLatitude and getLongitude never
        // return the 0 fallback here.
        if (lastLocation != null) {
            for (ClientObjDataExtended objData : clientsWithObjects) {
                // Calculate distance on objects
                if (objData.hasValidPosition()) {
                    objData.updateByLocation(getLatitude(), getLongitude());
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 3456 is the code passed to startResolutionForResult. Whatever the dialog result, updates
        // start directly here, and later resumes skip the settings check.
        if (requestCode == 3456) {
            checkSettings = false;
            startLocationUpdates(locationRequest);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.w("Toast", getString(StringIds.location_connection_failed));
        Toast.makeText(this, StringIds.location_connection_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes can still arrive while the activity is finishing; they are dropped.
        if (isFinishing()) {
            return;
        }
        if (location != null) {
            Log.d("LocationObjDataActivity", "current location: " + location.toString());
            lastLocation = location;
            // The view model may not exist yet, in which case only lastLocation is updated.
            if (viewModel != null) {
                viewModel.getLocationLiveData().setValue(location);
            }
        }
    }

    @Override
    protected void onPause() {
        // Disable real time locatio updates
        if (requiresLocation()) {
            // Stopping here pairs with the restart in onResume, so updates run only while the
            // activity is in the foreground.
            stopLocationUpdates();
        }
        super.onPause();
    }

    private void checkLocationSettings(boolean checkLocationSettings) {
        logger.info("checkLocationSettingsAndStartRequest, checkLocationSettings=" + checkLocationSettings);

        // Without permission nothing starts. onRequestPermissionsResult calls this method again
        // after a grant.
        if (!checkLocationPermission()) {
            return;
        }

        if (!checkLocationSettings) {
            startLocationUpdates(locationRequest);
        } else {
            // Skips a new check while one is in flight, for example when onResume and a permission
            // grant both call this method.
            if (isCheckingSettings) {
                return;
            }
            isCheckingSettings = true;
            // The settings check uses this same request, so its high-accuracy priority and
            // intervals decide what the device must enable.
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .setAlwaysShow(true)
                    .addLocationRequest(locationRequest);
            Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());

            task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    // The flag is cleared before updates start, so a later resume can run a fresh
                    // check.
                    isCheckingSettings = false;
                    // All location settings are satisfied. The client can initialize location requests here.
                    startLocationUpdates(locationRequest);
                }
            });

            task.addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    isCheckingSettings = false;
                    // A failure that no dialog can resolve only clears the flag, so no updates
                    // start until the next check.
                    if (e instanceof ResolvableApiException) {
                        // Location settings are not satisfied, but this can be fixed
                        // by showing the user a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            logger.error("checkLocationSettingsAndStartRequest, onFailure, exception: " + e.toString());
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            // The dialog's answer returns to onActivityResult with code 3456.
                            resolvable.startResolutionForResult(BaseLocationActivity.this, 3456);
                        } catch (IntentSender.SendIntentException sendEx) {
                            logger.error(sendEx.toString());
                        }
                    }
                }
            });
        }
    }

    /**
     * Both fine and coarse must be granted, matching the pair requested in setupContent.
     */
    protected boolean checkLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    protected abstract boolean requiresLocation();

    protected double getLatitude() {
        // Returns 0 before any fix. Callers that need a real position should check getLastLocation
        // or getLatLng for null.
        return (lastLocation != null) ? lastLocation.getLatitude() : 0;
    }

    protected double getLongitude() {
        return (lastLocation != null) ? lastLocation.getLongitude() : 0;
    }

    protected Location getLastLocation() {
        return lastLocation;
    }

    protected LatLng getLatLng() {
        return (lastLocation != null) ? new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()) : null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result decides. An empty result array, as when the request is
        // interrupted, falls through to the superclass.
        if (requestCode == 1444 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission is granted
                hasLocationPermission = true;
                onPermissionGranted();
                checkLocationSettings(checkSettings);
            } else {
                hasLocationPermission = false;
                // On denial a dialog is shown. onResume still calls checkLocationSettings, but it
                // returns early without permission.
                DialogHelper.showDialog(this, StringIds.location_permission_title, StringIds.location_permission_message, StringIds.location_permission_button, null);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            checkSettings = savedInstanceState.getBoolean(CHECK_LOCATION_SETTINGS_KEY, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When your app resumes and the user has already granted permission to receive location
        // updates, execution should return back here, so you can restart the receiving of location
        // updates.
        if (requiresLocation()) {
            checkLocationSettings(checkSettings);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the flag means a recreated activity does not show the settings resolution again
        // once it has been answered.
        outState.putBoolean(CHECK_LOCATION_SETTINGS_KEY, checkSettings);
    }

    @Override
    protected void onStart() {
        // GPS
        if (hasGoogleApis()) {
            // Failures reach onConnectionFailed, which logs and shows a toast. Success goes
            // through onConnected to onLocationReady.
            apiClient.connect();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        // GPS
        if (hasGoogleApis()) {
            apiClient.disconnect();
        }
        // Activity-scoped task listeners are removed on stop, so a pending check will not report back.
        isCheckingSettings = false;
        super.onStop();
    }

    private void startLocationUpdates(LocationRequest request) {
        // Guards against a second start. The flag is set before the asynchronous last-location
        // lookup, so calls made during the lookup are ignored too.
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        locationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // stopLocationUpdates may have run while the lookup was pending. Returning here
                // keeps a paused activity from registering for updates.
                if (!isRequesting) {
                    return;
                }
                if (location != null) {
                    onLocationChanged(location);
                }
                // A null looper makes the callback run on the calling thread's looper, which here
                // is the main thread that runs the success listener.
                locationClient.requestLocationUpdates(request, locationCallback, null);
            }
        });
    }

    /***
     * Stop receiving location updates
     */
    private void stopLocationUpdates() {
        // Clearing isRequesting lets the next onResume start updates again.
        locationClient.removeLocationUpdates(locationCallback);
        isRequesting = false;
    }
}
