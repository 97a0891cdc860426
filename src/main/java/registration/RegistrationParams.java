/*
 * Builds registration arguments from user data and two flags; the flags are primitive booleans
 * boxed on the call, so neither can be null.
 */
package registration;

import args.RegistrationArgs;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;

public class RegistrationParams {
    public static RegistrationArgs<SelneRiaUserData, Boolean, Boolean> create(SelneRiaUserData initialData, boolean updateMode, boolean forceDisableEmail) {
        return new RegistrationArgs<>(initialData, updateMode, forceDisableEmail);
    }
}
