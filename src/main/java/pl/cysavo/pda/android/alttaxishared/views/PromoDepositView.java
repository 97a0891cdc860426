/*
 * Card for one promotional deposit offer: it shows the deposit, the money box amount, their
 * difference and an optional validity note, and reports taps on its recharge button together with
 * the bound offer. The view itself is the click listener, and onClick passes the promo stored by
 * the latest bind.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import pl.cysavo.pda.android.alttaxishared.data.PromoDepositDefinitionData;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyData;
import formatting.NumberFormats;

public class PromoDepositView  extends FrameLayout implements View.OnClickListener
{
    private TextView depositText, moneyBoxText, differenceText;
    private TextView validityText;
    private PromoDepositDefinitionData promo;
    private CompanyImageView companyImage;
    private PromoRechargeActionListener promoListener;
    private Button rechargeButton;


    public PromoDepositView(Context context)
    {
        super(context);
        initView();
    }

    private void initView()
    {
        View v = inflate(getContext(), LayoutIds.view_promo_deposit, null);
        addView(v);

        depositText = v.findViewById(ViewIds.depositText);
        moneyBoxText = v.findViewById(ViewIds.newDepositText);
        differenceText = v.findViewById(ViewIds.differenceText);
        companyImage = v.findViewById(ViewIds.promoCompanyImage);
        validityText = v.findViewById(ViewIds.validityText);

        rechargeButton = v.findViewById(ViewIds.rechargeButton);

        rechargeButton.setOnClickListener(this);
    }

    public void bind(PromoDepositDefinitionData promo, ClientSimpleCompanyData companyData, boolean showValidity) {

        this.promo = promo;
        // promo must be non-null; each amount goes through NumberFormats.format.
        depositText.setText(NumberFormats.format(promo.DepositAmount));
        moneyBoxText.setText( NumberFormats.format(promo.MoneyBoxAmount));
        // The difference is MoneyBoxAmount minus DepositAmount, e.g. 120 and 100 give 20, inserted
        // into the difference message.
        differenceText.setText(getContext().getString(StringIds.promo_deposit_difference_message, NumberFormats.format(promo.MoneyBoxAmount-promo.DepositAmount)));
        companyImage.setCompany( companyData);
        // The validity text is filled on every bind, even when showValidity then hides it.
        validityText.setText(getContext().getString(StringIds.promo_money_validity_with_days, Integer.toString( promo.MoneyBoxCashValidityExtens) ));

        validityText.setVisibility(showValidity ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View view) {
        if(promoListener!=null)
        {
            promoListener.onPromoRecharge(promo);
        }
    }

    public void setOnPromoRechargeActionListener(PromoRechargeActionListener promoRechargeActionListener) {
        this.promoListener = promoRechargeActionListener;
    }



    public interface PromoRechargeActionListener
    {
        void onPromoRecharge(PromoDepositDefinitionData promo);
    }
}
