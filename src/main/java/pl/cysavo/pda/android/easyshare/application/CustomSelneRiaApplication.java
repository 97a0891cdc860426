/*
 * Configures the shared application base for this build. Vehicles in group 1602 get their own
 * list, direction and marker icons, picked by selection or service-inactive state. Other groups
 * fall back to the base class or to generic map icons. The remaining overrides return fixed
 * answers to the base application's feature queries, and also supply the contact screen class, the
 * My Account entry point and the pattern returned by getEmailPattern.
 */
package pl.cysavo.pda.android.easyshare.application;

import app.login.BaseContactActivity;

import android.app.Activity;

import app.base2.BaseApplication;

import pl.cysavo.pda.android.alttaxishared.activities.MyAccountActivity;
import pl.cysavo.pda.android.easyshare.R;
import pl.cysavo.pda.android.easyshare.activities.CustomContactActivity;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;

public final class CustomSelneRiaApplication extends BaseApplication {
    @Override
    public int getListItemIconRes(ClientObjDataExtended clientObjDataExtended) {
        // Example: GroupId 1602 and selected gives corolla_reserved_selected, and GroupId 1601
        // defers to the base class whatever its selection.
        return (clientObjDataExtended.GroupId != 1602) ? super.getListItemIconRes(clientObjDataExtended) :  (clientObjDataExtended.isSelected() ? R.drawable.corolla_reserved_selected : R.drawable.corolla_reserved);

    }

    @Override
    public int getDirectionIcon(ClientObjDataExtended clientObjDataExtended) {

        // Unlike the list icon, other groups get map_vehicle directly rather than the base class
        // result, and group 1602 is chosen by service-inactive state, not by selection.
        return (clientObjDataExtended.GroupId != 1602) ? R.drawable.map_vehicle :  (clientObjDataExtended.isInactiveForService() ? R.drawable.corolla_inactive : R.drawable.corolla);
    }

    @Override
    public int getObjMarkerRes(ClientObjDataExtended clientObjDataExtended) {
        // Group 1602 markers use the rented images, while its list icons use the reserved images.
        return (clientObjDataExtended.GroupId != 1602) ? super.getObjMarkerRes(clientObjDataExtended) :  (clientObjDataExtended.isSelected() ? R.drawable.corolla_rented_selected : R.drawable.corolla_rented);

    }

    @Override
    public boolean requiresDocumentCheck() {
        return false;
    }

    @Override
    public boolean requiresPhoneVerification() {
        return true;
    }

    @Override
    protected String getEmailPattern() {
        return "^https?:\\/\\/(?:www\\.)?carrental\\.example(?:[\\?\\/].*)?$";
    }

    @Override
    protected Class<? extends BaseContactActivity> getContactActivityClass() {
        return CustomContactActivity.class;
    }

    @Override
    public boolean isPushEnabled() {
        return false;
    }

    @Override
    public boolean usesNativeMap() {
        return true;
    }

    @Override
    public int getDirectionIconAlt(ClientObjDataExtended clientObjDataExtended) {

        // Applies to every group, with no 1602 special case, unlike getDirectionIcon.
        return clientObjDataExtended.isSelected() ? R.drawable.selected_map_vehicle : R.drawable.map_vehicle;
    }

    @Override
    public void openMyAccount(Activity activity, Integer startPosition, Integer endPosition) {
        // Start and end positions are boxed Integers, so null can pass through to
        // MyAccountActivity.start unchanged.
        MyAccountActivity.start(activity, startPosition, endPosition);
    }

    @Override
    public boolean allowsRefund() {
        return false;
    }

    @Override
    public boolean allowsTimeExtension() {
        return true;
    }

    @Override
    public boolean usesTestServer() {
        return true;
    }

    @Override
    public boolean isDebugBuild() {
        return false;
    }
}
