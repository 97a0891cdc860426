/*
 * History screen with sharing turned off; everything else is inherited.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import pl.cysavo.pda.android.shared.activities.HistoryActivity;

public class SelneRiaHistoryActivity extends HistoryActivity {

    @Override
    protected boolean supportsSharing() {
        return false;
    }

}
