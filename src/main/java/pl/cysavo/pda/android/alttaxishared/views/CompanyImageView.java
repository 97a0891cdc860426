package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import app.bitmap2.BitmapUtils;

import app.cache.PersistentCache;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyData;

/**
 * Widok ImageView, do którego można
 * ustawić firmę przez setCompany() - potem sam pobierze ikonę firmy, wrzuci ją do cache
 * i wyciągnie ją z cache'a bez potrzeby pobierania przez API
 */
public final class CompanyImageView extends ImageView {

    public static final Companion Companion = new Companion(null);

    public CompanyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ClientSimpleCompanyData company;

    /**
     * company must not be null. The previous image is cleared first, and nothing is loaded without
     * an icon hash, because the hash is the cache key. The bitmap arrives asynchronously through
     * the callback and is dropped if another company was set meanwhile.
     */
    public final void setCompany(ClientSimpleCompanyData company) {
        this.company = company;
        setImageBitmap(null);
        if (company.IconBase64Hash != null)
            Companion.cacheOf(Companion).get(company, new PersistentCache.Callback<String>() {
                @Override
                public void onSuccess(String res) {
                    if (res != null && company == CompanyImageView.this.company)
                        setImageBitmap(BitmapUtils.decodeBase64(res));

                }

                @Override
                public void onError(Throwable throwable) {
                    Log.e("CompanyImageView", String.valueOf(throwable));
                }
            });
    }

    public static final Lazy getCache() {
        return cache;
    }

    /**
     * One cache is shared by all instances and is created on first use.
     */
    private static final Lazy<PersistentCache<ClientSimpleCompanyData, String>> cache = LazyKt.lazy(CompanyImageCacheLazy.INSTANCE);

    /**
     * Gives access to the shared lazy cache.
     */
    public static final class Companion {
        private final PersistentCache<ClientSimpleCompanyData, String> getCacheInstance() {
            return (PersistentCache) CompanyImageView.getCache().getValue();
        }

        public static final PersistentCache cacheOf(Companion companion) {
            return companion.getCacheInstance();
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
