/*
 * Lets the user add a payment card through a web page and reports the outcome to the caller as an
 * activity result. start passes the payment type. setupContent reads it, sets up the toolbar and
 * restores any saved WebView state. onSelneRiaDataReady then wires the JavaScript bridge, the
 * progress handling and the page client, and loads the form only if no page is loaded yet. For an
 * unspecified card type the invoice payer is picked first (request 209). The rent controller then
 * returns the form URL, which the WebView opens. Success or failure ends in a dialog that finishes
 * the activity with RESULT_OK or RESULT_CANCELED.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import dialogs.DialogHelper;

import app.api.SelneRiaEngine;
import app.base2.BaseApplication;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import callbacks.ResultCallback;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ClientInvoicePayer;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData;
import pl.cysavo.tools.ui.ProgressLayout;

import web.CardWebInterface;

public class AddCreditCardActivity extends ControllerActivity {

    private static final String EXTRA_PAYMENT_TYPE = "PAYMENT_DATA_TYPE";

    private WebView webView;
    private TextView hintText;

    private ClientPaymentData.Types paymentType = ClientPaymentData.Types.Unknown;

    private String invoicePayerId = null;

    /**
     * A null type becomes UnspecifiedCreditCard, so loadAddCardPage always sends such callers to
     * the payer picker first.
     */
    public static void start(Activity activity, ClientPaymentData.Types paymentType, int requestCode) {
        Intent intent = new Intent(activity, AddCreditCardActivity.class);
        intent.putExtra(EXTRA_PAYMENT_TYPE, paymentType != null ? paymentType : ClientPaymentData.Types.UnspecifiedCreditCard);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Two paths reach the same payForRent call: directly, or after onActivityResult receives the
     * chosen payer for request 209. invoicePayerId is still null on the direct path.
     */
    private void loadAddCardPage() {
        if (paymentType == ClientPaymentData.Types.UnspecifiedCreditCard) {
            SelectInvoicePayerActivity.startForResult(this, 209, null, null);
        } else {
            getRentController().payForRent(paymentType, invoicePayerId, new ResultCallback<String>() {
                @Override
                public void onError(int errorCode) {
                    // If no form URL can be obtained there is nothing to show, so the screen
                    // closes as cancelled.
                    setResult(RESULT_CANCELED);
                    AddCreditCardActivity.this.supportFinishAfterTransition();
                }

                @Override
                public void onFinished() {
                    /*no-op*/
                }

                @Override
                public void onSuccess(String result) {
                    webView.loadUrl(result);
                }
            });
        }
    }

    /**
     * The listener stays registered and runs on every layout pass, so the hint follows size
     * changes. For example, a progress layout 900 pixels tall hides the hint, and one 1200 pixels
     * tall shows it.
     */
    private void hideHintOnSmallScreen() {
        getWindow().getDecorView().findViewById(android.R.id.content).getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int heightDiff = getProgressLayout().getHeight();
                        if (heightDiff < 1000) {
                            hintText.setVisibility(View.GONE);
                        } else {
                            hintText.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        setContentView(LayoutIds.activityAddCreditCard);
        // The type comes only from the extra written by start.
        paymentType = (ClientPaymentData.Types) getIntent().getSerializableExtra(EXTRA_PAYMENT_TYPE);
        setupToolbarNoDrawer(ViewIds.addCardToolbar, getString(paymentType == ClientPaymentData.Types.CompanyCreditCard
                        ? StringIds.addCompanyCardTitle : paymentType == ClientPaymentData.Types.CompanyCreditCard
                        ? StringIds.addCardAltTitle : StringIds.addCardTitle), null,
                getPrimaryIconRes(), false, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(RESULT_CANCELED);
                        AddCreditCardActivity.this.finish();
                    }
                });

        webView = findViewById(ViewIds.addCardWebView);
        hintText = findViewById(ViewIds.addCardHint);
        // Restores the loaded page, so onSelneRiaDataReady sees a non-null URL and doesn't load the
        // form again.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);

        }
        hideHintOnSmallScreen();
    }

    @Override
    protected boolean requiresLocation() {
        return false;
    }

    @Override
    protected boolean hasRecData() {
        return false;
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return findViewById(ViewIds.progressLayout);
    }

    @Override
    protected FrameLayout getLoadingParent() {
        return null;
    }


    /**
     * The location argument is not read. A personal card owned by a user with InvoiceNip set gets
     * the invoice variant of the title and message.
     */
    public void showSuccess(String location) {
        logCreditCardAdded(paymentType);
        int title = StringIds.cardAddedTitle;
        int description = StringIds.cardAddedMessage;
        if (paymentType == ClientPaymentData.Types.PersonalCreditCard && SelneRiaEngine.getUserData().InvoiceNip != null) {
            title = StringIds.cardAddedInvoiceTitle;
            description = StringIds.cardAddedInvoiceMessage;
        }
        // No dialog is shown while the activity is already finishing; in that case the result is
        // not set here.
        if (!isFinishing()) {
            DialogHelper.showInfoDialog(this, description, title, StringIds.ok, new DialogHelper.DialogCallback() {
                @Override
                public void onConfirm() {
                    setResult(RESULT_OK);
                    AddCreditCardActivity.this.finish();
                }

                @Override
                public void onCancel() {
                    /*no-op*/
                }

            });
        }
    }

    public void showError(String errorMessage) {
        if(!isFinishing()) {
            DialogHelper.showTextDialog(this, errorMessage, getString(StringIds.errorTitle),
                    getString(StringIds.ok), new DialogHelper.DialogCallback() {
                        @Override
                        public void onConfirm() {
                            setResult(RESULT_CANCELED);
                            AddCreditCardActivity.this.finish();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 601 loads the form only when the WebView is still empty, so a page restored from
        // state is not replaced.
        if (resultCode == RESULT_OK) {
            if (requestCode == 601 && webView.getUrl() == null) {
                loadAddCardPage();
            } else if (requestCode == 209) {
                // Expects the picker to return a ClientInvoicePayer under
                // SELECTED_PAYER_RESULT_KEY whenever it reports RESULT_OK.
                ClientInvoicePayer invoicePayer = (ClientInvoicePayer) data.getSerializableExtra("SELECTED_PAYER_RESULT_KEY");
                invoicePayerId = invoicePayer.InvoicePayerDescriptorId;
                getRentController().payForRent(paymentType, invoicePayerId, new ResultCallback<String>() {
                    @Override
                    public void onError(int errorCode) {
                        setResult(RESULT_CANCELED);
                        AddCreditCardActivity.this.supportFinishAfterTransition();
                    }

                    @Override
                    public void onFinished() {
                        /*no-op*/
                    }

                    @Override
                    public void onSuccess(String result) {
                        webView.loadUrl(result);
                    }
                });
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else if(requestCode == 601 || requestCode == 209) {
            setResult(RESULT_CANCELED);
            this.supportFinishAfterTransition();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the page again after the base restore, alongside the restore already done in
        // setupContent.
        webView.restoreState(savedInstanceState);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView history into the same bundle, so a recreated activity can skip
        // loadAddCardPage.
        webView.saveState(outState);
    }

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData data, boolean updated) {
        webView.getSettings().setJavaScriptEnabled(true);
        CardWebInterface cardInterface = new CardWebInterface(this);
        // JavaScript must be enabled first, or the page cannot reach the bridge registered under
        // AndroidCardInterface.
        webView.addJavascriptInterface(cardInterface, "AndroidCardInterface");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int i) {
                // Shows the progress only once per load, between 1 and 99 percent; 100 hides it. A
                // load that never reports 100 leaves it showing.
                if (i > 0 && i < 100 && !isProgressShowing()) {
                    showProgress();
                } else if (i == 100) {
                    hideProgress();
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            // The most recently started page URL, used to limit HTTP error dialogs to that page.
            private String lastUrl = null;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                lastUrl = url;
                logger.info("AddCreditCardActivity, loadingUrl: " + url);
                // A URL that isEmailValid accepts is treated as the end of the flow and goes to
                // showSuccess.
                if (BaseApplication.getInstance2().isEmailValid(url)) {
                    showSuccess(null);
                } else if (url.toUpperCase().endsWith(".pdf".toUpperCase())
                        && !url.toUpperCase().startsWith("https://docs.google.com/viewer?url=".toUpperCase())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "application/pdf");
                    try {
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        webView.loadUrl("https://docs.google.com/viewer?url=" + url);
                    }
                } else {
                    super.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only errors of the main document show a dialog; failed images or scripts are
                // ignored.
                if (!isFinishing() && request.isForMainFrame()) {
                    // The error code and description are logged only on Android N and later; older
                    // versions log an empty part.
                    logger.error("Error during credit card adding - " + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? error.getErrorCode() + ": " + error.getDescription() : "") + "; request: " + request.getUrl() + "; error: " + error.toString());
                    DialogHelper.showErrorDialog(AddCreditCardActivity.this, StringIds.cardAddError);
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                if (!isFinishing()) {
                    if (!BaseApplication.getInstance2().isEmailValid(request.getUrl().toString())) {
                        // Reports only HTTP errors for the page last started. Errors for side
                        // requests, and for URLs isEmailValid accepts, are ignored.
                        if (lastUrl != null && request.getUrl().toString().equals(lastUrl)) {
                            logger.error("Http error during credit card adding - " + errorResponse.getStatusCode() + ": " + errorResponse.getReasonPhrase() + "; request: " + request.getUrl() + "; error: " + errorResponse.toString());
                            DialogHelper.showErrorDialog(AddCreditCardActivity.this, StringIds.cardAddError);
                        }
                    }
                }
            }
        });

        // A null URL means nothing was restored, so the form is requested now. This avoids a
        // second payment request after recreation.
        if (webView.getUrl() == null) {
            loadAddCardPage();
        }

    }

}
