/*
 * Shows a client's rents as list rows with an object image and name, a rent type label, a time
 * range, a distance and a final payment. RentViewHolder fills each row from RentData, and it also
 * uses the linked client object and master object casted to ClientObjDataExtended. The application
 * instance decides through hasCorporateRentForObj whether the type label and the payment amount
 * appear. The adapter gives one fixed layout and builds a holder for each row.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.joda.time.DateTime;

import app.async.ItemAdapter;
import app.base2.BaseApplication;
import app.bitmap.ResourceCache;
import formatting.NumberFormats;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.view.ObjImageView;
import pl.cysavo.tools.date.DateHelper;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;

public class RentListAdapter extends ItemAdapter<RentData> {

    public static class RentViewHolder extends ItemAdapter.ItemViewHolder<RentData> {
        private LinearLayout rootLayout;
        private LinearLayout detailsLayout;
        private ObjImageView objImage;
        private TextView nameText;
        private TextView typeText;
        private TextView subNameText;
        private TextView timeText;
        private TextView distanceText;
        private TextView paymentText;

        public RentViewHolder(Context context, View itemView, long animationDuration, ItemAdapter.ItemCallback listener) {
            super(context, itemView, false, animationDuration, listener);
            rootLayout = (LinearLayout)itemView.findViewById(ViewIds.container);
            detailsLayout = (LinearLayout)itemView.findViewById(ViewIds.detailsLayout);
            objImage = (ObjImageView)itemView.findViewById(ViewIds.objImage);
            nameText = (TextView)itemView.findViewById(ViewIds.objName);
            typeText = (TextView)itemView.findViewById(ViewIds.rentType);
            subNameText = (TextView)itemView.findViewById(ViewIds.objSubName);
            timeText = (TextView)itemView.findViewById(ViewIds.rentTime);
            distanceText = (TextView)itemView.findViewById(ViewIds.rentDistance);
            paymentText = (TextView)itemView.findViewById(ViewIds.rentPayment);
        }

        @Override
        public View getContentView() { return rootLayout; }

        @Override
        public View getTransitionView() { return rootLayout; }

        @Override
        public UndoBehavior getUndoBehavior() { return UndoBehavior.NoUndo; }

        @Override
        protected int getUndoTextId() { return -1; }

        @Override
        protected void bindContent(RentData item) {
            if (item == null)
                return;
            // Both links are cast to ClientObjDataExtended. A null value passes through the cast,
            // but an object of another subtype throws a ClassCastException.
            ClientObjDataExtended clientObj = (ClientObjDataExtended)item.ClientObjData;
            ClientObjData masterClientObj = (ClientObjDataExtended)item.MasterClientObjData;
            objImage.setData(clientObj);
            // When there is a master object, the master's name is the title. The sub-name then
            // falls back from the client object's name, to the rent's ObjName, to the
            // no-sub-object text.
            if (masterClientObj != null) {
                nameText.setText(masterClientObj.ObjName);
                subNameText.setText(clientObj != null ? clientObj.ObjName : (item.ObjName != null ? item.ObjName : context.getString(StringIds.noSubObjectName)));
                subNameText.setVisibility(View.VISIBLE);
            } else {
                // ObjId 0 or below gives the no-object text. A positive ObjId gives the rent's
                // ObjName, or the no-object-name text when that name is null or empty.
                nameText.setText(item.ObjId > 0 ? (item.ObjName != null && item.ObjName.length() > 0 ? item.ObjName : context.getString(StringIds.noObjectName)) : context.getString(StringIds.noObject));
                subNameText.setVisibility(View.GONE);
            }

            // The type label appears only for objects with a corporate rent. Its text is
            // private-or-corporate when switching is allowed, and otherwise private or corporate
            // depending on isPrivate.
            boolean hasCorporateRentForObject = BaseApplication.getInstance2().hasCorporateRentForObj(item.ObjId);
            typeText.setVisibility(hasCorporateRentForObject ? View.VISIBLE : View.GONE);
            typeText.setText(item.CanSwitchBetweenPrivateAndCorporate ? StringIds.privateOrCorporate : item.isPrivate() ? StringIds.privateRent : StringIds.corporateRent);

            DateTime startTime = item.UserStartTime;
            DateTime stopTime = item.UserStopTime;

            // A rent that starts and stops on the same day shows only clock times on both ends. A
            // longer rent shows date and time on both ends, and vehicles also get the user time in
            // parentheses.
            boolean areSameRentTimeInAllCases = DateHelper.AreSameDay(startTime, stopTime);

            timeText.setText((areSameRentTimeInAllCases ? DateHelper.getSimpleTimeString(startTime) : DateHelper.getDateTimeString(startTime)) + " - " + (areSameRentTimeInAllCases ? DateHelper.getSimpleTimeString(stopTime) : DateHelper.getDateTimeString(stopTime)) + ((clientObj != null && clientObj.isVehicle()) ? " (" + item.getUserTimeString(context) + ")" : ""));
            // getFinalPayment is divided by 100, so 4550 is shown as 45.5 with the currency. The
            // text colour marks whether the rent is paid or not applicable, or unpaid.
            paymentText.setText(NumberFormats.numberFormat.format((double)item.getFinalPayment() / 100.0d) + " " + context.getString(StringIds.currency));
            paymentText.setTextColor(ResourceCache.getColor(context, item.isPaidOrNotApplicable() ? ColorIds.paidAmount : ColorIds.unpaidAmount));
            // The amount is hidden only for a rent that is neither private nor mixed on an object
            // that has a corporate rent.
            paymentText.setVisibility(item.isPrivate() || item.isPrivateCorporateMixed() || (!BaseApplication.getInstance2().hasCorporateRentForObj(item.ObjId)) ? View.VISIBLE : View.GONE);

            distanceText.setText(item.getPaidDistanceString() + " " + context.getString(StringIds.distanceUnit));
            // The distance line appears only when UserDistanceInKm is above zero.
            distanceText.setVisibility(item.UserDistanceInKm > 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        protected String getTransitionName(RentData item) {
            // The transition name comes from the rent's long id.
            if (item != null)
                return Long.toString(item.getId());
            else
                return null;
        }
    }

    private int layoutId;

    public RentListAdapter(Context context, List<RentData> itemList, ItemAdapter.ItemListener listener) {
        super(context, itemList, false, listener);
        // The layout id is set once in the constructor and returned for every view type.
        layoutId = LayoutIds.rentListItem;
    }

    @Override
    protected int getLayoutId(int viewType) { return layoutId; }

    @Override
    protected ItemViewHolder<RentData> createViewHolder(Context context, View itemView, ItemCallback<RentData> listener, int viewType) {
        // Each holder gets an animation duration of 100 and the adapter's listener, which is
        // passed through unchanged.
        return new RentViewHolder(context, itemView, 100, listener);
    }
}
