/*
 * Drives a car-lock control screen. Its buttons open a confirmation popup, and confirming sends a
 * lock, unlock or signal command while a progress gauge cycles. onClick fills the shared command,
 * text and icon fields and binds the popup's views into fields that the gauge, status and icon
 * helpers use. A background loop posts one gauge tick per second to the main thread until
 * stopPolling clears the polling flag. Results come back through onProgress, where status codes
 * either chain a verify or check task or settle success or failure. bindDevice supplies the device
 * whose active inputs choose which lock button is visible.
 */
package app.carcontrol.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.pawelkleczkowski.customgauge.CustomGauge;

import app.async.ProgressFragment;
import app.callbacks.ProgressCallback;
import app.res.ViewIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.DrawableIds;
import app.res.ColorIds;
import app.bitmap.ResourceCache;
import app.beacons.SessionManager;
import app.dataengine.HistoryTasks;
import app.beacon.scan.BeaconScanner;
import app.beacon.scan.PopupHelper;

public class LockControlFragment extends ProgressFragment implements View.OnClickListener, ProgressCallback {

	View rootView;
	LinearLayout panel = null;
	ImageButton relayButton = null;
	ImageButton starterLockButton = null;
	ImageButton openLocksButton = null;
	ImageButton closeLocksButton = null;
	ImageButton signalButton = null;
	ImageButton stopButton = null;
	ViewGroup contentPanel = null;
	FrameLayout overlayFrame = null;
	TextView descriptionView = null;
	Button confirmButton = null;
	Button cancelButton = null;
	TextView statusText = null;
	CustomGauge gauge = null;
	ImageView iconView = null;
	ImageView secondIconView = null;
	TextView timeText = null;
	Button closeButton = null;
	TextView hintText = null;
	/**
	 * Written on the main thread and read by the polling thread. Once stopPolling clears it,
	 * onProgress also ignores any callbacks that arrive later.
	 */
	volatile boolean polling = true;
	/**
	 * Marks the current polling loop, so a loop whose thread is no longer stored here stops even
	 * while polling is true.
	 */
	volatile Thread pollingThread = null;
	/**
	 * Computed in onClick as maxValue / steps, which is 100 / 15 = 6 under integer division.
	 */
	int stepSize = 0;
	int maxValue = 100;
	int steps = 15;
	int actionIcon = -1;
	int stateIcon = -1;
	LockCommand command = LockCommand.CLOSE_LOCKS;
	String pendingText = "";
	String successText = "";
	String failureText = "";
	String detailText = "";
	String confirmLabel = "Tak";
	/**
	 * Set 15 seconds ahead after a successful command. Until then, bindDevice leaves the input
	 * flags alone so the state just set by the command stays on screen.
	 */
	Date commandExpiry = null;
	boolean hasInput13;
	boolean starterOn;
	boolean hasInput5;
	/**
	 * first is the popup window and second is its inflated content view. The dismiss callback
	 * resets it to null.
	 */
	private Pair<PopupWindow, View> dialog = null;
	String label = "";
	int pendingIcon = -1;
	int pendingState = -1;
	BeaconScanner dataSource = null;
	boolean enabledFlag = true;
	private ClientObjDataExtended device;
	Handler uiHandler = null;

	/**
	 * Scales only the alpha channel and leaves red, green and blue unchanged. For example, alpha
	 * 255 with mul 0.1 gives Math.round(25.5) = 26.
	 */
	private int withAlpha(int argb, float mul){
		int a = Color.alpha(argb);
		a = Math.round(a * mul);
		int r = Color.red(argb);
		int g = Color.green(argb);
		int b = Color.blue(argb);
		return Color.argb(a,r,g,b);
	}

	enum LockCommand{
		OPEN_LOCKS,
		OPEN_LOCKS_AND_STARTER_LOCK_OFF,
		STARTER_LOCK_OFF,
		CLOSE_LOCKS,
		SIGNAL
	}

