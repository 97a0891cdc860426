package app.async;

/**
 * A row of an ItemAdapter list: a stable id, and whether it matches the filter text.
 */
public interface ListItem {

    long getId();

    boolean meetsCondition(CharSequence text);
}
