package pl.cysavo.pda.android.alttaxishared.params;

/**
 * Body of a contact request; ObjId carries the topic (Topics value) when no object is meant.
 */
public class ContactRequestParams {
    public enum Topics {
        ObjPurchase(1);

        public final int value;

        Topics(int value) {
            this.value = value;
        }
    }

    public int ObjId;
    public String ContactPhone;
    public String ContactEmail;
    public String ContactName;
    public Integer CustomerId;

    public ContactRequestParams(int objId, String contactPhone, String contactEmail, String contactName, Integer customerId) {
        ObjId = objId;
        ContactPhone = contactPhone;
        ContactEmail = contactEmail;
        ContactName = contactName;
        CustomerId = customerId;
    }
}
