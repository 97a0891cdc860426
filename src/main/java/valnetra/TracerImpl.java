package valnetra;

/**
 * The tracer used when no implementation class is present: events are dropped, every tag is the
 * NOOP tag; an added sink is kept and handed back.
 */
public class TracerImpl {
  static final Tag NOOP = new Tag("", Long.MIN_VALUE);

  private final Tag noopTag;
  private Sink sink;

  public TracerImpl(Tag noopTag) {
    this.noopTag = noopTag;
  }

  protected Tag createTagAt(String tagName, long tagValue) {
    return noopTag;
  }

  protected void startEvent(String tagName, Tag tag) {}

  protected void addSink(Sink sink) {
    this.sink = sink;
  }

  protected Sink getSink() {
    return sink;
  }

  protected void startTask(String taskName) {}

  protected void stopTask(String taskName, Tag tag) {}

  protected void markEvent(String eventName) {}

  protected void recordEvent(String eventName, Tag tag) {}
}
