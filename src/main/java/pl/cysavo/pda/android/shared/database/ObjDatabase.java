/*
 * Abstract Room database whose only member is the ObjDao accessor that subclasses implement.
 */
package pl.cysavo.pda.android.shared.database;

import androidx.room.RoomDatabase;

import app.bravara.ObjDao;

public abstract class ObjDatabase extends RoomDatabase {
    public abstract ObjDao getObjDao();
}
