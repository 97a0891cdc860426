/*
 * Abstract base for scoped services that listen on the application's shared event bus for their
 * whole lifetime. Registration happens after the parent's onCreate, and unregistration happens
 * before the parent's onDestroy. A subclass opts out by overriding supportsEventBus.
 * postViaEventBus publishes on that same bus.
 */
package pl.cysavo.pda.android.shared.services;

import base.BaseApplication;

import pl.cysavo.tools.services.ScopedService;

public abstract class EventBusService extends ScopedService {

    @Override
    public void onCreate() {
        super.onCreate();
        if (supportsEventBus()) {
            BaseApplication.getInstance().getEventBus().register(this);
        }
    }

    @Override
    public void onDestroy() {
        if (supportsEventBus()) {
            BaseApplication.getInstance().getEventBus().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Read in both onCreate and onDestroy, so an override must keep returning the same value or
     * register and unregister will not pair up.
     */
    protected boolean supportsEventBus() {
        return true;
    }

    protected static void postViaEventBus(Object event) {
        BaseApplication.getInstance().getEventBus().post(event);
    }
}
