/*
 * Kotlin Function0 that builds the PersistentCache of company icons on first use, named
 * "companyImage", storing String values and loading through CompanyImageLoader. CompanyImageView
 * wraps INSTANCE in LazyKt.lazy.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import app.base2.BaseApplication;

import app.cache.PersistentCache;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyData;

final class CompanyImageCacheLazy extends Lambda<PersistentCache<ClientSimpleCompanyData, String>> implements Function0<PersistentCache<ClientSimpleCompanyData, String>> {

    @Override
    public final PersistentCache<ClientSimpleCompanyData, String> invoke() {
        return new PersistentCache<>(BaseApplication.getInstance(), "companyImage", String.class, new CompanyImageLoader());
    }

    public static final CompanyImageCacheLazy INSTANCE = new CompanyImageCacheLazy();

    CompanyImageCacheLazy() {
        // The 0 passed to Lambda is this function's arity, matching Function0.
        super(0);
    }
}
