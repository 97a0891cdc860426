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

        // The id is a sum of the type letter's char code and three lengths. For example, 'P' (80)
        // + 5 + 4 + 10 gives 99. Payers with equal lengths share an id.
        return BuyerDataType + InvoicePayerDescriptorId.length() + (Name != null ? Name.length() : 0) + (NIP != null ? NIP.length() : 0);
    }

    @Override
    public String toString() {
        return Name;
    }

    @Override
    public boolean meetsCondition(CharSequence constraint) {
        return InvoicePayerDescriptorId.toUpperCase().contains(constraint.toString().toUpperCase());
    }

    public boolean isNoInvoice() {

        return BuyerDataType == 'W';
    }

    public boolean isPrivate() {

        // 'W' (no invoice) also counts as private.
        return BuyerDataType == 'P' || isNoInvoice();
    }
}
