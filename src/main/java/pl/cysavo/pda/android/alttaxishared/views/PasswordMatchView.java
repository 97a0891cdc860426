/*
 * Shows one padded line made of the application's label and, when the package info can be read,
 * its version name.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The "info" section of MyAccountActivity: the application's name and version.
 */
public class PasswordMatchView extends FrameLayout
{
    public PasswordMatchView(Context context)
    {
        super(context);
        TextView text = new TextView(context);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        String version;
        try {
            // Flag 0 asks for no extra package details; only versionName is used.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails the version is dropped and only the label is shown, with no
            // trailing space.
            version = null;
        }
        text.setText(context.getApplicationInfo().loadLabel(context.getPackageManager()) + (version != null ? " " + version : ""));
        addView(text);
    }
}
