/*
 * Declares storage operations for ClientPaymentData rows: batch insert, clearing all rows, and an
 * observable load.
 */
package app.dao;

import androidx.lifecycle.LiveData;

import java.util.List;

import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData;

public interface ClientPaymentDao {
  void insertAll(List<? extends ClientPaymentData> paymentData);

  void delete();

  LiveData<List<ClientPaymentData>> load();
}
