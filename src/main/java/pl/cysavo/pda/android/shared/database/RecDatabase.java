/*
 * Abstract Room database base class exposing one DAO accessor for subclasses to implement.
 */
package pl.cysavo.pda.android.shared.database;

import androidx.room.RoomDatabase;

import app.bravara.BravaRaDao;

public abstract class RecDatabase extends RoomDatabase {

    public abstract BravaRaDao getBravaRaDao();

}
