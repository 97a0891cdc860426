/*
 * Shows reservation rows. Each row has the object image, a title and subtitle built from the
 * master and object names, an optional corporate-rent type label, the approval status, a time
 * description, a payment or account note, and a fuel or range panel. The adapter uses the
 * reservationItem layout and a ReservationViewHolder for every row; the holder caches its views
 * once and rewrites them in bindContent. The action button reports action 1 through the item
 * callback. Two static helpers map an approval status to a color and to a string id for the status
 * line.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.card.MaterialCardView;

import java.util.List;

import app.async.ItemAdapter;
import app.async.ItemAdapter.ItemCallback;
import app.async.ItemAdapter.ItemListener;
import app.async.ItemAdapter.ItemViewHolder;
import app.async.ItemAdapter.ItemViewHolder.UndoBehavior;
import app.base2.BaseApplication;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationDataExtended;
import pl.cysavo.pda.android.shared.view.ObjImageView;
import pl.garbevio.m.comboclientmobile.model.ClientCostData;

public class ReservationAdapter extends ItemAdapter<ReservationDataExtended>
{
    public static class ReservationViewHolder extends ItemViewHolder<ReservationDataExtended>
    {
        protected LinearLayout rootLayout;
        protected FrameLayout cardContainer;
        protected MaterialCardView card;

        protected ObjImageView objImage;
        protected TextView titleText;
        protected TextView subtitleText;
        protected TextView typeText;
        protected TextView timeText;
        protected TextView paymentText;
        protected TextView timeDescText;
        protected LinearLayoutCompat fuelPanel;
        protected AppCompatImageView fuelIcon;
        protected TextView fuelText;
        protected Button actionButton;

        public ReservationViewHolder(Context context, View view, long undoTimeout, ItemCallback callback)
        {
            super(context, view, false, undoTimeout, callback);

            cardContainer = (FrameLayout)view.findViewById(ViewIds.cardContainer);

            fuelPanel = (LinearLayoutCompat) view.findViewById(ViewIds.fuelPanel);

            card = (MaterialCardView)view.findViewById(ViewIds.card);

            rootLayout = (LinearLayout)view.findViewById(ViewIds.rootLayout);

            objImage = (ObjImageView)view.findViewById(ViewIds.objImage);
            titleText = (TextView)view.findViewById(ViewIds.titleText);
            subtitleText = (TextView)view.findViewById(ViewIds.subtitleText);
            typeText = (TextView)view.findViewById(ViewIds.typeText);
            timeText = (TextView)view.findViewById(ViewIds.statusOrTime);
            paymentText = (TextView)view.findViewById(ViewIds.paymentText);
            timeDescText = (TextView)view.findViewById(ViewIds.timeDescText);

            fuelText = (TextView) view.findViewById(ViewIds.fuelText);
            fuelIcon = (AppCompatImageView) view.findViewById(ViewIds.fuelIcon);

            actionButton = (Button)view.findViewById(ViewIds.actionButton);
            actionButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A null callback is tolerated: the tap is simply dropped. Otherwise the item
                    // sent is whichever one is bound when the tap happens.
                    if(callback != null)
                        callback.onItemAction(ReservationViewHolder.this, item, 1);
                }
            });
        }

        /**
         * Resolves a known approval status to a color value from resources. Denied and
         * NotApplicable share the denied color.
         */
        public static int colorForApproval(Context context, int status)
        {
            if(status == ReservationData.ApprovalStatuses.Denied.getValue())
                return context.getResources().getColor(ColorIds.denied);
            else if (status == ReservationData.ApprovalStatuses.NotApplicable.getValue())
                return context.getResources().getColor(ColorIds.denied);
            else if(status == ReservationData.ApprovalStatuses.Pending.getValue())
                return context.getResources().getColor(ColorIds.pending);
            else if(status == ReservationData.ApprovalStatuses.Approved.getValue())
                return context.getResources().getColor(ColorIds.approved);

            return StringIds.approvalUnknown;
        }

        /**
         * Returns a string resource id, not text, which the caller passes to setText. A status
         * outside the four checked values gives approvalUnknown.
         */
        public static int textForApproval(int status)
        {
            if(status == ReservationData.ApprovalStatuses.Denied.getValue())
                return StringIds.approvalDeniedText;
            else if (status == ReservationData.ApprovalStatuses.NotApplicable.getValue())
                return StringIds.approvalNotApplicableText;
            else if(status == ReservationData.ApprovalStatuses.Pending.getValue())
                return StringIds.approvalPendingText;
            else if(status == ReservationData.ApprovalStatuses.Approved.getValue())
                return StringIds.approvalApprovedText;

            return StringIds.approvalUnknown;
        }

        @Override
        protected void bindContent(ReservationDataExtended item)
        {
            if(item == null)
                return;

            // The item color is computed once and applied to both the title and the time
            // description.
            int color = item.getColor(context);

            objImage.setData(item.getObj());

            titleText.setTextColor(color);

            // With a master object name, the title shows that name and the object name moves to
            // the subtitle. Otherwise the object name becomes the title and the subtitle is set to
            // empty, so no earlier text remains.
            if(!TextUtils.isEmpty(item.MasterObjName))
            {
                titleText.setText(item.MasterObjName);
                subtitleText.setText(item.ObjName);
            }
            else
            {
                titleText.setText(item.ObjName);
                subtitleText.setText("");
            }

            // The type label is visible only when the application reports a corporate rent for
            // this object. Its text is set either way.
            typeText.setVisibility(BaseApplication.getInstance2().hasCorporateRentForObj(item.ObjId) ? View.VISIBLE : View.GONE);
            typeText.setText(item.getReservationTypeText(true, true));

            // The statusOrTime view carries the approval text and color only for a valid approval
            // status and is hidden otherwise.
            if(item.hasValidApprovalStatus())
            {
                timeText.setText(textForApproval(item.ReservationApprovalStatus));
                timeText.setTextColor(colorForApproval(context, item.ReservationApprovalStatus));
                timeText.setVisibility(View.VISIBLE);
            }
            else
                timeText.setVisibility(View.GONE);

            timeDescText.setText(item.getTimeDescription(context));
            timeDescText.setTextColor(color);

            // An unaccepted account takes precedence over the currently-rented note. Both branches
            // pass a string id straight to setText.
            if(!item.isAccountAccepted())
            {
                paymentText.setVisibility(View.VISIBLE);
                paymentText.setText(StringIds.accountNotAccepted);
            }
            else if(item.ClientCostData != null && item.ClientCostData.Availability == ClientCostData.Availabilities.AvailableCurrentlyRented.getValue())
            {
                paymentText.setVisibility(View.VISIBLE);
                paymentText.setText(StringIds.currentlyRented);
            }
            else
            {
                paymentText.setVisibility(View.GONE);
            }

            // The panel also needs the object, because the icon, the standardized fuel value and
            // the electric flag all come from getObj(). A positive range takes precedence over
            // fuel; it is divided by 1000 and followed by the km unit.
            if (item.getObj() != null && item.LastSampleRec != null && (item.LastSampleRec.SensorFuel > 0 || item.LastSampleRec.Range > 0))
            {
                fuelPanel.setVisibility(View.VISIBLE);

                fuelIcon.setImageResource(item.getObj().getFuelImageResId(context, (int) item.LastSampleRec.SensorFuel));

                fuelText.setText(item.LastSampleRec.Range > 0 ? item.LastSampleRec.Range / 1000 + context.getString(StringIds.kmUnit) :
                        item.LastSampleRec.getStandarizedSensorFuel(item.getObj()) + (item.getObj().isElectric() ? "%" : context.getString(StringIds.litersUnit)));
            }
            else
            {
                fuelPanel.setVisibility(View.GONE);
            }
        }

        @Override
        public View getContentView()
        {
            return rootLayout;
        }

        @Override
        public View getTransitionView()
        {
            return rootLayout;
        }

        @Override
        protected int getUndoTextId()
        {
            return StringIds.undoText;
        }

        @Override
        public UndoBehavior getUndoBehavior()
        {
            return UndoBehavior.NoUndo;
        }

        /**
         * The name is built from ObjId, so two reservations for the same object get the same
         * transition name. A null item yields null.
         */
        @Override
        protected String getTransitionName(ReservationDataExtended item)
        {
            return item != null ? Integer.toString(item.ObjId) : null;
        }
    }

    private int layoutRes;

    public ReservationAdapter(Context context, List<ReservationDataExtended> items, ItemListener itemListener)
    {
        super(context, items, false, itemListener);

        layoutRes = LayoutIds.reservationItem;
    }

    @Override
    protected int getLayoutId(int viewType)
    {
        return layoutRes;
    }

    /**
     * The view type is ignored. Every row gets the same holder class, with an undo timeout of 100.
     */
    @Override
    protected ItemViewHolder<ReservationDataExtended> createViewHolder(Context context, View view, ItemCallback<ReservationDataExtended> callback, int viewType)
    {
        return new ReservationViewHolder(context, view, 100, callback);
    }

}
