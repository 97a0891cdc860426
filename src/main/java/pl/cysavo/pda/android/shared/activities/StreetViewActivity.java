/*
 * Shows a Street View panorama for a position passed in the launching intent, under a titled
 * toolbar and a progress overlay. start packs the title, subtitle, heading and coordinates into
 * extras and launches with a scene transition. Where metadata supplies non-zero coordinates, those
 * are preferred. setupContent reads the extras back, builds the toolbar and requests the panorama
 * from its fragment asynchronously. When no pano id was passed, StreetViewLoader is asked first
 * and the panorama is placed where it reports; otherwise the panorama goes straight to the passed
 * position. A change listener reports a position without a panorama in a dialog, and the progress
 * overlay is hidden one second after each resume.
 */
package pl.cysavo.pda.android.shared.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

import java.util.ArrayList;
import java.util.List;

import dialogs.DialogHelper;

import app.base3.NavigationUtils;
import app.base3.ProgressActivity;
import app.async2.DelayedRunner;
import app.beacon.scan.StreetViewLoader;
import app.map.GoogleMapHelper;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import meta.MetaDataReader;

import pl.cysavo.pda.android.shared.data.StreetViewMetadata;
import pl.cysavo.tools.ui.ProgressLayout;

public class StreetViewActivity extends ProgressActivity
    {
        /**
         * When both views are given, they are paired with the same transition names that
         * getSharedElementNames uses, so the toolbar and content animate as shared elements. If
         * either view is null, a scene transition without shared elements is used instead.
         */
        private static void startWithTransition(Intent intent, Activity context, View headerView, View contentView)
        {

            if (headerView != null && contentView != null)
            {
                context.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(context,
                        Pair.create(headerView, "HEADER_SHARED_ELEMENT_ANIMATION_TRANSITION_NAME"),
                        Pair.create(contentView, "CONTENT_SHARED_ELEMENT_ANIMATION_TRANSITION_NAME")).toBundle());
            }
            else
            {
                context.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(context).toBundle());
            }

        }

        /**
         * Each coordinate falls back to the argument on its own when the metadata location is null
         * or that coordinate is exactly zero. For example, metadata (52.1, 0) with arguments
         * (52.0, 21.0) yields extras 52.1 and 21.0. The pano id extra is written only when
         * metadata is given, so without it setupContent reads a null id.
         */
        public static void start(final ProgressActivity context, final String title, final String subtitle,
                                 final double latitude, final double longitude,
                                 final int direction, StreetViewMetadata streetViewMetadata, View headerView, View contentView)
        {
            Intent intent = new Intent(context, StreetViewActivity.class);
            intent.putExtra("TITLE_BUNDLE_KEY", title);
            intent.putExtra("SUBTITLE_BUNDLE_KEY", subtitle);
            intent.putExtra("DIRECTION_BUNDLE_KEY", direction);

            if (streetViewMetadata != null)
            {
                intent.putExtra("PANO_ID_BUNDLE_KEY", streetViewMetadata.pano_id);
                intent.putExtra("LAT_BUNDLE_KEY", streetViewMetadata.location != null && streetViewMetadata.location.lat != 0 ? streetViewMetadata.location.lat : latitude);
                intent.putExtra("LON_BUNDLE_KEY", streetViewMetadata.location != null && streetViewMetadata.location.lng != 0 ? streetViewMetadata.location.lng : longitude);
            }
            else
            {
                intent.putExtra("LAT_BUNDLE_KEY", latitude);
                intent.putExtra("LON_BUNDLE_KEY", longitude);
            }

            startWithTransition(intent, context, headerView, contentView);
        }

        @Override
        protected void setupContent(Bundle savedInstanceState)
        {
            setContentView(LayoutIds.activity_street_view);
            // getExtras() is dereferenced directly, so the activity must be launched with extras,
            // as start does; a missing coordinate reads as 0.0.
            final com.google.android.gms.maps.model.LatLng position = new com.google.android.gms.maps.model.LatLng(
                    getIntent().getExtras().getDouble("LAT_BUNDLE_KEY"), getIntent().getExtras().getDouble("LON_BUNDLE_KEY"));
            final int direction = getIntent().getExtras().getInt("DIRECTION_BUNDLE_KEY");
            final String panoId = getIntent().getExtras().getString("PANO_ID_BUNDLE_KEY");

            // The navigation click finishes the activity with a transition, run 200 ms later
            // through DelayedRunner rather than at once.
            setupToolbarNoDrawer(ViewIds.street_view_toolbar, getIntent().getExtras().getString("TITLE_BUNDLE_KEY"),
                    getIntent().getExtras().getString("SUBTITLE_BUNDLE_KEY"),
                    getPrimaryIconRes(), true, null, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                            {
                                DelayedRunner.postDelayedHandler(new DelayedRunner.DelayedCallback()
                                    {
                                        @Override
                                        public void delayedMethodToCall()
                                            {
                                                NavigationUtils.finishWithTransition(StreetViewActivity.this);
                                            }
                                    }, 200);
                            }
                    });

            // The cast and the call below assume the layout declares a StreetViewPanoramaFragment
            // with this id in the framework (non-support) fragment manager.
            StreetViewPanoramaFragment streetViewPanoramaFragment = (StreetViewPanoramaFragment)
                    getFragmentManager().findFragmentById(ViewIds.street_view_panorama);

            streetViewPanoramaFragment.getStreetViewPanoramaAsync(
                    new OnStreetViewPanoramaReadyCallback()
                    {
                        @Override
                        public void onStreetViewPanoramaReady(final StreetViewPanorama panorama)
                        {

                            // The listener is registered before any setPosition call, so the
                            // change caused by positioning is always observed.
                            panorama.setOnStreetViewPanoramaChangeListener(new StreetViewPanorama.OnStreetViewPanoramaChangeListener()
                            {
                                @Override
                                public void onStreetViewPanoramaChange(StreetViewPanoramaLocation location)
                                {
                                    // No panorama available at this position
                                    if (location == null || location.links == null)
                                    {
                                        // Confirming closes the activity; cancelling does nothing,
                                        // leaving the empty panorama on screen.
                                        DialogHelper.showDialog(StreetViewActivity.this, StringIds.street_view_unavailable, StringIds.error_title, new DialogHelper.DialogCallback()
                                            {
                                                @Override
                                                public void onConfirm()
                                                {
                                                    closeWithTransition();
                                                }

                                                @Override
                                                public void onCancel()
                                                {

                                                }
                                            });
                                    }
                                }
                            });

                            // A present pano id only selects this branch; the panorama is still
                            // positioned by coordinates, not by id.
                            if (panoId == null || panoId.isEmpty())
                            {
                                // The API key comes from the manifest meta-data named by
                                // GoogleMapHelper.API_KEY_META_NAME. The listener uses only the
                                // metadata location and ignores the returned bitmap and
                                // coordinates.
                                StreetViewLoader.load(StreetViewActivity.this,
                                        position.latitude,
                                        position.longitude,
                                        direction,
                                        false,
                                        MetaDataReader.getMetaData(StreetViewActivity.this, GoogleMapHelper.API_KEY_META_NAME), new StreetViewLoader.StreetViewListener()
                                        {
                                            @Override
                                            public void onLoaded(double latitude, double longitude, Bitmap bitmap, StreetViewMetadata metadata)
                                            {
                                                // A location counts as usable unless both
                                                // coordinates are zero: (0, 21.0) is used, while (0,
                                                // 0) falls back to the position from the intent.
                                                if (metadata != null && metadata.location != null && (metadata.location.lat != 0 || metadata.location.lng != 0))
                                                {
                                                    // The second argument is the search radius in metres
                                                    // within which the nearest panorama is taken.
                                                    panorama.setPosition(new com.google.android.gms.maps.model.LatLng(metadata.location.lat, metadata.location.lng), 50);
                                                }
                                                else
                                                {
                                                    panorama.setPosition(position, 50);
                                                }
                                            }
                                        });
                            }
                            else
                            {
                                panorama.setPosition(position, 50);
                            }

                        }
                    });

            // Progress is shown synchronously while the panorama loads asynchronously; it is
            // cleared by the onResume timer, not by the panorama becoming ready.
            showProgress();
        }

        @Override
        protected void onResume()
        {
            super.onResume();
            // The overlay is hidden 1000 ms after every resume, whether or not the panorama has
            // loaded by then.
            DelayedRunner.postDelayedHandler(new DelayedRunner.DelayedCallback()
                {
                    @Override
                    public void delayedMethodToCall()
                    {
                        hideProgress();
                    }
                }, 1000);
        }

        /**
         * These view/name pairs mirror the ones startWithTransition sends, so the launching
         * activity's toolbar and content map onto this activity's toolbar and content.
         */
        @Override
        protected List<Pair<View, String>> getSharedElementNames()
        {
            List<Pair<View, String>> views = new ArrayList<>();
            views.add(new Pair<>(findViewById(ViewIds.street_view_toolbar), "HEADER_SHARED_ELEMENT_ANIMATION_TRANSITION_NAME"));
            views.add(new Pair<>(findViewById(ViewIds.street_view_content), "CONTENT_SHARED_ELEMENT_ANIMATION_TRANSITION_NAME"));
            return views;
        }

        /**
         * The content view doubles as the progress layout and as the shared content element.
         */
        @Override
        public ProgressLayout getProgressLayout()
            {
                return (ProgressLayout) findViewById(ViewIds.street_view_content);
            }
    }
