/*
 * Shows the media of one object as a staggered grid of images, with a gallery that opens over it.
 * launch packs a title, object id, media types and column count into the intent, and setupContent
 * reads them back before it builds the grid fragment and the gallery. When onSelneRiaDataReady
 * fires, loadMedia fetches the media, decodes each one into a bitmap and sorts the list. showItems
 * then gives the grid and the gallery the same order, so a grid index is also a gallery position.
 * Selecting a grid item expands the gallery, and back collapses it before the screen can close.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;

import app.rental.ui2.RentStateController;
import app.api.SelneRiaEngine;
import callbacks.ResultCallback;
import app.async.ItemAdapter;
import dialogs.DialogHelper;
import app.errors.ErrorHelper;
import app.beacon.scan.ViewAnimator;
import utils.FragmentUtils;
import app.fragments.StaggeredGridFragment;
import app.res.LayoutIds;
import app.res.ViewIds;
import views.ViewHelper;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.shared.data.StaggeredGridItem;
import pl.cysavo.pda.android.shared.view.GalleryView;
import pl.cysavo.tools.icons.ObjMediaData;
import pl.cysavo.tools.icons.ObjMediaDataList;
import pl.cysavo.tools.ui.ProgressLayout;

public class StaggeredGridActivity extends BaseTaxiActivity {

    /**
     * Grid fragment that owns the item list. Gallery positions are looked up by index in this
     * list.
     */
    private StaggeredGridFragment adapter;
    private GalleryView gallery;
    private ViewHelper viewHelper;

    /**
     * Filled from the launch intent. The id is -1 when the extra is missing.
     */
    protected int objId;
    protected ObjMediaData.MediaTypes mediaTypes;
    protected int columnCount;
    private ProgressLayout progressLayout;

    /**
     * The extra keys here must match the ones read in setupContent. The media types are read back
     * with getSerializableExtra.
     */
    public static void launch(final Activity context, String title, int objId, ObjMediaData.MediaTypes mediaTypes, int columnCount) {
        final Intent launchIntent = new Intent(context, StaggeredGridActivity.class);
        launchIntent.putExtra("TITLE_DATA_KEY", title);
        launchIntent.putExtra("OBJ_ID_DATA_KEY", objId);
        launchIntent.putExtra("MEDIA_TYPES_DATA_KEY", mediaTypes);
        launchIntent.putExtra("COLUMN_COUNT_DATA_KEY", columnCount);
        context.startActivity(launchIntent);
    }

    /**
     * Shows progress, then requests the object's media. Success builds one grid item per result
     * entry. The progress is hidden again in onComplete.
     */
    private void loadMedia(final int objId, final ObjMediaData.MediaTypes mediaTypes) {
        showProgress();
        SelneRiaEngine.getObjMediaData(objId, mediaTypes, new ResultCallback<ObjMediaDataList>() {
            @Override
            public void onSuccess(ObjMediaDataList result) {
                ArrayList<StaggeredGridItem> items = new ArrayList<>();
                StaggeredGridItem item;
                for (ObjMediaData data : result) {
                    item = new StaggeredGridItem();
                    // SequenceIndex becomes the item id and MediaId the alternative id.
                    item.id = data.SequenceIndex;
                    item.alternativeId = data.MediaId;
                    // Content is Base64 text. BitmapFactory.decodeByteArray returns null for bytes
                    // it cannot decode as an image, so an item's bitmap may be null.
                    byte[] bitmapData = Base64.decode(data.Content.getBytes(), Base64.DEFAULT);
                    item.bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
                    items.add(item);
                }
                // Collections.sort uses StaggeredGridItem's own compareTo. That sorted order is
                // the one both the grid and the gallery receive.
                Collections.sort(items);
                showItems(items);
            }

            @Override
            public void onError(int errorCode) {
                // Confirming the error dialog closes the screen. Dismissing it negatively leaves
                // the screen open with an empty grid.
                ErrorHelper.showErrorWithCallback(StaggeredGridActivity.this, errorCode, new DialogHelper.DialogCallback() {
                    @Override
                    public void onPositive() {
                        supportFinishAfterTransition();
                    }

                    @Override
                    public void onNegative() {
                    }
                });
            }

            @Override
            public void onComplete() {
                hideProgress();
            }
        });
    }

    @Override
    protected void setupContent(Bundle savedState) {
        super.setupContent(savedState);
        // The column count falls back to 2 when the intent does not carry one.
        objId = getIntent().getIntExtra("OBJ_ID_DATA_KEY", -1);
        mediaTypes = (ObjMediaData.MediaTypes)getIntent().getSerializableExtra("MEDIA_TYPES_DATA_KEY");
        columnCount = getIntent().getIntExtra("COLUMN_COUNT_DATA_KEY", 2);
        setContentView(LayoutIds.activity_staggered_grid);
        progressLayout = (ProgressLayout)findViewById(ViewIds.progress_layout);
        // Navigation goes through onBackPressed, so an expanded gallery is collapsed before the
        // screen is left.
        setupToolbarNoDrawer(ViewIds.toolbar, getIntent().getStringExtra("TITLE_DATA_KEY"), null, getPrimaryIconRes(), false, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        adapter = new StaggeredGridFragment();
        adapter.setSpanCount(columnCount);
        adapter.setSelectionListener(new ItemAdapter.ItemListener<StaggeredGridItem>() {
            @Override
            public void onSelectionChanged(ItemAdapter.ItemViewHolder<StaggeredGridItem> holder, StaggeredGridItem item, StaggeredGridItem otherItem) {
                // The gallery expands to the size of the progress layout. The tapped item's index
                // in the adapter list then selects the same image, because showItems fed both in
                // one order.
                ViewAnimator.expandView(gallery, progressLayout.getWidth(), progressLayout.getHeight());
                gallery.setSelectedPosition(adapter.getItems().indexOf(item));
            }

            @Override
            public boolean canUndo() {
                // Selections cannot be undone. Item actions, removals and replacements are
                // ignored.
                return false;
            }

            @Override
            public void onItemAction(ItemAdapter.ItemViewHolder<StaggeredGridItem> holder, StaggeredGridItem item, int position) {

            }

            @Override
            public void onItemRemoved(ItemAdapter.ItemViewHolder<StaggeredGridItem> holder, StaggeredGridItem item, int position) {

            }

            @Override
            public void onItemReplaced(StaggeredGridItem oldItem, StaggeredGridItem newItem) {

            }
        });
        FragmentUtils.addFragment(getSupportFragmentManager(), ViewIds.fragment_container, adapter, false);
        gallery = (GalleryView)findViewById(ViewIds.gallery_view);
        // Closing the gallery takes the same back path, which collapses it while it is expanded.
        gallery.setOnCloseListener(new GalleryView.OnCloseListener() {
            @Override
            public void onClose() {
                onBackPressed();
            }
        });
        viewHelper = new ViewHelper(this);
    }

    @Override
    protected boolean requiresLocation() {
        return false;
    }

    /**
     * Extracts the bitmaps in item order, nulls included. This keeps gallery indices aligned with
     * grid indices.
     */
    protected void showItems(ArrayList<StaggeredGridItem> items) {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        for (StaggeredGridItem item : items) {
            bitmaps.add(item.bitmap);
        }
        adapter.setItems(items);
        gallery.setImages(bitmaps);
    }

    @Override
    public void onBackPressed() {
        // An expanded gallery is collapsed first instead of leaving the screen
        if (gallery.getLayoutParams().width > 0) {
            ViewAnimator.collapseView(gallery);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return progressLayout;
    }

    /**
     * This screen has no rent controller, no loading parent and no rec data, and it does not need
     * location.
     */
    @Override
    protected RentStateController createRentController() {
        return null;
    }

    @Override
    protected FrameLayout getLoadingParent() {
        return null;
    }

    @Override
    protected boolean hasRecData() {
        return false;
    }

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData result, boolean initialBootstrap) {
        // Media loading waits for this callback rather than starting in setupContent. Each call
        // requests the media again with the id and types read from the intent.
        loadMedia(objId, mediaTypes);
    }

}
