/*
 * Holds what a user enters at registration as public mutable fields: login and contact data, a
 * home address, identity and driving-licence details with photo fields, and invoice details. The
 * type is Serializable, so a whole form can go through Java serialization in one piece.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;
import java.util.Date;

/**
 * What a user gives at registration (and edits later as SelneRiaUserData).
 */
public class RegisterData implements Serializable {
    /**
     * Gives the int codes stored in InvoiceType: SingleInvoice is 0 and OneInvoiceAtMonthEnd is 1.
     */
    public enum InvoiceTypes {
        SingleInvoice(0),
        OneInvoiceAtMonthEnd(1);

        private final int value;

        InvoiceTypes(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public String Email;
    public String Password;
    public String Phone;
    public String Name;
    public String Surname;
    public String CompanyName;
    public String AndroidSmsVerificationHash;
    /**
     * A version number, not a flag, so 0 is simply the default of an unset field.
     */
    public int AcceptedTermsOfUseVersion;

    public String Street;
    public String BuildingNumber;
    public String FlatNumber;
    public String City;
    public String Zipcode;
    public String Country;
    public String Nationality;

    public String PESEL;
    public String IdentityCardNumber;
    public String DrivingLicenseNumber;
    public Date DrivingLicenseIssueDate;
    public Date DrivingLicenseExpirationDate;
    public String DrivingLicensePhoto;
    public String DrivingLicensePhoto2;
    /**
     * Each boolean sits beside the matching photo string; both pairs are set independently, so a
     * maintainer must keep them in step.
     */
    public boolean IsDrivingLicensePhoto;
    public boolean IsDrivingLicensePhoto2;
    /**
     * Local files of the licence photos.
     */
    public String DrivingLicencePhotoPath1;
    public String DrivingLicencePhotoPath2;

    public String InvoiceName;
    public String InvoiceNip;
    /**
     * Holds an InvoiceTypes.getValue() code rather than the enum itself.
     */
    public int InvoiceType;
    public String InvoiceStreet;
    public String InvoiceBuildingNumber;
    public String InvoiceFlatNumber;
    public String InvoiceCity;
    public String InvoiceZipcode;
    public String InvoiceCountry;
}
