/*
 * List of ClientPaymentData with finders that scan in list order and return the first entry of a
 * kind. It adds typed overloads of contains, indexOf, lastIndexOf, remove and size. The
 * Object-typed overrides are final and pass through those overloads to ArrayList, and any argument
 * that is not a ClientPaymentData gets the not-found result without a search.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.util.ArrayList;
import java.util.List;

public final class ClientPaymentDataList
        extends ArrayList<ClientPaymentData> {

    /**
     * Returns on the first company card; an empty list gives false.
     */
    public final boolean containsCompanyCard() {

        for (ClientPaymentData data : this) {
            if (data.isCompany()) {
                return true;
            }
        }

        return false;
    }

    public final boolean containsPrivateCard() {

        return getPrivateCard() != null;
    }

    public final boolean containsVirtualCorporateCard() {

        return getVirtualCorporateCard() != null;
    }

    /**
     * When several personal cards exist, the earliest in the list wins; null when there is none.
     */
    public final ClientPaymentData getPrivateCard() {

        for (ClientPaymentData data : this) {
            if (data.isPersonal()) {
                return data;
            }
        }

        return null;
    }

    public final ClientPaymentData getVirtualCorporateCard() {

        for (ClientPaymentData data : this) {
            if (data.isVirtualCorporate()) {
                return data;
            }
        }

        return null;
    }

    /**
     * Like the other finders, returns the first virtual-service entry in list order, or null.
     */
    public final ClientPaymentData getVirtualServiceCard() {

        for (ClientPaymentData data : this) {
            if (data.isVirtualService()) {
                return data;
            }
        }

        return null;
    }

    public final ClientPaymentData getVirtualNonServiceCard() {

        for (ClientPaymentData data : this) {
            if (data.isVirtualNonService()) {
                return data;
            }
        }

        return null;
    }

    public boolean contains(ClientPaymentData element) {

        return super.contains(element);
    }

    @Override
    public final boolean contains(Object element) {

        // A null or foreign argument fails the instanceof test and gives false at once; the cast
        // then picks the typed overload, which calls super and so cannot recurse.
        return !(element instanceof ClientPaymentData) ? false : this.contains((ClientPaymentData) element);
    }

    public int indexOf(ClientPaymentData element) {

        return super.indexOf(element);
    }

    @Override
    public final int indexOf(Object element) {

        // A non-ClientPaymentData argument, including null, gives -1 without a search.
        return !(element instanceof ClientPaymentData) ? -1 : this.indexOf((ClientPaymentData) element);
    }

    public int lastIndexOf(ClientPaymentData element) {

        return super.lastIndexOf(element);
    }

    @Override
    public final int lastIndexOf(Object element) {

        return !(element instanceof ClientPaymentData) ? -1 : this.lastIndexOf((ClientPaymentData) element);
    }

    /**
     * Positional removal goes through super.remove(index), so remove(int) can delegate here
     * without calling itself.
     */
    public ClientPaymentData removeAt(int index) {

        return super.remove(index);
    }

    public boolean remove(ClientPaymentData element) {

        return super.remove(element);
    }

    @Override
    public final boolean remove(Object element) {

        return !(element instanceof ClientPaymentData) ? false : this.remove((ClientPaymentData) element);
    }

    /**
     * Java picks this for an int argument; a boxed Integer picks remove(Object) instead and gives
     * false, because it is not a ClientPaymentData.
     */
    public final ClientPaymentData remove(int index) {

        return this.removeAt(index);
    }

    public int getSize() {

        return super.size();
    }

    /**
     * getSize reads super.size(), so this final override does not loop back into itself.
     */
    @Override
    public final int size() {

        return this.getSize();
    }

    /**
     * Starts empty, then copies the given elements in order; a null collection throws from addAll.
     */
    public ClientPaymentDataList(List<? extends ClientPaymentData> collection) {

        this();
        this.addAll(collection);
    }

    public ClientPaymentDataList() {

        super();
    }
}
