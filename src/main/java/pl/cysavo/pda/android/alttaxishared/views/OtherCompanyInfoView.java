/*
 * Displays a company's display name next to its image, inflating its own layout once in the
 * constructor. setCompany fills both from the data object or clears them for null, and setColor
 * changes only the name's text color.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.ViewIds;

import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyData;

public class OtherCompanyInfoView extends FrameLayout {

	private CompanyImageView companyImage;
	private TextView displayNameView;

	public OtherCompanyInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		View layout = View.inflate(getContext(), LayoutIds.other_company_info_view, null);
		companyImage = layout.findViewById(ViewIds.other_company_image);
		displayNameView = layout.findViewById(ViewIds.other_company_name);
		addView(layout);
	}

	/**
	 * Null clears the name and removes the image bitmap, so the previous company is no longer
	 * shown.
	 */
	public void setCompany(ClientSimpleCompanyData company) {
		if (company != null) {
			displayNameView.setText(company.getDisplayName());
			companyImage.setCompany(company);
		} else {
			displayNameView.setText(null);
			companyImage.setImageBitmap(null);
		}
	}

	public void setColor(int textColor) {
		displayNameView.setTextColor(textColor);
	}

}
