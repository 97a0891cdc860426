/*
 * Login outcomes; LoginResult.isCriticalError treats WrongData, NoPrivileges and
 * CompanyNameRequired as critical.
 */
package pl.garbevio.m.comboclientmobile.model;

public enum ValidateUserResult {
    OK,
    WrongData,
    ServerOrConnectionError,
    NoConfigData,
    CompanyNameRequired,
    NoPrivileges
}
