/*
 * Replaces the base contact screen's content with the part_contact layout, inflated without a
 * parent view.
 */
package pl.cysavo.pda.android.easyshare.activities;

import android.view.View;

import pl.cysavo.pda.android.alttaxishared.activities.SelneRiaContactActivity;
import pl.cysavo.pda.android.easyshare.R;

public final class CustomContactActivity  extends SelneRiaContactActivity {

    @Override
    protected View createContentView() {
        View inflate = getLayoutInflater().inflate(R.layout.part_contact, null);
        return inflate;
    }
}
