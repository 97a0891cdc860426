/*
 * Builds and shows alert dialogs. Every public overload funnels through showOne, showTwo or the
 * private show, which assembles an AlertDialog.Builder with only the buttons whose text is
 * non-null. The overloads differ in parameter order, in whether texts come from resource ids or
 * are passed in, and in which default button labels they fill in, so picking the wrong overload
 * silently swaps title and message. Clicks reach the caller through DialogCallback: the positive
 * button goes to onConfirm, negative and cancel go to onCancel, and neutral goes to onNeutral only
 * when the callback is a Callback. The callback may be null, and the buttons then just close the
 * dialog.
 */
package dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.res.StringIds;

/**
 * Alert dialogs of the app. The overloads taking string resource ids and those taking texts
 * differ in the order of title and message, as their callers pass them.
 * <p>
 * The positive button calls onConfirm and the negative one (and cancelling the dialog) onCancel;
 * their defaults pass on to onPositive / onNegative, the other spelling callers implement.
 */
public final class DialogHelper {

    private DialogHelper() {
    }

    public interface DialogCallback {
        /**
         * Each pair of spellings chains one way only. Overriding onConfirm replaces the call to
         * onPositive, so an implementation that overrides both runs only onConfirm unless it calls
         * onPositive itself.
         */
        default void onConfirm() {
            onPositive();
        }

        default void onCancel() {
            onNegative();
        }

        default void onPositive() {
        }

        default void onNegative() {
        }
    }

    /**
     * Adds nothing to DialogCallback; only the showConfirmDialog overload with the default
     * OK/cancel pair asks for this type.
     */
    public interface ConfirmListener extends DialogCallback {
    }

    /**
     * Three buttons: positive, neutral and cancel.
     */
    public interface Callback extends DialogCallback {
        /**
         * Called only for dialogs with a neutral button, and only when the callback given to show
         * is of this type; a plain DialogCallback gets nothing from a neutral click.
         */
        default void onNeutral() {
        }
    }

    private static CharSequence text(Context context, int resId) {
        // Id 0 maps to null, which show takes as no title or no button, so callers can leave
        // either out by passing 0.
        return resId != 0 ? context.getText(resId) : null;
    }

