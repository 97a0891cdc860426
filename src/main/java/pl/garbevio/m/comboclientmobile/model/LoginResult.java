package pl.garbevio.m.comboclientmobile.model;

public class LoginResult {
    public Boolean LoginOK = false;
    public ValidateUserResult ResultType;
    public ClientStartupData clientStartupData;

    /**
     * True when the server rejected the user or its data; connection failures (and a config that
     * could not be loaded) are not critical, so cached data may still be used.
     */
    public boolean isCriticalError() {
        return ResultType == ValidateUserResult.WrongData
                || ResultType == ValidateUserResult.NoPrivileges
                || ResultType == ValidateUserResult.CompanyNameRequired;
    }
}
