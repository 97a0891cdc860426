/*
 * Typed ArrayList of ClientBonusData, created empty or as a copy of any collection of them.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.util.ArrayList;
import java.util.Collection;

public class ClientBonusDataList extends ArrayList<ClientBonusData> {
    public ClientBonusDataList() {
        super();
    }

    public ClientBonusDataList(Collection<? extends ClientBonusData> c) {
        super(c);
    }
}
