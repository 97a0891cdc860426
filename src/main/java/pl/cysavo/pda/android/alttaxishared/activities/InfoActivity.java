/*
 * Shows a web page when a non-empty URL is passed, or otherwise a panel with HTML text from a
 * string resource and an image. Closing returns RESULT_OK and echoes the caller's serializable
 * wrapper back. The static start method packs all inputs as extras and starts the screen for a
 * result.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import app.base3.BaseActivity;

import java.io.Serializable;

public class InfoActivity extends BaseActivity
{
	private ViewGroup container;
	private TextView infoText;
	private ImageView imageView;
	private Button closeButton;
	private WebView webView;
	/**
	 * When true, Back behaves like the close button and returns RESULT_OK with the wrapper.
	 */
	private boolean treatBackAsOk = false;

	public static void start(Activity activity, int code, String title, String text,
	                         int imageResId, int infoResId, boolean treatBackAsOk,
	                         Serializable wrapper)
	{
		Intent intent = new Intent(activity, InfoActivity.class);
		intent.putExtra("TITLE_KEY", title);
		// The text parameter is stored under URL_KEY and later loaded as a URL.
		intent.putExtra("URL_KEY", text);
		intent.putExtra("IMAGE_KEY", imageResId);
		intent.putExtra("INFO_KEY", infoResId);
		intent.putExtra("BUNDLE_PARAMS_KEY", wrapper);
		intent.putExtra("TREAT_BACK_AS_RESULT_OK_KEY", treatBackAsOk);
		activity.startActivityForResult(intent, code);
	}

	@Override
	protected void setupContent(Bundle savedInstanceState)
	{
		treatBackAsOk = getIntent().getBooleanExtra("TREAT_BACK_AS_RESULT_OK_KEY", false);
		setContentView(LayoutIds.activity_info);
		setupToolbarNoDrawer(ViewIds.toolbar, getIntent().getStringExtra("TITLE_KEY"), null,
				getSecondaryIconRes(), true, null, new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				onBackPressed();
			}
		});
		webView = (WebView) findViewById(ViewIds.activity_info_webview);
		String url = getIntent().getStringExtra("URL_KEY");
		// Exactly one of the web view and the container is visible. A URL that is non-null and
		// non-empty shows the web view, and null or "" shows the container.
		webView.setVisibility(url != null && !url.isEmpty() ? View.VISIBLE : View.GONE);
		if (url != null && !url.isEmpty())
		{
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl(url);
		}
		container = (ViewGroup) findViewById(ViewIds.activity_info_container);
		container.setVisibility(url == null || url.isEmpty() ? View.VISIBLE : View.GONE);
		infoText = (TextView) findViewById(ViewIds.activity_info_text);
		infoText.setMovementMethod(LinkMovementMethod.getInstance());
		infoText.setLinksClickable(true);
		// An INFO_KEY of 0 (the default) or below leaves the text empty. From API N on, the
		// compact HTML mode is used, and older versions use the single-argument parser.
		if (getIntent().getIntExtra("INFO_KEY", 0) > 0)
		{
			String msg = getString(getIntent().getIntExtra("INFO_KEY", 0));
			Spanned text = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
					? Html.fromHtml(msg, Html.FROM_HTML_MODE_COMPACT)
					: Html.fromHtml(msg);
			infoText.setText(text);
		}
		imageView = (ImageView) findViewById(ViewIds.activity_info_image);
		// If no image id was passed, the default info image resource is used.
		imageView.setImageResource(getIntent().getIntExtra("IMAGE_KEY", StringIds.string_info_image));
		closeButton = (Button) findViewById(ViewIds.activity_info_close_button);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				// The wrapper is returned unchanged, so the caller can tell which request it came
				// from.
				intent.putExtra("BUNDLE_PARAMS_KEY", getIntent().getSerializableExtra("BUNDLE_PARAMS_KEY"));
				setResult(RESULT_OK, intent);
				supportFinishAfterTransition();
			}
		});
	}
	@Override
	public void onBackPressed() 
	{
		if (treatBackAsOk)
		{
			// Triggering the close button's listener makes Back give the same result as a click on
			// it.
			closeButton.callOnClick();
		}
		else
		{
			super.onBackPressed();
		}
	}
}
