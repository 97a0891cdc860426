/*
 * Declares storage operations for a single ClientPaymentStatusData record: insert, clear and
 * observable load.
 */
package app.dao;

import androidx.lifecycle.LiveData;

import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentStatusData;

public interface ClientPaymentStatusDao {
  void insert(ClientPaymentStatusData paymentStatusData);

  void delete();

  LiveData<ClientPaymentStatusData> load();
}
