/*
 * Carries the data delivered at client startup, from token and user data to version limits and map
 * URLs, and can be duplicated from another instance.
 */
package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pl.cysavo.reflect.FieldCopier;

public class ClientStartupData implements Serializable {

    public String Token;
    public ClientUserData UserData;
    public ArrayList<BravaRaData> LastObjRecDataList;
    public GetMyDataChangeResponse MyDataChange;
    public String AdditionalData;
    public String ExtendedData;
    public String MinAllowedVersion;
    public String MaxWarningVersion;
    public ClientInfoCollectionData ClientInfoCollection;
    public List<String> MapURLs;

    public ClientStartupData(ClientStartupData s) {
        // How deeply each field is copied is decided by FieldCopier, not here.
        FieldCopier.copyFields(s, this, ClientStartupData.class);
    }


    /**
     * Leaves every field null, since all of them are references.
     */
    public ClientStartupData() {

    }
}
