/*
 * Shows a console screen with title, distance and info lines, a scrolling timestamped log, and
 * five buttons. onCreateView binds the views and sends every button click to onClick, which runs
 * the Callable set through setActions for start, stop, save or export, or empties the log for
 * clear. The log, title, distance and info setters use views found in onCreateView, so they must
 * be called only after the view exists.
 */
package app.carcontrol.ui;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.concurrent.Callable;

import app.async.ProgressFragment;
import app.beacon.scan.TimeUtils;
import app.res.LayoutIds;
import app.res.ViewIds;

public class ConsoleFragment extends ProgressFragment implements View.OnClickListener {
	private TextView titleView;
	private TextView distanceView;
	private TextView infoView;
	private TextView logView;
	private Button startButton;
	private Button stopButton;
	private Button saveButton;
	private Button exportButton;
	private Button clearButton;
	private Callable<Void> onStart;
	private Callable<Void> onStop;
	private Callable<Void> onSave;
	private Callable<Void> onExport;

	/**
	 * Puts the newest entry first, so the log reads newest to oldest. Each entry gets the current
	 * HH:mm:ss time and a trimmed note, e.g. note " started " on log "x" gives "[12:00:01]
	 * started\r\nx".
	 */
	public void appendLog(String note) {
		String original = logView.getText() != null ? logView.getText().toString() : "";
		String text = "[" + TimeUtils.formatCurrentDate("HH:mm:ss") + "] " + note.trim() + "\r\n" + original;
		// Past 4096 characters the text is cut at its last newline, which drops the oldest line.
		// Only one line goes per call, so the text can stay above the limit.
		text = text.length() > 4096 ? text.substring(0, text.lastIndexOf('\n')) : text;
		logView.setText(text);
	}

	/**
	 * These are the callbacks onClick runs. Any of them may be null, and then its button does
	 * nothing.
	 */
	public void setActions(Callable<Void> start, Callable<Void> stop, Callable<Void> save, Callable<Void> dropbox) {
		this.onStart = start;
		this.onStop = stop;
		this.onSave = save;
		this.onExport = dropbox;
	}

	@Override
	public void onClick(View view) {
		// An exception from a callback is printed and not rethrown to the click dispatcher.
		try {
			if (view == startButton) {
				if (onStart != null)
					onStart.call();
			} else if (view == stopButton) {
				if (onStop != null)
					onStop.call();
			} else if (view == saveButton) {
				if (onSave != null)
					onSave.call();
			} else if (view == exportButton) {
				if (onExport != null)
					onExport.call();
			} else if (view == clearButton) {
				if (logView != null)
					logView.setText("");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutIds.consoleLayoutId, container, false);

		titleView = view.findViewById(ViewIds.titleId);
		distanceView = view.findViewById(ViewIds.distanceId);
		infoView = view.findViewById(ViewIds.infoId);
		logView = view.findViewById(ViewIds.logId);
		// Lets the log scroll inside its own TextView once the text is taller than the view.
		logView.setMovementMethod(new ScrollingMovementMethod());
		startButton = view.findViewById(ViewIds.startId);
		startButton.setOnClickListener(this);
		stopButton = view.findViewById(ViewIds.stopId);
		stopButton.setOnClickListener(this);
		saveButton = view.findViewById(ViewIds.saveId);
		saveButton.setOnClickListener(this);
		exportButton = view.findViewById(ViewIds.exportId);
		exportButton.setOnClickListener(this);
		clearButton = view.findViewById(ViewIds.clearId);
		clearButton.setOnClickListener(this);

		return view;
	}

	@Override
	protected FrameLayout getProgressContainer() {
		return (FrameLayout) getView().findViewById(ViewIds.consoleProgressContainerId);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setDistance(long distance) {
		// Whole metres, e.g. 1500 shows as "1500 m".
		distanceView.setText(String.valueOf(distance) + " m");
	}

	public void setInfo(String text) {
		infoView.setText(text);
	}

	public void setNote(String note) {
	}
}
