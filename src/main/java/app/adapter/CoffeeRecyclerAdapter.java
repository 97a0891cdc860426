/*
 * Turns CoffeeData items into rows of one coffee layout. The adapter hands every view type that
 * same layout and builds a CoffeeViewHolder for it. The holder finds its five views once and wires
 * the action button. Binding fills the image, name, description and a price formatted by
 * NumberFormats. The button reports through the holder's callback with whatever item is bound when
 * it is pressed.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import app.async.ItemAdapter;
import formatting.NumberFormats;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeData;
import pl.cysavo.pda.android.alttaxishared.views.CoffeeImageView;
import pl.cysavo.pda.android.easyshare.R;

/**
 * Rows of the coffee list: image, name, description and price of each drink. A tap on a row selects
 * it; the row's action button asks for the parameter editor (action 1). No row offers undo.
 */
public class CoffeeRecyclerAdapter extends ItemAdapter<CoffeeData> {

    public CoffeeRecyclerAdapter(Context context, List<CoffeeData> items, ItemListener<CoffeeData> listener) {
        super(context, items, false, listener);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.layout_coffee_item;
    }

    @Override
    protected ItemViewHolder<CoffeeData> createViewHolder(Context context, View view, ItemCallback<CoffeeData> callback, int viewType) {
        return new CoffeeViewHolder(context, view, callback);
    }

    public static class CoffeeViewHolder extends ItemViewHolder<CoffeeData> {

        protected CoffeeImageView coffeeImage;
        protected TextView nameText;
        protected TextView detailsText;
        protected TextView priceText;
        protected View actionButton;

        public CoffeeViewHolder(Context context, View view, ItemCallback<CoffeeData> callback) {
            super(context, view, false, 0, callback);
            coffeeImage = view.findViewById(R.id.coffeeImageView);
            nameText = view.findViewById(R.id.nameText);
            detailsText = view.findViewById(R.id.detailsText);
            priceText = view.findViewById(R.id.priceText);
            actionButton = view.findViewById(R.id.actionButton);
            // The listener reads callback and item when the click happens, not at construction, so
            // a holder rebound to another coffee reports that newer coffee.
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A holder without a callback ignores the button.
                    if (CoffeeViewHolder.this.callback != null) {
                        CoffeeViewHolder.this.callback.onItemAction(CoffeeViewHolder.this, item, 1);
                    }
                }
            });
        }

        @Override
        protected void bindContent(CoffeeData coffee) {
            // The coffee must not be null: every line here reads from it without a check.
            coffeeImage.setCoffeeData(coffee);
            nameText.setText(coffee.getName());
            detailsText.setText(coffee.getDescription());
            // The price text is whatever NumberFormats.formatPrice produces, not the raw number.
            priceText.setText(NumberFormats.formatPrice(coffee.getPrice()));
        }

        @Override
        public UndoBehavior getUndoBehavior() {
            return UndoBehavior.NoUndo;
        }

        @Override
        public View getContentView() {
            // Returns null rather than the row view, so this row offers no content view.
            return null;
        }

        @Override
        public View getTransitionView() {
            return null;
        }

        @Override
        protected String getTransitionName(CoffeeData coffee) {
            // No coffee gets a transition name, matching the null transition view above.
            return null;
        }
    }
}
