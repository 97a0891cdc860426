/*
 * Shows a web page in a WebView with a toolbar, an optional confirmation banner and a progress
 * overlay, and keeps the start page's HTML for an offline fallback. It has two launch modes. start
 * opens a plain page with back-button flags. startForResult passes an AccessPolicy that watches
 * visited URLs and finishes the activity with RESULT_OK or RESULT_CANCELED. setupContent reads the
 * extras and hands the URL to setupWebView, which installs the script bridge, the WebViewClient
 * (policy checks, caching, error fallback, PDF and mailto handling) and a progress-driven chrome
 * client. WebView state is saved and restored across recreation, and the initial loadUrl is
 * skipped when restored state already holds a page.
 */
package pl.cysavo.pda.android.shared.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import dialogs.DialogHelper;

import app.async2.DelayedRunner;
import app.base3.ProgressActivity;
import app.beacon.scan.AccessPolicy;
import app.beacon.scan.PdfOpener;
import app.cache.PersistentCache;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import pl.cysavo.tools.ui.ProgressLayout;

public class WebViewActivity extends ProgressActivity implements View.OnClickListener
    {
        private static String CONFIRMATION_KEY_EXTRA = "CONFIRMATION_KEY";
        private static String RESPONSE_PROCESSOR_KEY_EXTRA = "RESPONSE_PROCESSOR_KEY";
        private static String CLOSE_APP_ON_BACK_KEY_EXTRA = "CLOSE_APP_ON_BACK_KEY";
        private static String FINISH_WEB_VIEW_ON_BACK_KEY_EXTRA = "FINISH_WEB_VIEW_ON_BACK_KEY";
        /**
         * Only the URL key is public; the other keys are used only inside this class.
         */
        public static String URL_KEY_EXTRA = "URL_KEY";
        private static String TITLE_KEY_EXTRA = "TITLE_KEY";
        private static String SUBTITLE_KEY_EXTRA = "SUBTITLE_KEY";


        private WebView webView;
        private ViewGroup container;
        private String url;
        /**
         * Null when launched through start, which disables every policy check in the clients.
         */
        private AccessPolicy responseProcessor;
        /**
         * Read with default false, so a startForResult launch never sends the user to the home
         * screen on back.
         */
        private boolean closeAppOnBack;

        /**
         * Read with default true; it matters only when closeAppOnBack is set, deciding whether the
         * activity also finishes after the home screen is shown.
         */
        private boolean finishOnBack;

        /**
         * Created in setupContent. Its loader fails every lookup, so get can succeed only with an
         * entry the cache already holds, and processHTML is the only writer here.
         */
        private PersistentCache<String, String> urlCache = null;

        private ProgressLayout progressLayout = null;

        /**
         * The options bundle is empty, and no AccessPolicy is passed, so pages are never checked
         * for a result.
         */
        public static void start(Activity activity, String url, String title, String subtitle, String confirmation, boolean closeAppOnBack, boolean finishOnBack)
            {
                Bundle bundle = new Bundle();
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra(URL_KEY_EXTRA, url);
                intent.putExtra(TITLE_KEY_EXTRA, title);
                intent.putExtra(SUBTITLE_KEY_EXTRA, subtitle);
                intent.putExtra(CONFIRMATION_KEY_EXTRA, confirmation);
                intent.putExtra(CLOSE_APP_ON_BACK_KEY_EXTRA, closeAppOnBack);
                intent.putExtra(FINISH_WEB_VIEW_ON_BACK_KEY_EXTRA, finishOnBack);
                activity.startActivity(intent, bundle);
            }

        /**
         * The policy travels as a serializable extra and is read back with getSerializableExtra.
         * No confirmation or back flags are set, so the defaults apply.
         */
        public static void startForResult(Activity activity, String url, String title, String subtitle, int requestCode, AccessPolicy responseProcessor)
            {
                Bundle bundle = new Bundle();
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra(URL_KEY_EXTRA, url);
                intent.putExtra(TITLE_KEY_EXTRA, title);
                intent.putExtra(SUBTITLE_KEY_EXTRA, subtitle);
                intent.putExtra(RESPONSE_PROCESSOR_KEY_EXTRA, responseProcessor);
                activity.startActivityForResult(intent, requestCode, bundle);
            }

        /**
         * Set by a fallback, and reset once the finished fallback page has cleared the history.
         */
        private boolean historyClearPending = false;

        /**
         * JavaScript is required for the HTML bridge and the grab script. With caching off, every
         * load goes to the network, and a failed start page falls back to urlCache instead.
         */
        private void setupWebView(final WebView webView, final String url)
            {
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setAppCacheEnabled(false);
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

                // Receives the loaded page's HTML so it can be cached for offline use
                class HtmlGrabber
                    {
                        /**
                         * The annotation is needed for this method to be reachable from page
                         * script. The call arrives on a WebView thread, not the UI thread. Only
                         * the start page (also when reached by a redirect) is captured, and it is
                         * stored under the start URL.
                         */
                        @JavascriptInterface
                        public void processHTML(String html)
                            {
                                urlCache.put(url, html);
                            }
                    }

                // The name must match window.HTMLOUT in the script that onPageFinished injects.
                webView.addJavascriptInterface(new HtmlGrabber(), "HTMLOUT");

                // The no-argument Handler binds to the current thread's looper, here the UI thread
                // during setupContent. The finishes posted from shouldInterceptRequest, which
                // WebView calls off the UI thread, therefore run on the UI thread.
                final Handler handler = new Handler();

                // Kept under a separate name because the callbacks below take a parameter called
                // url that shadows the method's own.
                final String startUrl = url;
                webView.setWebViewClient(new WebViewClient()
                    {
                        // Set when the start URL fails to load, and cleared on each overridden
                        // navigation. While set, the start URL's finished page is not cached, so
                        // an error page cannot replace the stored copy.
                        private boolean errorReceived = false;

                        // With a zero duration the decision is made as soon as a page starts. A
                        // valid URL finishes with RESULT_OK, and an allowed one with
                        // RESULT_CANCELED; any other URL keeps loading. isValid is checked first,
                        // so a URL that is both valid and allowed counts as OK.
                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon)
                            {
                                super.onPageStarted(view, url, favicon);

                                if (responseProcessor != null && responseProcessor.getDuration() == 0)
                                {
                                    if (responseProcessor.isValid(url))
                                    {
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                    }
                                    else if (responseProcessor.isAllowed(url))
                                    {
                                        setResult(Activity.RESULT_CANCELED);
                                        finish();
                                    }
                                }

                            }

                        // Called for every resource request, not only pages, when the policy is
                        // enabled. Each matching request posts its own delayed finish after
                        // getDuration() ms. The response itself is never changed, because super's
                        // result is always returned.
                        @Override
                        public WebResourceResponse shouldInterceptRequest(WebView view, final WebResourceRequest request)
                            {
                                if (responseProcessor != null && responseProcessor.isEnabled())
                                {
                                    if (responseProcessor.isValid(request.getUrl().toString()))
                                    {
                                        handler.postDelayed(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                                {
                                                    setResult(Activity.RESULT_OK);
                                                    finish();
                                                }
                                        }, responseProcessor.getDuration());

                                    }
                                    else if (responseProcessor.isAllowed(request.getUrl().toString()))
                                    {
                                        handler.postDelayed(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                                {
                                                    setResult(Activity.RESULT_CANCELED);
                                                    finish();
                                                }
                                        }, responseProcessor.getDuration());
                                    }
                                }

                                return super.shouldInterceptRequest(view, request);
                            }

                        @Override
                        public void onPageFinished(WebView view, String returnedUrl)
                            {
                                super.onPageFinished(view, returnedUrl);
                                // The page is cached when it is the start URL either directly or
                                // as the original URL of a redirect: if start URL A redirects to
                                // B, returnedUrl is B but getOriginalUrl() is A, so B's HTML is
                                // stored under A.
                                if (!errorReceived && (startUrl.equals(returnedUrl) || startUrl.equals(view.getOriginalUrl())))
                                {
                                    // The script wraps the html element's inner HTML in html tags
                                    // and passes it to the bridge, which writes it to urlCache.
                                    webView.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                                }
                                // After the cached fallback page finishes, the history is cleared.
                                // canGoBack then reports false, so back leaves the activity
                                // instead of returning to the failed load.
                                if (historyClearPending)
                                {
                                    webView.clearHistory();
                                    historyClearPending = false;
                                }

                                // With a positive duration the decision waits until the page has
                                // finished. For example, with a duration of 2000 and a valid
                                // finished URL, the result is set to RESULT_OK and the activity
                                // finishes 2 s later.
                                if (responseProcessor != null && responseProcessor.getDuration() > 0)
                                {
                                    if (responseProcessor.isValid(returnedUrl))
                                    {
                                        DelayedRunner.postDelayedHandler(new DelayedRunner.DelayedCallback()
                                            {
                                                @Override
                                                public void delayedMethodToCall()
                                                    {
                                                        setResult(Activity.RESULT_OK);
                                                        finish();
                                                    }
                                            }, responseProcessor.getDuration());

                                    }
                                    else if (responseProcessor.isAllowed(returnedUrl))
                                    {
                                        DelayedRunner.postDelayedHandler(new DelayedRunner.DelayedCallback()
                                            {
                                                @Override
                                                public void delayedMethodToCall()
                                                    {
                                                        setResult(Activity.RESULT_CANCELED);
                                                        finish();
                                                    }
                                            }, responseProcessor.getDuration());
                                    }
                                }
                            }

                        // Only a failure of the start URL itself triggers the cached fallback;
                        // errors for other pages or resources get the default handling.
                        @Override
                        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
                            {
                                // Fall back to the cached copy of the start page
                                if (request.getUrl().toString().equals(startUrl))
                                {
                                    errorReceived = true;
                                    // The lookup is asynchronous. On success, historyClearPending
                                    // makes the next onPageFinished clear history once the cached
                                    // HTML has loaded. On failure, a dialog is shown unless the
                                    // activity is already finishing; confirming finishes it and
                                    // cancelling leaves the failed page.
                                    urlCache.get(startUrl, new PersistentCache.Callback<String>()
                                        {
                                            @Override
                                            public void onSuccess(String html)
                                                {
                                                    historyClearPending = true;
                                                    webView.loadData(html, "text/html; charset=utf-8", "UTF-8");
                                                }

                                            @Override
                                            public void onError(Throwable e)
                                                {
                                                    if (!isFinishing())
                                                    {
                                                        DialogHelper.showDialog(WebViewActivity.this, StringIds.page_load_error, StringIds.error_title,
                                                                new DialogHelper.DialogCallback()
                                                                {
                                                                    @Override
                                                                    public void onConfirm()
                                                                    {
                                                                        finish();
                                                                    }

                                                                    @Override
                                                                    public void onCancel()
                                                                    { }
                                                                });
                                                    }
                                                }
                                        });
                                }
                                else
                                {
                                    super.onReceivedError(view, request, error);
                                }
                            }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
                            {
                                // Every navigation the client sees resets the error flag, so a
                                // later visit to the start URL can be cached again.
                                errorReceived = false;
                                // A path ending in .pdf, in any letter case, goes to PdfOpener,
                                // and a mailto: link becomes an email intent. Returning true stops
                                // the WebView from loading either.
                                if (request.getUrl().getPath() != null && request.getUrl().getPath().toLowerCase().endsWith(".pdf"))
                                {
                                    PdfOpener.open(WebViewActivity.this, request.getUrl().toString());
                                    return true;
                                }
                                else if (request.getUrl().toString().toLowerCase().startsWith("mailto:"))
                                {
                                    MailTo mt = MailTo.parse(request.getUrl().toString());
                                    Intent i = createEmailIntent(WebViewActivity.this, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                                    startActivity(i);
                                    return true;
                                }
                                // Any other URL goes to the default handling, which lets the
                                // WebView load it.
                                return super.shouldOverrideUrlLoading(view, request);
                            }


                    });
                // Progress is shown while loading is between 1 and 99 percent and not already
                // showing, and hidden at 100; a report of 0 changes nothing.
                webView.setWebChromeClient(new WebChromeClient()
                    {
                        @Override
                        public void onProgressChanged(WebView view, int newProgress)
                            {
                                if (newProgress > 0 && newProgress < 100 && !isProgressShowing())
                                {
                                    showProgress();
                                }
                                else if (newProgress == 100)
                                {
                                    hideProgress();
                                }
                            }
                    });

                // The URL is null unless restoreState already put a page into the WebView, so a
                // recreated activity does not reload.
                if(webView.getUrl() == null)
                    {
                    webView.loadUrl(url);
                    }
            }

        /**
         * The recipient and CC are wrapped as single-element arrays, and a null CC stays null. The
         * message/rfc822 type limits the chooser to apps that handle email.
         */
        private Intent createEmailIntent(Context ctx, String to, String subject, String body, String cc)
            {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
                i.putExtra(Intent.EXTRA_TEXT, body);
                i.putExtra(Intent.EXTRA_SUBJECT, subject);
                i.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[]{cc});
                i.setType("message/rfc822");
                return i;
            }

        @Override
        protected void setupContent(Bundle savedInstanceState)
            {
                // The cache is built before setupWebView, because the page callbacks read and
                // write it. Keys map to themselves, so entries are stored under the raw start URL.
                urlCache = new PersistentCache<>(this, "page", String.class, new PersistentCache.Loader<String, String>()
                {
                    @Override
                    public void load(String url, PersistentCache.Callback<String> callback)
                        {
                            callback.onError(new Exception("Url cache does not callForResult anything"));
                        }

                    @Override
                    public String keyOf(String key)
                        {
                            return key;
                        }
                });

                setContentView(LayoutIds.activity_web_view);


                setupToolbarNoDrawer(ViewIds.web_view_toolbar, getIntent().getStringExtra(TITLE_KEY_EXTRA),
                        getIntent().getStringExtra(SUBTITLE_KEY_EXTRA), getPrimaryIconRes(), false, null, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                                {
                                    onBackPressed();
                                }
                        });
                progressLayout = (ProgressLayout) findViewById(ViewIds.web_view_progress);
                webView = (WebView) findViewById(ViewIds.web_view);
                // State is restored before setupWebView so that its getUrl check sees the restored
                // page and skips the initial load.
                if (savedInstanceState != null)
                {
                    webView.restoreState(savedInstanceState);
                }


                container = (ViewGroup) findViewById(ViewIds.confirmation_container);
                String confirmation = getIntent().getStringExtra(CONFIRMATION_KEY_EXTRA);
                // The banner is hidden when the confirmation text is null or empty.
                container.setVisibility(TextUtils.isEmpty(confirmation) ? View.GONE : View.VISIBLE);
                ((TextView) findViewById(ViewIds.confirmation_text)).setText(confirmation);
                responseProcessor = (AccessPolicy) getIntent().getSerializableExtra(RESPONSE_PROCESSOR_KEY_EXTRA);
                closeAppOnBack = getIntent().getBooleanExtra(CLOSE_APP_ON_BACK_KEY_EXTRA, false);
                // Both back flags are read before setupWebView, which uses neither, but they must
                // be set before the first back press.
                finishOnBack = getIntent().getBooleanExtra(FINISH_WEB_VIEW_ON_BACK_KEY_EXTRA, true);
                url = getIntent().getStringExtra(URL_KEY_EXTRA);
                setupWebView(webView, url);
            }


        /**
         * Web history comes first. At the first page, closeAppOnBack sends the user to the home
         * screen in a new task and finishes only when finishOnBack is set; otherwise the default
         * back handling runs. For example, start(..., true, false) at the root page shows the home
         * screen but keeps this activity.
         */
        @Override
        public void onBackPressed()
            {
                if (webView.canGoBack())
                {
                    webView.goBack();
                }
                else if (closeAppOnBack)
                {
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);
                    if (finishOnBack)
                    {
                        finish();
                    }
                }
                else
                {

                    super.onBackPressed();
                }
            }

        /**
         * A click on the confirmation text skips web history. It goes to the home screen by the
         * same rules as back when closeAppOnBack is set, and otherwise finishes at once.
         */
        @Override
        public void onClick(View view)
            {
                if (view.getId() == ViewIds.confirmation_text)
                {
                    if (closeAppOnBack)
                    {
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startMain);
                        if (finishOnBack)
                        {
                            finish();
                        }
                    }
                    else
                    {
                        finish();
                    }
                }
            }

        @Override
        protected void onRestoreInstanceState(Bundle savedInstanceState)
            {
                super.onRestoreInstanceState(savedInstanceState);
                // The WebView's back/forward state is restored from the bundle that
                // onSaveInstanceState fills.
                webView.restoreState(savedInstanceState);
            }

        @Override
        protected void onSaveInstanceState(Bundle outState)
            {
                super.onSaveInstanceState(outState);
                webView.saveState(outState);
            }

        /**
         * No subtitle or confirmation is passed, and both back flags are false, so back at the
         * first page falls to the default handling.
         */
        public static void startSimple(Activity context, String homeUrl, String rolePickerTitle)
            {
                WebViewActivity.start(context, homeUrl, rolePickerTitle, null, null, false, false);
            }

        @Override
        public ProgressLayout getProgressLayout()
            {
                // Null until setupContent has looked it up.
                return progressLayout;
            }

    }
