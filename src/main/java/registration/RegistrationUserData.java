/*
 * Same construction as RegistrationParams.create, but the flags are boxed Boolean parameters and
 * so may be passed as null.
 */
package registration;

import args.RegistrationArgs;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;

public class RegistrationUserData {
    public static RegistrationArgs<SelneRiaUserData, Boolean, Boolean> from(SelneRiaUserData userData, Boolean updateMode, Boolean forceDisableEmail) {
        return new RegistrationArgs<>(userData, updateMode, forceDisableEmail);
    }
}
