/*
 * Handles rent broadcasts by reading the "action" extra. Any of five rent action names makes
 * RentDataService run its next iteration at once, and an auto stop also reports an error to the
 * view. A missing or unknown action does nothing.
 */
package app.rental.ui2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

import pl.cysavo.pda.android.alttaxishared.services.RentDataService;

public final
class ActionReceiver extends BroadcastReceiver {
    final BaseController.ControllerView listener;

    ActionReceiver(final BaseController.ControllerView v) {
        listener = v;
    }

    @Override
    public
    void onReceive(final Context context, final Intent intent) {
        String action = intent.getStringExtra("action");
        if (action != null) {
            switch (action) {
                case "startReservation":
                case "cancelReservation":
                case "startUsage":
                case "stopUsage":
                case "autoStopUsage":
                    RentDataService.RunIterationAsap();
                    // Only autoStopUsage with a listener reaches the view. The shipmentId extra
                    // must hold a decimal integer string, because parseInt throws on null or other
                    // text.
                    if (listener != null && Intrinsics.areEqual(action,
                            "autoStopUsage")) {
                        listener.showErrorWithCode(Integer.parseInt(intent.getStringExtra("shipmentId")),
                                intent.getStringExtra("objName"));
                    }
            }
        }
    }
}
