/*
 * Invoice buyer data shown in a filterable list. It can be filled from the invoice fields of a
 * RegisterData. BuyerDataType is a single letter that decides whether the payer is private or
 * needs no invoice.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import app.async.ListItem;

import java.io.Serializable;

public class ClientInvoicePayer implements Serializable, ListItem {

    public String InvoicePayerDescriptorId;
    public char BuyerDataType;

    public String Name;
    public String NIP;
    public int InvoiceType;
    public String Country;
    public String City;
    public String Address;
    public String ZipCode;
    public String Street;
    public String BuildingNumber;
    public String FlatNumber;

    public ClientInvoicePayer() {

    }

    /**
     * Copies only the invoice fields, so Address, InvoicePayerDescriptorId and BuyerDataType keep
     * their defaults (null, null and the zero char); InvoicePayerDescriptorId must be set before
     * getId or meetsCondition, which dereference it without a check.
     */
    public ClientInvoicePayer(RegisterData registerData) {

        Name = registerData.InvoiceName;
        NIP = registerData.InvoiceNip;
        InvoiceType = registerData.InvoiceType;
        Country = registerData.InvoiceCountry;
        City = registerData.InvoiceCity;
        ZipCode = registerData.InvoiceZipcode;
        Street = registerData.InvoiceStreet;
        BuildingNumber = registerData.InvoiceBuildingNumber;
        FlatNumber = registerData.InvoiceFlatNumber;
    }

    @Override
    public long getId() {

        // The id combines the type letter's char code with the hash codes of the descriptor,
        // name and tax id.
        long id = BuyerDataType;
        // Each step multiplies the running value by 1000003 before adding the next hash, so equal
        // parts in different positions give different ids; long overflow wraps silently, and a
        // null Name or NIP adds 0.
        id = id * 1000003L + InvoicePayerDescriptorId.hashCode();
        id = id * 1000003L + (Name != null ? Name.hashCode() : 0);
        id = id * 1000003L + (NIP != null ? NIP.hashCode() : 0);
        return id;
    }

    @Override
    public String toString() {
        return Name;
    }

    @Override
    public boolean meetsCondition(CharSequence constraint) {
        // Filters on the descriptor id, not on Name, ignoring case through upper-casing both
        // sides.
        return InvoicePayerDescriptorId.toUpperCase().contains(constraint.toString().toUpperCase());
    }

    public boolean isNoInvoice() {

        return BuyerDataType == 'W';
    }

    public boolean isPrivate() {

        // A payer with no invoice ('W') also counts as private, so this is true for 'P' and 'W'.
        return BuyerDataType == 'P' || isNoInvoice();
    }
}
