/*
 * Builds a full-screen PopupWindow from a layout and wires up its dismissal and one optional
 * action button, but does not show it. When the activity is a BaseActivity, the popup is
 * registered with it on creation and unregistered on dismissal, so the activity can track the
 * popup in use. The caller gets back the window and its inflated root view and must show the popup
 * itself.
 */
package app.beacon.scan;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import res.StyleIds;
import app.base3.BaseActivity;

public class PopupHelper {

    // =====================================================
    // Types
    // =====================================================

    public interface ClickCallback {
        void onButtonClick(View view);
    }

    public interface DismissCallback {
        void onDismissed();
    }

    // =====================================================
    // Public API
    // =====================================================

    public static Pair<PopupWindow, View> createPopup(
            final Activity activity,
            int layoutId,
            int buttonId,
            boolean dismissOnClick,
            boolean focusable,
            final ClickCallback clickCallback,
            final DismissCallback dismissCallback) {

        LayoutInflater inflater =
                (LayoutInflater)
                        activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with a null parent means the root's layout params from the XML are not
        // applied; the window size set below governs instead.
        final View popupView =
                inflater.inflate(layoutId, null);

        // MATCH_PARENT in both directions makes the popup cover the whole window.
        final PopupWindow popup =
                new PopupWindow(
                        popupView,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

        // Both flags follow the focusable argument.
        popup.setFocusable(focusable);
        popup.setOutsideTouchable(focusable);

        popup.setAnimationStyle(StyleIds.popupAnimation);

        // =========================
        // Dismiss
        // =========================

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                // Runs on every dismissal path: the button, a tap on the root, an outside touch or
                // a direct dismiss call.
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).setPopup(null);
                }

                if (dismissCallback != null) {
                    dismissCallback.onDismissed();
                }
            }
        });

        // =========================
        // Dismiss-on-click
        // =========================

        if (dismissOnClick) {

            // A tap anywhere on the root view that no child consumes dismisses the popup.
            popupView.setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            popup.dismiss();
                        }
                    });
        }

        // =========================
        // Button click
        // =========================

        View buttonView = popupView.findViewById(buttonId);

        // If no view has buttonId, or that view is neither a FloatingActionButton nor a Button, no
        // click handler is attached.
        if (buttonView instanceof FloatingActionButton) {

            FloatingActionButton button =
                    (FloatingActionButton) buttonView;

            if (button != null) {

                button.setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (clickCallback != null) {
                                    // The callback receives the popup's root view, not the clicked
                                    // button, so it can read other views in the layout before the
                                    // popup closes.
                                    clickCallback.onButtonClick(popupView);
                                }
                                // Dismissing after the callback triggers the dismiss listener
                                // above, so the dismiss callback runs after the click callback.
                                popup.dismiss();
                            }
                        });
            }
        }
        else if (buttonView instanceof Button) {

            Button button =
                    (Button) buttonView;

            if (button != null) {

                button.setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (clickCallback != null) {
                                    clickCallback.onButtonClick(popupView);
                                }
                                popup.dismiss();
                            }
                        });
            }
        }

        // Registration happens here, before the caller shows the popup.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setPopup(popup);
        }

        return new Pair<>(popup, popupView);
    }
}
