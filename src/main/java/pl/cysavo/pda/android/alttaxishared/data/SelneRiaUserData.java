/*
 * User account profile that builds on RegisterData. It adds ids, a discount, reservation limits,
 * the account acceptance status, agreement and promo data, and terms of use. Its predicates
 * compare AccountAccepted with AccountAcceptanceStatus codes, detect the demo login and treat
 * missing agreement or terms data as accepted. DataType lists bit flags naming parts of the
 * profile.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import app.base2.BaseApplication;

import java.util.ArrayList;
import java.util.Locale;

import pl.garbevio.m.comboclientmobile.model.TermsOfUseData;
import pl.cysavo.reflect.FieldCopier;

public class SelneRiaUserData extends RegisterData {

    public int UserId;

    public int UserGroupId;

    public int CompanyId;

    public int Discount;

    public int MinReservationDuration;

    public int MaxReservationDuration;
    /**
     * Defaults to Integer.MAX_VALUE, so the count is unbounded unless the field is overwritten.
     */
    public int MaxReservationCount = Integer.MAX_VALUE;

    public int MinReservationStopDate;
    public int MaxReservationStopDate;

    /**
     * Defaults to 30 when not overwritten.
     */
    public int MaxCarSharingReservationDuration = 30;

    public int ReservationType;

    public int AccountAccepted;

    public boolean IsOneInvoiceAtMonthEndSupported;

    public String VehiclesSaleURL = "https://carsharing.example/sprzedaz";

    public boolean IsInactive;

    public String Culture;

    public AgreementsDataList AgreementsDataList;

    public CompanyAgreementsList CompanyAgreementsList;

    public PromoData PromoData;

    public TermsOfUseData TermsOfUseData;

    public boolean UserEmailVerified;

    /**
     * True only when Email equals the User of the application's demo login model. A null model or
     * a null Email gives false. createDemoLoginModel is called twice, once for the null check and
     * once for the comparison.
     */
    public boolean isDemo() {

        BaseApplication application = BaseApplication.getInstance2();

        if (application.createDemoLoginModel() == null)
            return false;

        if (Email == null)
            return false;

        if (Email.equals(application.createDemoLoginModel().User))
            return true;

        return false;
    }

    public boolean isAccountPending() {

        return AccountAccepted == AccountAcceptanceStatus.Pending.getValue();
    }

    public boolean isAccountPendingAfterAccepted() {
        return AccountAccepted == AccountAcceptanceStatus.PendingAfterAccepted.getValue();
    }

    public boolean isAccountPendingAfterRejected() {
        return AccountAccepted == AccountAcceptanceStatus.PendingAfterRejected.getValue();
    }

    public boolean isAccountAccepted() {
        return AccountAccepted == AccountAcceptanceStatus.Accepted.getValue();
    }

    public boolean isAccountRejected() {
        return AccountAccepted == AccountAcceptanceStatus.Rejected.getValue();
    }

    /**
     * With the list present and the company listed, the answer comes from isRequiredAccepted on
     * that company's data, restricted to the requested agreement types.
     */
    public boolean isMyCompanyAgreementsDataAccepted(ArrayList<Agreement.AgreementType> requestedAgreementTypeList) {

        // Gdy nie znamy umow pracodawcy, zwracamy true.

        return (AgreementsDataList == null)
                || !AgreementsDataList.containsCompany(CompanyId)
                || AgreementsDataList.getCompanyAgreementsData(CompanyId).isRequiredAccepted(requestedAgreementTypeList);
    }

    public boolean isTermsOfUseAccepted() {

        // Missing terms data counts as accepted, while getRulesUrl then gives null and
        // hasRulesUrlDefined gives false.
        return (TermsOfUseData == null) || TermsOfUseData.IsAccepted;
    }

    public String getRulesUrl() {
        return TermsOfUseData != null ? TermsOfUseData.getRulesUrl() : null;
    }

    public boolean hasRulesUrlDefined() {
        return TermsOfUseData != null && TermsOfUseData.hasRulesUrlDefined();
    }

    // -----=====| CONSTRUCTORS |=====------------------------------------------

    public SelneRiaUserData() {

        // Culture defaults to the language code of the device's default locale, for example "pl".
        Culture = Locale.getDefault().getLanguage();
    }

    public SelneRiaUserData(String androidSmsVerificationHash) {

        // this() runs first, so Culture is set as in the plain constructor; the hash field is
        // inherited from RegisterData.
        this();
        AndroidSmsVerificationHash = androidSmsVerificationHash;
    }

    public SelneRiaUserData(SelneRiaUserData userData) {

        // Does not call this(), so Culture and the field initializers' defaults are replaced by
        // whatever FieldCopier copies from the source; getClass() passes the runtime class of the
        // new object.
        FieldCopier.copyFields(userData, this, getClass());
    }

    @Override
    public String toString() {
        // Null parts print as "null".
        return Email + ", " + Name + " " + Surname;
    }

    // -----=====| INNER TYPES |=====-------------------------------------------

    public enum DataType {

        /**
         * Each value is a distinct power of two, so several can be OR-ed into one long mask, for
         * example Basic | Invoice = 1 | 4 = 5.
         */
        Basic(1),
        DriverLicenseData(2),
        Invoice(4),
        Password(8),
        @Deprecated Agreements(16),
        CompanyAgreements(32),
        DriverLicensePhoto(64),
        UserGroup(128),
        AccountPrivileges(256),
        Address(512),
        PESEL(1024),
        SubCompany(2048),
        IdentityCardData(4096),
        Nationality(8192);
        private long value;

        DataType(long value) {

            this.value = value;
        }

        public long getValue() {

            return value;
        }
    }

    /**
     * Codes for AccountAccepted, read by the isAccount-methods; a code outside 0 to 4 makes all of
     * them false.
     */
    public enum AccountAcceptanceStatus {

        Pending(0),
        Accepted(1),
        Rejected(2),
        PendingAfterAccepted(3),
        PendingAfterRejected(4);

        private int value;

        AccountAcceptanceStatus(int value) {

            this.value = value;
        }

        public int getValue() {

            return value;
        }
    }
}
