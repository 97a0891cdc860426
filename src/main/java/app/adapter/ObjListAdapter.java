/*
 * Fills each object-list row from a ClientObjDataExtended: name and image, a capacity line, an
 * availability label with an optional reservation e-mail, a price, and a fuel or range panel. The
 * adapter gives every row the objListItem layout and an ObjViewHolder. The holder caches its views
 * in its constructor, and bindContent rewrites them on each bind. Availability comes from
 * ClientCostData when it is present and otherwise from the item's selectable flag; the same split
 * decides where the price comes from. Taps on the object image go to the item callback with the
 * shared clickAction value.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import app.async.ItemAdapter;
import app.async.ItemAdapter.ItemCallback;
import app.async.ItemAdapter.ItemListener;
import app.async.ItemAdapter.ItemViewHolder;
import app.async.ItemAdapter.ItemViewHolder.UndoBehavior;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import formatting.NumberFormats;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.view.ObjImageView;
import pl.garbevio.m.comboclientmobile.model.ClientCostData;

/**
 * Row adapter for objects in the list. The undo support of ItemAdapter is switched off here:
 * rows use NoUndo and have no undo text.
 */
public class ObjListAdapter extends ItemAdapter<ClientObjDataExtended>
{
    public static class ObjViewHolder extends ItemViewHolder<ClientObjDataExtended>
    {
        protected LinearLayout rootLayout;

        protected ObjImageView objImage;
        protected TextView nameText;
        protected TextView capacityText;
        protected TextView availabilityText;
        protected TextView emailText;
        protected TextView priceText;
        protected LinearLayoutCompat fuelPanel;
        protected AppCompatImageView fuelIcon;
        protected TextView fuelText;

