/*
 * Names the company attribute flags, each a single distinct bit from 0x00000001 up to 0x40000000,
 * so any set of them can be OR-ed into one int mask and tested with &. The 31 constants fill every
 * bit of a positive int, leaving only the sign bit.
 */
package pl.garbevio.m.comboclientmobile.model;

public enum CompanyAttributeMasks {
    SelneRiaUserlessCompany(0x00000001),
    SelneRiaCanRemoveFutureReservation(0x00000002),
    SelneRiaDisregardCheckGpsPositionValidityInStopRent(0x00000004),
    SelneRiaCorporateReservationRequiresApproval(0x00000008),
    UserNameInPasswordForbidden(0x00000010),
    SelneRiaHideCostsInFutureReservationPlanningView(0x00000020),
    SelneRiaSkipReservationInitialPayment(0x00000040),
    SelneRiaDisplayUserNamesForCompanyReservationInFutureReservationPlanningView(0x00000080),
    SelneRiaPaymentMethodBeforeObjSelectionInFutureReservationPlanningView(0x00000100),
    SelneRiaCompanySupportsPrivatePayments(0x00000200),
    SelneRiaCompanySupportsCompanyPayments(0x00000400),
    SelneRiaCompanySupportsCorporatePayments(0x00000800),
    SelneRiaUserCanAddPrivateCards(0x00001000),
    SelneRiaUserCanAddCompanyCards(0x00002000),
    SelneRiaCompanySupportsNonMoneyBoxCoupons(0x00004000),
    SelneRiaCompanyDisplayFutureReservationStartUsageInfoOnDistanceCostAndFuel(0x00008000),
    SelneRiaCompanySupportsWithoutInvoiceBuyerDataType(0x00010000),
    SelneRiaCompanySupportsMoneyBoxOnlyRents(0x00020000), // only with moneybox money payments
    SelneRiaESBCompany(0x00040000),
    SelneRiaUsePhoneNumberAsUsername(0x00080000),
    SelneRiaCompanyUsersBlocked(0x00100000),
    SelneRiaDisregardCheckGpsPositionValidityInStopRentForSlaveItems(0x00200000),
    SetPrivateDataHiddenForPrivate(0x00400000),
    SelneRiaDrivingLicensePhotoNotRequiredForRents(0x00800000),
    SelneRiaRegistrationUsingMobileApplicationNotAllowed(0x01000000),
    SelneRiaCompanyOnlyWithoutInvoiceBuyerDataType(0x02000000),
    SelneRiaFreeCardRegistration(0x04000000),
    SelneRiaShareFleetCompany(0x08000000),
    SentGeoCompany(0x10000000),
    ETollCompany(0x20000000),
    SelneRiaPrivateReservationRequiresApproval(0x40000000);

    /**
     * The constant's bit, fixed when the constant is built and never changed.
     */
    private int value;

    CompanyAttributeMasks(int value) {
        this.value=value;
    }

    /**
     * Returns the raw bit, e.g. 0x00000200 for SelneRiaCompanySupportsPrivatePayments; combine
     * several with | and test a company mask with (mask & getValue()) != 0.
     */
    public int getValue() {
        return this.value;
    }
}
