/*
 * Plain public fields of the user's flags, ids and strings, with two helpers that turn rights
 * flags into the checks callers need.
 */
package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;

/**
 * The logged-in user as the server sends it (ClientStartupData.UserData); a Room entity keyed by
 * UserId.
 */
public class ClientUserData implements Serializable {
    public boolean IsCCMRegisteredUser;
    public boolean HasRightsToModifyObjName;
    public boolean HasRightToSendPossitionCommand;
    public boolean HasRightsToManageAlarms;
    public boolean HasRightsToManageWarnings;
    public boolean HasRightsToViewHistory;
    public boolean HasRightsToReports;
    public boolean HasRightsToComboClientMobileLogin;
    public boolean AccountActive;
    public String UserEmail;
    public String ReportEmail;
    public String UserString;
    public String UserName;
    public String CompanyName;
    /**
     * UserRights.isCompanyUser compares this id with the id it is given.
     */
    public int UserId;
    public int Privilege;
    /**
     * UserRights.isCompanyUser treats any nonzero value here as administrator rights.
     */
    public int AdminPrivilege;
    /**
     * Holds a NavServerType value: 0 Default, 1 Google, 2 OpenStreet.
     */
    public int MapServerType;
    public int MyObjId;
    public int CompanyId;
    public boolean HasRightsToManageMoneyBox;
    public boolean IsSelneRiaServiceman;
    public boolean HasRightsToFinancialData;
    public boolean HasRightsToCreateCorrectionInvoice;
    public boolean IsServiceModuleEnabledForCompany;
    public int AccountLockedReason;
    public String ServerId;

    /**
     * Sending commands depends on the position-command right alone; no other flag is consulted.
     */
    public boolean hasRightsToSendCommands() {
        return HasRightToSendPossitionCommand;
    }

    /**
     * Rules are the alarm and warning rules; either right allows editing them.
     */
    public boolean hasRightsToEditRulesAndInputs() {
        return HasRightsToManageAlarms || HasRightsToManageWarnings;
    }
}
