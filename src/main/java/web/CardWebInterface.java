package web;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import pl.cysavo.pda.android.alttaxishared.activities.AddCreditCardActivity;

/**
 * The bridge the card form page reaches as "AndroidCardInterface": it reports the outcome of the
 * card registration to the activity, on the main thread (page scripts call in on a WebView
 * thread).
 */
public class CardWebInterface {
    private final AddCreditCardActivity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public CardWebInterface(AddCreditCardActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void showSuccess(final String location) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                activity.showSuccess(location);
            }
        });
    }

    @JavascriptInterface
    public void showError(final String errorMessage) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                activity.showError(errorMessage);
            }
        });
    }
}
