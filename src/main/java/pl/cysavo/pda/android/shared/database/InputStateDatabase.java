/*
 * Room database contract exposing a single accessor for its InputStateDao.
 */
package pl.cysavo.pda.android.shared.database;

import androidx.room.RoomDatabase;

import app.bravara.InputStateDao;

public abstract class InputStateDatabase extends RoomDatabase {
    public abstract InputStateDao getInputStateDao();
}
