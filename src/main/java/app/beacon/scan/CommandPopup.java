/*
 * Shows a popup that asks for, sends and tracks one remote command for an object. configure picks
 * texts and icons by command type and then calls showPopup, which builds the views and either
 * waits for the confirm button or goes straight to the pending state and sends. While pending, a
 * background thread posts a gauge tick to the main thread every second until running turns false.
 * The caller reports the outcome through showSuccess or showFailure, or their delayed forms; these
 * stop ticking and reveal OK, which dismisses the popup and runs the stored callable. Dismissing
 * the popup in any way clears popup and running.
 */
package app.beacon.scan;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.concurrent.Callable;

import app.beacons.SessionManager;
import app.bitmap.ResourceCache;
import app.errors.AppLog;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.pawelkleczkowski.customgauge.CustomGauge;
import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

public class CommandPopup implements View.OnClickListener {

    /**
     * Called to send the command, both on confirm and at once when the popup opens in the pending
     * state.
     */
    Callable<Void> sendCallable;
    /**
     * Stored by showSuccess and showFailure; run by the OK button after the popup is dismissed.
     */
    Callable<Void> successCallable;
    Callable<Void> cancelCallable;
    private static Object lock = new Object();
    private Pair<PopupWindow, View> popup = null;
    ViewGroup contentLayout = null;
    private Activity activity;
    FrameLayout progressLayout = null;
    TextView statusText = null;
    Button confirmButton = null;
    Button cancelButton = null;
    TextView messageText = null;
    CustomGauge gauge = null;
    ImageView statusIcon = null;
    ImageView pendingIcon = null;
    Button okButton = null;
    /**
     * Bound to the main looper, so ticks and delayed results posted from any thread touch views on
     * the UI thread.
     */
    Handler handler = null;
    Vibrator vibrator = null;
    boolean autoConfirmOnEnd = false;
    boolean autoConfirmOnFail = false;
    /**
     * Read by the tick thread on each pass and written on the main thread; the tick loop ends, and
     * delayed failures are dropped, once it is false.
     */
    boolean running = true;
    // Gauge increment per tick, derived from maxProgress / progressStep
    int progress = 0;
    /**
     * Upper bound for the gauge; tickProgress wraps back to the start once a tick would pass it.
     */
    int maxProgress = 100;

    /**
     * With maxProgress 100 this gives a step of 100 / 15 = 6 in integer division, so a full sweep
     * takes about 16 seconds.
     */
    int progressStep = 15;

    /**
     * Icon resources stay -1 until configure matches a command type.
     */
    int iconRes = -1;
    int failIconRes = -1;
    int successIconRes = -1;
    String commandType = "CL";

    /**
     * Texts stay empty unless configure sets them; types such as "BTR 1" or "BeepOn" set no label
     * or button text, so those keep their current value.
     */
    String startText = "";
    String failText = "";
    String successText = "";
    String labelText = "";
    String buttonText = "";

    private ClientObjDataExtended objData;

