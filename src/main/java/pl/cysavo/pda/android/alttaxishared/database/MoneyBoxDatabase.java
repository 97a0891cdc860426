/*
 * Declares a Room database exposing a single accessor for a MoneyBoxDao.
 */
package pl.cysavo.pda.android.alttaxishared.database;

import androidx.room.RoomDatabase;

import app.dao.MoneyBoxDao;

public abstract class MoneyBoxDatabase extends RoomDatabase {
    public abstract MoneyBoxDao getMoneyBoxDao();
}
