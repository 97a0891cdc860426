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

    private ClientSimpleCompanyData company;

    /**
     * Clears the bitmap first, then loads nothing when the company has no icon hash. The hash is
     * also the cache key, so a new hash means a new entry.
     */
    public final void setCompany(ClientSimpleCompanyData company) {
        this.company = company;
        setImageBitmap(null);
        if (company.ObjIconBase64Hash != null) {
            Companion.cacheOf(companion).get(company, new PersistentCache.Callback<String>() {
                @Override
                public void onError(Throwable th) {
                    Log.e("CompanyObjImageView", String.valueOf(th));
                }

                @Override
                public void onSuccess(String image) {
                    // An answer for a company set earlier, on a reused view, is dropped.
                    if (image != null && company == CompanyObjImageView.this.company) {
                        CompanyObjImageView companyObjImageView = CompanyObjImageView.this;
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
