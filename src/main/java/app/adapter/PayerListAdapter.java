/*
 * Shows ClientInvoicePayer items in rows built from the payment list layout. The adapter gives
 * every view type that layout and creates a PayerViewHolder with 100 as its fourth argument. The
 * holder looks up the layout's views once. On each bind it hides the payment icon, blanks the
 * selection indicator, sets the name, and shows a labelled NIP line only when the payer has a NIP.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.async.ItemAdapter;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import pl.cysavo.pda.android.alttaxishared.data.ClientInvoicePayer;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;

/**
 * Adapter for the list of invoice payers, one row per ClientInvoicePayer: the name as title, the
 * NIP (when there is one) as subtitle. It shares the payment row layout.
 */
public class PayerListAdapter extends ItemAdapter<ClientInvoicePayer> {

    public static class PayerViewHolder extends ItemAdapter.ItemViewHolder<ClientInvoicePayer> {
        protected View container;
        protected ImageView icon;
        protected View selectionView;
        protected TextView titleText;
        protected TextView subtitleText;
        protected View dividerView;

        /**
         * The fourth argument, named animationDuration, goes to the same base-constructor slot
         * where the other holders pass an undo timeout. createViewHolder supplies 100.
         */
        public PayerViewHolder(Context context, View itemView, long animationDuration, ItemAdapter.ItemCallback listener) {
            super(context, itemView, false, animationDuration, listener);
            container = itemView.findViewById(ViewIds.container);
            icon = (ImageView) itemView.findViewById(ViewIds.paymentIcon);
            selectionView = itemView.findViewById(ViewIds.selectionIndicator);
            titleText = (TextView) itemView.findViewById(ViewIds.paymentTitle);
            subtitleText = (TextView) itemView.findViewById(ViewIds.paymentSubtitle);
            dividerView = itemView.findViewById(ViewIds.divider);
        }

        @Override
        public View getContentView() { return container; }

        @Override
        public View getTransitionView() { return container; }

        @Override
        public UndoBehavior getUndoBehavior() { return UndoBehavior.NoUndo; }

        @Override
        protected void bindContent(ClientInvoicePayer item) {
            if (item == null) return;
            // Payers use neither the icon nor the indicator of the shared payment layout. GONE
            // takes the icon out of the layout, while INVISIBLE still reserves the indicator's
            // space.
            icon.setVisibility(View.GONE);
            selectionView.setVisibility(View.INVISIBLE);
            titleText.setText(item.Name);
            // A null or empty NIP gives no subtitle text and hides the line. Otherwise the
            // localized label is joined with ": ", so a label L and NIP 1234567890 give "L:
            // 1234567890".
            subtitleText.setText(TextUtils.isEmpty(item.NIP) ? null : context.getString(StringIds.INVOICE_PAYER_NIP_LABEL) + ": " + item.NIP);
            subtitleText.setVisibility(TextUtils.isEmpty(item.NIP) ? View.GONE : View.VISIBLE);
        }

        @Override
        protected String getTransitionName(ClientInvoicePayer item) {
            // The descriptor id string itself names the row for transitions.
            return item != null ? item.InvoicePayerDescriptorId : null;
        }
    }

    private SelneRiaUserData userData;

    public PayerListAdapter(Context context, SelneRiaUserData userData, List<ClientInvoicePayer> itemList, ItemListener listener) {
        super(context, itemList, false, listener);
        this.userData = userData;
    }

    @Override
    protected int getLayoutId(int viewType) { return LayoutIds.paymentListItem; }

    @Override
    protected ItemViewHolder<ClientInvoicePayer> createViewHolder(Context context, View itemView, ItemCallback<ClientInvoicePayer> callback, int viewType) {
        return new PayerViewHolder(context, itemView, 100, callback);
    }
}
