package pl.garbevio.m.comboclientmobile.model;

/**
 * Body of /client/getMyDataChange: what the client holds of objects, groups and companies.
 */
public class GetMyDataChangeParams {
    public GetMyDataChangeParamsObjItem Objs;
    public GetMyDataChangeParamsItem Groups;
    public GetMyDataChangeParamsItem Companies;

    public GetMyDataChangeParams(GetMyDataChangeParamsObjItem objs, GetMyDataChangeParamsItem groups, GetMyDataChangeParamsItem companies) {
        Objs = objs;
        Groups = groups;
        Companies = companies;
    }
}
