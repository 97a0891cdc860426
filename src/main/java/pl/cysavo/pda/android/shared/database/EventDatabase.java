package pl.cysavo.pda.android.shared.database;

import androidx.room.RoomDatabase;

import app.bravara.EventDao;

/**
 * Room database of the ClientSimpleEventData and DbEventData tables; EventDatabase_Impl implements the DAO getter.
 */
public abstract class EventDatabase extends RoomDatabase {
    public abstract EventDao getEventDao();
}
