/*
 * Abstract Room database whose single accessor returns the DAO that UserDatabase_Impl lazily
 * creates.
 */
package pl.cysavo.pda.android.shared.database;

import androidx.room.RoomDatabase;

import app.bravara.ClientUserDao;

public abstract class UserDatabase extends RoomDatabase {

    /***
     * Data Access Object for userData.
     */
    public abstract ClientUserDao getClientUserDataDao();

}
