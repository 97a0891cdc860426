/*
 * Declares insert, direct read, emptiness check and clearing for stored ComboStartupParams.
 */
package app.bravara;

import pl.garbevio.m.comboclientmobile.model.ComboStartupParams;

public interface ComboStartupParamsDao {
  void insert(ComboStartupParams value);

  ComboStartupParams get();

  boolean isEmpty();

  void clear();
}
