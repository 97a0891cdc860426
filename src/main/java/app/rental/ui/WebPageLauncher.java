/*
 * Opens a URL in WebViewActivity with a fresh random UUID added as a query parameter, titled from
 * the application's booking title resource.
 */
package app.rental.ui;

import android.app.Activity;

import app.base2.BaseApplication;

import java.util.UUID;

import pl.cysavo.pda.android.shared.activities.WebViewActivity;

public class WebPageLauncher {

    public static void openWebPage(Activity activity, String url, boolean showToolbar, boolean rotateLandscapePage) {

        // appends a random query parameter to the url
        if (url.contains("?"))
            url += "&";
        else
            url += "?";
        // For example, a?b=1 becomes a?b=1&temp_parameter_1234567890=<uuid>. A new UUID on each
        // call makes every opened URL different.
        url += "temp_parameter_1234567890=";
        url +=  UUID.randomUUID();

        WebViewActivity.start(activity, url, activity.getString(BaseApplication.getInstance2().getBookingTitleRes(false)), null, null, showToolbar, rotateLandscapePage);
    }
}
