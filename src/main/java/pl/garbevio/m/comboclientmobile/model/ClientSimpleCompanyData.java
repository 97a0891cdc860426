/*
 * Describes a company as a selectable list item and exposes its feature switches, each read from
 * CompanyAttributeMask. Every can/supports method ANDs the mask with one CompanyAttributeMasks
 * value and reports whether any of those bits is set. The methods are therefore independent of
 * each other and of call order.
 */
package pl.garbevio.m.comboclientmobile.model;

import android.text.TextUtils;

import app.async.ListItem;

import java.io.Serializable;

public class ClientSimpleCompanyData implements ListItem, Serializable {
	

	public int CompanyId;
	public String FullName;
	public String Info;
	public Long ChangeId;

	public String BrandName;
	public String IconBase64Hash;
	public String ObjIconBase64Hash;
	
	/**
	 * Bit set of company options: a mask holding bit value 4 tested against a flag value of 4
	 * gives true, and tested against 8 gives false.
	 */
	public long CompanyAttributeMask;
	
	@Override
	public boolean meetsCondition(CharSequence newText) {
			// Case-sensitive substring match on BrandName only. A null BrandName never matches,
			// and FullName is not searched even though getDisplayName can show it.
			if(BrandName != null && BrandName.contains(newText))
				return true;
		return false;
	}
	
	@Override
	public long getId() {
		return CompanyId;
	}
	
	/**
	 * Falls back to FullName when BrandName is null or empty; FullName is returned as is, even
	 * when it is null.
	 */
	public String getDisplayName() {
		if (!TextUtils.isEmpty(BrandName)) {
			return BrandName;
		} else {
			return FullName;
		}
	}
	
	public boolean canAddPrivateCard() {
		return (CompanyAttributeMask & CompanyAttributeMasks.SelneRiaUserCanAddPrivateCards.getValue()) > 0;
	}
	
	public boolean canAddCompanyCard() {
		return (CompanyAttributeMask & CompanyAttributeMasks.SelneRiaUserCanAddCompanyCards.getValue()) > 0;
	}
	
	public boolean supportsCodeActivation() {
		return (CompanyAttributeMask & CompanyAttributeMasks.SelneRiaCompanySupportsNonMoneyBoxCoupons.getValue()) > 0;
	}

	public boolean supportsMoneyBoxOnlyRents() {
		return (CompanyAttributeMask & CompanyAttributeMasks.SelneRiaCompanySupportsMoneyBoxOnlyRents.getValue()) > 0;
	}

	public boolean supportsNoFeeFuelInfo() {
		return (CompanyAttributeMask & CompanyAttributeMasks.SelneRiaCompanyDisplayFutureReservationStartUsageInfoOnDistanceCostAndFuel.getValue()) > 0;
	}
	
	public boolean supportsPaymentTypeSelectionBeforeObj() {
		return (CompanyAttributeMask & CompanyAttributeMasks.SelneRiaPaymentMethodBeforeObjSelectionInFutureReservationPlanningView.getValue()) > 0;
	}

	public boolean supportsPrivateRent() {
		return (CompanyAttributeMask & CompanyAttributeMasks.SelneRiaCompanySupportsPrivatePayments.getValue()) > 0;
	}

	public boolean supportsCompanyRent() {
		return (CompanyAttributeMask & CompanyAttributeMasks.SelneRiaCompanySupportsCompanyPayments.getValue()) > 0;
	}

	public boolean supportsCorporateRent() {
		return (CompanyAttributeMask & CompanyAttributeMasks.SelneRiaCompanySupportsCorporatePayments.getValue()) > 0;
	}

	public boolean supportsPrivateReservationApproval() {
		return (CompanyAttributeMask & CompanyAttributeMasks.SelneRiaPrivateReservationRequiresApproval.getValue()) > 0;
	}

	public boolean supportsCorporateReservationApproval() {
		return (CompanyAttributeMask & CompanyAttributeMasks.SelneRiaCorporateReservationRequiresApproval.getValue()) > 0;
	}
	
	
	
}
