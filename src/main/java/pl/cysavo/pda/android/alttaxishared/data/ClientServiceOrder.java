/*
 * Wraps a ServiceOrder with the ClientObjDataExtended it concerns, so it can act as a map marker
 * and as a list item. Position and name come from the object; id, status, problems, photos and
 * texts come from the order. The marker icon and z-order depend on the inherited isSelected flag
 * and on the order status. The activate and inactivate setters write into the wrapped order, so
 * every holder of that order sees the change.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

import app.res.DrawableIds;

import app.async.ListItem;

import java.io.Serializable;
import java.util.ArrayList;

import pl.cysavo.map.data.BaseMapMarker;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import app.bitmap.ResourceCache;

public class ClientServiceOrder extends BaseMapMarker implements ListItem, Serializable {

    /**
     * Neither reference is null-checked, and getId, getName, getPosition and the status checks
     * dereference them, so both must be non-null.
     */
    private ServiceOrder order;
    private ClientObjDataExtended obj;
    /**
     * Stays null until setCurrentRentForObj is called; the constructor never sets it.
     */
    private RentData CurrentRentForObj;

    // -----=====| CONSTRUCTORS |=====------------------------------------------

    public ClientServiceOrder(ServiceOrder serviceOrder, ClientObjDataExtended obj) {

        order = serviceOrder;
        this.obj = obj;
    }

    // -----=====| PUBLIC METHODS |=====----------------------------------------

    public ClientObjDataExtended getObj() {

        return obj;
    }

    public RentData getCurrentRentForObj() {

        return CurrentRentForObj;
    }

    public int getUserId() {

        return order.getServiceManId();
    }

    /**
     * Builds a new list without problems whose status is DoesNotExist; it is empty when the order
     * has no problem list. The loop variable is typed as ServiceObject, and the cast returns each
     * element to the list's own element type.
     */
    public ArrayList<ServiceProblem> getExistingProblemsOnly() {

        ArrayList<ServiceProblem> result = new ArrayList<>();

        if (order.problems != null) {

            for (ServiceObject problem : order.problems) {

                if (problem.status != ServiceProblem.ServiceProblemStatus.DoesNotExist.getValue()) {

                    result.add((ServiceProblem) problem);
                }
            }
        }

        return result;
    }

    public ArrayList<ServiceProblem> getProblems() {

        // Returns the order's own list, possibly null, so changes to it change the order.
        return order.problems;
    }

    public String getStatusText(Context context) {

        return order.getStatusText(context);
    }

    @Override
    public String getDetails(Context context) {

        return order.getDescription(context);
    }

    public ArrayList<String> getPhotoUrls() {

        return order.getPhotoUrls();
    }

    public boolean hasPhotoUrl() {

        return getPhotoUrls().size() > 0;
    }

    @Override
    public int getZIndex() {

        // A selected marker gets 2147483646, one below Integer.MAX_VALUE, and so lies above all
        // others; otherwise a new order (1000001) lies just above a started or ended one
        // (1000000).
        return isSelected ? 2147483646 : (isNew() ? 1000001 : 1000000);
    }

    public int getDefaultDrawableResId() {

        int drawable;

        // Only the first problem picks the icon; with no problems, or a null list, defaultIcon is
        // used.
        if (order.problems != null && order.problems.size() > 0) {

            drawable = order.problems
                            .get(0)
                            .getDefaultDrawableResId();
        }
        else {

            drawable = DrawableIds.defaultIcon;
        }

        return drawable;
    }

    @Override
    public long getId() {

        return order.id;
    }

    @Override
    public Bitmap getMapImage(Context context) {
        // Four-way choice: selected and ended gives selectedFinishedIcon, selected gives
        // selectedIcon, ended gives finishedIcon, and anything else gives icon; New, Started and
        // unknown statuses all count as not finished.
        return ResourceCache
                .getBitmap(context,
                        isSelected ?
                                (isFinished() ? DrawableIds.selectedFinishedIcon : DrawableIds.selectedIcon)
                                :
                                (isFinished() ? DrawableIds.finishedIcon : DrawableIds.icon));
    }

    @Override
    public String getName(Context context) {
        return obj.ObjName;
    }

    public boolean isNew() {

        return order.status == ServiceOrder.ServiceOrderStatus.New.getValue();
    }

    public boolean isInProgress() {

        return order.status == ServiceOrder.ServiceOrderStatus.Started.getValue();
    }

    public boolean isFinished() {

        return order.status == ServiceOrder.ServiceOrderStatus.Ended.getValue();
    }

    @Override
    public boolean meetsCondition(CharSequence constraint) {

        // Case-sensitive substring match on the object's name.
        return obj.ObjName.contains(constraint);
    }

    public boolean activate() {

        // order.activate is a nullable Boolean; the null check treats a missing value as false and
        // keeps unboxing from throwing.
        return order.activate != null && order.activate;
    }

    public boolean inactivate() {

        return order.inactivate != null && order.inactivate;
    }

    public void setActivate(boolean activate) {

        order.activate = activate;
    }

    public void setCurrentRentForObj(RentData currentRentForObj) {

        CurrentRentForObj = currentRentForObj;
    }

    public void setInactivate(boolean inactivate) {

        order.inactivate = inactivate;
    }

    @Override
    public LatLng getPosition() {

        return obj.getPosition();
    }
}
