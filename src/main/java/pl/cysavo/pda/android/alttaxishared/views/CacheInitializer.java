/*
 * Builds the persistent cache behind company icons when it is first needed. Each call to invoke
 * returns a new PersistentCache named "companyObjImage" that stores String values for companies
 * and fills misses through CacheLoader. The shared INSTANCE is the function handed to the lazy
 * holder in CompanyObjImageView.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import app.base2.BaseApplication;

import app.cache.PersistentCache;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyData;

final class CacheInitializer extends Lambda<PersistentCache<ClientSimpleCompanyData, String>>
        implements Function0<PersistentCache<ClientSimpleCompanyData, String>> {
    public static final CacheInitializer INSTANCE = new CacheInitializer();

    CacheInitializer() {
        // Arity 0 tells the Kotlin Lambda base that invoke takes no arguments, which matches
        // Function0.
        super(0);
    }

    @Override
    public final PersistentCache<ClientSimpleCompanyData, String> invoke() {
        return new PersistentCache<>(BaseApplication.getInstance(), "companyObjImage", String.class, new CacheLoader());
    }
}
