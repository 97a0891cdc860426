/*
 * Keeps the client's cached state: user data, startup parameters, group and company lists, and
 * objects keyed by ObjId. update applies a server change response: it drops deleted objects,
 * inserts or replaces changed ones, and merges group and company changes in place. It then
 * refreshes every cached object whose group or company changed and reports all of this in a
 * ComboDataObjChanges. setUserData must be called before update, because update compares each
 * changed object's ObjId with the user's own.
 */
package pl.cysavo.pda.android.shared.data;

import android.util.Log;

import json.JsonHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyData;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyDataList;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleGroupData;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleGroupDataList;
import pl.garbevio.m.comboclientmobile.model.ClientUserData;
import pl.garbevio.m.comboclientmobile.model.ComboStartupParams;
import pl.garbevio.m.comboclientmobile.model.GetMyDataChangeResponse;

public class ComboDataSource implements Serializable {
    private ClientUserData UserData;
    private ClientSimpleCompanyDataList companies;
    private ClientSimpleGroupDataList groups;
    private ComboStartupParams comboStartupParams;

    /**
     * Keyed by ObjId, so an object id appears at most once. Insertion order is not kept.
     */
    private HashMap<Integer, ClientObjDataExtended> objs;

    public ComboDataSource() {
        comboStartupParams = new ComboStartupParams();
        objs = new HashMap<Integer, ClientObjDataExtended>();
        groups = new ClientSimpleGroupDataList();
        companies = new ClientSimpleCompanyDataList();
    }

    /**
     * Builds wrappers, flagging one as the user's own object when its ObjId matches
     * userData.MyObjId, then sorts them by name ignoring case. Null data gives an empty list, and
     * userData is only read when data has entries.
     */
    private ArrayList<ClientObjDataExtended> createObjExtended(ArrayList<ClientObjData> data, ClientUserData userData) {
        ArrayList<ClientObjDataExtended> clientObjsExtended = new ArrayList<ClientObjDataExtended>();
        long startTime = System.currentTimeMillis();
        if(data != null) {
            for (ClientObjData clientObjData : data) {
                clientObjsExtended.add(new ClientObjDataExtended(clientObjData, userData.MyObjId == clientObjData.ObjId));
            }
        }
        Log.i("[Performance]", "Creating: "+ Long.toString(System.currentTimeMillis() - startTime) + " ms");

        long startTime2 = System.currentTimeMillis();
        Collections.sort(clientObjsExtended, new Comparator<ClientObjDataExtended>() {
            @Override
            public int compare(ClientObjDataExtended item1, ClientObjDataExtended item2) {
                return item1.getName(null).compareToIgnoreCase(item2.getName(null));
            }
        });

        Log.i("[Performance]", "Sorting: "+ Long.toString(System.currentTimeMillis() - startTime2) + " ms");

        long startTime3 = System.currentTimeMillis();
        Log.i("[Performance]", "HashMap: "+ Long.toString(System.currentTimeMillis() - startTime3) + " ms");

        return clientObjsExtended;
    }

    /**
     * Replaces the whole cache. If two entries share an ObjId, the later one wins.
     */
    public void setObjs(ClientObjDataExtendedList objs) {
        this.objs.clear();
        for(ClientObjDataExtended clientObjDataExtended : objs)
            updateObj(clientObjDataExtended);
    }

