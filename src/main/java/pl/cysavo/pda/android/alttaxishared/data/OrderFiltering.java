/*
 * Serializable order filter holding sort keys and two flags that select orders by whether they
 * belong to the logged-in user.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import app.beacons.SessionManager;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderFiltering implements Serializable {
    public static enum SortProperty {
        Distance(0),
        Name(1)
        ;

        private int value;

        SortProperty(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Holds SortProperty numbers rather than the enums, and starts with Distance (0) only.
     */
    public ArrayList<Integer> SortProperties = new ArrayList<Integer>() {{
        add(SortProperty.Distance.getValue());
    }};
    public boolean Mine = true;
    public boolean Other = true;

    public boolean matches(ClientServiceOrder order) {
        // Mine keeps the current session user's orders and Other keeps everyone else's. With both
        // flags false, nothing matches.
        if(Mine && order.getUserId() == SessionManager.getInstance().getUserData().UserId)
            return true;
        if(Other && order.getUserId() != SessionManager.getInstance().getUserData().UserId)
            return true;
        return false;
    }
}
