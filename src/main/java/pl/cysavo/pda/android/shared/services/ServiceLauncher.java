/*
 * Holds one shared Starter that starts and stops LoadingService subclasses by handing them to
 * ServiceStarter. start forwards the caller's bundle and passes null as the last argument. The
 * private constructor limits Starter to that single static instance.
 */
package pl.cysavo.pda.android.shared.services;

import android.content.Context;
import android.os.Bundle;

import pl.cysavo.tools.services.ServiceStarter;

public final class ServiceLauncher {

    public static final Starter starter = new Starter();

    public static final class Starter {

        public void start(Context context, Class<? extends LoadingService> serviceClass, Bundle params) {
            ServiceStarter.start(context, serviceClass, params, null);
        }

        public void stop(Context context, Class<? extends LoadingService> serviceClass) {
            ServiceStarter.stop(context, serviceClass);
        }

        private Starter() {
        }
    }
}
