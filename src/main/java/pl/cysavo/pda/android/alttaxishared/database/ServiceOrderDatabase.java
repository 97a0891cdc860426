/*
 * Declares the database type whose single abstract accessor supplies the ServiceOrderDao.
 */
package pl.cysavo.pda.android.alttaxishared.database;

import androidx.room.RoomDatabase;

import app.dao.ServiceOrderDao;

public abstract class ServiceOrderDatabase extends RoomDatabase {

    public abstract ServiceOrderDao getServiceOrderDao();
}
