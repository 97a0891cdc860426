/*
 * Shows a titled grid of photos downloaded from a list of URLs. start packs the title, URLs and
 * column count into the intent. setupContent restores the URL list from saved state or from that
 * intent. Each onSelneRiaDataReady call downloads every URL again and hands the results to
 * showItems in one batch.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import app.api.SelneRiaEngine;

import callbacks.ResultCallback;

import java.util.ArrayList;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.shared.data.StaggeredGridItem;

public class PhotoStaggeredGridActivity extends StaggeredGridActivity {

    public static void start(Activity activity, String title, ArrayList<String> urlList, int spanCount) {
        Intent intent = new Intent(activity, PhotoStaggeredGridActivity.class);
        intent.putExtra("TITLE_DATA_KEY", title);
        intent.putExtra("URL_LIST_DATA_KEY", urlList);
        intent.putExtra("COLUMN_COUNT_DATA_KEY", spanCount);
        activity.startActivity(intent);
    }

    protected ArrayList<String> urlList;

    /**
     * Tracks outstanding URLs in a copy so the caller's list stays untouched, and shows the grid
     * when the last download succeeds or fails. Items are added in completion order, and each id
     * records the URL's position, so the third URL gets id 2 even if it finishes first. Duplicate
     * URLs share the first occurrence's index. An empty list starts no download, so showItems is
     * never called.
     */
    private void loadPhotos(ArrayList<String> urls) {
        final ArrayList<String> pending = new ArrayList<>(urls);
        final ArrayList<StaggeredGridItem> items = new ArrayList<>();
        for (final String url : urls) {
            showProgress(url);
            SelneRiaEngine.loadImage(url, new ResultCallback<Bitmap>() {
                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onSuccess(Bitmap data) {
                    StaggeredGridItem item = new StaggeredGridItem();
                    item.id = urls.indexOf(url);
                    item.bitmap = data;
                    items.add(item);
                    pending.remove(url);
                    if (pending.size() == 0) {
                        showItems(items);
                    }
                }

                @Override
                public void onFailure() {
                    hideProgress(url);
                    pending.remove(url);
                    // show the grid once every image has finished loading
                    if (pending.size() == 0) {
                        showItems(items);
                    }
                }
            });
        }
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        urlList = savedInstanceState != null ? savedInstanceState.getStringArrayList("URL_LIST_DATA_KEY") :
                getIntent().getStringArrayListExtra("URL_LIST_DATA_KEY");
    }

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData response, boolean statusChanged) {
        loadPhotos(urlList);
    }
}
