/*
 * Declares storage for ClientUserData: insert, observable or direct read, an emptiness check and
 * clearing.
 */
package app.bravara;

import androidx.lifecycle.LiveData;

import pl.garbevio.m.comboclientmobile.model.ClientUserData;

public interface ClientUserDao {
  void insert(ClientUserData value);

  LiveData<ClientUserData> load();

  ClientUserData get();

  boolean isEmpty();

  void clear();
}
