/*
 * Abstract Room database whose single accessor, getStartupDao, returns a ComboStartupParamsDao.
 */
package pl.cysavo.pda.android.shared.database;

import androidx.room.RoomDatabase;

import app.bravara.ComboStartupParamsDao;

public abstract class StartupDatabase extends RoomDatabase {
    public abstract ComboStartupParamsDao getStartupDao();
}
