package valnetra;

/**
 * A named marker that ties trace events together; the value is a time or an id.
 */
public final class Tag {
  final String tagName;
  final long tagValue;

  Tag(String tagName, long tagValue) {
    this.tagName = tagName;
    this.tagValue = tagValue;
  }
}
