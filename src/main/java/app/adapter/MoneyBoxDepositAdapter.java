/*
 * Lists money box deposit transactions, one row per deposit, using a single layout. The adapter
 * wraps the caller's listener in a callback that forwards actions and selections only when that
 * listener is non-null, so the holder always receives a non-null callback. The holder binds the
 * amount, a status line derived from success and remaining amount, the company the deposit applies
 * to and its validity date.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import app.async.ItemAdapter;
import app.beacons.SessionManager;
import app.bitmap.ThemeResources;
import res.AttrIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import pl.cysavo.pda.android.alttaxishared.data.ClientMoneyBoxDepositTransaction;
import pl.cysavo.tools.date.DateHelper;
import formatting.NumberFormats;

public class MoneyBoxDepositAdapter extends ItemAdapter<ClientMoneyBoxDepositTransaction> {

    public MoneyBoxDepositAdapter(FragmentActivity activity, List<ClientMoneyBoxDepositTransaction> items, ItemListener listener) {
        super(activity, items, false, listener);
    }



    @Override
    protected int getLayoutId(int type) {
        return LayoutIds.moneyBoxDepositItem;
    }

    @Override
    protected ItemViewHolder<ClientMoneyBoxDepositTransaction> createViewHolder(Context context, View view, final ItemCallback<ClientMoneyBoxDepositTransaction> listener, int type) {
        // Every holder gets a permanentN of 100 and this forwarding callback rather than the raw
        // listener.
        return new DepositViewHolder(context, view, 100, new ItemCallback<ClientMoneyBoxDepositTransaction>() {

            @Override
            public void onItemAction(ItemViewHolder<ClientMoneyBoxDepositTransaction> holder, ClientMoneyBoxDepositTransaction item, int actionId) {

                if(listener != null) {
                    listener.onItemAction(holder, item, actionId);
                }

            }

            @Override
            public void onItemSelected(ItemViewHolder<ClientMoneyBoxDepositTransaction> holder, ClientMoneyBoxDepositTransaction item) {

                if(listener != null) {
                    listener.onItemSelected(holder, item);
                }

            }
        });
    }

    public static class DepositViewHolder extends ItemViewHolder<ClientMoneyBoxDepositTransaction> {

        protected LinearLayout rootLayout;

        protected TextView amountText;
        protected TextView statusText;
        protected TextView companyText;
        protected TextView validityText;

        public DepositViewHolder(Context context, final View itemView, long permanentN, final ItemCallback<ClientMoneyBoxDepositTransaction> listener) {
            super(context, itemView, false, permanentN, listener);

            rootLayout = itemView.findViewById(ViewIds.rootLayout);
            amountText = (TextView) itemView.findViewById(ViewIds.amountText);
            statusText = (TextView) itemView.findViewById(ViewIds.statusText);
            companyText = (TextView) itemView.findViewById(ViewIds.companyText);
            validityText = (TextView) itemView.findViewById(ViewIds.validityText);
        }

        /**
         * Returns a string resource naming the payment method, checked in order BLIK, card, link,
         * mail link, with "not available" when none match.
         */
        private int getPaymentIconRes(ClientMoneyBoxDepositTransaction item) {

            if(item.isBlik()) {
                return StringIds.paymentMethodBlik;
            } else if(item.isCard()) {
                return StringIds.paymentMethodCard;
            } else if(item.isLink()) {
                return StringIds.paymentMethodLink;
            } else if(item.isMailLink()) {
                return StringIds.paymentMethodMailLink;
            }

            return StringIds.notAvailable;

        }

        @Override
        protected void bindContent(ClientMoneyBoxDepositTransaction item) {

            if (item == null) {
                return;
            }

            // Every amount gets a leading plus sign, colored with the theme's success color if the
            // deposit succeeded and the error color otherwise.
            amountText.setText("+" + NumberFormats.formatAmount(item.Amount));
            amountText.setTextColor(ThemeResources.getThemeData(context, item.isSucceeded() ? AttrIds.colorSuccess : AttrIds.colorError));

            // A succeeded deposit with money left shows the remaining amount, and one with nothing
            // left shows the "used" text. A failed one shows the failure text with the lowercased
            // payment method name, for example for a failed card payment.
            statusText.setText(item.isSucceeded() ? (item.RemainingAmount > 0 ? context.getString(StringIds.remainingAmount, NumberFormats.formatAmount(item.RemainingAmount)) : context.getString(StringIds.depositUsed)) : context.getString(StringIds.depositFailed, context.getString(getPaymentIconRes(item)).toLowerCase()));
            // Only a succeeded, fully used deposit takes companyText's default color; every other
            // case takes the theme's error color.
            statusText.setTextColor(item.isSucceeded() && !(item.RemainingAmount > 0) ? companyText.getTextColors().getDefaultColor() : ThemeResources.getThemeData(context, AttrIds.colorError));

            // A positive company id names that company's brand from the session's company list;
            // zero or below means the deposit applies to all companies.
            companyText.setText(item.ObjCompanyId > 0 ? context.getString(StringIds.depositForCompany) + " " + SessionManager.getInstance().getCompanies().getBrandName(item.ObjCompanyId): context.getString(StringIds.depositForAllCompanies));
            // A missing validity timestamp means the deposit has no expiry.
            validityText.setText(item.ValidityTimestamp != null ? context.getString(StringIds.validUntil) + " " + DateHelper.getDateInDefaultFormat(context, item.ValidityTimestamp) : context.getString(StringIds.noValidityLimit));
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
        public UndoBehavior getUndoBehavior() {
            return UndoBehavior.NoUndo;
        }

        @Override
        protected int getUndoTextId() {
            return -1;
        }

        @Override
        protected String getTransitionName(ClientMoneyBoxDepositTransaction item) {
            // The transaction name doubles as the transition name.
            return item.Name;
        }
    }
}
