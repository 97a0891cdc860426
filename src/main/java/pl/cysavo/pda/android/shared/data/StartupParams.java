/*
 * Holds the fields serialised into the login body. The constructor turns the Modes value into its
 * int, so Mode is 0 for Standard and 1 for Simple, and stores the object, group and company lists
 * exactly as given, without copying or checking them.
 */
package pl.cysavo.pda.android.shared.data;

import java.util.ArrayList;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyData;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleGroupData;

/**
 * Body of the login (loginExtended/loginExtended2): Mode holds a Modes value; in Standard mode
 * the cached objects, groups and companies go along.
 */
public class StartupParams {
    /**
     * Each constant keeps the number that goes into the body, read through getValue.
     */
    public enum Modes {
        Standard(0),
        Simple(1);

        private final int value;

        Modes(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public int Mode;
    public int ClientType;
    public String ClientVersion;
    public ArrayList<ClientObjData> Objs;
    public ArrayList<ClientSimpleGroupData> Groups;
    public ArrayList<ClientSimpleCompanyData> Companies;

    public StartupParams(Modes mode, int clientType, String clientVersion, ArrayList<ClientObjData> objs,
                         ArrayList<ClientSimpleGroupData> groups, ArrayList<ClientSimpleCompanyData> companies) {
        // mode must not be null, since getValue is called on it.
        Mode = mode.getValue();
        ClientType = clientType;
        ClientVersion = clientVersion;
        // Stored by reference, so changing these lists before the body is sent changes what is
        // sent.
        Objs = objs;
        Groups = groups;
        Companies = companies;
    }
}
