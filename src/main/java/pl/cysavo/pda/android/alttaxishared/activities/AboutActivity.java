/*
 * Shows an about screen whose info text can be the terms of use, but only while the application
 * shows onboarding. The terms come from the engine's user data when present. Otherwise they come
 * from the terms this activity saved in its instance state, which keeps them across recreation.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.os.Bundle;
import android.text.Spanned;

import app.api.SelneRiaEngine;
import app.base2.BaseApplication;
import app.login.BaseInfoActivity;

import app.res.StringIds;

import pl.garbevio.m.comboclientmobile.model.TermsOfUseData;

public class AboutActivity extends BaseInfoActivity {

    private TermsOfUseData termsOfUseData = null;

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        // Without onboarding, termsOfUseData stays null, and getInfoText then returns null.
        if (BaseApplication.getInstance2().showsOnboarding()) {
            // User data or its terms may be missing, for example after the process is recreated,
            // so the saved bundle is the fallback.
            if (SelneRiaEngine.getUserData() == null || SelneRiaEngine.getUserData().TermsOfUseData == null) {
                if (savedInstanceState != null && savedInstanceState.getSerializable("TERMS_OF_USE_DATA_KEY") != null) {
                    termsOfUseData = (TermsOfUseData) savedInstanceState.getSerializable("TERMS_OF_USE_DATA_KEY");
                    setInfoText(buildTermsText(termsOfUseData));
                }
            } else {
                termsOfUseData = SelneRiaEngine.getUserData().TermsOfUseData;
                setInfoText(buildTermsText(termsOfUseData));
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        termsOfUseData = (TermsOfUseData) savedInstanceState.getSerializable("TERMS_OF_USE_DATA_KEY");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The value may be null; it is stored before super so the key is always written.
        outState.putSerializable("TERMS_OF_USE_DATA_KEY", termsOfUseData);
        super.onSaveInstanceState(outState);
    }

    private Spanned buildTermsText(TermsOfUseData termsOfUseData) {
        return BaseApplication.getInstance2().getTermsText(termsOfUseData, true, true);
    }

    @Override
    protected String getDescription() {
        return getString(StringIds.appDescription);
    }

    @Override
    protected Spanned getInfoText() {
        // Built again from the stored terms on each call, so it matches what setupContent set.
        if (BaseApplication.getInstance2().showsOnboarding() && termsOfUseData != null) {
            return buildTermsText(termsOfUseData);
        } else {
            return null;
        }
    }

    @Override
    protected String getInfoTitle() {
        return getString(StringIds.aboutTitle);
    }
}
