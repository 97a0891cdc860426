/*
 * Hosts a Google map in a child SupportMapFragment and lays controls over it: a location button, a
 * floating button that opens a panel of map-type and traffic toggles, and a bottom layout.
 * onCreateView looks up the child map and replays any callback queued by getMapAsync. It then
 * restores the saved map type and traffic state from a SettingsStore, wires the buttons, and
 * reapplies the stored margins and control visibility. The margin and visibility setters record
 * their values in fields, so some of them can be called before the view exists. Toggle changes are
 * written back to the settings store and pushed to the map asynchronously.
 */
package pl.cysavo.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.res.DrawableIds;
import app.map2.DrawableResIds;
import app.res.ViewIds;
import app.map2.SettingsStore;
import app.map2.StringResIds;
import app.mode.ModeControl;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import pl.cysavo.map.views.MapControlButtonView;

public class GoogleMapFragment extends Fragment implements View.OnClickListener {
    private SupportMapFragment mapFragment = null;
    /**
     * Holds a callback requested before the child map fragment was found; onCreateView hands it
     * over and clears it. Only one is kept, so a second early request replaces the first.
     */
    private OnMapReadyCallback pendingMapCallback;
    private ModeControl mapTypeSettings;
    private FloatingActionButton fab;
    /**
     * Read by the panel's close handler: the floating button comes back on close only while this
     * is true.
     */
    private boolean fabVisible = true;
    private boolean controlsVisible = true;
    private ViewGroup panel;
    private MapControlButtonView normalButton;
    private MapControlButtonView satelliteButton;
    private MapControlButtonView terrainButton;
    private MapControlButtonView trafficButton;
    private LinearLayout bottomLayout;
    private OnCloseListener listener;
    /**
     * Margins are stored here so that values set before onCreateView are applied once the views
     * are looked up there.
     */
    private int topMargin = 0;
    private int bottomMargin = 0;

    /**
     * Notified each time the open panel is tapped and hides itself.
     */
    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Ustawia górny margines panelu i przycisku FAB.
     */
    private void applyTopMargin(View topPanelView, int margin) {
        // The value is kept even when no view is passed, so onCreateView can reapply it later.
        topMargin = margin;

        if(topPanelView != null) {
            FrameLayout.LayoutParams panelParams = (FrameLayout.LayoutParams) panel.getLayoutParams();
            // Only the top margin is set; left, right and bottom become zero.
            panelParams.setMargins(0, topMargin, 0, 0);
            panel.setLayoutParams(panelParams);

            FrameLayout.LayoutParams fabParams = (FrameLayout.LayoutParams) fab.getLayoutParams();
            fabParams.setMargins(0, topMargin, 0, 0);
            fab.setLayoutParams(fabParams);
        }
    }

    private void applyBottomMargin(View bottomView, int margin) {
        bottomMargin = margin;

        if(bottomView != null) {
            setBottomMargin(bottomMargin);
        }
    }

    private void setBottomMargin(int margin) {
        FrameLayout.LayoutParams double_panelParams = (FrameLayout.LayoutParams) bottomLayout.getLayoutParams();
        // All four margins are replaced at once: left, top and right become zero and only the
        // bottom gets the given value.
        double_panelParams.setMargins(0, 0, 0, margin);
        bottomLayout.setLayoutParams(double_panelParams);
    }

