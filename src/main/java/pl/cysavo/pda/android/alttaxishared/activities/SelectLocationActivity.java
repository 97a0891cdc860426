/*
 * Shows a shipment's base areas on a map and returns the location the user picks to the caller.
 * setupContent reads the shipment id and wires up the toolbar, the map fragment, the info texts
 * and the accept button. When engine data is ready, the map helper is created if needed and
 * loadBaseAreas fetches the areas as KML, builds baseList from its placemarks and fits the camera
 * to them. A base is chosen either by tapping its area on the map or through BaseListActivity;
 * both paths set selectedBase, selectedName and selectedPosition and call showLocationInfo. The
 * accept button returns the name, the coordinates and the base with RESULT_OK.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.data.Feature;
import com.google.maps.android.data.Layer;
import com.google.maps.android.data.kml.KmlContainer;
import com.google.maps.android.data.kml.KmlLayer;
import com.google.maps.android.data.kml.KmlPlacemark;

import callbacks.ResultCallback;

import app.api.SelneRiaEngine;

import app.map.GoogleMapHelper;

import app.bitmap2.BitmapUtils;

import app.beacon.scan.KmlLoader;

import app.map2.MapController;

import app.rental.ui2.RentStateController;

import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.MenuIds;
import app.res.StringIds;
import app.res.ViewIds;

import display.DensityUtils;

import java.util.ArrayList;

import pl.cysavo.map.GoogleMapFragment;
import pl.cysavo.map.data.BaseMapMarker;
import pl.cysavo.map.data.MapMarker;
import pl.cysavo.map.data.PolyShape;
import pl.cysavo.map.data.PolygonShape;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.BaseData;
import pl.cysavo.pda.android.alttaxishared.data.PointGroupTypes;
import pl.cysavo.pda.android.alttaxishared.data.RentParkingData;
import pl.cysavo.tools.ui.ProgressLayout;

public class SelectLocationActivity extends BaseTaxiActivity {

    /**
     * Read from the intent, with -1 when the extra is absent, and passed to every area request.
     */
    private int shipmentId;
    private GoogleMapFragment mapFragment;
    private TextView nameText;
    private TextView addressText;
    private TextView rangeText;
    /**
     * Marker drawn for the current selection; it is removed before any new one is added.
     */
    private BaseMapMarker selectedArea;
    private String selectedName;
    private LatLng selectedPosition;
    /**
     * Built from the loaded KML. It is null until a layer has been parsed and is handed to
     * BaseListActivity as it stands.
     */
    private ArrayList<BaseData> baseList;
    private BaseData selectedBase;

    public static void startForResult(Activity activity, int requestCode, int shipmentId) {
        Intent intent = new Intent(activity, SelectLocationActivity.class);

        intent.putExtra("SHIPMENT_ID_REQUEST_KEY", shipmentId);

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean requiresLocation() {
        return true;
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return (ProgressLayout) findViewById(ViewIds.locationProgress);
    }

    @Override
    protected RentStateController createRentController() {
        return null;
    }

    @Override
    protected FrameLayout getLoadingParent() {
        return null;
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        // -1 is used when the caller gave no shipment id.
        shipmentId = getIntent().getIntExtra("SHIPMENT_ID_REQUEST_KEY", -1);

        setContentView(LayoutIds.selectLocationLayout);

        // Opening the base list uses request code 104, which onActivityResult matches; the
        // listener returns false even after it handles the item.
        setupToolbarNoDrawer(ViewIds.toolbar, getString(StringIds.selectLocationTitle), null, getPrimaryIconRes(), false, new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == ViewIds.baseListItem) {
                    BaseListActivity.start(SelectLocationActivity.this, 104, baseList);
                }

                return false;
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mapFragment = (GoogleMapFragment) (getSupportFragmentManager().findFragmentById(ViewIds.mapFragment));

        mapFragment.setControlsVisible(true);

        // Adds a 40 dp bottom inset to the map, converted to pixels for the current screen
        // density.
        mapFragment.updateBottomMargin((int) DensityUtils.dpToPx(40.0F, this));

        nameText = (TextView) findViewById(ViewIds.locationName);

        nameText.setText(StringIds.locationNamePlaceholder);

        addressText = (TextView) findViewById(ViewIds.locationAddress);

        rangeText = (TextView) findViewById(ViewIds.locationRange);

        FloatingActionButton acceptButton = (FloatingActionButton) findViewById(ViewIds.acceptButton);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accept needs a name and either a position or a base; both selection paths set
                // the name and the position together.
                if ((selectedPosition == null && selectedBase == null) || selectedName == null) {
                    showToast(StringIds.locationNotSelected);

                    return;
                }

                Intent returnIntent = new Intent();

                returnIntent.putExtra("LOCATION_NAME_RESULT_KEY", selectedName);
                returnIntent.putExtra("LATITUDE_RESULT_KEY", selectedPosition.latitude);
                returnIntent.putExtra("LONGITUDE_RESULT_KEY", selectedPosition.longitude);
                returnIntent.putExtra("BASE_RESULT_KEY", selectedBase);

                setResult(RESULT_OK, returnIntent);

                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Results other than RESULT_OK, such as a closed base list, leave the current selection
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 104) {
                // The base list returns its pick under SELECTED_BASE_KEY, and the displayed name
                // gets the base prefix string in front.
                BaseData baseData = (BaseData) intent.getSerializableExtra("SELECTED_BASE_KEY");

                selectedBase = baseData;

                selectedName = getString(StringIds.baseNamePrefix) + " " + baseData.Name;

                selectedPosition = new LatLng(baseData.Lat, baseData.Lon);

                // Same display call as a map tap: the zoom is two above GoogleMapHelper.maxRadius
                // and no extra area marker is drawn.
                showLocationInfo(baseData.Range, selectedName, baseData.Address, GoogleMapHelper.maxRadius + 2.0F, false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(MenuIds.selectLocationMenu, menu);

        return true;
    }

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData selneRiaData, boolean readyBefore) {
        // activeTrip is inherited and is created only once the map is ready; if it already exists,
        // the areas are reloaded on the existing helper.
        if (activeTrip == null) {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // The listener ignores every marker and map click, so on the map a selection
                    // comes only from the KML layer's feature click listener set in loadBaseAreas.
                    activeTrip = new GoogleMapHelper(SelectLocationActivity.this, mapFragment, googleMap, new MapController.MapEventListener() {
                        @Override
                        public void onMarkerClick(MapMarker marker) {
                        }

                        @Override
                        public void onMapLongClick(LatLng coord) {
                        }

                        @Override
                        public void onPolygonClick(PolyShape poly) {
                        }

                        @Override
                        public void onLineClick(PolygonShape shape) {
                        }

                        @Override
                        public void onMapClick(LatLng position) {
                        }
                    }, null, true, false);

                    // Areas load only after the helper exists, because parsing is given
                    // activeTrip.
                    loadBaseAreas();
                }
            });
        } else {
            loadBaseAreas();
        }
    }

    private void loadBaseAreas() {
        showProgress();

        // Asks the engine for the shipment's base areas in start mode as a single KML string.
        SelneRiaEngine.getCurrentAreas(shipmentId, PointGroupTypes.SelneRia_BaseArea, RentParkingData.RentParkingModes.Start, new ResultCallback<String>() {
            @Override
            public void onComplete() {
                // Progress is hidden here; onError does nothing, so a failed request leaves the
                // map where it was.
                hideProgress();
            }

            @Override
            public void onError(int modeId) {
            }

            @Override
            public void onSuccess(String result) {
                if (isFinishing()) {
                    return;
                }

                // A null result skips parsing and centres on the user's location, or on
                // MapController.DEFAULT_CENTER when no location is known.
                if (result != null) {
                    try {
                        KmlLayer layer = KmlLoader.load(SelectLocationActivity.this, activeTrip, result);

                        if (layer != null) {
                            // Assigned before the placemarks are read, so if one fails the list
                            // keeps the bases added before it.
                            baseList = new ArrayList<>();

                            Iterable<KmlContainer> containers = layer.getContainers();

                            for (KmlContainer container : containers) {
                                Iterable<KmlPlacemark> placemarks = container.getPlacemarks();

                                for (KmlPlacemark placemark : placemarks) {
                                    BaseData baseData = new BaseData();

                                    // Each placemark must carry id, cost, range and centerGps
                                    // values that parse as numbers; a missing or malformed one
                                    // throws and ends parsing in the catch below.
                                    baseData.Id = Integer.parseInt(placemark.getProperty("id"));
                                    baseData.Name = placemark.getProperty("name");
                                    baseData.Address = placemark.getProperty("address");
                                    baseData.Description = placemark.getProperty("description");
                                    baseData.Cost = Double.parseDouble(placemark.getProperty("cost"));
                                    baseData.Range = Integer.parseInt(placemark.getProperty("range"));

                                    // centerGps is "lon,lat"
                                    String centerGps = placemark.getProperty("centerGps");
                                    String[] centerGpsCoord = centerGps.split(",");

                                    // For centerGps "19.94,50.06" the split gives index 0 = 19.94
                                    // as longitude and index 1 = 50.06 as latitude.
                                    baseData.Lat = Double.parseDouble(centerGpsCoord[1]);
                                    baseData.Lon = Double.parseDouble(centerGpsCoord[0]);

                                    baseList.add(baseData);
                                }
                            }

                            layer.setOnFeatureClickListener(new Layer.OnFeatureClickListener() {
                                @Override
                                public void onFeatureClick(Feature feature) {
                                    // Taps on features without an id are ignored.
                                    if (feature == null || feature.getProperty("id") == null) {
                                        return;
                                    }

                                    // Finds the loaded base with the same id so the result can
                                    // carry it, while the name, address, position and range shown
                                    // are read from the tapped feature itself.
                                    int id = Integer.parseInt(feature.getProperty("id"));

                                    for (BaseData base : baseList) {
                                        if (base.Id == id) {
                                            selectedBase = base;

                                            break;
                                        }
                                    }

                                    selectedName = feature.getProperty("name");

                                    String address = feature.getProperty("address");

                                    String centerGps = feature.getProperty("centerGps");
                                    String[] centerGpsCoord = centerGps.split(",");

                                    selectedPosition = new LatLng(Double.parseDouble(centerGpsCoord[1]), Double.parseDouble(centerGpsCoord[0]));

                                    // The feature's range must parse as an int here as well.
                                    showLocationInfo(Integer.parseInt(feature.getProperty("range")), selectedName, address, GoogleMapHelper.maxRadius + 2.0F, false);
                                }
                            });
                        }

                        // Fits the camera to every base centre with the helper's default padding;
                        // with no bases it falls back the same way as the null-result branch.
                        if (baseList != null && baseList.size() > 0) {
                            LatLng[] positions = new LatLng[baseList.size()];

                            for (int i = 0; i < baseList.size(); ++i) {
                                positions[i] = new LatLng(baseList.get(i).Lat, baseList.get(i).Lon);
                            }

                            activeTrip.animateToBounds(positions, activeTrip.getDefaultPadding(), null);
                        } else {
                            LatLng center = activeTrip.getMyLocation() != null ? activeTrip.getMyLocation() : MapController.DEFAULT_CENTER;

                            activeTrip.animateCameraDefault(center, GoogleMapHelper.maxRadius, null);
                        }
                    } catch (Exception ex) {
                        // Any parsing or map error is shown as the exception's text in a long
                        // toast, and the camera is not moved.
                        Toast.makeText(SelectLocationActivity.this, ex.toString(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    LatLng center = activeTrip.getMyLocation() != null ? activeTrip.getMyLocation() : MapController.DEFAULT_CENTER;

                    activeTrip.animateCameraDefault(center, GoogleMapHelper.maxRadius, null);
                }
            }
        });
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    protected boolean hasRecData() {
        return false;
    }

    /**
     * Hides the address line when the address is null or empty.
     */
    private void showLocationInfo(int range, String name, String address, float zoomTo, boolean updateMap) {
        nameText.setText(name);

        addressText.setText(address);

        addressText.setVisibility(address != null && address.length() > 0 ? View.VISIBLE : View.GONE);

        // With a range of 0 or less the line is the prefix alone; with range 250 it reads prefix,
        // space, separator, space, then 250 followed by the unit.
        rangeText.setText(getString(StringIds.rangePrefix) + (range > 0 ? " " + getString(StringIds.rangeSeparator) + " " + range + getString(StringIds.rangeUnit) : ""));

        // updateMap is passed on as makeArea; both callers here pass false, so the camera moves
        // and any earlier marker is removed without a new one being drawn.
        updateMapArea(range, zoomTo, updateMap);
    }

    private void updateMapArea(final int range, final float zoomTo, final boolean makeArea) {
        // The map work runs inside the callback given to runWhenSessionReady.
        runWhenSessionReady(new MapController.LoadCallback() {
            @Override
            public void onFinished() {
                if (selectedArea != null) {
                    activeTrip.removeItem(selectedArea, false);
                }

                if (makeArea) {
                    // The anonymous marker reads selectedPosition and selectedName each time it is
                    // asked, so it follows later changes to those fields.
                    selectedArea = new BaseMapMarker() {
                        @Override
                        public LatLng getPosition() {
                            return selectedPosition;
                        }

                        @Override
                        public Bitmap getMapImage(Context context) {
                            return BitmapUtils.loadResourceBitmap(SelectLocationActivity.this, DrawableIds.baseMarker);
                        }

                        @Override
                        public String getName(Context context) {
                            return selectedName;
                        }

                        @Override
                        public int getAdditionalAreaRange() {
                            // An area without a positive range is drawn with a range of 300.
                            return range > 0 ? range : 300;
                        }

                        @Override
                        public boolean supportsDynamicMapActions() {
                            return false;
                        }

                        @Override
                        public int getAdditionalAreaColorResId() {
                            return ColorIds.baseAreaColor;
                        }

                        @Override
                        public int getZIndex() {
                            return 0;
                        }
                    };

                    // The second argument is true only when the helper is not loading.
                    activeTrip.addItem(selectedArea, !activeTrip.isLoading());
                }

                // The camera moves only once a position has been selected.
                if (selectedPosition != null) {
                    activeTrip.animateCameraDefault(selectedPosition, zoomTo, null);
                }
            }
        });
    }
}