    private static AlertDialog show(Context context, CharSequence title, CharSequence message,
                                    CharSequence positive, CharSequence negative, CharSequence neutral,
                                    boolean cancelable, final DialogCallback callback) {
        // With cancelable false, the back key cannot cancel the dialog, so onCancel then comes
        // only from the negative button.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable);
        if (title != null) {
            builder.setTitle(title);
        }
        if (positive != null) {
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Each listener checks for a null callback, so null is allowed for every
                    // overload that passes one through.
                    if (callback != null) callback.onConfirm();
                }
            });
        }
        if (negative != null) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The negative button and cancellation share onCancel, so a callback cannot
                    // tell them apart.
                    if (callback != null) callback.onCancel();
                }
            });
        }
        if (neutral != null) {
            builder.setNeutralButton(neutral, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // instanceof also rejects null, so no separate null check is needed here.
                    if (callback instanceof Callback) ((Callback) callback).onNeutral();
                }
            });
        }
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) callback.onCancel();
            }
        });
        // Creates and shows the dialog. The returned dialog lets showLinkMessage reach its views
        // and lets callers dismiss it later.
        return builder.show();
    }

    private static AlertDialog showOne(Context context, CharSequence title, CharSequence message, CharSequence button, DialogCallback callback) {
        // One button only: negative and neutral are null, and cancelable is true.
        return show(context, title, message, button, null, null, true, callback);
    }

    private static AlertDialog showTwo(Context context, CharSequence title, CharSequence message, CharSequence positive, CharSequence negative, DialogCallback callback) {
        // Two buttons with cancelable fixed to true; the showConfirm overload with a cancelable
        // flag is the way to change that.
        return show(context, title, message, positive, negative, null, true, callback);
    }

    // ---- one button, resource ids: title, message, button

    public static void show(Context context, int titleId, int messageId, int buttonId, DialogCallback callback) {
        // Example: show(ctx, 0, msgId, okId, null) shows the message with one button and no title,
        // because title id 0 has turned into null.
        showOne(context, text(context, titleId), text(context, messageId), text(context, buttonId), callback);
    }

    public static AlertDialog showDialog(Context context, int titleId, int messageId, int buttonId, DialogCallback callback) {
        // The only overload of this group that returns the dialog.
        return showOne(context, text(context, titleId), text(context, messageId), text(context, buttonId), callback);
    }

    public static void showConfirmation(Context context, int titleId, int messageId, int buttonId, DialogCallback callback) {
        showOne(context, text(context, titleId), text(context, messageId), text(context, buttonId), callback);
    }

    public static void showInfoDialog(Context context, int titleId, int messageId, int buttonId, DialogCallback callback) {
        showOne(context, text(context, titleId), text(context, messageId), text(context, buttonId), callback);
    }

    public static void showConfirmDialog(Context context, int titleId, int messageId, int buttonId, DialogCallback callback) {
        showOne(context, text(context, titleId), text(context, messageId), text(context, buttonId), callback);
    }

    // ---- one button, resource ids: message, title, button

    public static void showAlert(Context context, int messageId, int titleId, int buttonId, DialogCallback callback) {
        // The message id comes first in the parameters, yet it still lands in the message slot,
        // after the title, in the call below.
        showOne(context, text(context, titleId), text(context, messageId), text(context, buttonId), callback);
    }

    public static void showAlertWithCallback(Context context, int messageId, int titleId, int buttonId, DialogCallback callback) {
        showOne(context, text(context, titleId), text(context, messageId), text(context, buttonId), callback);
    }

    public static void showDialogRes(Context context, int messageId, int titleId, int buttonId, DialogCallback callback) {
        showOne(context, text(context, titleId), text(context, messageId), text(context, buttonId), callback);
    }

    public static void showMessageRes(Context context, int messageId, int titleId, int buttonId, DialogCallback callback) {
        showOne(context, text(context, titleId), text(context, messageId), text(context, buttonId), callback);
    }

    public static void showMessage(Context context, int messageId, int titleId, int buttonId, DialogCallback callback) {
        showOne(context, text(context, titleId), text(context, messageId), text(context, buttonId), callback);
    }

    /**
     * Message, button, title.
     */
    public static void showMessageDialog(Context context, int messageId, int buttonId, int titleId, DialogCallback callback) {
        // Example: showMessageDialog(ctx, msgId, okId, 0, cb) gives an untitled dialog with the
        // okId button, since the title id is last here.
        showOne(context, text(context, titleId), text(context, messageId), text(context, buttonId), callback);
    }

    // ---- one button, resource ids: message, title (OK button)

    public static void showDialog(Context context, int messageId, int titleId, DialogCallback callback) {
        // The button label is the platform's OK string.
        showOne(context, text(context, titleId), text(context, messageId), context.getText(android.R.string.ok), callback);
    }

    public static void showMessage(Context context, int messageId, int titleId, DialogCallback callback) {
        showOne(context, text(context, titleId), text(context, messageId), context.getText(android.R.string.ok), callback);
    }

    public static void showMessage(Context context, int messageId) {
        // With no callback and no title, the only reaction to the button is the dialog closing.
        showOne(context, null, text(context, messageId), context.getText(android.R.string.ok), null);
    }

    public static void showErrorDialog(Context context, int messageId) {
        showOne(context, null, text(context, messageId), context.getText(android.R.string.ok), null);
    }

    // ---- two buttons (OK / cancel), resource ids

    public static void showConfirmDialog(Context context, int messageId, DialogCallback callback) {
        // OK maps to onConfirm, and the platform's cancel string maps to onCancel.
        showTwo(context, null, text(context, messageId), context.getText(android.R.string.ok), context.getText(android.R.string.cancel), callback);
    }

    public static void showConfirmation(Context context, int messageId, DialogCallback callback) {
        showTwo(context, null, text(context, messageId), context.getText(android.R.string.ok), context.getText(android.R.string.cancel), callback);
    }

    /**
     * Title, message.
     */
    public static void showConfirmation(Context context, int titleId, int messageId, DialogCallback callback) {
        // Unlike its two-argument sibling, this overload takes the title id first.
        showTwo(context, text(context, titleId), text(context, messageId), context.getText(android.R.string.ok), context.getText(android.R.string.cancel), callback);
    }

    /**
     * Yes (positive), No (neutral) and Cancel buttons.
     */
    public static void showConfirm(Context context, int messageId, Callback callback) {
        // Slot order matters here. The cancel label goes in the negative slot and so calls
        // onCancel, while the StringIds.negativeButton label goes in the neutral slot and calls
        // onNeutral. Example: a tap on that neutral button reaches callback.onNeutral, and a back
        // press reaches callback.onCancel.
        show(context, null, text(context, messageId), text(context, StringIds.yes),
                context.getText(android.R.string.cancel), text(context, StringIds.negativeButton), true, callback);
    }

    // ---- one button, texts: message, title, button

    public static void showDialog(Context context, CharSequence message, CharSequence title, CharSequence button, DialogCallback callback) {
        // The text overloads below take the message before the title, the reverse of the call they
        // make.
        showOne(context, title, message, button, callback);
    }

    public static void showMessage(Context context, CharSequence message, CharSequence title, CharSequence button, DialogCallback callback) {
        showOne(context, title, message, button, callback);
    }

    public static void showAlertDialog(Context context, CharSequence message, CharSequence title, CharSequence button, DialogCallback callback) {
        showOne(context, title, message, button, callback);
    }

    public static void showInfo(Context context, CharSequence message, CharSequence title, CharSequence button, DialogCallback callback) {
        showOne(context, title, message, button, callback);
    }

    public static void showInfoDialog(Context context, CharSequence message, CharSequence title, CharSequence button, DialogCallback callback) {
        showOne(context, title, message, button, callback);
    }

    public static void showInfoDialog(Context context, CharSequence message, CharSequence title, int buttonId, DialogCallback callback) {
        // Mixes given texts with a button resource id. Id 0 leaves the dialog without a button,
        // though it can still be cancelled.
        showOne(context, title, message, text(context, buttonId), callback);
    }

    public static void showTextDialog(Context context, CharSequence message, CharSequence title, CharSequence button, DialogCallback callback) {
        showOne(context, title, message, button, callback);
    }

    public static void showWarning(Context context, CharSequence message, CharSequence title, CharSequence button, DialogCallback callback) {
        showOne(context, title, message, button, callback);
    }

    public static void showConfirmation(Context context, CharSequence message, CharSequence title, CharSequence button, DialogCallback callback) {
        showOne(context, title, message, button, callback);
    }

    /**
     * The message's links (spans) can be tapped.
     */
    public static void showLinkMessage(Context context, CharSequence message, CharSequence title, CharSequence button, DialogCallback callback) {
        // Builder.show has already created the dialog's views, so the message view can be looked
        // up right away.
        AlertDialog dialog = showOne(context, title, message, button, callback);
        TextView messageView = dialog.findViewById(android.R.id.message);
        // Null when the dialog's layout has no view with the platform message id; the links then
        // stay untappable.
        if (messageView != null) {
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * The button opens the url in a browser.
     */
    public static void showLinkDialog(final Context context, final String url, CharSequence message, CharSequence button, final DialogCallback callback) {
        // The caller's callback is wrapped so that the URL opens before the caller is told of the
        // confirm, while onCancel is passed straight on.
        showOne(context, null, message, button, new DialogCallback() {
            @Override
            public void onConfirm() {
                // If no app can handle the URL, startActivity throws ActivityNotFoundException and
                // the caller's onConfirm is not reached.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                if (callback != null) callback.onConfirm();
            }

            @Override
            public void onCancel() {
                // Calls the caller's own onCancel, so its default still reaches onNegative.
                if (callback != null) callback.onCancel();
            }
        });
    }

    /**
     * Message and one button, no title.
     */
    public static void showSimpleDialog(Context context, CharSequence message, CharSequence button, DialogCallback callback) {
        showOne(context, null, message, button, callback);
    }

    // ---- two buttons, texts

    /**
     * Message, negative button, positive button; no title.
     */
    public static void showMessageDialog(Context context, CharSequence message, CharSequence negative, CharSequence positive, DialogCallback callback) {
        // The parameter order is negative, then positive. Example: showMessageDialog(ctx,
        // "Delete?", "No", "Yes", cb) puts Yes on the positive button, which calls onConfirm, and
        // No on the negative one, which calls onCancel.
        showTwo(context, null, message, positive, negative, callback);
    }

    /**
     * Message, positive button, negative button; no title.
     */
    public static void showTwoButtonDialog(Context context, CharSequence message, CharSequence positive, CharSequence negative, DialogCallback callback) {
        // Same dialog as showMessageDialog above, but with positive before negative in the
        // parameters.
        showTwo(context, null, message, positive, negative, callback);
    }

    public static void showTwoButtonDialog(Context context, CharSequence message, CharSequence title, CharSequence positive, CharSequence negative, DialogCallback callback) {
        showTwo(context, title, message, positive, negative, callback);
    }

    /**
     * Message, positive button, negative button (the callers' "ok" / "close" texts).
     */
    public static void showConfirmDialog(Context context, CharSequence message, CharSequence positive, CharSequence negative, DialogCallback callback) {
        showTwo(context, null, message, positive, negative, callback);
    }

    public static void showConfirmDialog(Context context, CharSequence message, CharSequence title, ConfirmListener listener) {
        // Fills in the platform's OK and cancel labels; this overload accepts only a
        // ConfirmListener.
        showTwo(context, title, message, context.getText(android.R.string.ok), context.getText(android.R.string.cancel), listener);
    }

    public static void showConfirmDialog(Context context, CharSequence message, CharSequence title, CharSequence positive, CharSequence negative, DialogCallback callback) {
        showTwo(context, title, message, positive, negative, callback);
    }

    public static void showConfirm(Context context, CharSequence message, CharSequence title, CharSequence positive, CharSequence negative, DialogCallback callback) {
        showTwo(context, title, message, positive, negative, callback);
    }

    public static void showConfirm(Context context, CharSequence message, CharSequence title, CharSequence positive, CharSequence negative, boolean cancelable, DialogCallback callback) {
        // The one text overload that passes cancelable through; with false, the back key cannot
        // cancel the dialog.
        show(context, title, message, positive, negative, null, cancelable, callback);
    }

    public static void showChoice(Context context, CharSequence message, CharSequence title, CharSequence positive, CharSequence negative, DialogCallback callback) {
        showTwo(context, title, message, positive, negative, callback);
    }

    public static void showQuestion(Context context, CharSequence message, CharSequence title, CharSequence positive, CharSequence negative, DialogCallback callback) {
        showTwo(context, title, message, positive, negative, callback);
    }

    public static void showQuestionDialog(Context context, CharSequence message, CharSequence title, CharSequence positive, CharSequence negative, DialogCallback callback) {
        showTwo(context, title, message, positive, negative, callback);
    }

    /**
     * Message, positive button, negative button, title.
     */
    public static AlertDialog showDialogWithTitle(Context context, CharSequence message, CharSequence positive, CharSequence negative, CharSequence title, DialogCallback callback) {
        // Returns the dialog, unlike the other two-button text overloads, so the caller can
        // dismiss it.
        return showTwo(context, title, message, positive, negative, callback);
    }
}
