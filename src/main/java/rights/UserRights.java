package rights;

import app.beacons.SessionManager;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.garbevio.m.comboclientmobile.model.ClientUserData;

/**
 * Rights of the logged-in user, read from the user data of the current session.
 */
public class UserRights {

    /**
     * True when userId is the session's user and that user has administrator rights in the company.
     */
    public static boolean isCompanyUser(int userId) {
        ClientUserData user = SessionManager.getInstance().getUserData();
        return user != null && user.UserId == userId && user.AdminPrivilege != 0;
    }

    /**
     * True when the object belongs to the logged-in user.
     */
    public static boolean canManage(ClientObjDataExtended obj) {
        return obj.isMyObj();
    }
}
