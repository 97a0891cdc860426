/*
 * Supplies company icons to PersistentCache: keyOf keys each entry by the company's icon hash, and
 * load fetches the Base64 image from the API by CompanyId. Each request waits until SelneRiaEngine
 * is ready.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import app.api.SelneRiaEngine;

import app.cache.PersistentCache;

import callbacks.ResultCallback;

import kotlin.jvm.internal.Intrinsics;

import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyData;

public final class CompanyImageLoader implements PersistentCache.Loader<ClientSimpleCompanyData, String> {

    CompanyImageLoader() {
    }

    @Override
    public void load(ClientSimpleCompanyData key, PersistentCache.Callback<String> callback) {
        // The API call is deferred until SelneRiaEngine is ready.
        SelneRiaEngine.whenReady(() -> loadCompanyImage(key, callback));
    }

    /**
     * Entries are keyed by hash, so a company with a changed icon produces a new key instead of
     * reusing the stale entry.
     */
    @Override
    public String keyOf(ClientSimpleCompanyData key) {
        String hash = key.IconBase64Hash;
        return hash;
    }

    private static final void loadCompanyImage(ClientSimpleCompanyData company, PersistentCache.Callback callback) {
        SelneRiaEngine.getCompanyImage(company.CompanyId, false, new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(int errorCode) {
                // The numeric error code is wrapped into an Exception message, since the cache
                // callback takes a Throwable.
                callback.onError(new Exception(Intrinsics.stringPlus("Error during getCompanyImage call, errorCode: ", errorCode)));
            }

            // The cache callback has no completion event, so onComplete has nothing to forward.
            @Override
            public void onComplete() {
            }
        });
    }
}