    /**
     * The handler is always tied to the main looper, whatever thread builds the popup.
     */
    public CommandPopup(Activity activity) {
        this.activity = activity;
        handler = new Handler(Looper.getMainLooper());
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Scales only the alpha channel; for example an opaque colour (alpha 255) at ratio 0.1 gets
     * alpha round(25.5) = 26, with red, green and blue unchanged.
     */
    private int withAlpha(int color, float ratio) {
        int alpha = Color.alpha(color);
        alpha = Math.round(alpha * ratio);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Returns null when there is no activity or no content view, so callers skip showAtLocation
     * rather than pass a null anchor.
     */
    private View findRootView(Activity activity) {
        if (activity != null && activity.findViewById(android.R.id.content) != null
                ) {
            return activity.findViewById(android.R.id.content).getRootView();
        } else {
            return null;
        }

    }


    /**
     * Ticks can still arrive after the activity starts finishing, hence the guard. From 0 the
     * gauge climbs 6, 12, ..., 96; then 96 + 6 = 102 exceeds 100, so the base resets to 0 and the
     * gauge shows 6 again.
     */
    private void tickProgress() {
        if (isActivityFinished()) {
            return;
        }

        int prevProgress = gauge.getValue();

        if(prevProgress+progress>maxProgress){
            prevProgress = 0;
        }

        gauge.setValue(prevProgress + progress);

    }

    /**
     * Only ever raises the gauge, never lowers it; showFailure uses it to fill the gauge to 100.
     */
    private void ensureProgress(int value) {
        if (isActivityFinished()) {
            return;
        }
        int prevProgress = gauge.getValue();
        if (prevProgress < value) {
            gauge.setValue(value);
        }
    }

    /**
     * If the popup still exists but is not showing, it is shown again before the text changes, so
     * a late result is still seen.
     */
    private void showMessage(CharSequence msg) {
        if (isActivityFinished()) {
            return;
        }
        if (popup != null) {
            if (!popup.first.isShowing() && ( findRootView(getActivity()) != null ))
                popup.first.showAtLocation(findRootView(getActivity()), Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        messageText.setText(msg);
    }

    private void setIcon(int res) {
        if (isActivityFinished()) {
            return;
        }
        statusIcon.setImageResource(res);
    }

    private void setGaugeVisible(boolean set) {
        if (isActivityFinished()) {
            return;
        }
        gauge.setVisibility(set ? View.VISIBLE : View.GONE);
    }

    /**
     * popup.first is the PopupWindow and popup.second its content view; every view field below
     * comes from that content view, so all later view calls need this method to have run first.
     */
    private void showPopup(final Activity activity, boolean viewPendingState) {

        popup = PopupHelper.createPopup(activity,
                LayoutIds.command_popup, ViewGroup.LayoutParams.MATCH_PARENT,
                false, true, null,
                new PopupHelper.DismissCallback() {
                    @Override
                    public void onDismissed() {
                        // Clearing popup makes isShowing false, and clearing running ends the tick
                        // thread and makes pending timeout and failure posts do nothing.
                        popup = null;
                        running = false;
                    }
                }
        );

        popup.first.setBackgroundDrawable(new BitmapDrawable());
        ((TextView) popup.second.findViewById(ViewIds.object_name)).setText(objData.ObjName);

        messageText = popup.second.findViewById(ViewIds.message);
        gauge = popup.second.findViewById(ViewIds.gauge);
        statusIcon = popup.second.findViewById(ViewIds.status_icon);
        pendingIcon = popup.second.findViewById(ViewIds.pending_icon);
        okButton = popup.second.findViewById(ViewIds.ok_button);
        progressLayout = popup.second.findViewById(ViewIds.progress_layout);
        statusText = popup.second.findViewById(ViewIds.status_text);
        confirmButton = popup.second.findViewById(ViewIds.confirm_button);
        cancelButton = popup.second.findViewById(ViewIds.cancel_button);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        contentLayout = popup.second.findViewById(ViewIds.content_layout);

        // Integer division drops the remainder: 100 / 15 gives 6, not 6.67.
        progress = maxProgress / progressStep;

        if (gauge != null) {
            gauge.setPointStartColor(ResourceCache.getColor(activity, ColorIds.gauge));
            gauge.setPointEndColor(ResourceCache.getColor(activity, ColorIds.gauge));
            // The track uses the gauge colour at 10 percent of its alpha, so the filled part
            // stands out against a faint ring.
            gauge.setStrokeColor(withAlpha(ResourceCache.getColor(activity, ColorIds.gauge), 0.1f));
        }

        // Both icons and the confirm texts are set before the window is shown, so the first frame
        // already matches the command type.
        statusIcon.setImageResource(iconRes);
        pendingIcon.setImageResource(iconRes);
        confirmButton.setText(buttonText);
        statusText.setText(labelText);

        // The window is not shown when the activity is finishing or has no root view, but the
        // views are still set up.
        if (!isActivityFinished() && ( findRootView(getActivity()) != null ))
            popup.first.showAtLocation(findRootView(getActivity()), Gravity.CENTER_HORIZONTAL, 0, 0);

        // Start straight in the pending state and send the command
        if (viewPendingState) {
            // Here the layouts switch at once, without the slide animation the confirm button
            // uses.
            progressLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            showMessage(startText);
            setIcon(iconRes);
            setGaugeVisible(true);
            running = true;
            startTicking();

            // A failing send is only logged; the popup stays in the pending state until a result,
            // timeout or dismissal.
            try {
                sendCallable.call();
            } catch (Exception e) {
                AppLog.error("sendCommandCallable", e.toString());
            }
        }

    }

    /**
     * OK is hidden so the user cannot leave while the command is pending.
     */
    private void startTicking() {
        okButton.setVisibility(View.GONE);
        Runnable task = new Runnable() {
            public void run() {
                // After running turns false the loop may still post one more tick before it exits;
                // an interrupt is printed and the loop goes on.
                while (running) {
                    try {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                tickProgress();
                            }
                        });
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // Each call starts a new thread; it lives until running is false.
        new Thread(task).start();
    }


    /**
     * Only clears the flag; the tick thread notices it within about one second.
     */
    private void stopTicking() {
        this.running = false;
        okButton.setVisibility(View.VISIBLE);
    }

    /**
     * The progress layout slides right by its own width while fading out, then is hidden when the
     * animation ends; the content layout fades in from the left.
     */
    private void switchToResultView() {


        progressLayout.animate()
                .translationX(progressLayout.getWidth())
                .alpha(0F)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        progressLayout.setVisibility(View.GONE);
                    }
                });


        contentLayout.setAlpha(0F);
        contentLayout
                .animate()
                .translationX(0)
                .alpha(1F)
                .withStartAction(new Runnable() {
                    @Override
                    public void run() {
                        // The start offset is set when the animation starts, so it uses the width
                        // measured at that moment.
                        contentLayout.setTranslationX(-contentLayout.getWidth());
                        contentLayout.setVisibility(View.VISIBLE);
                    }
                });


    }

    /**
     * Only shown while still running; ticking is not stopped, so a result can still arrive after
     * the timeout text.
     */
    public void showTimeoutMessage() {
        if (running) {
            showMessage(activity.getResources().getString(StringIds.command_timeout));
            vibrator.vibrate(500);
        }
    }

    /**
     * Stops ticking first so the OK button appears, then updates icon and text, vibrates for 750
     * ms and hides the gauge.
     */
    public void showSuccess(Callable<Void> callable) {

        this.successCallable = callable;
        stopTicking();
        setIcon(successIconRes);

        if (!this.autoConfirmOnFail)
            showMessage(successText);


        vibrator.vibrate(750);
        setGaugeVisible(false);

        if (this.autoConfirmOnFail) {
            onClick(okButton);
        }
    }

    /**
     * A null msg falls back to failText, the text chosen by configure. The gauge is filled to 100
     * before it is hidden.
     */
    public void showFailure(CharSequence msg, Callable<Void> callable) {
        this.successCallable = callable;
        stopTicking();
        setIcon(failIconRes);

        ensureProgress(100);
        setGaugeVisible(false);
        showMessage(msg == null ? failText : msg);
        vibrator.vibrate(500);

        // With autoConfirmOnEnd the OK path runs at once: the popup is dismissed and the stored
        // callable is called.
        if (this.autoConfirmOnEnd) {
            onClick(okButton);
        }
    }

    /**
     * Run after the cancel button dismisses the popup; errors it throws are logged.
     */
    public void setCancelCallable(Callable<Void> callable) {
        this.cancelCallable = callable;
    }

    /**
     * Must be called to show anything, since it ends in showPopup; commandType must not be null
     * because equals is called on it. startTicking opens the popup directly in the pending state
     * and sends at once.
     */
    public void configure(ClientObjDataExtended objData, String commandType, Callable<Void> sendCallable, boolean startTicking, boolean autoConfirmOnEnd, boolean autoConfirmOnFail) {
        this.autoConfirmOnEnd = autoConfirmOnEnd;
        this.autoConfirmOnFail = autoConfirmOnFail;
        this.objData = objData;
        this.sendCallable = sendCallable;
        this.commandType = commandType;

        // The first matching branch wins; a type that matches none leaves every text and icon as
        // it was, which on a new instance means empty texts and -1 icons.
        if (commandType.equals("2")) {
            startText = activity.getResources().getString(StringIds.tag_exit_west_started);
            failText = activity.getResources().getString(StringIds.tag_exit_west_finished_fail);
            successText = activity.getResources().getString(StringIds.tag_exit_west_finished_ok);
            // The chained assignment sets all three icons, then the next line gives success its
            // own icon.
            iconRes = failIconRes = successIconRes = DrawableIds.ic_state_off;
            successIconRes = DrawableIds.ic_state_on;
            labelText = activity.getResources().getString(StringIds.tag_exit_west_question);
            buttonText = activity.getResources().getString(StringIds.tag_exit_west_button);
        } else if (commandType.equals("CL")) {
            startText = activity.getResources().getString(StringIds.command_close_started);
            failText = activity.getResources().getString(StringIds.command_close_finished_fail);
            successText = activity.getResources().getString(StringIds.command_close_finished_ok);
            iconRes = DrawableIds.ic_turn_off_pending;
            failIconRes = DrawableIds.ic_turn_on_failed;
            successIconRes = DrawableIds.ic_turn_on_done;
            labelText = activity.getResources().getString(StringIds.command_close_question);
            buttonText = activity.getResources().getString(StringIds.command_close_button);
        } else if (commandType.startsWith("CU1") || commandType.startsWith("CU")) {
            startText = activity.getResources().getString(StringIds.command_lock_door_started);
            failText = activity.getResources().getString(StringIds.command_lock_door_finished_fail);
            successText = activity.getResources().getString(StringIds.command_lock_door_finished_ok);
            iconRes = DrawableIds.ic_turn_on_pending;
            failIconRes = DrawableIds.ic_turn_off_failed;
            successIconRes = DrawableIds.ic_turn_off_done;
            labelText = activity.getResources().getString(StringIds.command_lock_door_question);
            buttonText = activity.getResources().getString(StringIds.command_lock_door_button);

        } else if (commandType.equals("4")) {
            startText = activity.getResources().getString(StringIds.tag_open_started);
            failText = activity.getResources().getString(StringIds.tag_open_finished_fail);
            successText = activity.getResources().getString(StringIds.tag_open_finished_ok);
            iconRes = DrawableIds.ic_open_pending;
            failIconRes = successIconRes = DrawableIds.ic_open_result;
            labelText = activity.getResources().getString(StringIds.tag_open_question);
            buttonText = activity.getResources().getString(StringIds.tag_open_button);

        } else if (commandType.equals("1")) {
            startText = activity.getResources().getString(StringIds.tag_exit_east_started);
            failText = activity.getResources().getString(StringIds.tag_exit_east_finished_fail);
            successText = activity.getResources().getString(StringIds.tag_exit_east_finished_ok);
            iconRes = failIconRes = successIconRes = DrawableIds.ic_state_on;
            labelText = activity.getResources().getString(StringIds.tag_exit_east_question);
            buttonText = activity.getResources().getString(StringIds.tag_exit_east_button);
        } else if (commandType.equals("SE")) {
            startText = activity.getResources().getString(StringIds.tag_saudi_ent_started);
            failText = activity.getResources().getString(StringIds.tag_saudi_ent_finished_fail);
            successText = activity.getResources().getString(StringIds.tag_saudi_ent_finished_ok);
            iconRes = failIconRes = successIconRes = DrawableIds.ic_state_on;
            labelText = activity.getResources().getString(StringIds.tag_saudi_ent_question);
            buttonText = activity.getResources().getString(StringIds.tag_saudi_ent_button);
        } else if (commandType.equals("SD")) {
            startText = activity.getResources().getString(StringIds.tag_saudi_exit_started);
            failText = activity.getResources().getString(StringIds.tag_saudi_exit_finished_fail);
            successText = activity.getResources().getString(StringIds.tag_saudi_exit_finished_ok);
            iconRes = failIconRes = successIconRes = DrawableIds.ic_state_on;
            labelText = activity.getResources().getString(StringIds.tag_saudi_exit_question);
            buttonText = activity.getResources().getString(StringIds.tag_saudi_exit_button);
        } else if (commandType.equals("RU")) {
            startText = activity.getResources().getString(StringIds.command_run_started);
            failText = activity.getResources().getString(StringIds.command_run_finished_fail);
            successText = activity.getResources().getString(StringIds.command_run_finished_ok);
            iconRes = failIconRes = successIconRes = DrawableIds.ic_state_on;
            labelText = activity.getResources().getString(StringIds.command_run_question);
            buttonText = activity.getResources().getString(StringIds.command_run_button);
        } else if (commandType.equals("AC 1")) {
            startText = activity.getResources().getString(StringIds.ac_hood_started);
            failText = activity.getResources().getString(StringIds.ac_hood_finished_fail);
            successText = activity.getResources().getString(StringIds.ac_hood_finished_ok);
            iconRes = failIconRes = successIconRes = DrawableIds.ic_state_on;
            labelText = activity.getResources().getString(StringIds.ac_hood_question);
            buttonText = activity.getResources().getString(StringIds.ac_hood_button);
        } else if (commandType.equals("AC 0")) {
            startText = activity.getResources().getString(StringIds.ac_consumer_started);
            failText = activity.getResources().getString(StringIds.ac_consumer_finished_fail);
            successText = activity.getResources().getString(StringIds.ac_consumer_finished_ok);
            iconRes = failIconRes = successIconRes = DrawableIds.ic_state_on;
            labelText = activity.getResources().getString(StringIds.ac_consumer_question);
            buttonText = activity.getResources().getString(StringIds.ac_consumer_button);
        } else if (commandType.equals("AC 2")) {
            startText = activity.getResources().getString(StringIds.ac_interior_started);
            failText = activity.getResources().getString(StringIds.ac_interior_finished_fail);
            successText = activity.getResources().getString(StringIds.ac_interior_finished_ok);
            iconRes = failIconRes = successIconRes = DrawableIds.ic_state_on;
            labelText = activity.getResources().getString(StringIds.ac_interior_question);
            buttonText = activity.getResources().getString(StringIds.ac_interior_button);
        } else if (commandType.equals("AC 3")) {
            startText = activity.getResources().getString(StringIds.ac_neck_started);
            failText = activity.getResources().getString(StringIds.ac_neck_finished_fail);
            successText = activity.getResources().getString(StringIds.ac_neck_finished_ok);
            iconRes = failIconRes = successIconRes = DrawableIds.ic_state_on;
            labelText = activity.getResources().getString(StringIds.ac_neck_question);
            buttonText = activity.getResources().getString(StringIds.ac_neck_button);
        } else if (commandType.equals("BTR 1")) {
            startText = activity.getResources().getString(StringIds.command_btr_open_started);
            failText = activity.getResources().getString(StringIds.command_btr_open_finished_fail);
            successText = activity.getResources().getString(StringIds.command_btr_open_finished_ok);
            iconRes = DrawableIds.ic_btr_open;
            failIconRes = DrawableIds.ic_btr_closed;
            successIconRes = DrawableIds.ic_btr_done;
        } else if (commandType.equals("BTR 0")) {
            startText = activity.getResources().getString(StringIds.command_btr_close_started);
            failText = activity.getResources().getString(StringIds.command_btr_close_finished_fail);
            successText = activity.getResources().getString(StringIds.command_btr_close_finished_ok);
            iconRes = DrawableIds.ic_btr_closed;
            failIconRes = DrawableIds.ic_btr_open;
            successIconRes = DrawableIds.ic_btr_done;
        } else if (commandType.equals("BeepOn")) {
            startText = activity.getResources().getString(StringIds.command_buzzer_question);
            failText = activity.getResources().getString(StringIds.command_buzzer_finished_fail);
            successText = activity.getResources().getString(StringIds.command_buzzer_finished_ok);
            iconRes = failIconRes = successIconRes = DrawableIds.ic_buzzer;
        } else if (commandType.equals("OpenBattery")) {
            startText = activity.getResources().getString(StringIds.command_open_battery_question);
            failText = activity.getResources().getString(StringIds.command_open_battery_finished_fail);
            successText = activity.getResources().getString(StringIds.command_open_battery_finished_ok);
            iconRes = DrawableIds.ic_turn_on_pending;
            failIconRes = DrawableIds.ic_turn_on_failed;
            successIconRes = DrawableIds.ic_turn_on_done;
        } else if (commandType.equals("CloseBattery")) {
            startText = activity.getResources().getString(StringIds.command_close_battery_question);
            failText = activity.getResources().getString(StringIds.command_close_battery_finished_fail);
            successText = activity.getResources().getString(StringIds.command_close_battery_finished_ok);
            iconRes = DrawableIds.ic_turn_off_pending;
            failIconRes = DrawableIds.ic_turn_off_failed;
            successIconRes = DrawableIds.ic_turn_off_done;
        } else if (commandType.equals("ServiceOn")) {
            startText = activity.getResources().getString(StringIds.command_battery_on_question);
            failText = activity.getResources().getString(StringIds.command_battery_on_finished_fail);
            successText = activity.getResources().getString(StringIds.command_battery_on_finished_ok);
            iconRes = DrawableIds.ic_turn_on_pending;
            failIconRes = DrawableIds.ic_turn_on_failed;
            successIconRes = DrawableIds.ic_turn_on_done;
        } else if (commandType.equals("ServiceOff")) {
            startText = activity.getResources().getString(StringIds.command_battery_off_question);
            failText = activity.getResources().getString(StringIds.command_battery_off_finished_fail);
            successText = activity.getResources().getString(StringIds.command_battery_off_finished_ok);
            iconRes = DrawableIds.ic_turn_off_pending;
            failIconRes = DrawableIds.ic_turn_off_failed;
            successIconRes = DrawableIds.ic_turn_off_done;
        } else if (commandType.equals("ScooterOn")) {
            startText = activity.getResources().getString(StringIds.command_scooter_on_question);
            failText = activity.getResources().getString(StringIds.command_scooter_on_finished_fail);
            successText = activity.getResources().getString(StringIds.command_scooter_on_finished_ok);
            iconRes = DrawableIds.ic_turn_on_pending;
            failIconRes = DrawableIds.ic_turn_on_failed;
            successIconRes = DrawableIds.ic_turn_on_done;
        } else if (commandType.equals("ScooterOff")) {
            startText = activity.getResources().getString(StringIds.command_scooter_off_question);
            failText = activity.getResources().getString(StringIds.command_scooter_off_finished_fail);
            successText = activity.getResources().getString(StringIds.command_scooter_off_finished_ok);
            iconRes = DrawableIds.ic_turn_off_pending;
            failIconRes = DrawableIds.ic_turn_off_failed;
            successIconRes = DrawableIds.ic_turn_off_done;
        } else if (commandType.equals("EngineOn")) {
            startText = activity.getResources().getString(StringIds.command_engine_on_question);
            failText = activity.getResources().getString(StringIds.command_engine_on_finished_fail);
            successText = activity.getResources().getString(StringIds.command_engine_on_finished_ok);
            iconRes = failIconRes = DrawableIds.ic_state_off;
            successIconRes = DrawableIds.ic_state_on;
        } else if (commandType.equals("EngineOff")) {
            startText = activity.getResources().getString(StringIds.command_engine_off_question);
            failText = activity.getResources().getString(StringIds.command_engine_off_finished_fail);
            successText = activity.getResources().getString(StringIds.command_engine_off_finished_ok);
            iconRes = failIconRes = DrawableIds.ic_state_on;
            successIconRes = DrawableIds.ic_state_off;
        }
        showPopup(activity, startTicking);
    }

    /**
     * Every view update checks this first, so nothing touches views of a null or finishing
     * activity.
     */
    protected boolean isActivityFinished() {
        if (activity == null) return true;
        if (activity.isFinishing()) return true;
        return false;
    }

    @Override
    public void onClick(View v) {
        // OK is handled before the rights and session checks, so the popup can always be closed
        // and its callable run.
        if (v == okButton) {
            stopTicking();
            if (popup != null)
                popup.first.dismiss();
            if (this.successCallable != null) {
                try {
                    this.successCallable.call();
                } catch (Exception e) {
                    AppLog.error("setsuccessorerror", e.toString());
                }
            }
            return;
        }
        // Without command rights an error dialog is shown and nothing is sent; the popup stays as
        // it was.
        if (!SessionManager.getInstance().getUserData().hasRightsToSendCommands()) {

            AlertDialog.Builder builder =
                    new AlertDialog.Builder(activity);
            builder.setMessage(StringIds.ts_no_rights_to_command)
                    .setTitle(StringIds.error_title);
            builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog orderDialog = builder.create();
            orderDialog.show();
            return;
        }
        // When the session manager does not report busy, a not-logged-in dialog is shown and
        // nothing is sent.
        if (!SessionManager.getInstance().isBusy()) {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(activity);
            builder.setMessage(StringIds.ts_not_logged_in)
                    .setTitle(StringIds.error_title);
            builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog orderDialog = builder.create();
            orderDialog.show();
            return;
        }
        if (objData == null) {
            return;
        }

        // Ticking and the animation start before the send, so the pending state is visible even if
        // sending takes a while or throws.
        if (v == confirmButton) {

            showMessage(startText);
            setIcon(iconRes);
            setGaugeVisible(true);
            running = true;
            startTicking();
            switchToResultView();
            try {
                sendCallable.call();
            } catch (Exception e) {
                AppLog.error("sendCommandCallable", e.toString());
            }
        } else if (v == cancelButton) {
            // Cancel stops ticking and dismisses before the cancel callable runs, so the callable
            // sees the popup already closed.
            stopTicking();
            popup.first.dismiss();
            try {
                if (this.cancelCallable != null) {
                    cancelCallable.call();
                }
            } catch (Exception e) {
                AppLog.error("afterCancelCallable", e.toString());

            }

        }
    }

    /**
     * The delay is in milliseconds; the post is never cancelled, and the message appears only if
     * the command is still running when it fires.
     */
    public void showTimeoutAfter(long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showTimeoutMessage();
            }
        }, delay);
    }

    /**
     * A result that arrives earlier does not cancel this post, but the failure is ignored once
     * running is false.
     */
    public void showFailureAfter(final CharSequence msg, final Callable<Void> callable, long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (running) {
                    showFailure(msg, callable);
                }
            }
        }, delay);
    }


    public Activity getActivity() {
        return activity;
    }

    /**
     * True from showPopup until the dismiss callback clears popup.
     */
    public boolean isShowing() {
        return popup != null;
    }


}
