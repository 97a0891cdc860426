package app.errors;

import android.os.Handler;
import android.os.Looper;

import app.coffee.SelneRiaRepository;
import callbacks.ResultCallback2;

/**
 * Logout step that empties the locally cached rent data. The cache is cleared on a background
 * thread; the callback then runs on the main thread.
 */
public final class VisibleRegion2 {
    public static final VisibleRegion2 INSTANCE = new VisibleRegion2();

    private VisibleRegion2() {
    }

    public final void logout(final ResultCallback2<Void> callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                SelneRiaRepository.INSTANCE.clearCache();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }
                });
            }
        }).start();
    }
}
