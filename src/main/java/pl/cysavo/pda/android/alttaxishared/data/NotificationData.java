package pl.cysavo.pda.android.alttaxishared.data;

/**
 * Body of the push token registration.
 */
public class NotificationData {
    public String Token;

    public NotificationData(String token) {
        Token = token;
    }
}