    public void setFabVisible(boolean value) {
        // Stored as well, so that closing the panel later follows this choice; fab is used
        // directly, so onCreateView must already have run.
        fabVisible = value;
        fab.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    public void setControlsVisible(boolean value) {
        // Stored first, so onCreateView applies it if the view does not exist yet.
        controlsVisible = value;

        if (getView() != null) {
            setButtonsVisible(getView(), value);
        }
    }

    /**
     * Before onCreateView has found the child map, the callback is parked in pendingMapCallback
     * instead of being dropped.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (mapFragment != null) {
            mapFragment.getMapAsync(callback);
        } else {
            pendingMapCallback = callback;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(DrawableResIds.firstId, container, false);
        // The map is looked up among this fragment's child fragments after inflation;
        // applyMapSettings and every later getMapAsync depend on it.
        mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(ViewIds.mapFragmentId);
        // Replays a callback requested before the view existed, then clears it so it is not
        // delivered a second time.
        if (pendingMapCallback != null) {
            mapFragment.getMapAsync(pendingMapCallback);
            pendingMapCallback = null;
        }

        mapTypeSettings = new SettingsStore(getContext());
        // Once the map is ready, applies the saved map type and traffic state and checks the
        // matching toggle buttons.
        applyMapSettings(view, mapTypeSettings);

        view.findViewById(ViewIds.locationButtonId).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                moveToMyLocation(v);
            }
        });

        fab = view.findViewById(ViewIds.fabId);
        // Opening the panel swaps the floating button for it; panel is only read at click time,
        // after it has been assigned below.
        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                fab.setVisibility(View.GONE);
                panel.setVisibility(View.VISIBLE);
            }
        });

        panel = view.findViewById(ViewIds.panelId);
        // Tapping the panel closes it; the floating button returns only if fabVisible allows, and
        // then the listener, if one is set, is told.
        panel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                panel.setVisibility(View.GONE);
                if (fabVisible)
                    fab.setVisibility(View.VISIBLE);

                if (listener != null)
                    listener.onClose();
            }
        });
        // Reapplies a top margin stored by an earlier updateTopMargin call; panel and fab must be
        // assigned first, as they are above.
        applyTopMargin(view, topMargin);

        normalButton = view.findViewById(ViewIds.normalButtonId);
        normalButton.setImage(DrawableIds.normalIcon);
        normalButton.setText(StringResIds.secondId);
        // The three map-type buttons and the traffic button all route to this fragment's onClick.
        normalButton.setOnClickListener(this);

        satelliteButton = view.findViewById(ViewIds.satelliteButtonId);
        satelliteButton.setImage(DrawableIds.satelliteIcon);
        satelliteButton.setText(StringResIds.thirdId);
        satelliteButton.setOnClickListener(this);

        terrainButton = view.findViewById(ViewIds.terrainButtonId);
        terrainButton.setImage(DrawableIds.terrainIcon);
        terrainButton.setText(StringResIds.fourthId);
        terrainButton.setOnClickListener(this);

        trafficButton = view.findViewById(ViewIds.trafficButtonId);
        trafficButton.setImage(DrawableIds.trafficIcon);
        trafficButton.setText(StringResIds.firstId);
        // Only the traffic toggle gets setAllowDeselection(true); the map-type buttons are instead
        // unchecked by one another in onClick.
        trafficButton.setAllowDeselection(true);
        trafficButton.setOnClickListener(this);

        bottomLayout = view.findViewById(ViewIds.bottomLayoutId);
        // As with the top margin, a bottom margin stored before the view existed is applied now
        // that bottomLayout is known.
        applyBottomMargin(view, bottomMargin);

        setButtonsVisible(view, controlsVisible);

        return view;
    }

    /**
     * Animates to the device location and keeps the current zoom; nothing happens when the
     * location layer is off or no fix is known yet.
     */
    private void moveToMyLocation(View v) {
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                if (googleMap.isMyLocationEnabled() && googleMap.getMyLocation() != null)
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                            .target(new LatLng(googleMap.getMyLocation().getLatitude(), googleMap.getMyLocation().getLongitude()))
                            .zoom(googleMap.getCameraPosition().zoom)
                            .build()));
            }
        });
    }

    private void setButtonsVisible(View view, boolean enabled) {
        // Only the location button is affected, and it is shown or removed from layout (GONE)
        // rather than enabled or disabled.
        view.findViewById(ViewIds.locationButtonId).setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    private void applyMapSettings(final View view, final ModeControl settings) {
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Only the button that matches a normal, satellite or terrain mode is checked; any
                // other stored mode leaves all three unchecked but is still passed to setMapType.
                if (settings.getMode() == GoogleMap.MAP_TYPE_NORMAL)
                    normalButton.setChecked(true);
                else if (settings.getMode() == GoogleMap.MAP_TYPE_SATELLITE)
                    satelliteButton.setChecked(true);
                else if (settings.getMode() == GoogleMap.MAP_TYPE_TERRAIN)
                    terrainButton.setChecked(true);

                trafficButton.setChecked(settings.isEnabled());

                googleMap.setMapType(settings.getMode());
                googleMap.setTrafficEnabled(settings.isEnabled());
            }
        });
    }

    /**
     * getView() is null before onCreateView or after the view is destroyed; in that case only the
     * stored margin changes.
     */
    public void updateBottomMargin(int margin) {
        applyBottomMargin(getView(), margin);
    }

    public void updateTopMargin(int margin) {
        applyTopMargin(getView(), margin);
    }

    @Override
    public void onClick(View v) {
        // Each map-type branch sets the map type asynchronously, saves the mode to the settings
        // store and unchecks the other two type buttons.
        if (v == normalButton) {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            });
            mapTypeSettings.setMode(GoogleMap.MAP_TYPE_NORMAL);
            satelliteButton.setChecked(false);
            terrainButton.setChecked(false);
        } else if (v == satelliteButton) {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }
            });
            mapTypeSettings.setMode(GoogleMap.MAP_TYPE_SATELLITE);
            normalButton.setChecked(false);
            terrainButton.setChecked(false);
        } else if (v == terrainButton) {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                }
            });
            mapTypeSettings.setMode(GoogleMap.MAP_TYPE_TERRAIN);
            normalButton.setChecked(false);
            satelliteButton.setChecked(false);
        } else if (v == trafficButton) {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // The checked state is read again when the map callback runs, and it is also
                    // saved to the store below.
                    googleMap.setTrafficEnabled(trafficButton.isChecked());
                }
            });
            mapTypeSettings.setEnabled(trafficButton.isChecked());
        }
        // Called after every click this listener handles, whichever of the four buttons it came
        // from.
        mapTypeSettings.reset();
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.listener = listener;
    }

    public void showPanel() {
        // Unlike the floating button's handler, this shows the panel without hiding the floating
        // button.
        panel.setVisibility(View.VISIBLE);
    }
}
