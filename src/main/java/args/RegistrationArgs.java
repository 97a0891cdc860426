package args;

import java.io.Serializable;

/**
 * What RegistrationActivity starts with: the data to fill the form with, whether an existing
 * account is being updated, and whether the e-mail field is locked.
 */
public class RegistrationArgs<D, U, F> implements Serializable {
    private final D initialData;
    private final U updateMode;
    private final F forceDisableEmail;

    public RegistrationArgs(D initialData, U updateMode, F forceDisableEmail) {
        this.initialData = initialData;
        this.updateMode = updateMode;
        this.forceDisableEmail = forceDisableEmail;
    }

    public D getInitialData() {
        return initialData;
    }

    public U isUpdateMode() {
        return updateMode;
    }

    public F isForceDisableEmail() {
        return forceDisableEmail;
    }
}
