/*
 * Implements the RecorderListener begin, update and end callbacks, plus draw and addSamples; each
 * body throws a NullPointerException when invoked.
 */
package app.render;

import android.graphics.Canvas;

import recorder.RecorderListener;

public class CanvasRecorder implements RecorderListener {
  @Override
  public void update(long first, long second) {
    throw null;
  }

  @Override
  public void begin() {
    throw null;
  }

  public void draw(Canvas canvas) {
    throw null;
  }

  public void addSamples(double[] samples) {
    throw null;
  }

  @Override
  public void end() {
    throw null;
  }
}
