/*
 * Predicate deciding whether one ClientUserData record passes a filter.
 */
package app.userfilter;

import pl.garbevio.m.comboclientmobile.model.ClientUserData;

public interface UserDataFilter {

    boolean matches(ClientUserData userData);
}
