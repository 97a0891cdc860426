package pl.cysavo.pda.android.alttaxishared.database;

import androidx.room.RoomDatabase;

import app.dao.ClientPaymentDao;

/**
 * Room database of the ClientPaymentData table; PaymentDataDatabase_Impl implements the DAO getter.
 */
public abstract class PaymentDataDatabase extends RoomDatabase {
    public abstract ClientPaymentDao getPaymentDataDao();
}
