package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Changes of the user's objects, groups and companies since the hashes sent in
 * GetMyDataChangeParams. Each *ChangeStatus holds a Status value.
 */
public class GetMyDataChangeResponse implements Serializable {
    public enum Status {
        Ok(0),
        InvalidHash(1);

        private final int value;

        Status(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public ArrayList<ClientObjData> ChangedObjs = new ArrayList<>();
    public ArrayList<Integer> DeletedObjIds;
    public int ObjChangeStatus;
    public ArrayList<ClientSimpleGroupData> ChangedGroups;
    public ArrayList<Integer> DeletedGroupIds;
    public int GroupChangeStatus;
    public ArrayList<ClientSimpleCompanyData> ChangedCompanies;
    public ArrayList<Integer> DeletedCompanyIds;
    public int CompanyChangeStatus;
}
