/*
 * Row showing one money box: the company logo and brand name next to the box's formatted balance,
 * with a separator whose visibility callers set.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.ViewIds;

import pl.cysavo.pda.android.alttaxishared.data.MoneyBox;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyData;
import formatting.NumberFormats;

public class MoneyBoxView  extends FrameLayout
{


    private CompanyImageView companyImage;
    private TextView brandText, balanceText;

    private View separator;

    public MoneyBoxView(Context context)
    {
        super(context);
        initView();

    }

    private void initView()
    {
        View v = inflate(getContext(), LayoutIds.view_money_box_item, null);
        addView(v);

        companyImage = v.findViewById(ViewIds.companyImage);
        brandText = v.findViewById(ViewIds.brandText);
        balanceText = v.findViewById(ViewIds.balanceText);
        separator = v.findViewById(ViewIds.separator);


    }

    /**
     * Both arguments must be non-null; the brand comes from the company data rather than the money
     * box, and Balance goes to NumberFormats.format unchanged.
     */
    public void bind(MoneyBox item, ClientSimpleCompanyData companyData) {

        companyImage.setCompany(companyData);

        brandText.setText(companyData.BrandName);

        balanceText.setText(NumberFormats.format(item.Balance));
    }

    public void setSeparatorVisible(boolean visible) {
        // Hidden uses GONE, so the separator takes no space.
        separator.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
