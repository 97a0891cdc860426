package pl.cysavo.pda.android.alttaxishared.views;

import app.cache.PersistentCache;

import callbacks.ResultCallback;

import app.api.SelneRiaEngine;

import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyData;

/**
 * Fills misses in the company icon cache. load waits for SelneRiaEngine.whenReady, then asks for
 * the company's image by CompanyId and passes the string result or an error to the cache callback.
 * keyOf makes ObjIconBase64Hash the cache key, so a company whose hash changes gets a new entry
 * and a fresh fetch.
 */
public final class CacheLoader implements PersistentCache.Loader<ClientSimpleCompanyData, String> {
    CacheLoader() {
    }

    private static final void fetchObjImage(ClientSimpleCompanyData company, PersistentCache.Callback callback) {
        SelneRiaEngine.getCompanyImage(company.CompanyId, true, new ResultCallback<String>() {
            @Override
            public void onError(int errorCode) {
                // The cache callback takes a Throwable, so the engine's integer error code is
                // wrapped into an exception message.
                callback.onError(new Exception("Error during getCompanyObjImage call, errorCode: " + errorCode));
            }

            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void load(ClientSimpleCompanyData company, PersistentCache.Callback<String> callback) {
        SelneRiaEngine.whenReady(() -> fetchObjImage(company, callback));
    }

    @Override
    public String keyOf(ClientSimpleCompanyData key) {
        // The entry is keyed by the icon hash rather than by the company object, so two companies
        // with the same hash share one stored image.
        String str = key.ObjIconBase64Hash;
        return str;
    }
}
