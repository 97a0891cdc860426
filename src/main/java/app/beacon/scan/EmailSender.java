/*
 * Builds an email send intent with a fixed subject prefix, a standard body, an optional user
 * comment and one file attachment, then hands it to whichever app handles it. The attachment goes
 * out through FileProvider as a content URI, and the receiving app is granted read access to it.
 * When no mail app is found, a short toast is shown instead of an exception being thrown.
 */
package app.beacon.scan;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

import org.slf4j.Logger;

import logging.LoggerProvider;
import app.res.StringIds;

public class EmailSender {

    // =====================================================
    // Members
    // =====================================================

    protected static Logger logger = LoggerProvider.getInstance().getLogger();

    // =====================================================
    // Public Methods
    // =====================================================

    public static void sendEmail(Context context,
                                 String subject,
                                 String userComment,
                                 String emailAddress,
                                 String filePath) {

        File file = new File(filePath);

        Intent intent = new Intent(Intent.ACTION_SEND);

        // Lets the receiving app read the content URI attached below.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.setType("message/rfc822");

        intent.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{emailAddress});

        intent.putExtra(Intent.EXTRA_SUBJECT,
                        context.getString(StringIds.emailSubject)
                        + " " + subject);


        // With a comment, the body becomes the emailBody string, a blank line, then the userLabel
        // string, ": " and the comment; a null comment adds nothing.
        intent.putExtra(Intent.EXTRA_TEXT,
                        context.getString(StringIds.emailBody)
                        + (userComment != null
                           ? "\n\n" +
                             context.getString(StringIds.userLabel)
                             + ": " +
                             userComment
                           : ""));

        // The authority is the package name plus ".fileprovider" and must match the provider
        // declared for this app; getUriForFile throws IllegalArgumentException for a file outside
        // the provider's configured paths.
        Uri uri = FileProvider.getUriForFile(
                context,
                context.getPackageName() + ".fileprovider",
                file);

        intent.putExtra(Intent.EXTRA_STREAM, uri);

        try {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException exception) {

            Toast.makeText(context,
                           context.getString(StringIds.noEmailApp),
                           Toast.LENGTH_SHORT)
                    .show();
        }
    }

    // =====================================================
    // Logging
    // =====================================================

    public static void logInfo(String logString) {

        logger.info(logString);
    }
}
