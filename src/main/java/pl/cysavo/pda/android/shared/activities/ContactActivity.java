/*
 * Builds the contact screen content by inflating the contact layout and registering this activity
 * as the click listener for three phone numbers, the email and the website. onClick then routes
 * each view to dialing, email or the browser.
 */
package pl.cysavo.pda.android.shared.activities;

import android.view.View;
import android.widget.TextView;

import app.login.BaseContactActivity;
import app.res.LayoutIds;
import app.res.ViewIds;

public abstract class ContactActivity extends BaseContactActivity implements
        View.OnClickListener {

    private TextView phoneView1;
    private TextView phoneView2;
    private TextView phoneView3;

    private TextView emailView;
    private TextView websiteView;

    @Override
    protected View createContentView() {
        final View view = this.getLayoutInflater().inflate(LayoutIds.contact_content, null);

        this.phoneView1 = (TextView) view.findViewById(ViewIds.contact_phone1);
        this.phoneView2 = (TextView) view.findViewById(ViewIds.contact_phone2);
        this.phoneView3 = (TextView) view.findViewById(ViewIds.contact_phone3);
        this.websiteView = (TextView) view.findViewById(ViewIds.contact_website);
        this.emailView = (TextView) view.findViewById(ViewIds.contact_email);

        this.phoneView1.setOnClickListener(this);
        this.phoneView2.setOnClickListener(this);
        this.phoneView3.setOnClickListener(this);

        this.emailView.setOnClickListener(this);
        this.websiteView.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == this.phoneView1 || v == this.phoneView2 || v == this.phoneView3) {
            // Dashes are removed before dialing, so 555-123-4567 is dialed as 5551234567.
            dialPhone(((TextView) v).getText().toString().replaceAll("-", ""), v);
        } else if (v == this.emailView) {
            this.sendEmail("contact@company.example");
        } else if (v == this.websiteView) {
            this.openUrl("http://" + this.websiteView.getText());
        }
    }
}
