/*
 * Lists service orders. Each row shows the object name, the first photo loaded with Picasso,
 * either the distance or a status icon, an info line, details and a short address. The adapter
 * always inflates serviceOrderItem and builds a ServiceOrderViewHolder, which caches views in its
 * constructor and refreshes them in bindContent. Rows use the Standard undo behavior and supply
 * the undo layout, button, message view and text ids. Tapping the photo opens a photo grid for the
 * bound order.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

import app.async.ItemAdapter;
import app.async.ItemAdapter.ItemCallback;
import app.async.ItemAdapter.ItemListener;
import app.async.ItemAdapter.ItemViewHolder;
import app.async.ItemAdapter.ItemViewHolder.UndoBehavior;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import pl.cysavo.pda.android.alttaxishared.activities.PhotoStaggeredGridActivity;
import pl.cysavo.pda.android.alttaxishared.data.ClientServiceOrder;

public class ServiceOrderAdapter extends ItemAdapter<ClientServiceOrder> {

    public static class ServiceOrderViewHolder extends ItemViewHolder<ClientServiceOrder> {

        protected LinearLayout rootLayout;
        protected TextView nameText;
        protected TextView infoText;
        protected TextView detailsText;
        protected TextView addressText;
        protected TextView distanceText;
        protected RoundedImageView photo;
        protected ImageView statusIcon;

        public ServiceOrderViewHolder(Context context, View view, long undoTimeout, ItemCallback<ClientServiceOrder> callback) {
            super(context, view, false, undoTimeout, callback);

            rootLayout = (LinearLayout) view.findViewById(ViewIds.rootLayout);
            photo = (RoundedImageView) view.findViewById(ViewIds.photo);
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs at tap time with the bound item's photo URLs and the name currently
                    // shown. The cast requires the holder's context to be an Activity.
                    PhotoStaggeredGridActivity.start((Activity)context, nameText.getText().toString(), item.getPhotoUrls(), 2);
                }
            });
            // The status icon is found under the statusOrTime view id.
            statusIcon = (ImageView) view.findViewById(ViewIds.statusOrTime);
            nameText = (TextView) view.findViewById(ViewIds.nameText);
            infoText = (TextView) view.findViewById(ViewIds.infoText);
            detailsText = (TextView) view.findViewById(ViewIds.detailsText);
            addressText = (TextView) view.findViewById(ViewIds.addressText);
            distanceText = (TextView) view.findViewById(ViewIds.serviceDistanceText);
        }

        /**
         * Distances below 1000 are rounded to whole meters; larger ones are shown in km with one
         * decimal. For example, 850 gives 850 with the meters unit and 2345 gives 2.3 with the km
         * unit, while 999.6 rounds to 1000 meters. String.format uses the default locale, so the
         * decimal separator may be a comma.
         */
        public String formatDistance(double distance) {
            String format = distance < 1000 ? String.format("%.0f", distance) + " " +
                    context.getResources().getString(StringIds.metersUnit) :
                    String.format("%.1f", distance / 1000) + " " +
                            context.getResources().getString(StringIds.kmUnit);
            return format;
        }

        @Override
        protected void bindContent(ClientServiceOrder item) {
            if (item == null) {
                return;
            }

            // getPhotoUrls() is dereferenced without a check. With an empty list the placeholder
            // drawable is shown instead.
            if (item.getPhotoUrls().size() > 0) {
                Picasso.get().load(item.getPhotoUrls().get(0)).into(photo);
            } else {
                photo.setImageResource(DrawableIds.placeholderPhoto);
            }

            // In-progress or finished orders show the status icon and hide the distance; all other
            // orders show the distance instead.
            statusIcon.setVisibility(item.isInProgress() || item.isFinished() ? View.VISIBLE:View.GONE);
            // bindContent reads getObj() several times without a null check, so every bound order
            // needs an object.
            distanceText.setText(formatDistance(item.getObj().distance));
            distanceText.setVisibility(item.isInProgress() || item.isFinished() ? View.GONE:View.VISIBLE);
            nameText.setText(item.getObj().ObjName);
            // The info line is hidden only when the object is available and has no current rent.
            infoText.setVisibility(item.getObj().isAvailable() && item.getCurrentRentForObj() == null ? View.GONE : View.VISIBLE);
            detailsText.setText(item.getDetails(context));

            if (item.getObj().getBravaRaData() != null) {
                addressText.setText(item.getObj().getBravaRaData().getShortAddress());
                addressText.setVisibility(View.VISIBLE);
            } else {
                addressText.setVisibility(View.GONE);
            }

            // Finished is checked before in-progress, so an order that reports both gets the
            // finished icon. Otherwise the image is cleared.
            if (item.isFinished()) {
                statusIcon.setImageResource(DrawableIds.finishedIcon);
            } else if (item.isInProgress()) {
                statusIcon.setImageResource(DrawableIds.inProgressIcon);
            } else {
                statusIcon.setImageBitmap(null);
            }
        }

        @Override
        public View getContentView() {
            return rootLayout;
        }

        @Override
        public View getTransitionView() {
            return rootLayout;
        }

        @Override
        protected int getUndoLayoutId() {
            return ViewIds.undoLayout;
        }

        @Override
        protected int getUndoButtonId() {
            return ViewIds.undoButton;
        }

        @Override
        protected int getMessageViewId() {
            return ViewIds.messageView;
        }

        @Override
        protected int getUndoTextId() {
            return StringIds.undoText;
        }

        @Override
        public UndoBehavior getUndoBehavior() {
            return UndoBehavior.Standard;
        }

        /**
         * The order's long id is used as text; a null item yields null.
         */
        @Override
        protected String getTransitionName(ClientServiceOrder item) {
            return item != null ? java.lang.Long.toString(item.getId()) : null;
        }
    }

    public ServiceOrderAdapter(FragmentActivity context, List<ClientServiceOrder> items, ItemListener itemListener) {
        super(context, items, false, itemListener);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return LayoutIds.serviceOrderItem;
    }

    /**
     * The view type is ignored. Every row gets the same holder class, with an undo timeout of 100.
     */
    @Override
    protected ItemViewHolder<ClientServiceOrder> createViewHolder(Context context, View view, ItemCallback<ClientServiceOrder> callback, int viewType) {
        return new ServiceOrderViewHolder(context, view, 100, callback);
    }
}
