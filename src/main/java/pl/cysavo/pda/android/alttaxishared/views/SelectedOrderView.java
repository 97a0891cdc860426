/*
 * Shows one service order with its object: name, address, details, photo, distance, range and
 * status, plus an action button for new orders. bindOrder stores the order and object and fills
 * every widget from them. The photo tap and the action button both read the stored order, so they
 * rely on bindOrder having run. A press on the action button goes to the OnOrderActionListener if
 * one is set.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import app.adapter.ClientObjAdapter;

import pl.cysavo.pda.android.alttaxishared.activities.PhotoStaggeredGridActivity;
import pl.cysavo.pda.android.alttaxishared.data.ClientServiceOrder;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

public class SelectedOrderView extends FrameLayout {
    
    private ClientServiceOrder order;
    private ClientObjDataExtended obj;
    private TextView nameText, addressText, detailsText,
            distanceDetailsText, distanceText,
            photoBadge, rangeText, statusText;
    private ImageView statusIcon;
    private RoundedImageView photoImage;
    private MaterialButton actionButton;
    private OnOrderActionListener actionListener;
    private View slidingView;

    public interface OnOrderActionListener {
        void onOrderAction(ClientServiceOrder order);
    }

    public SelectedOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View view = View.inflate(getContext(), LayoutIds.selected_order_view, null);
        addView(view);

        nameText = (TextView) view.findViewById(ViewIds.obj_name);
        addressText = (TextView) view.findViewById(ViewIds.address);
        detailsText = (TextView) view.findViewById(ViewIds.details);
        distanceDetailsText = (TextView) view.findViewById(ViewIds.distance_details);
        distanceText = (TextView) view.findViewById(ViewIds.distance);
        statusIcon = (ImageView) view.findViewById(ViewIds.status_icon);
        statusIcon.setVisibility(GONE);
        photoBadge = (TextView) view.findViewById(ViewIds.photo_badge);
        photoBadge.setVisibility(GONE);
        rangeText = (TextView) view.findViewById(ViewIds.range);
        statusText = (TextView) view.findViewById(ViewIds.status);

        photoImage = (RoundedImageView) view.findViewById(ViewIds.photo_image);
        // Opens the photo grid with the displayed name and the order's photo URLs. order is null
        // until bindOrder runs, and the context must be an Activity.
        photoImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoStaggeredGridActivity.start((Activity) getContext(), nameText.getText().toString(), order.getPhotoUrls(), 2);
            }
        });

        actionButton = (MaterialButton) view.findViewById(ViewIds.action_button);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(actionListener != null) {
                    actionListener.onOrderAction(order);
                }
            }
        });
        slidingView = view.findViewById(ViewIds.sliding_view);
    }

    /**
     * Both order and obj are dereferenced, so neither may be null; the address is null when the
     * object has no last sample.
     */
    public void bindOrder(ClientServiceOrder order, ClientObjDataExtended obj) {
        this.order = order;
        this.obj = obj;
        nameText.setText(obj.ObjName);
        addressText.setText(obj.LastSampleRec != null ? obj.LastSampleRec.getShortAddress() : null);
        detailsText.setText(order.getDetails(getContext()));

        // Only the first photo URL is loaded. Without one, the pending Picasso request on the
        // image is cancelled first, so an earlier order's photo cannot arrive after the default
        // drawable is set.
        if(order.hasPhotoUrl()) {
            Picasso.get().load(order.getPhotoUrls().get(0)).into(photoImage);
        } else {
            Picasso.get().cancelRequest(photoImage);
            photoImage.setImageResource(order.getDefaultDrawableResId());
        }

        // Distance is shown only when the object has a valid position and its distance is marked
        // valid. Otherwise both texts are cleared so a previous order's values do not remain.
        if(obj.hasValidPosition() && obj.isDistanceValid) {
            distanceText.setText(ClientObjAdapter.ClientObjViewHolder.formatDistance(obj.distance, true));
            distanceDetailsText.setText(ClientObjAdapter.ClientObjViewHolder.getDistanceLabel(getContext(), obj, true));

        } else {
            distanceText.setText(null);
            distanceDetailsText.setText(null);
        }
        // Range is always written, whether or not the distance is valid.
        rangeText.setText(obj.RangeWithoutRefuel(true) + " " + getContext().getString(StringIds.distance_unit));
            
        
        statusText.setText(order.getStatusText(getContext()));
        // Exactly one of status and action button is visible: new orders show the button, all
        // others show the status.
        statusText.setVisibility(order.isNew() ? GONE : VISIBLE);
        actionButton.setVisibility(order.isNew() ? VISIBLE : GONE);
    }

    public void setColor(int color) {
        nameText.setTextColor(color);
        addressText.setTextColor(color);
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_pressed}
        };

        // ColorStateList takes the first state that matches, so an enabled button gets the given
        // color and a disabled one gets the disabled button color; the later entries are reached
        // only when neither of the first two matches.
        int colors[] = new int[]{
                color,
                getContext().getResources().getColor(ColorIds.disabled_button),
                color,
                color,
        };

        ColorStateList stateList =  new ColorStateList(states, colors);
        actionButton.setBackgroundTintList(stateList);
    }

    public ClientObjDataExtended getObj() {
        return obj;
    }

    public ClientServiceOrder getOrder() {
        return order;
    }

    public void setOnActionListener(OnOrderActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setSlidingViewVisible(boolean visible) {
        slidingView.setVisibility(visible ? VISIBLE : GONE);
    }
}
