/*
 * Shows a client's payment methods as list rows, giving each one an icon, a title and a subtitle
 * chosen by its Kind. The adapter stores the user data and passes it to every PaymentViewHolder it
 * creates. It also wraps its listener in a callback that forwards events only when a listener
 * exists. Each bind marks whether the row is selected, resets the text views, and then fills them
 * from the one branch that matches the item's Kind. A real card shows its number split into groups
 * of four.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.async.ItemAdapter;
import app.bitmap.ResourceCache;
import app.bitmap.ThemeResources;
import res.AttrIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData.Kinds;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData.Types;

public class PaymentListAdapter extends ItemAdapter<ClientPaymentData> {

    /**
     * Keeps references to the row's child views, so bindContent only changes their contents.
     */
    public static class PaymentViewHolder extends ItemAdapter.ItemViewHolder<ClientPaymentData> {
        protected SelneRiaUserData userData;
        protected LinearLayout container;
        protected ImageView icon;
        protected View selectionView;
        protected TextView titleText;
        protected TextView subtitleText;
        protected View dividerView;

        public PaymentViewHolder(Context context, SelneRiaUserData userData, View itemView, long animationDuration, ItemAdapter.ItemCallback listener) {
            super(context, itemView, false, animationDuration, listener);
            this.userData = userData;
            container = (LinearLayout)itemView.findViewById(ViewIds.container);
            icon = (ImageView)itemView.findViewById(ViewIds.paymentIcon);
            selectionView = (View)itemView.findViewById(ViewIds.selectionIndicator);
            titleText = (TextView)itemView.findViewById(ViewIds.paymentTitle);
            subtitleText = (TextView)itemView.findViewById(ViewIds.paymentSubtitle);
            dividerView = itemView.findViewById(ViewIds.divider);
        }

        @Override
        public View getContentView() { return container; }

        @Override
        public View getTransitionView() { return container; }

        @Override
        public UndoBehavior getUndoBehavior() { return UndoBehavior.NoUndo; }

        @Override
        protected int getUndoTextId() { return -1; }

        // Card numbers starting with 5 get their own icon, all others share one
        public static int getCardTypeStringId(String cardNumber) {
            // Only the first character is read. A null, empty or non-digit CardNumber throws here.
            // The returned id is passed to getDrawable as the icon.
            int startNumber = Integer.parseInt(cardNumber.substring(0, 1));
            // For example, a number starting with "5" gets the mastercard icon, and one starting
            // with "4" gets the other card icon.
            return (startNumber != 5) ? DrawableIds.otherCardIcon : DrawableIds.mastercardIcon;
        }

        @Override
        protected void bindContent(ClientPaymentData item) {
            if (item == null) return;
            // INVISIBLE keeps the indicator's space, so selecting a row does not move its other
            // views. A row that is not selected gets a transparent background.
            selectionView.setVisibility(item.isSelected ? View.VISIBLE : View.INVISIBLE);
            container.setBackgroundColor(item.isSelected ? ThemeResources.getThemeData(context, AttrIds.selectedItemBackgroundColor) : Color.TRANSPARENT);
            // Both texts are made visible again on every bind because the Google Pay branch hides
            // the subtitle. Without this reset, a recycled row would keep its subtitle hidden for
            // the next item.
            titleText.setVisibility(View.VISIBLE);
            subtitleText.setVisibility(View.VISIBLE);
            // Real cards need a CardNumber of at least 12 characters, or the substring calls
            // throw. Characters after the 16th are not shown. For example, "1234567812345678" is
            // shown as "1234 5678 1234 5678". A Kind matching no branch leaves the icon and texts
            // from the row's previous bind.
            if (item.Kind == Kinds.Real.getValue()) {
                // The card icon is chosen from the first digit of the card number.
                icon.setImageDrawable(ResourceCache.getDrawable(context, getCardTypeStringId(item.CardNumber)));
                // Personal credit cards get their own title, and every other Type gets the general
                // credit card title.
                titleText.setText(item.Type == Types.PersonalCreditCard.getValue() ? StringIds.personalCreditCard : StringIds.creditCard);
                // Card number shown in groups of four digits
                subtitleText.setText(item.CardNumber.substring(0, 4) + " " + item.CardNumber.substring(4, 8) + " " + item.CardNumber.substring(8, 12) + " " + item.CardNumber.substring(12, Math.min(16, item.CardNumber.length())));
            } else if (item.Kind == Kinds.VirtualWithoutPaymentService.getValue()) {
                icon.setImageDrawable(ResourceCache.getDrawable(context, DrawableIds.noPaymentIcon));
                titleText.setText(StringIds.withoutPaymentService);
                subtitleText.setText(StringIds.noPaymentDescription);
            } else if (item.Kind == Kinds.VirtualWithLaterCompanySingleInvoicePayment.getValue()) {
                icon.setImageDrawable(ResourceCache.getDrawable(context, DrawableIds.companyInvoiceIcon));
                titleText.setText(StringIds.companySingleInvoice);
                // For a single company invoice, the subtitle is the sub-company's full name and
                // not a fixed description.
                subtitleText.setText(item.SubCompanyFullName);
            } else if (item.Kind == Kinds.VirtualWithoutPaymentNonService.getValue()) {
                icon.setImageDrawable(ResourceCache.getDrawable(context, DrawableIds.noPaymentIcon));
                titleText.setText(StringIds.withoutPaymentNonService);
                subtitleText.setText(StringIds.noPaymentDescription);
            } else if (item.Kind == Kinds.VirtualCorporateWithoutPayment.getValue()) {
                icon.setImageDrawable(ResourceCache.getDrawable(context, DrawableIds.noPaymentIcon));
                titleText.setText(StringIds.corporateWithoutPayment);
                subtitleText.setText(StringIds.noPaymentDescription);
            } else if (item.Kind == Kinds.Virtual_BLIK.getValue()) {
                icon.setImageDrawable(ResourceCache.getDrawable(context, DrawableIds.blikIcon));
                titleText.setText(StringIds.blik);
                subtitleText.setText(StringIds.blikDescription);
            } else if (item.Kind == Kinds.Virtual_PayU.getValue()) {
                titleText.setText(StringIds.payU);
                subtitleText.setText(StringIds.payUDescription);
                icon.setImageDrawable(ResourceCache.getDrawable(context, DrawableIds.payUIcon));
            } else if (item.Kind == Kinds.Virtual_GooglePay.getValue()) {
                titleText.setText(StringIds.googlePay);
                // Google Pay has no description, so its subtitle is hidden and the title stands
                // alone.
                subtitleText.setVisibility(View.GONE);
                icon.setImageDrawable(ResourceCache.getDrawable(context, DrawableIds.googlePayIcon));
            } else if (item.Kind == Kinds.Virtual_Link.getValue()) {
                titleText.setText(StringIds.paymentLink);
                subtitleText.setText(StringIds.paymentLinkDescription);
                // This icon is set by resource id instead of going through ResourceCache like the
                // other branches.
                icon.setImageResource(DrawableIds.paymentLinkIcon);
            }
            // Each item decides whether its divider is shown, so the list can leave it out on
            // chosen rows.
            dividerView.setVisibility(item.displayDivider ? View.VISIBLE : View.GONE);
        }

        @Override
        protected String getTransitionName(ClientPaymentData item) {
            // The transition name is the payment id.
            if (item != null)
                return Integer.toString(item.PaymentId);
            else
                return null;
        }
    }

    /**
     * The user data is kept so that every holder created later receives the same instance.
     */
    public PaymentListAdapter(androidx.fragment.app.FragmentActivity activity, SelneRiaUserData userData, List<ClientPaymentData> itemList, ItemListener listener) {
        super(activity, itemList, false, listener);
        this.userData = userData;
    }

    private SelneRiaUserData userData;

    /**
     * All view types share the same row layout.
     */
    @Override
    protected int getLayoutId(int viewType) { return LayoutIds.paymentListItem; }

    @Override
    protected ItemViewHolder<ClientPaymentData> createViewHolder(Context context, View itemView, ItemCallback<ClientPaymentData> listener, int viewType) {
        // Events are forwarded only when the adapter's listener is not null, so the adapter works
        // with a null listener.
        return new PaymentViewHolder(context, userData, itemView, 100, new ItemCallback<ClientPaymentData>() {
            @Override
            public void onItemAction(ItemViewHolder holder, ClientPaymentData item, int position) {
                if (listener != null)
                    listener.onItemAction(holder, item, position);
            }

            @Override
            public void onItemSelected(ItemViewHolder holder, ClientPaymentData item) {
                if (listener != null)
                    listener.onItemSelected(holder, item);
            }
        });
    }
}
