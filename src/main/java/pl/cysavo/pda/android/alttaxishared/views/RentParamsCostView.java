/*
 * Shows the cost breakdown of a rent: the cost before the location discount, the usage cost and,
 * when a money box payment applies, the money box deduction and the final payment. The host calls
 * setColorizeText and setShowMoneyBoxItemsIfExist, which only store flags. It then calls update,
 * which reads those flags and shows or hides rows, so a flag change takes effect only on the next
 * update. Amounts are held in hundredths and printed with two decimals in the default locale,
 * followed by the currency suffix string.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.Locale;

import app.bitmap.ResourceCache;
import pl.cysavo.pda.android.alttaxishared.data.RentData;

public class RentParamsCostView extends FrameLayout
{
	private LinearLayout rowTotal;
	private LinearLayout rowCost;
	private LinearLayout rowFinal;
	private LinearLayout rowMoneyBox;
	private LinearLayout rowMoneyBoxFinal;

	private TextView discountLabel;
	private TextView costWithoutDiscountText;

	private TextView costLabel;
	private TextView costText;
	private TextView moneyBoxText;
	private TextView finalPaymentText;

	private View costSeparator;
	private View moneyBoxSeparator;

	private RentData rentData;
	/**
	 * When true, update colours each shown amount by paid status: color_paid if
	 * isPaidOrNotApplicable, otherwise color_unpaid. When false, amounts keep the colour from
	 * setTextColor or the layout. Defaults to false.
	 */
	private boolean colorizeText;
	private int textColor;

	/**
	 * Defaults to true, so the money box rows appear whenever MoneyBoxPayment is positive and
	 * usage cost is shown, until the host turns this off.
	 */
	private boolean showMoneyBoxItems = true;

	public RentParamsCostView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		initViews();
	}

	private void initViews()
	{
		// Inflated without a parent and then added, so the inflated layout becomes a child of this
		// frame.
		View rootView = inflate(getContext(), LayoutIds.rent_params_cost_view, null);
		addView(rootView);

		rowTotal = (LinearLayout) rootView.findViewById(ViewIds.rent_cost_total_row);
		rowCost = (LinearLayout) rootView.findViewById(ViewIds.rent_cost_row);
		rowFinal = (LinearLayout) rootView.findViewById(ViewIds.rent_cost_final_row);
		rowMoneyBox = (LinearLayout) rootView.findViewById(ViewIds.rent_money_box_row);
		rowMoneyBoxFinal = (LinearLayout) rootView.findViewById(ViewIds.rent_money_box_final_row);

		discountLabel = (TextView) rootView.findViewById(ViewIds.rent_discount_label);
		costWithoutDiscountText = (TextView) rootView.findViewById(ViewIds.rent_cost_without_discount_text);
		costLabel = (TextView) rootView.findViewById(ViewIds.rent_cost_label);
		costText = (TextView) rootView.findViewById(ViewIds.rent_cost_text);
		costSeparator = rootView.findViewById(ViewIds.rent_cost_separator);
		moneyBoxText = (TextView) rootView.findViewById(ViewIds.rent_money_box_text);
		finalPaymentText = (TextView) rootView.findViewById(ViewIds.rent_final_payment_text);
		moneyBoxSeparator = rootView.findViewById(ViewIds.rent_money_box_separator);

		// With null data every optional row and label starts hidden; the separator is hidden too
		// because showLocationDiscount is false.
		update(null, false, true);
	}

	/**
	 * Shows rows by the two flags and by the stored colorizeText and showMoneyBoxItems settings;
	 * null rentData hides all optional rows. The data is kept for getRentData.
	 */
	public void update(RentData rentData, boolean showLocationDiscount, boolean showUsageCost)
	{
		this.rentData = rentData;

		if (rentData != null)
		{
			if (showLocationDiscount)
			{
				discountLabel.setVisibility(View.VISIBLE);
				costWithoutDiscountText.setVisibility(View.VISIBLE);

				// amounts are kept in hundredths of the currency unit
				costWithoutDiscountText.setText(
					String.format(
						Locale.getDefault(),
						"%.2f",
						(rentData.UsageCostWithoutDiscount / 100f)) + getContext().getString(StringIds.currency_suffix)
				);

				if (colorizeText)
				{
					costWithoutDiscountText.setTextColor(ResourceCache.getColor(getContext(), rentData.isPaidOrNotApplicable() ? ColorIds.color_paid : ColorIds.color_unpaid));
				}
			}
			else
			{
				discountLabel.setVisibility(View.GONE);
				costWithoutDiscountText.setVisibility(View.GONE);
			}

			if (showUsageCost)
			{
				rowCost.setVisibility(View.VISIBLE);
				costLabel.setVisibility(View.VISIBLE);
				costText.setVisibility(View.VISIBLE);

				// For example, UsageCost 1234 prints as 12.34, or 12,34 in a locale with a comma
				// separator, followed by currency_suffix.
				costText.setText(
					String.format(
						Locale.getDefault(),
						"%.2f",
						(rentData.UsageCost / 100f)) + getContext().getString(StringIds.currency_suffix)
				);

				if (colorizeText)
				{
					costText.setTextColor(ResourceCache.getColor(getContext(), rentData.isPaidOrNotApplicable() ? ColorIds.color_paid : ColorIds.color_unpaid));
				}

				// The breakdown needs both a positive payment and the showMoneyBoxItems flag. Then
				// the cost line is drawn in normal weight and the three rows align to the end.
				// Otherwise the cost line is bold, the money box rows are hidden and the rows
				// align to the start.
				if (rentData.MoneyBoxPayment > 0 && showMoneyBoxItems)
				{
					costLabel.setTypeface(Typeface.create(costLabel.getTypeface(), Typeface.NORMAL));
					costText.setTypeface(Typeface.create(costText.getTypeface(), Typeface.NORMAL));

					rowMoneyBox.setVisibility(View.VISIBLE);
					moneyBoxSeparator.setVisibility(View.VISIBLE);
					rowMoneyBoxFinal.setVisibility(View.VISIBLE);

					// The deduction is negated for display: MoneyBoxPayment 500 prints as -5.00
					// plus the suffix.
					moneyBoxText.setText(
						String.format(
							Locale.getDefault(),
							"%.2f",
							(-rentData.MoneyBoxPayment / 100f)) + getContext().getString(StringIds.currency_suffix)
					);

					if (colorizeText)
					{
						moneyBoxText.setTextColor(ResourceCache.getColor(getContext(), rentData.isPaidOrNotApplicable() ? ColorIds.color_paid : ColorIds.color_unpaid));
					}

					// getFinalPayment is scaled down by 100 like the other amounts.
					finalPaymentText.setText(
						String.format(
							Locale.getDefault(),
							"%.2f",
							(rentData.getFinalPayment() / 100f)) + getContext().getString(StringIds.currency_suffix)
					);

					if (colorizeText)
					{
						finalPaymentText.setTextColor(ResourceCache.getColor(getContext(), rentData.isPaidOrNotApplicable() ? ColorIds.color_paid : ColorIds.color_unpaid));
					}

					rowTotal.setGravity(Gravity.END);
					rowCost.setGravity(Gravity.END);
					rowFinal.setGravity(Gravity.END);
				}
				else
				{
					costLabel.setTypeface(costLabel.getTypeface(), Typeface.BOLD);
					costText.setTypeface(costText.getTypeface(), Typeface.BOLD);

					rowMoneyBox.setVisibility(View.GONE);
					moneyBoxSeparator.setVisibility(View.GONE);
					rowMoneyBoxFinal.setVisibility(View.GONE);

					rowTotal.setGravity(Gravity.START);
					rowCost.setGravity(Gravity.START);
					rowFinal.setGravity(Gravity.START);
				}
			}
			else
			{
				// Without usage cost the money box rows are hidden whatever MoneyBoxPayment holds;
				// the discount row keeps the state chosen above.
				rowCost.setVisibility(View.GONE);
				rowMoneyBox.setVisibility(View.GONE);
				moneyBoxSeparator.setVisibility(View.GONE);
				rowMoneyBoxFinal.setVisibility(View.GONE);
			}
		}
		else
		{
			discountLabel.setVisibility(View.GONE);
			costWithoutDiscountText.setVisibility(View.GONE);
			rowCost.setVisibility(View.GONE);
			rowMoneyBox.setVisibility(View.GONE);
			moneyBoxSeparator.setVisibility(View.GONE);
			rowMoneyBoxFinal.setVisibility(View.GONE);
		}

		// Computed from the flags alone, even for null data: the separator shows only when both
		// the discount and the usage cost are requested.
		costSeparator.setVisibility(!showUsageCost || !showLocationDiscount ? View.GONE : View.VISIBLE);
	}

	/**
	 * Sets the base colour on the two cost amounts at once; an update with colorizeText on
	 * replaces it with the paid or unpaid colour.
	 */
	public void setTextColor(int color)
	{
		textColor = color;

		costText.setTextColor(color);
		costWithoutDiscountText.setTextColor(color);
	}

	public void setColorizeText(boolean colorizeText)
	{
		this.colorizeText = colorizeText;
	}

	public RentData getRentData()
	{
		return rentData;
	}

	public void setShowMoneyBoxItemsIfExist(boolean showMoneyBoxItems)
	{
		this.showMoneyBoxItems = showMoneyBoxItems;
	}
}
