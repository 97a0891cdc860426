package helpers;

/**
 * Links and QR codes handled once the user is logged in: "unlock/<object name or id>",
 * "reserve/<object id>" and registration (dynamic) links; promo links belong to the login screen
 * and are ignored here.
 */
public class DeepLinkHandler {
    private static final String UNLOCK = "unlock/";
    private static final String RESERVE = "reserve/";

    public interface Listener {
        void onDeepLink(String action, Object data);
    }

    public static void handle(Listener listener, String deepLink, Object action) {
        if (listener != null)
            listener.onDeepLink(deepLink, action);
    }

    public static boolean isUnlockLink(String link) {
        return link != null && link.contains(UNLOCK);
    }

    /** The part after "unlock/", without a trailing slash or query. */
    public static String getObjPart(String link) {
        String part = link.substring(link.indexOf(UNLOCK) + UNLOCK.length());
        int end = part.indexOf('?');
        if (end >= 0)
            part = part.substring(0, end);
        if (part.endsWith("/"))
            part = part.substring(0, part.length() - 1);
        return part;
    }

    public static boolean isReserveLink(String link) {
        return link != null && link.startsWith(RESERVE);
    }

    public static boolean isIgnoredLink(String link) {
        return DeepLinkHelper.isPromoLink(link);
    }

    public static boolean isDynamicLink(String link) {
        return DeepLinkHelper.isRegisterLink(link);
    }

    public static pl.cysavo.pda.android.alttaxishared.data.DynamicLinkRegisterData getDynamicLinkData(String link) {
        return DeepLinkHelper.parseRegisterData(link);
    }
}
