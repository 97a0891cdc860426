/*
 * Captures the screen as an image, saves it to the gallery and opens an email with the saved image
 * attached. With a map controller, the map snapshot is taken asynchronously and joined with a
 * bitmap of the given view; without one, only the view is captured. Subject and body are fixed at
 * construction. A null gallery URI shows an error dialog instead of the email.
 */
package app.beacon.scan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import callbacks.ResultCallback;
import dialogs.DialogHelper;
import app.bitmap2.BitmapUtils;
import app.map2.MapController;
import app.res.StringIds;

public class ScreenshotSharer {

    // =====================================================
    // Fields
    // =====================================================

    private Activity activity;
    private MapController map;
    private View view;
    private String subject;
    private String body;
    private boolean rounded;

    // =====================================================
    // Constructor
    // =====================================================

    public ScreenshotSharer(
            Activity activity,
            MapController map,
            View view,
            String subject,
            String body,
            boolean rounded) {

        this.activity = activity;
        this.map = map;
        this.subject = subject;
        this.body = body;
        this.view = view;
        this.rounded = rounded;
    }

    // =====================================================
    // Capture & share
    // =====================================================

    private void captureAndShare() {

        if (map != null) {
            map.takeSnapshot(new MapController.SnapshotListener() {
                @Override
                public void onSnapshotReady(Bitmap map) {
                    // Here map is the snapshot bitmap, which shadows the controller field. With
                    // rounded set, the map goes above the view; otherwise the view sits to the
                    // left of the map.
                    BitmapUtils.saveToGallery(activity, rounded
                                            ? BitmapUtils.joinVertical(map, BitmapUtils.viewToBitmap(view))
                                            : BitmapUtils.joinHorizontal(BitmapUtils.viewToBitmap(view), map),
                            new ResultCallback<Uri>() {
                                @Override
                                public void onSuccess(Uri data) {

                                    if (data == null) {
                                        showError();
                                        return;
                                    }

                                    // An empty recipient array is passed, with the saved image's
                                    // URI as the attachment.
                                    EmailShare.send(activity,
                                            new String[0],
                                            subject,
                                            body,
                                            data);
                                }
                            });
                }
            });
        }
        else {

            // In this branch the view bitmap is taken at call time, whereas the map branch takes
            // it only once the snapshot is ready.
            BitmapUtils.saveToGallery(activity, BitmapUtils.viewToBitmap(view), new ResultCallback<Uri>() {
                @Override
                public void onSuccess(Uri data) {
                    if (data == null) {
                        showError();
                        return;
                    }

                    EmailShare.send(activity,
                            new String[0],
                            subject,
                            body,
                            data);
                }
            });
        }
    }

    // =====================================================
    // Error handling
    // =====================================================

    private void showError() {

        DialogHelper.showMessage(
                activity,
                StringIds.errorMessage);
    }

    // =====================================================
    // Public API
    // =====================================================

    public void share() {

        captureAndShare();
    }
}
