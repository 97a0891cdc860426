/*
 * Shows a failed payment's amount and status with link and card payment buttons. setData decides
 * from the server's times whether a new charge is due, and each button click reports either a
 * fresh request or a retry to the PaymentRequiredCallback. After a click its pending flag drops,
 * so later clicks count as retries until setData runs again.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.base2.BaseApplication;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentStatusData;
import formatting.NumberFormats;

public class PaymentStatusView extends FrameLayout
{

    private TextView statusText, amountText;
    private Button linkPaymentButton, cardPaymentButton;
    private ClientPaymentStatusData paymentStatus;
    private PaymentRequiredCallback callback;
    /**
     * True when the next link click should call onLinkPaymentRequested rather than
     * onLinkPaymentRetry; cleared after every click.
     */
    private boolean linkPaymentPending;
    private boolean cardPaymentPending;

    public PaymentStatusView(Context context)
    {
        super(context);
        initView();
    }

    private void initView()
    {
        View v = inflate(getContext(), LayoutIds.view_payment_status, null);
        addView(v);

        linkPaymentButton = findViewById(ViewIds.linkPaymentButton);
        cardPaymentButton = findViewById(ViewIds.cardPaymentButton);
        statusText = findViewById(ViewIds.statusText);
        amountText = findViewById(ViewIds.amountText);

        linkPaymentButton.setOnClickListener(view-> {

            if(callback!=null)
            {
                if(linkPaymentPending)
                    callback.onLinkPaymentRequested();
                else
                    callback.onLinkPaymentRetry();
            }
            // Cleared even when no callback is set, so a click before setPaymentRequiredCallback
            // still uses up the pending request.
            linkPaymentPending = false;
        }   );

        cardPaymentButton.setOnClickListener(view-> {
            if(callback!=null)
            {
                if(cardPaymentPending)
                    callback.onCardPaymentRequested();
                else
                    callback.onCardPaymentRetry();
            }
            cardPaymentPending = false;
        }
        );
    }

    /**
     * A null status only clears the stored reference and leaves the widgets as they were.
     */
    public void setData(ClientPaymentStatusData paymentStatus)
    {
        this.paymentStatus = paymentStatus;

        if(paymentStatus!= null)
        {
            // AmountToPay is in hundredths, e.g. 1250 becomes 12.5 before formatting.
            amountText.setText(NumberFormats.format(paymentStatus.AmountToPay/100f));

            // INVISIBLE keeps each button's space in the layout.
            linkPaymentButton.setVisibility(paymentStatus.ShowLinkPayment ? View.VISIBLE : View.INVISIBLE);
            cardPaymentButton.setVisibility(paymentStatus.ShowCardPayment ? View.VISIBLE : View.INVISIBLE);

            // a new charge may be attempted once the next possible charge time is reached
            linkPaymentPending = !paymentStatus.CurrentDateTime.isBefore(paymentStatus.NextChargePossibleDateTime);
            // Equal times count as reached because isBefore is then false; both flags come from
            // the same comparison.
            cardPaymentPending = !paymentStatus.CurrentDateTime.isBefore(paymentStatus.NextChargePossibleDateTime);


            // Picks the corporate variant of the failure text when the application has a corporate
            // rent for this object.
            statusText.setText(BaseApplication.getInstance2().hasCorporateRentForObj(paymentStatus.ObjId) ? StringIds.client_payment_failed_corporate : StringIds.client_payment_failed);
        }
    }

    public void setPaymentRequiredCallback(PaymentRequiredCallback callback)
    {
        this.callback = callback;
    }

    /**
     * The Requested methods fire while a charge is due; the Retry methods fire on later clicks.
     */
    public interface PaymentRequiredCallback
    {
        void onLinkPaymentRequested();
        void onCardPaymentRequested();

        void onLinkPaymentRetry();
        void onCardPaymentRetry();
    }

}