	/**
	 * Advances the gauge by stepSize and wraps past maxValue. With step 6, a value of 96 would
	 * become 102, which exceeds 100, so the gauge is set to 0 + 6 = 6 instead.
	 */
	private void tickGauge(){
		if(isFinishing()) return;
		int newValue = gauge.getValue();
		if(newValue + stepSize > maxValue)
			newValue = 0;
		gauge.setValue(newValue + stepSize);
	}
	/**
	 * Only raises the gauge and never lowers it, so a finished gauge shows full.
	 */
	private void ensureGaugeAtLeast(int value){
		if(isFinishing()) return;
		if(gauge.getValue() < value)
			gauge.setValue(value);
	}
	private void setStatus(String value){
		if(isFinishing()) return;
		statusText.setText(value);
	}
	/**
	 * Returns early unless all four buttons are bound. enabledFlag enables or disables them
	 * together, and starterOn shows the close button or the open button, never both.
	 */
	private void updateButtons(){
		if(isFinishing()) return;
		if (openLocksButton == null || closeLocksButton == null || signalButton == null || stopButton == null)
			return;

		if (getActivity() != null && device != null && device.isConnected() && device.LastSampleRec != null && device.LastSampleRec.ActiveInputs != null && !hasInput5 && device.ObjExtName != null) {
			// no separate handling for a connected object with known inputs
		}
		openLocksButton.setEnabled(enabledFlag);
		closeLocksButton.setEnabled(enabledFlag);
		signalButton.setEnabled(enabledFlag);
		stopButton.setEnabled(enabledFlag);
		if (starterOn) {
			openLocksButton.setVisibility(View.GONE);
			closeLocksButton.setVisibility(View.VISIBLE);
		} else {
			closeLocksButton.setVisibility(View.GONE);
			openLocksButton.setVisibility(View.VISIBLE);
		}
	}
	private void setIcon(int icon){
		if(isFinishing()) return;
		iconView.setImageResource(icon);
	}
	/**
	 * A null list clears all three flags. Each flag is true only if its input number (13, 74 or 5)
	 * appears in the list.
	 */
	private void updateInputFlags(java.util.ArrayList<Integer> active){
		hasInput13 = active != null && active.indexOf(13) > -1;
		starterOn = active != null && active.indexOf(74) > -1;
		hasInput5 = active != null && active.indexOf(5) > -1;
		updateButtons();
	}
	private void setGaugeVisible(boolean visible){
		if(isFinishing()) return;
		gauge.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	/**
	 * Runs until polling is cleared or a newer poll starts, posting one gauge tick per second to the main thread, since
	 * the gauge may only be touched there. Callers must set polling to true first, or the loop
	 * exits at once.
	 */
	private void startPolling() {
		// Hidden while a command runs, and shown again by stopPolling.
		closeButton.setVisibility(View.GONE);
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				// The thread-identity check lets a later startPolling retire this loop even if
				// polling was set back to true before this thread read it as false.
				while (polling && pollingThread == Thread.currentThread()) {
					try {
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								tickGauge();
							}
						});
						// One tick per second with step 6 means the gauge wraps about every 17
						// seconds while waiting. An interrupt is only logged, and the loop keeps
						// running.
						java.lang.Thread.sleep(1000);
					}catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		pollingThread = th;
		th.start();
	}
	private void stopPolling() {
		polling = false;
		closeButton.setVisibility(View.VISIBLE);
	}
	/**
	 * The confirmation overlay slides right while fading out and becomes GONE when its animation
	 * ends. The content panel is made transparent first, then is moved one width to the left on
	 * start and slides in to 0 while fading in.
	 */
	private void animatePanels(){
		overlayFrame.animate().translationX(overlayFrame.getWidth()).alpha(0f)
				.setListener(new AnimatorListenerAdapter(){
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						overlayFrame.setVisibility(View.GONE);
					}
				});

		contentPanel.setAlpha(0f);
		contentPanel.animate().translationX(0f).alpha(1f).withStartAction(new Runnable() {
			@Override public void run() {
				contentPanel.setTranslationX(-contentPanel.getWidth());
				contentPanel.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onProgress(Object data, Integer status) {
		if(isFinishing()) return;
		if(!polling) return;
		if (status == Integer.valueOf(87)) {
			String response = (String)data;
			if (response != null) {
				stopPolling();
				setIcon(stateIcon);
				ensureGaugeAtLeast(100);
				setGaugeVisible(false);
				setStatus(successText);
				// The success pattern is a 500 ms vibration, and failures below use 750 ms.
				Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(500);
			} else {
				setStatus(failureText);
				setGaugeVisible(false);
				stopPolling();
				Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(750);
			}
		} else if (data != null && status == 76) {
			enabledFlag = (Boolean) data;
			updateButtons();
		} else if (data != null && status == 83) {
			HistoryTasks.startVerifyValue((String) data, this);
			setStatus(getResources().getString(StringIds.command_in_progress));
			Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(500);
		} else if (data != null && status == 85) {
			HistoryTasks.startCheckValue((String) data, this);
			setStatus(getResources().getString(StringIds.command_in_progress));
			Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(500);
		} else if (data != null && (status == 86 || status == 82 || status == 84)) {
			boolean success = (Boolean) data;
			if (success) {
				stopPolling();
				setIcon(stateIcon);
				ensureGaugeAtLeast(100);
				setGaugeVisible(false);
				setStatus(successText);
				Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(500);
				// True only after OPEN_LOCKS or OPEN_LOCKS_AND_STARTER_LOCK_OFF. Every other
				// command leaves it false, and updateButtons then shows the matching lock button.
				starterOn = command == LockCommand.OPEN_LOCKS_AND_STARTER_LOCK_OFF || command == LockCommand.OPEN_LOCKS;
				if (command == LockCommand.CLOSE_LOCKS)
					starterOn = false;
				updateButtons();
				// Starts the 15-second window in which bindDevice will not overwrite starterOn
				// from older sample data.
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.SECOND, 15);
				commandExpiry = cal.getTime();
			} else {
				setStatus(failureText);
				setGaugeVisible(false);
				stopPolling();
				Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(750);
			}
		}
	}

	public void bindDevice(ClientObjDataExtended device) {
		// Does nothing for a null device or a detached fragment. The progress container is shown
		// only when the device reports an iBeacon.
		if (device == null || getActivity() == null) return;
		if (getProgressContainer() != null) {
			boolean need = device.hasIBeacon();
			getProgressContainer().setVisibility(need ? View.VISIBLE : View.GONE);
		}

		this.device = device;
		// Input flags are refreshed only when there is no command window or it has already passed.
		if (this.device.LastSampleRec != null && (commandExpiry == null || commandExpiry.getTime() < new java.util.Date().getTime()))
			updateInputFlags(this.device.LastSampleRec.ActiveInputs);
	}

	@Override
	public void onClick(View v) {
		if(v == closeButton){
			stopPolling();
			dialog.first.dismiss();
			return;
		}
		if(!SessionManager.getInstance().getUserData().hasRightsToSendCommands()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(StringIds.no_rights_to_send_commands)
					.setTitle(StringIds.alert_title);
			builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});

			AlertDialog dialog = builder.create();
			dialog.show();
			return;
		}

		// When isBusy() returns false, a not-connected alert is shown and nothing is sent.
		if(!SessionManager.getInstance().isBusy()){
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(StringIds.not_connected)
					.setTitle(StringIds.alert_title);
			builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});

			AlertDialog dialog = builder.create();
			dialog.show();
			return;
		}

		boolean show = false;
		if(device == null) return;
		String objectName = device.ObjName;
		// Each action button only prepares the texts and icons and sets show. Nothing is sent
		// until confirmButton is pressed.
		if(v == starterLockButton){
			command = LockCommand.STARTER_LOCK_OFF;
			pendingText = getResources().getString(StringIds.starter_lock_off_pending);
			successText = getResources().getString(StringIds.starter_lock_off_success);
			failureText = getResources().getString(StringIds.starter_lock_off_failure);
			// This command uses the same icon for the action and for its done state.
			actionIcon = stateIcon = DrawableIds.starter_lock_off;
			detailText = getResources().getString(StringIds.starter_lock_off_description);
			confirmLabel = getResources().getString(StringIds.starter_lock_off_confirm);
			show = true;
		}else if(v == closeLocksButton){
			command = LockCommand.CLOSE_LOCKS;
			pendingText = getResources().getString(StringIds.close_locks_pending);
			successText = getResources().getString(StringIds.close_locks_success);
			failureText = getResources().getString(StringIds.close_locks_failure);
			actionIcon = DrawableIds.close_locks;
			stateIcon = DrawableIds.close_locks_done;
			detailText = getResources().getString(StringIds.close_locks_description);
			confirmLabel = getResources().getString(StringIds.close_locks_confirm);
			show = true;
		}else if(v == openLocksButton){
			command = LockCommand.OPEN_LOCKS_AND_STARTER_LOCK_OFF;
			pendingText = getResources().getString(StringIds.open_locks_pending);
			successText = getResources().getString(StringIds.open_locks_success);
			failureText = getResources().getString(StringIds.open_locks_failure);
			actionIcon = DrawableIds.open_locks;
			stateIcon = DrawableIds.open_locks_done;
			detailText = getResources().getString(StringIds.open_locks_description);
			confirmLabel = getResources().getString(StringIds.open_locks_confirm);
			show = true;
		}else if(v == signalButton){
			command = LockCommand.SIGNAL;
			pendingText = getResources().getString(StringIds.signal_pending);
			successText = getResources().getString(StringIds.signal_success);
			failureText = getResources().getString(StringIds.signal_failure);
			actionIcon = DrawableIds.signal;
			stateIcon = DrawableIds.signal_done;
			detailText = getResources().getString(StringIds.signal_description);
			confirmLabel = getResources().getString(StringIds.signal_confirm);
			show = true;
		}else if(v == confirmButton){
			setStatus(pendingText);
			setIcon(actionIcon);
			setGaugeVisible(true);
			polling = true;
			// STARTER_LOCK_OFF starts no task here, so only the gauge loop and the panel animation
			// run for it.
			if(command == LockCommand.OPEN_LOCKS_AND_STARTER_LOCK_OFF)
				HistoryTasks.startCarDescription(device.ObjId, this);
			else if(command == LockCommand.CLOSE_LOCKS)
				HistoryTasks.startCarText(device.ObjId, this);
			else if(command == LockCommand.SIGNAL)
				HistoryTasks.startSignalGuid(device.ObjId, this);
			startPolling();
			animatePanels();
		}else if(v == cancelButton){
			stopPolling();
			dialog.first.dismiss();
			return;
		}

		// A new popup is built for each action press. Its views replace the earlier fields, so
		// every helper works on the newest popup.
		if(show) {
			View.OnClickListener cl = this;
			dialog = PopupHelper.createPopup(getActivity(), LayoutIds.popup_lock_command, -1, false, true, null, new PopupHelper.DismissCallback() {
				@Override
				public void onDismissed() {
					dialog = null;
				}
			});

			((TextView)dialog.second.findViewById(ViewIds.object_name)).setText(objectName);
			statusText = (TextView)dialog.second.findViewById(ViewIds.status_text);
			gauge = (CustomGauge)dialog.second.findViewById(ViewIds.progress_gauge);
			iconView = (ImageView)dialog.second.findViewById(ViewIds.action_icon);
			secondIconView = (ImageView)dialog.second.findViewById(ViewIds.second_action_icon);
			timeText = (TextView)dialog.second.findViewById(ViewIds.time_text);
			closeButton = (Button)dialog.second.findViewById(ViewIds.close_button);
			overlayFrame = (FrameLayout) dialog.second.findViewById(ViewIds.confirm_panel);
			descriptionView = (TextView) dialog.second.findViewById(ViewIds.description_text);
			confirmButton = (Button) dialog.second.findViewById(ViewIds.confirm_button);
			cancelButton = (Button) dialog.second.findViewById(ViewIds.cancel_button);
			cancelButton.setOnClickListener(cl);
			confirmButton.setOnClickListener(cl);
			closeButton.setOnClickListener(cl);
			contentPanel = (ViewGroup)dialog.second.findViewById(ViewIds.content_panel);
			// 100 / 15 = 6, so one full gauge sweep takes about 17 ticks.
			stepSize = maxValue/steps;
			if(gauge != null){
				int transparentColor =  ResourceCache.getColor(getActivity(), ColorIds.gauge_color);
				int whiteColor = ResourceCache.getColor(getActivity(), ColorIds.gauge_color);
				gauge.setPointColors(transparentColor, whiteColor);
				gauge.setStrokeColor(withAlpha(ResourceCache.getColor(getActivity(), ColorIds.gauge_color), 0.1f));
			}
			iconView.setImageResource(actionIcon);
			secondIconView.setImageResource(actionIcon);
			confirmButton.setText(confirmLabel);
			descriptionView.setText(detailText);

			// Shown only while the activity is not finishing, anchored to the root view.
			if(!getActivity().isFinishing())
				dialog.first.showAtLocation(getProgressContainer(), Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Main-thread handler that the polling thread posts gauge ticks through.
		uiHandler = new Handler(Looper.getMainLooper());
		rootView = inflater.inflate(LayoutIds.fragment_lock_control, container, false);

		openLocksButton = (ImageButton) rootView.findViewById(ViewIds.open_locks_button);
		closeLocksButton = (ImageButton) rootView.findViewById(ViewIds.close_locks_button);
		signalButton = (ImageButton) rootView.findViewById(ViewIds.signal_button);
		stopButton = (ImageButton) rootView.findViewById(ViewIds.stop_button);
		hintText = (TextView) rootView.findViewById(ViewIds.hint_text);
		
		closeLocksButton.setOnClickListener(this);
		openLocksButton.setOnClickListener(this);
		signalButton.setOnClickListener(this);

		// Clearing the flags first shows the open button by default. Data from a device bound
		// before the view existed is then applied.
		updateInputFlags(null);
		if(device != null && device.LastSampleRec != null) {
			updateInputFlags(device.LastSampleRec.ActiveInputs);
		}
		return rootView;
	}

	@Override
	protected FrameLayout getProgressContainer() {
		return (FrameLayout)rootView;
	}
}
