/*
 * A horizontal row built in code: an icon, a weighted text column and a delete button. bind stores
 * the user and payment data and fills in the texts. The remove button reads paymentData only when
 * the user confirms, so rebinding a reused view changes which card is reported. A missing listener
 * or card makes the confirmation do nothing.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.PaymentListAdapter;
import app.bitmap.ResourceCache;
import app.res.StringIds;
import dialogs.DialogHelper;

import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;

/**
 * One payment card of ClientPaymentListView: its type icon, name, number and expiry, and a
 * remove button that asks for confirmation before telling the listener.
 */
public class CreditCardPaymentView extends LinearLayout
{
    public interface PaymentListener
    {
        void onRemoveCreditCard(ClientPaymentData card);
    }

    private final ImageView iconImage;
    private final TextView titleText;
    private final TextView numberText;
    private final ImageButton removeButton;

    private PaymentListener listener;
    private SelneRiaUserData userData;
    private ClientPaymentData paymentData;

    public CreditCardPaymentView(Context context)
    {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        iconImage = new ImageView(context);
        addView(iconImage);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        titleText = new TextView(context);
        numberText = new TextView(context);
        texts.addView(titleText);
        texts.addView(numberText);
        // Width 0 with weight 1 lets the text column take all the space left between the icon and
        // the button.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));

        removeButton = new ImageButton(context);
        removeButton.setImageResource(android.R.drawable.ic_menu_delete);
        removeButton.setOnClickListener(view -> DialogHelper.showConfirmDialog(getContext(), StringIds.confirm_card_removal, new DialogHelper.DialogCallback() {
            @Override
            public void onConfirm() {
                // Both are checked when the user confirms, not when the button is clicked, so a
                // change made in between is honoured.
                if (listener != null && paymentData != null)
                    listener.onRemoveCreditCard(paymentData);
            }

            @Override
            public void onCancel() {
            }
        }));
        addView(removeButton);
    }

    public void setListener(PaymentListener listener)
    {
        this.listener = listener;
    }

    public void bind(SelneRiaUserData userData, ClientPaymentData paymentData)
    {
        this.userData = userData;
        this.paymentData = paymentData;

        // An icon is set only when the number starts with a digit, as in "4111…" but not
        // "****1234"; otherwise the icon is left as it was.
        if (paymentData.CardNumber != null && paymentData.CardNumber.length() > 0 && Character.isDigit(paymentData.CardNumber.charAt(0)))
            iconImage.setImageDrawable(ResourceCache.getDrawable(getContext(), PaymentListAdapter.PaymentViewHolder.getCardTypeStringId(paymentData.CardNumber)));
        // Only the PersonalCreditCard type gets the personal title; every other type shows the
        // generic one.
        titleText.setText(paymentData.Type == ClientPaymentData.Types.PersonalCreditCard.getValue() ? StringIds.personalCreditCard : StringIds.creditCard);
        // A null number becomes an empty string, which leaves two spaces before the expiry text.
        numberText.setText((paymentData.CardNumber != null ? paymentData.CardNumber : "") + "  " + paymentData.getExpirationDateString());
    }

    public ClientPaymentData getPaymentData()
    {
        return paymentData;
    }
}
