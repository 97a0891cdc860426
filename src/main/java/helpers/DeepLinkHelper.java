package helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import pl.cysavo.pda.android.alttaxishared.data.DynamicLinkRegisterData;

/**
 * Links that reach the login screen: promo links (".../promocode/<code>" or "...?code=<code>" on a
 * promo path) and registration links (a "register" path whose query carries the user's data).
 */
public class DeepLinkHelper {

    public interface DeepLinkListener {
        void onDeepLinkReceived(String url, Object data);
    }

    /**
     * Hands the link the activity was started with (its intent data) to the activity, when it is
     * a DeepLinkListener; with no link the url is null. data goes along as is; uri, when given, is
     * used instead of the intent's.
     */
    public static void attachTo(Activity activity, Uri uri, Object data) {
        if (!(activity instanceof DeepLinkListener))
            return;
        if (uri == null) {
            Intent intent = activity.getIntent();
            uri = intent != null ? intent.getData() : null;
        }
        ((DeepLinkListener) activity).onDeepLinkReceived(uri != null ? uri.toString() : null, data);
    }

    public static boolean isPromoLink(String url) {
        return url != null && url.toLowerCase().contains("promo") && getCode(url) != null;
    }

    public static boolean isRegisterLink(String url) {
        return url != null && Uri.parse(url).getPath() != null && Uri.parse(url).getPath().toLowerCase().contains("register");
    }

    /**
     * prefix followed by the link's code, e.g. ("https://host/promocode/ABC", "promocode/?code=")
     * gives "promocode/?code=ABC".
     */
    public static String buildPromoUrl(String url, String prefix) {
        String code = getCode(url);
        return prefix + (code != null ? code : "");
    }

    /** The "code" query parameter, else the last path segment after a promo segment. */
    private static String getCode(String url) {
        Uri uri = Uri.parse(url);
        String code = uri.isHierarchical() ? uri.getQueryParameter("code") : null;
        if (code == null && uri.getPathSegments().size() >= 2) {
            String previous = uri.getPathSegments().get(uri.getPathSegments().size() - 2);
            if (previous.toLowerCase().contains("promo"))
                code = uri.getLastPathSegment();
        }
        return code;
    }

    /**
     * The registration data carried in the link's query: email, phone, name, surname, company,
     * infoUrl and registered (true when the account already exists).
     */
    public static DynamicLinkRegisterData parseRegisterData(String url) {
        Uri uri = Uri.parse(url);
        DynamicLinkRegisterData data = new DynamicLinkRegisterData();
        data.Email = uri.getQueryParameter("email");
        data.Phone = uri.getQueryParameter("phone");
        data.Name = uri.getQueryParameter("name");
        data.Surname = uri.getQueryParameter("surname");
        data.CompanyName = uri.getQueryParameter("company");
        data.InfoUrl = uri.getQueryParameter("infoUrl");
        data.IsAccountAlreadyRegistered = Boolean.parseBoolean(uri.getQueryParameter("registered"));
        return data;
    }
}
