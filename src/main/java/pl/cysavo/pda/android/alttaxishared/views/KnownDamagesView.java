/*
 * Card that summarises a vehicle's known damages. It shows a description, one photo loaded through
 * Picasso, and a button that opens KnownDamagesActivity with the list it holds. setKnownDamages
 * stores the list and shows the card only when the list has entries.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import pl.cysavo.pda.android.alttaxishared.activities.KnownDamagesActivity;
import pl.cysavo.pda.android.alttaxishared.data.KnownDamageList;

import app.res.LayoutIds;
import app.res.ViewIds;

public class KnownDamagesView extends FrameLayout {
    private MaterialCardView cardView;
    private TextView descriptionView;
    private RoundedImageView photoView;
    private Button actionButton;

    private KnownDamageList damages;

    public KnownDamagesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View layout = inflate(getContext(), LayoutIds.view_known_damages, null);
        addView(layout);

        cardView = layout.findViewById(ViewIds.known_damages_card);
        descriptionView = layout.findViewById(ViewIds.known_damages_description_text);
        photoView = layout.findViewById(ViewIds.known_damages_photo);
        actionButton = layout.findViewById(ViewIds.known_damages_button);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the list held at tap time, which is null if setKnownDamages has not been
                // called.
                KnownDamagesActivity.Launcher.start(getContext(), damages);
            }
        });
    }

    public void setKnownDamages(KnownDamageList damages) {
        this.damages = damages;
        // A null or empty list hides the card.
        cardView.setVisibility(damages != null && damages.size() > 0 ? View.VISIBLE : View.GONE);
        // A non-null but empty list still gets its text and photo, even though the card stays
        // hidden.
        if(damages != null) {
            descriptionView.setText(damages.getDescription(getContext()));

            // Picasso loads the photo asynchronously and places it into photoView when it arrives.
            Picasso.get().load(damages.getPhotoUrl()).into(photoView);
        }
    }
}
