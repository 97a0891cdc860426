/*
 * A menu of information entries built from the signed-in user's data. setupContent leaves the
 * screen when there is no user data, restores the promo URL, then fetches the user. Success sets
 * userDataLoaded, which isDataReady reports. loadMenuData always adds a booking entry and adds
 * rules, FAQ, parking and price-list entries only when their URLs exist. showMenuData dispatches
 * on the tapped entry's title resource id; PDF links go to PdfOpener and other links to
 * WebViewActivity.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.api.SelneRiaEngine;

import app.base2.BaseApplication;

import app.beacon.scan.PdfOpener;

import app.errors.ErrorHelper;

import app.rental.ui.WebPageLauncher;

import app.login.MenuBaseActivity;

import app.res.DrawableIds;
import app.res.StringIds;

import callbacks.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;
import pl.cysavo.pda.android.shared.activities.WebViewActivity;
import pl.cysavo.pda.android.shared.data.MenuData;

public class InformationActivity extends MenuBaseActivity
{
	/**
	 * The page opened by the booking entry. It comes from the intent or from saved state, and null
	 * makes that entry do nothing.
	 */
	private String promoUrl = null;
	/**
	 * Becomes true only in onSuccess. After an error it stays false, so isDataReady keeps
	 * reporting false.
	 */
	private boolean userDataLoaded = false;

	public static void start(Activity activity, String promoUrl)
	{
		Bundle bundle = new Bundle();
		Intent intent = new Intent(activity, InformationActivity.class);
		intent.putExtra("PROMO_URL_KEY", promoUrl);
		activity.startActivity(intent, bundle);
	}

	@Override
	protected void setupContent(Bundle savedInstanceState)
	{
		super.setupContent(savedInstanceState);
		if (!SelneRiaEngine.hasUserData())
		{
			// The return stops the rest of setup from running when there is no user data to build
			// the menu from.
			onBackPressed();
			return;
		}
		// A saved value takes priority over the intent, so the URL survives recreation.
		if (savedInstanceState != null)
		{
			promoUrl = savedInstanceState.getString("PROMO_URL_KEY");
		}
		else
		{
			promoUrl = getIntent().getStringExtra("PROMO_URL_KEY");
		}
		showProgress();
		SelneRiaEngine.getMyUser(new ResultCallback<SelneRiaUserData>()
		{
			@Override
			public void onError(int errorCode)
			{
				ErrorHelper.showError(InformationActivity.this, errorCode);
			}

			@Override
			public void onSuccess(SelneRiaUserData result)
			{
				// The fetched user object is not kept. Only the flag changes, and the menu reads
				// SelneRiaEngine.getUserData() instead.
				userDataLoaded = true;
			}

			@Override
			public void onComplete()
			{
				hideProgress();
			}
		});
	}

	@Override
	protected List<MenuData> loadMenuData()
	{
		List<MenuData> menuData = new ArrayList<>();
		// Each entry's title resource id is also its dispatch key in showMenuData, so entries need
		// distinct title ids.
		menuData.add(new MenuData(DrawableIds.ic_menu_booking, BaseApplication.getInstance2().getBookingTitleRes(false),
				BaseApplication.getInstance2().getBookingTitleRes(true), null));
		if (SelneRiaEngine.getUserData().hasRulesUrlDefined())
		{
			menuData.add(new MenuData(DrawableIds.ic_menu_rules, StringIds.string_menu_rules, StringIds.string_menu_rules_details, null));
		}
		// The FAQ, parking and price-list entries each need TermsOfUseData and a non-empty URL. A
		// null or "" URL leaves the entry out.
		if (SelneRiaEngine.getUserData().TermsOfUseData != null && !TextUtils.isEmpty(SelneRiaEngine.getUserData().TermsOfUseData.FaqUrl))
		{
			menuData.add(new MenuData(DrawableIds.ic_menu_faq, StringIds.string_menu_faq, StringIds.string_menu_faq_details, null));
		}
		if (SelneRiaEngine.getUserData().TermsOfUseData != null && !TextUtils.isEmpty(SelneRiaEngine.getUserData().TermsOfUseData.ParkingInfoUrl))
		{
			menuData.add(new MenuData(DrawableIds.ic_menu_parking, StringIds.string_menu_parking_info, StringIds.string_menu_parking_info_details, null));
		}
		// define price list menu item
		if (SelneRiaEngine.getUserData().TermsOfUseData != null && !TextUtils.isEmpty(SelneRiaEngine.getUserData().TermsOfUseData.PriceListUrl))
		{
			menuData.add(new MenuData(DrawableIds.ic_menu_price_list, StringIds.string_menu_price_list, StringIds.string_menu_price_list_details, null));
		}
		return menuData;
	}

	@Override
	protected void showMenuData(MenuData md)
	{
		// The booking entry is matched with getBookingTitleRes(false), the same id used when it
		// was added.
		if (md.titleResId == BaseApplication.getInstance2().getBookingTitleRes(false))
		{
			if (promoUrl != null)
			{
				WebPageLauncher.openWebPage(this, promoUrl, false, false);
			}
		}
		else if (md.titleResId == StringIds.string_menu_rules)
		{
			String termsOfUseUrl = SelneRiaEngine.getUserData().getRulesUrl();
			// The check ignores case: a rules URL ending in ".PDF" goes to PdfOpener, and any
			// other ending opens the web view.
			if (termsOfUseUrl.toLowerCase().endsWith(".pdf"))
			{
				PdfOpener.open(this, termsOfUseUrl);
			}
			else
			{
				WebViewActivity.start(this, termsOfUseUrl, getString(md.titleResId),
						getString(md.detailsResId), null, false, false);
			}
		}
		else if (md.titleResId == StringIds.string_menu_faq)
		{
			// When the user's FAQ URL is null, the default URL from resources is used. Parking
			// info falls back the same way.
			String faqUrl = SelneRiaEngine.getUserData().TermsOfUseData.FaqUrl != null
					? SelneRiaEngine.getUserData().TermsOfUseData.FaqUrl : getString(StringIds.string_faq_default_url);
			WebViewActivity.start(this, faqUrl, getString(md.titleResId), getString(md.detailsResId), null, false, false);
		}
		else if (md.titleResId == StringIds.string_menu_parking_info)
		{
			String parkingInfoUrl = SelneRiaEngine.getUserData().TermsOfUseData.ParkingInfoUrl != null
					? SelneRiaEngine.getUserData().TermsOfUseData.ParkingInfoUrl : getString(StringIds.string_parking_info_default_url);
			WebViewActivity.start(this, parkingInfoUrl, getString(md.titleResId), getString(md.detailsResId), null, false, false);
		}
		else if (md.titleResId == StringIds.string_menu_price_list)
		{
			// PriceListUrl has been already checked in the loadMenuData step
			String priceListUrl = SelneRiaEngine.getUserData().TermsOfUseData.PriceListUrl;
			// The ".pdf" check ignores case, just as for the rules link.
			if (priceListUrl.toLowerCase().endsWith(".pdf"))
			{
				PdfOpener.open(this, priceListUrl);
			}
			else
			{
				WebViewActivity.start(this, priceListUrl, getString(md.titleResId), getString(md.detailsResId), null, false, false);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// The promo URL is restored here too, so it matches the saved value after recreation.
		promoUrl = savedInstanceState.getString("PROMO_URL_KEY");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("PROMO_URL_KEY", promoUrl);
	}

	@Override
	protected String getSubtitle()
	{
		return null;
	}

	@Override
	protected String getScreenTitle()
	{
		return getString(StringIds.string_information_title);
	}

	@Override
	protected boolean isDataReady()
	{
		return userDataLoaded;
	}

	/**
	 * These hooks are empty, so loading a menu or removing a view needs no further work here.
	 */
	@Override
	protected void onMenuLoaded()
	{
	}

	@Override
	protected void onMenuViewRemoved(View view)
	{
	}
}
