package pl.cysavo.pda.android.shared.database;

import androidx.room.RoomDatabase;

import app.bravara.ClientGroupDataDao;

/**
 * Room database of the ClientSimpleGroupData table (version 4); GroupDatabase_Impl implements the
 * DAO getter.
 */
public abstract class GroupDatabase extends RoomDatabase {
    public abstract ClientGroupDataDao getGroupDao();
}
