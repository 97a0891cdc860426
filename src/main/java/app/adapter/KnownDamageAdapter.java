/*
 * Shows known vehicle damages, one row per damage, through a single layout. Each row holds a
 * swipeable photo pager with a page indicator, a preview image loaded by Picasso from the first
 * photo URL, the damaged element's description, free text and a display index. Rows have no
 * content or transition view and no undo behavior.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.async.ItemAdapter;
import app.clientlist.ImagePagerAdapter;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

import display.DensityUtils;
import app.res.LayoutIds;
import app.res.ViewIds;
import pl.cysavo.pda.android.alttaxishared.data.KnownDamage;

public class KnownDamageAdapter extends ItemAdapter<KnownDamage> {

    /**
     * Returned for every view type.
     */
    private int layoutResId = LayoutIds.knownDamageItem;

    public KnownDamageAdapter(FragmentActivity activity, List<KnownDamage> items, ItemListener listener) {
        super(activity, items, false, listener);
    }



    @Override
    protected int getLayoutId(int type) {
        return layoutResId;
    }

    @Override
    protected ItemViewHolder<KnownDamage> createViewHolder(Context context, View view, ItemCallback<KnownDamage> listener, int type) {
        return new DamageViewHolder(context, view, 100, listener);
    }

    public static class DamageViewHolder extends ItemViewHolder<KnownDamage> {

        protected ViewPager photoPager;
        protected CirclePageIndicator photoIndicator;

        protected RoundedImageView photoImage;
        protected TextView typeText;
        protected TextView descriptionText;
        protected TextView indexText;

        public DamageViewHolder(Context context, View itemView, long permanentN, ItemCallback<KnownDamage> listener) {
            super(context, itemView, false, permanentN, listener);

            photoPager = (ViewPager) itemView.findViewById(ViewIds.photoPager);
            photoIndicator = (CirclePageIndicator) itemView.findViewById(ViewIds.photoIndicator);
            photoImage = (RoundedImageView) itemView.findViewById(ViewIds.photoImage);
            typeText = (TextView) itemView.findViewById(ViewIds.damageTypeText);
            descriptionText = (TextView) itemView.findViewById(ViewIds.damageDescriptionText);
            indexText = (TextView) itemView.findViewById(ViewIds.damageIndexText);
        }


        @Override
        protected void bindContent(KnownDamage item) {

            if(item == null) {
                return;
            }

            // Runs only for a non-null, non-empty photo list; otherwise the pager and indicator are
            // hidden and the preview image is cleared in this bind.
            if(item.getPhotoUrls() != null && item.getPhotoUrls().size() > 0) {

                photoPager.setVisibility(View.VISIBLE);
                photoIndicator.setVisibility(View.VISIBLE);

                PagerAdapter imageAdapter = new ImagePagerAdapter<>(context, item.getPhotoUrls());
                photoPager.setAdapter(imageAdapter);

                photoIndicator.setViewPager(photoPager);

                // The cast requires the indicator to sit in a FrameLayout. The left margin is
                // (count / 2) * 4 dp with integer division, so 5 photos give 8 dp and a single
                // photo gives 0.
                ViewGroup.MarginLayoutParams lp1 = (FrameLayout.LayoutParams) photoIndicator.getLayoutParams();
                lp1.setMargins((int) DensityUtils.dpToPx((imageAdapter.getCount() / 2) * 4, context), 0, 0, 0);
                photoIndicator.setLayoutParams(lp1);

                // Loads the first photo into the preview; the pager adapter handles all photos.
                Picasso.get().load(item.getPhotoUrls().get(0)).into(photoImage);

            } else {
                // INVISIBLE keeps the pager's space so rows keep a steady height.
                photoPager.setVisibility(View.INVISIBLE);
                photoIndicator.setVisibility(View.INVISIBLE);
                // Cancelling first stops a load started for a previous item from filling this
                // recycled view after it is cleared.
                Picasso.get().cancelRequest(photoImage);
                photoImage.setImageDrawable(null);
            }

            typeText.setText(KnownDamage.VehicleElementTypes.getDescription(context, item.vehicle_element, false));
            descriptionText.setText(item.description);
            // A missing index shows as 1; the empty-string concatenation turns the number into
            // text.
            indexText.setText((item.index != null ? item.index : 1) + "");

        }

        @Override
        public View getTransitionView() {
            return null;
        }

        @Override
        public View getContentView() {
            return null;
        }

        @Override
        public UndoBehavior getUndoBehavior() {
            return UndoBehavior.NoUndo;
        }

        @Override
        protected int getUndoTextId() {
            return -1;
        }

        @Override
        protected String getTransitionName(KnownDamage item) {
            return null;
        }
    }
}
