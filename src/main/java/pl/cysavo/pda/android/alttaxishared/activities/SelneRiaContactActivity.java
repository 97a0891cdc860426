/*
 * Contact screen whose send-feedback action uploads the application logs. sendFeedback shows a
 * two-field form filled with the given defaults. On confirmation it sends the file returned by
 * getAppUrl, which is the merged log file, through SelneRiaEngine.saveLog. The form's contact info
 * goes with it, and the subject is "Kontakt - " followed by the reason. Progress is shown for the
 * duration of the upload, and hidden in onFinished whatever the outcome.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.widget.Toast;

import app.api.SelneRiaEngine;
import app.async.BaseDialogFragment;
import app.errors.ErrorHelper;
import app.fragments.TextPairFormFragment;

import app.res.StringIds;

import java.io.File;

import pl.cysavo.pda.android.shared.activities.ContactActivity;

import app.base2.BaseApplication;

import callbacks.ResultCallback;

public class SelneRiaContactActivity extends ContactActivity {
    @Override
    protected void sendFeedback(final String header, final String defaultTextPart, final String defaultSecondPart) {
        // The header argument is not used here; only the two default texts fill the form.
        final TextPairFormFragment logFragment = TextPairFormFragment.newInstance();
        logFragment.setFirstText(defaultTextPart);
        logFragment.setSecondText(defaultSecondPart);
        logFragment.setListener(new BaseDialogFragment.Listener() {
            @Override
            public void onPositive(BaseDialogFragment dialog) {
                TextPairFormFragment form = (TextPairFormFragment) dialog;
                logger.info("Powód wysłania loga: " + form.getReason());
                showProgress();
                // getAppUrl merges the log files on each call, so each send includes the latest
                // log content.
                SelneRiaEngine.saveLog(form.getContactInfo(), new File(getAppUrl()),
                        true, "Kontakt - " + form.getReason(), new ResultCallback<Void>() {

                            @Override
                            public void onError(int errorCode) {
                                // On failure the error code is shown; on success only a short
                                // toast appears.
                                ErrorHelper.showError(SelneRiaContactActivity.this, errorCode);
                            }

                            @Override
                            public void onFinished() {
                                hideProgress();
                            }

                            @Override
                            public void onSuccess(Void result) {
                                Toast.makeText(SelneRiaContactActivity.this, StringIds.logSent, Toast.LENGTH_SHORT).show();
                            }
                        });
            }

            @Override
            public void onNegative(BaseDialogFragment dialog) {

            }

            @Override
            public void onNeutral(BaseDialogFragment dialog) {

            }
        });

        logFragment.show(getSupportFragmentManager(), "SendLogFragment");
    }

    @Override
    protected String getAppUrl() {
        return BaseApplication.getInstance2().mergeLogFiles();
    }
}
