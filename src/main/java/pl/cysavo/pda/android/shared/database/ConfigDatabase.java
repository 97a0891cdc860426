package pl.cysavo.pda.android.shared.database;

import androidx.room.RoomDatabase;

import app.bravara.ConfigDataDao;

/**
 * Room database of the ConfigData table; ConfigDatabase_Impl implements the DAO getter.
 */
public abstract class ConfigDatabase extends RoomDatabase {
    public abstract ConfigDataDao getConfigDao();
}
