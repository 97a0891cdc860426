/*
 * Debounces map taps and zooms. Each event replaces any event still waiting and reaches the
 * delegate after the delay, so a burst delivers only its last event. Both entry methods return
 * true at once, before the delegate has seen the event.
 */
package map.events;

import android.os.Handler;
import android.util.Log;

public class DelayedEventHandler implements EventReceiver {

	EventReceiver delegate;

	protected long delayMillis;

	protected Handler handler;

	protected DispatchTask pendingTask;

	public DelayedEventHandler(EventReceiver aDelegate, long aDelayMillis) {
		super();
		this.delegate = aDelegate;
		this.delayMillis = aDelayMillis;
		// Handler() binds to the looper of the thread that builds this object, so construction
		// needs a thread with a looper, and delivery happens on that thread.
		handler = new Handler();
		/* every new entry will replace an existing task */
		pendingTask = null;
	}

	public DelayedEventHandler(EventReceiver delegate) {
		// The default delay is 100 ms.
		this(delegate, 100l);
	}

	private class DispatchTask implements Runnable {
		private final MapEvent event;

		public DispatchTask(MapEvent event) {
			this.event = event;
		}

		@Override
		public void run() {
			// Taps and zooms go to the matching delegate method; any other MapEvent type is only
			// logged.
			if (event instanceof MapTapEvent) {
				delegate.onTap((MapTapEvent) event);
			} else if (event instanceof ZoomEvent) {
				delegate.onZoom((ZoomEvent) event);
			} else {
				Log.d("OsmDroid", "Unknown event received: " + this.event);
			}
		}
	}

	protected void postEvent(MapEvent event) {
		/* cancel the previously scheduled task if it has not run yet */
		if (pendingTask != null) {
			handler.removeCallbacks(pendingTask);
		}
		
		/* schedule a new task */
		pendingTask = new DispatchTask(event);
		// The delay counts from this call, so events arriving less than delayMillis apart keep
		// pushing delivery back.
		handler.postDelayed(pendingTask, delayMillis);
	}

	@Override
	public boolean onTap(MapTapEvent e) {
		postEvent(e);
		return true;
	}

	@Override
	public boolean onZoom(ZoomEvent e) {
		postEvent(e);
		return true;
	}
}