        /**
         * The image listener reads the holder's item field and the static clickAction when the tap
         * happens, not when the listener is built. A tap therefore reports whichever item is bound
         * at that moment.
         */
        public ObjViewHolder(Context context, View view, long undoTimeout, ItemCallback<ClientObjDataExtended> callback)
        {
            super(context, view, false, undoTimeout, callback);

            rootLayout = (LinearLayout)view.findViewById(ViewIds.rootLayout);

            fuelPanel = (LinearLayoutCompat) view.findViewById(ViewIds.fuelPanel);

            objImage = (ObjImageView)view.findViewById(ViewIds.objImage);

            objImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    callback.onItemAction(ObjViewHolder.this, item, clickAction);
                }
            });

            nameText = (TextView)view.findViewById(ViewIds.nameText);
            // The capacity text is held in the view whose id is distanceText.
            capacityText = (TextView)view.findViewById(ViewIds.distanceText);
            availabilityText = (TextView)view.findViewById(ViewIds.availabilityText);
            emailText = (TextView) view.findViewById(ViewIds.emailText);
            priceText = (TextView)view.findViewById(ViewIds.priceText);
            fuelText = (TextView) view.findViewById(ViewIds.fuelText);
            fuelIcon = (AppCompatImageView) view.findViewById(ViewIds.fuelIcon);
        }

        @Override
        protected void bindContent(ClientObjDataExtended item)
        {
            if(item == null)
                return;

            objImage.setData(item);
            nameText.setText(item.getName(context));

            // Clearing first matters. When MaxPersons is zero or negative nothing is set, the text
            // stays empty, and the check below hides the view. With 4, the text is 4 followed by
            // the suffix.
            capacityText.setText(null);
            if(item.MaxPersons > 0)
                capacityText.setText(item.MaxPersons + context.getString(StringIds.maxPersonsSuffix));
            capacityText.setVisibility(TextUtils.isEmpty(capacityText.getText()) ? View.GONE : View.VISIBLE);

            // Without cost data only the selectable state is shown; the e-mail line is left as it is
            if (item.ClientCostData == null)
            {
                availabilityText.setText(context.getString(!item.isSelectable() ? StringIds.notAvailable : StringIds.available).toUpperCase());
                availabilityText.setTextColor(context.getResources().getColor(!item.isSelectable() ? ColorIds.unavailable : ColorIds.available));
            }
            else if (item.ClientCostData.Availability == ClientCostData.Availabilities.Available.getValue()||item.ClientCostData.Availability == ClientCostData.Availabilities.AvailableForService.getValue())
            {
                // Both Available and AvailableForService land in this branch. The opening-hours
                // extension label takes precedence; otherwise Available reads as available and
                // AvailableForService reads as not available now.
                if (item.reservationExtendToOpeningHours())
                {
                    availabilityText.setText(context.getString(StringIds.extendToOpeningHours).toUpperCase());
                }
                else
                {
                    availabilityText.setText(context.getString(item.ClientCostData.Availability == ClientCostData.Availabilities.Available.getValue() ? StringIds.available : StringIds.notAvailableNow).toUpperCase());
                }
                // The color depends only on the status, even when the opening-hours text is shown:
                // Available gets the available color and AvailableForService the alternate one.
                availabilityText.setTextColor(context.getResources().getColor(item.ClientCostData.Availability == ClientCostData.Availabilities.Available.getValue() ? ColorIds.available : ColorIds.availableAlt));

                emailText.setVisibility(View.GONE);
            }
            else if (item.ClientCostData.Availability == ClientCostData.Availabilities.NotAvailableTimeRange.getValue() || item.ClientCostData.Availability == ClientCostData.Availabilities.NotAvailableCurrentlyRented.getValue())
            {
                availabilityText.setText(context.getString(StringIds.notAvailable).toUpperCase());
                availabilityText.setTextColor(context.getResources().getColor(ColorIds.unavailable));
                // The time-range and currently-rented not-available statuses share one label and
                // show reservation e-mails in the unavailable color.
                emailText.setTextColor(context.getResources().getColor(ColorIds.unavailable));
                if (item.ClientCostData.ReservationUserEmails != null && item.ClientCostData.ReservationUserEmails.size() > 0)
                {
                    emailText.setVisibility(View.VISIBLE);
                    // Shows the first address and, when there are more, a count of the rest. With
                    // three addresses the text is the first one followed by " +2"; with a single
                    // address no suffix is added.
                    emailText.setText(item.ClientCostData.ReservationUserEmails.get(0) + (item.ClientCostData.ReservationUserEmails.size() > 1 ? " +" + (item.ClientCostData.ReservationUserEmails.size() - 1) : ""));
                } else
                {
                    emailText.setVisibility(View.GONE);
                }
                availabilityText.setTextColor(context.getResources().getColor(ColorIds.unavailable));
            }
            else if (item.ClientCostData.Availability == ClientCostData.Availabilities.NotAvailableMaxPersons.getValue())
            {
                // This branch and each not-available branch after it map one status to its own
                // label in the unavailable color and hide the e-mail line.
                availabilityText.setText(context.getString(StringIds.notAvailableMaxPersons).toUpperCase());
                availabilityText.setTextColor(context.getResources().getColor(ColorIds.unavailable));
                emailText.setVisibility(View.GONE);
            }
            else if (item.ClientCostData.Availability == ClientCostData.Availabilities.NotAvailableOpeningHours.getValue())
            {
                availabilityText.setText(context.getString(StringIds.notAvailableOpeningHours).toUpperCase());
                availabilityText.setTextColor(context.getResources().getColor(ColorIds.unavailable));
                emailText.setVisibility(View.GONE);
            }
            else if (item.ClientCostData.Availability == ClientCostData.Availabilities.NotAvailablePaymentType.getValue())
            {
                availabilityText.setText(context.getString(StringIds.notAvailablePaymentType).toUpperCase());
                availabilityText.setTextColor(context.getResources().getColor(ColorIds.unavailable));
                emailText.setVisibility(View.GONE);
            }
            else if (item.ClientCostData.Availability == ClientCostData.Availabilities.NotAvailablePaymentTypePrivate.getValue())
            {
                availabilityText.setText(context.getString(StringIds.notAvailablePaymentTypePrivate).toUpperCase());
                availabilityText.setTextColor(context.getResources().getColor(ColorIds.unavailable));
                emailText.setVisibility(View.GONE);
            }
            else if (item.ClientCostData.Availability == ClientCostData.Availabilities.NotAvailablePaymentTypeCompany.getValue())
            {
                availabilityText.setText(context.getString(StringIds.notAvailablePaymentTypeCompany).toUpperCase());
                availabilityText.setTextColor(context.getResources().getColor(ColorIds.unavailable));
                emailText.setVisibility(View.GONE);
            }
            else if (item.ClientCostData.Availability == ClientCostData.Availabilities.NotAvailableForStart.getValue())
            {
                availabilityText.setText(context.getString(StringIds.notAvailableForStart).toUpperCase());
                availabilityText.setTextColor(context.getResources().getColor(ColorIds.unavailable));
                emailText.setVisibility(View.GONE);
            }
            else if (item.ClientCostData.Availability == ClientCostData.Availabilities.NotAvailableMaximalStartCapacityExceeded.getValue())
            {
                availabilityText.setText(context.getString(StringIds.notAvailableMaxStartCapacity).toUpperCase());
                availabilityText.setTextColor(context.getResources().getColor(ColorIds.unavailable));
                emailText.setVisibility(View.GONE);
            }
            else if (item.ClientCostData.Availability == ClientCostData.Availabilities.AvailableCurrentlyRented.getValue())
            {
                // AvailableCurrentlyRented uses the rented color and shows only the first e-mail,
                // with no count of further addresses.
                availabilityText.setText(context.getString(StringIds.currentlyRented).toUpperCase());
                availabilityText.setTextColor(context.getResources().getColor(ColorIds.rented));
                if (item.ClientCostData.ReservationUserEmails != null && item.ClientCostData.ReservationUserEmails.size() > 0)
                {
                    emailText.setVisibility(View.VISIBLE);
                    emailText.setText(item.ClientCostData.ReservationUserEmails.get(0));
                } else
                {
                    emailText.setVisibility(View.GONE);
                }
            }
            else
            {
                // Any other status falls back to the selectable flag, as the no-cost-data case
                // does. Unlike that case, it also fills the e-mail line from the first address.
                availabilityText.setText(context.getString(!item.isSelectable() ? StringIds.notAvailable : StringIds.available).toUpperCase());
                availabilityText.setTextColor(context.getResources().getColor(!item.isSelectable() ? ColorIds.unavailable : ColorIds.available));
                if (item.ClientCostData.ReservationUserEmails != null && item.ClientCostData.ReservationUserEmails.size() > 0)
                {
                    emailText.setVisibility(View.VISIBLE);
                    emailText.setText(item.ClientCostData.ReservationUserEmails.get(0));
                } else
                {
                    emailText.setVisibility(View.GONE);
                }
            }

            // Line limits change only when cost data is present. The label gets two lines when the
            // e-mail row is hidden and is limited to one line when the e-mail row shows. Without
            // cost data, whatever limits the view already had stay in place.
            if(item.ClientCostData != null)
            {
                if(emailText.getVisibility() == View.GONE)
                {
                    availabilityText.setMaxLines(2);
                    availabilityText.setSingleLine(false);
                }
                else
                {
                    availabilityText.setMaxLines(1);
                    availabilityText.setSingleLine(true);
                }
            }

            // TotalCost is divided by 100 before formatting, so 12345 becomes 123.45. Without cost
            // data, GroupMaxDailyTimeCost is used as it is.
            double price = 0;

            if(item.ClientCostData != null)
            {
                price = item.ClientCostData.TotalCost / 100.0f;
            }
            else
            {
                price = item.GroupMaxDailyTimeCost;
            }

            // A zero or negative price hides the price view instead of showing 0.
            if(price > 0)
            {
                priceText.setText(NumberFormats.decimal.format(price) + " "+context.getString(StringIds.currencySuffix));
                priceText.setVisibility(View.VISIBLE);
            }
            else
                priceText.setVisibility(View.GONE);

            // The fuel panel needs a sample with positive fuel or positive range. Range takes
            // precedence: it is divided by 1000 and followed by the km unit. Otherwise the
            // standardized fuel value is shown with % for electric objects or with the liters
            // unit.
            if (item.LastSampleRec != null && (item.LastSampleRec.SensorFuel > 0 || item.LastSampleRec.Range > 0))
            {
                fuelPanel.setVisibility(View.VISIBLE);

                // The icon is always chosen from the raw sensor fuel cast to int, even when the
                // text shows range.
                fuelIcon.setImageResource(item.getFuelImageResId(context, (int) item.LastSampleRec.SensorFuel));

                fuelText.setText(item.LastSampleRec.Range > 0 ? item.LastSampleRec.Range / 1000 + context.getString(StringIds.kmUnit) :
                        item.LastSampleRec.getStandarizedSensorFuel(item) + (item.isElectric() ? "%" : context.getString(StringIds.litersUnit)));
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
            return -1;
        }

        @Override
        public UndoBehavior getUndoBehavior()
        {
            return UndoBehavior.NoUndo;
        }

        @Override
        protected String getTransitionName(ClientObjDataExtended item)
        {
            // The ObjId is used as text; a null item yields no transition name.
            return item != null ? Integer.toString(item.ObjId) : null;
        }
    }

    /**
     * Action code sent when the object image is tapped. Because the field is public and static,
     * changing it affects later taps on every holder.
     */
    public static int clickAction = 1;

    private int layoutRes;

    public ObjListAdapter(FragmentActivity context, List<ClientObjDataExtended> items, ItemListener itemListener)
    {
        super(context, items, false, itemListener);
        layoutRes = LayoutIds.objListItem;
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
    protected ItemViewHolder<ClientObjDataExtended> createViewHolder(Context context, View view, ItemCallback<ClientObjDataExtended> callback, int viewType)
    {
        return new ObjViewHolder(context, view, 100, callback);
    }

}