    /**
     * Mutates the response: matched entries are removed from ChangedGroups and ChangedCompanies,
     * so the response should not be reused afterwards. ChangedObjs must be non-null.
     */
    @SuppressWarnings({"unchecked"})
    public ComboDataObjChanges update(GetMyDataChangeResponse myDataChange) {
        ComboDataObjChanges objChanges = new ComboDataObjChanges();

        ArrayList<ClientSimpleGroupData> groupChanges = new ArrayList<>();
        ArrayList<ClientSimpleCompanyData> companiesChanges = new ArrayList<>();

        // Updating cached and changed objs
        if(myDataChange.DeletedObjIds != null) {
            for(int objId : myDataChange.DeletedObjIds) {
                objs.remove(objId);
            }
        }

        for(ClientObjData clientObjData : myDataChange.ChangedObjs) {
            ClientObjDataExtended clientObjToAdd = new ClientObjDataExtended(clientObjData, UserData.MyObjId == clientObjData.ObjId);
            // An id that is already cached counts as changed only. A new id counts as both added
            // and changed.
            if(objs.containsKey(clientObjData.ObjId)) {
                objs.remove(clientObjData.ObjId);
            } else {
                objChanges.addedObjs.add(clientObjToAdd);
            }
            objs.put(clientObjData.ObjId, clientObjToAdd);
            objChanges.changedObjs.add(clientObjToAdd);

            objChanges.anythingChanged = true;
        }
        // A static flag shared by all objects and recomputed on each update: 199 cached objects
        // give false, 200 give true.
        ClientObjDataExtended.supportsDynamicMapActions = objs.size() >= 200;

        // Updating cached and changed second data
        if((myDataChange.ChangedGroups != null && myDataChange.ChangedGroups.size() > 0)
                || (myDataChange.DeletedGroupIds != null && myDataChange.DeletedGroupIds.size() > 0)) {
            // Uses an index loop rather than for-each because entries are removed and replaced in
            // place while the list is walked.
            for(int i = 0; i < groups.size(); i++) {
                if(myDataChange.DeletedGroupIds == null || !myDataChange.DeletedGroupIds.contains(groups.get(i).GroupId)) {
                    if (myDataChange.ChangedGroups == null)
                        continue;
                    for (ClientSimpleGroupData changedGroupData : myDataChange.ChangedGroups)
                        if (changedGroupData.GroupId == groups.get(i).GroupId) {
                            groups.remove(i);
                            // Re-inserting at the same index keeps existing groups in their list
                            // order.
                            groups.add(i, changedGroupData);

                            groupChanges.add(changedGroupData);
                            // Removing the match leaves only unknown groups in ChangedGroups for
                            // the append below. The break right after it stops the for-each from
                            // touching the modified list again, which would throw
                            // ConcurrentModificationException.
                            myDataChange.ChangedGroups.remove(changedGroupData);
                            objChanges.anythingChanged = true;
                            break;
                        }
                } else {
                    groups.remove(i);
                    // Steps back so the element shifted into slot i is not skipped. For example,
                    // deleting index 2 of 5 moves the old index 3 to 2, which the next pass then
                    // checks.
                    i--;

                    objChanges.anythingChanged = true;
                }
            }

            // Anything that survived the matching above had no existing GroupId, so it is appended
            // as a new group.
            if(myDataChange.ChangedGroups != null)
                for(ClientSimpleGroupData newGroupData : myDataChange.ChangedGroups) {
                    groups.add(newGroupData);
                    groupChanges.add(newGroupData);
                    objChanges.anythingChanged = true;
                }
        }

        if((myDataChange.ChangedCompanies != null && myDataChange.ChangedCompanies.size() > 0)
                || (myDataChange.DeletedCompanyIds != null && myDataChange.DeletedCompanyIds.size() > 0)) {
            // Applies the same merge as for groups to companies, matched by CompanyId.
            for(int i = 0; i < companies.size(); i++) {
                if(myDataChange.DeletedCompanyIds == null || !myDataChange.DeletedCompanyIds.contains(companies.get(i).CompanyId)) {
                    if (myDataChange.ChangedCompanies == null)
                        continue;
                    for (ClientSimpleCompanyData clientSimpleCompanyData : myDataChange.ChangedCompanies) {
                        if (clientSimpleCompanyData.CompanyId == companies.get(i).CompanyId) {
                            companies.remove(i);
                            companies.add(i, clientSimpleCompanyData);

                            companiesChanges.add(clientSimpleCompanyData);
                            myDataChange.ChangedCompanies.remove(clientSimpleCompanyData);
                            objChanges.anythingChanged = true;
                            break;
                        }
                    }
                } else {
                    companies.remove(i);
                    i--;

                    objChanges.anythingChanged = true;
                }
            }

            if(myDataChange.ChangedCompanies != null)
                for(ClientSimpleCompanyData clientSimpleCompanyData : myDataChange.ChangedCompanies) {
                    companies.add(clientSimpleCompanyData);
                    companiesChanges.add(clientSimpleCompanyData);
                    objChanges.anythingChanged = true;
                }
        }

        // Refreshes objects in a changed or new group or company against the merged lists. It
        // scans every cached object once per changed entry, so the cost grows with changed groups
        // times objects.
        for(ClientSimpleGroupData group : groupChanges) {
            for(ClientObjDataExtended obj : objs.values())
                if (obj.GroupId == group.GroupId) {
                    obj.updateBy(companies, groups);
                    // The contains check keeps an object listed only once, even when both its
                    // group and its company changed or it was already changed directly.
                    if(!objChanges.changedObjs.contains(obj)) {
                        objChanges.changedObjs.add(obj);
                    }
                }
        }

        for(ClientSimpleCompanyData company : companiesChanges) {
            for(ClientObjDataExtended obj : objs.values()) {
                if (obj.CompanyId == company.CompanyId) {
                    obj.updateBy(companies, groups);
                    if (!objChanges.changedObjs.contains(obj)) {
                        objChanges.changedObjs.add(obj);
                    }
                }
            }
        }

        return objChanges;
    }

    /**
     * Replaces any cached entry with the same ObjId.
     */
    public void updateObj(ClientObjDataExtended clientObjDataExtended) {
        objs.remove(clientObjDataExtended.ObjId);
        objs.put(clientObjDataExtended.ObjId, clientObjDataExtended);
    }

    // Deep copy through a JSON round trip
    public static ComboDataSource from(ComboDataSource source) {
        return JsonHelper.fromJson(JsonHelper.toJson(source), source.getClass());
    }

    public ComboStartupParams getComboStartupParams() {
        return comboStartupParams;
    }

    /**
     * Returns the live list held here, so edits made by callers affect later merges in update.
     */
    public ClientSimpleCompanyDataList getCompanies() {
        return companies;
    }

    public ClientSimpleGroupDataList getGroups() {
        return groups;
    }

    public ClientObjDataExtended getObj(int objId) {
        return objs.get(objId);
    }

    /**
     * Returns a fresh list of the keys, so changing it does not touch the cache. The order follows
     * the HashMap and is unspecified.
     */
    public ArrayList<Integer> getObjIds() {
        return new ArrayList<>(objs.keySet());
    }

    public ClientObjDataExtendedList getObjs() {
        return new ClientObjDataExtendedList(objs.values());
    }

    public ClientUserData getUserData() {
        return UserData;
    }

    public void setComboStartupParams(ComboStartupParams comboStartupParams) {
        this.comboStartupParams = comboStartupParams;
    }

    public void setCompanies(ClientSimpleCompanyDataList companies) {
        this.companies = companies;
    }

    public void setGroups(ClientSimpleGroupDataList groups) {
        this.groups = groups;
    }

    public void setUserData(ClientUserData userData) {
        UserData = userData;
    }
}
