package pl.cysavo.pda.android.alttaxishared.database;

import androidx.room.RoomDatabase;

import app.dao.ClientPaymentStatusDao;

/**
 * Room database of the ClientPaymentStatusData table (version 1); PaymentStatusDatabase_Impl
 * implements the DAO getter.
 */
public abstract class PaymentStatusDatabase extends RoomDatabase {
    public abstract ClientPaymentStatusDao getPaymentStatusDao();
}
