package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import app.cache.PersistentCache;

import app.bitmap2.BitmapUtils;

import kotlin.Lazy;
import kotlin.LazyKt;

import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyData;

public final class CompanyObjImageView extends ImageView {
    public static final Companion companion = new Companion();
    // Company icons cached by their icon hash, created on first use
    private static final Lazy<PersistentCache<ClientSimpleCompanyData, String>> cache = LazyKt.lazy(CacheInitializer.INSTANCE);

    /**
     * Does nothing when the company has no icon hash, so the view keeps whatever bitmap it already
     * shows. The hash is also the cache key, so a new hash means a new entry.
     */
    public final void setCompany(ClientSimpleCompanyData company) {
        if (company.ObjIconBase64Hash != null) {
            Companion.cacheOf(companion).get(company, new PersistentCache.Callback<String>() {
                @Override
                public void onError(Throwable th) {
                    Log.e("CompanyObjImageView", String.valueOf(th));
                }

                @Override
                public void onSuccess(String image) {
                    // A null result leaves the current bitmap in place rather than clearing it.
                    if (image != null) {
                        CompanyObjImageView companyObjImageView = CompanyObjImageView.this;
                        // Decoding happens in the callback, so the bitmap appears whenever the
                        // cache answers, which may be after the view has been reused.
                        companyObjImageView.setImageBitmap(BitmapUtils.decodeBase64(image));
                    }
                }
            });
        }
    }

    public CompanyObjImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static final class Companion {
        private Companion() {
        }

        private final PersistentCache<ClientSimpleCompanyData, String> loadCache() {
            return (PersistentCache) CompanyObjImageView.cache.getValue();
        }

        public static final PersistentCache cacheOf(Companion companion) {
            return companion.loadCache();
        }
    }
}
