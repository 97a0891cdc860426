/*
 * Builds one email ACTION_SEND intent carrying the recipients, subject, body and an attachment
 * stream, and starts it from the given activity. When no app can handle it, the exception is
 * caught and a short toast shows the no-email-app message instead.
 */
package app.beacon.scan;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import app.res.StringIds;

/**
 * Opens the user's mail app with the given recipients, subject, body and one attached content
 * URI.
 */
public class EmailShare {

    public static void send(Activity activity, String[] recipients, String subject, String body, Uri attachment) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Lets the receiving mail app read the attachment's content URI for this send.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_STREAM, attachment);

        try {
            activity.startActivity(intent);
        }
        catch (ActivityNotFoundException exception) {
            Toast.makeText(activity, activity.getString(StringIds.noEmailApp), Toast.LENGTH_SHORT).show();
        }
    }
}
