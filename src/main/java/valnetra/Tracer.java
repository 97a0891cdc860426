package valnetra;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static entry point for recording trace events. Every call is forwarded to the tracer
 * implementation chosen when the class is loaded.
 */
public final class Tracer {

  private static TracerImpl instance;

  static {
    Throwable err = null;
    Level logLvl = Level.WARNING;
    TracerImpl loaded = null;

    Class<?> impl = null;
    try {
      impl = Class.forName("io.valnetra.impl.SecretValneTraImpl$ValneTraImpl");
    } catch (ClassNotFoundException notFound) {
      // A missing implementation is an expected case and is logged at FINE; any other load failure
      // keeps WARNING.
      logLvl = Level.FINE;
      err = notFound;
    } catch (Throwable tx) {
      err = tx;
    }

    // Check if there even is an impl
    if (impl != null) {
      try {
        // The class must extend TracerImpl and expose a public constructor taking a Tag;
        // asSubclass and getConstructor throw otherwise.
        loaded = impl.asSubclass(TracerImpl.class).getConstructor(Tag.class).newInstance(TracerImpl.NOOP);
      } catch (Throwable tx) {
        // Any failure is logged below and the default implementation is used instead.
        err = tx;
      }
    }

    // Check if there is an impl that didn't throw
    if (loaded != null) {
      instance = loaded;
    } else {
      // After this block instance is never null, so every static method below can call it
      // directly.
      instance = new TracerImpl(TracerImpl.NOOP);
    }

    if (err != null) {
      // A construction failure is logged at WARNING, since logLvl changes only when the class is
      // missing.
      Logger.getLogger(Tracer.class.getName()).log(logLvl, "Error during ValneTra.<clinit>", err);
    }
  }

  private Tracer() {}

  /**
   * Creates a {@link Tag} with the given name, passing {@link Long#MIN_VALUE} as its value.
   */
  public static Tag createTag(String tagName) {
    return instance.createTagAt(tagName, Long.MIN_VALUE);
  }

  /**
   * Creates a {@link Tag} with the given name and value.
   */
  public static Tag createTagAt(String tagName, long nanoTimeOverride) {
    return instance.createTagAt(tagName, nanoTimeOverride);
  }

  public static void startEvent(String tagName, Tag id) {
    instance.startEvent(tagName, id);
  }

  public static void addSink(Sink sink) {
    instance.addSink(sink);
  }

  public static Sink getSink() {
    return instance.getSink();
  }

  public static void startTask(String taskName) {
    instance.startTask(taskName);
  }

  public static void stopTask(String taskName, Tag tag) {
    instance.stopTask(taskName, tag);
  }

  public static void markEvent(String eventName) {
    instance.markEvent(eventName);
  }

  public static void recordEvent(String eventName, Tag tag) {
    instance.recordEvent(eventName, tag);
  }
}
