/*
 * Abstract Room database whose only declared member returns a RentDataDao for rent data.
 */
package pl.cysavo.pda.android.alttaxishared.database;

import androidx.room.RoomDatabase;
import app.dao.RentDataDao;

public abstract class CurrentRentDatabase extends RoomDatabase {

    //region (Methods) (Public)

    public abstract RentDataDao currentRentDao();

    //endregion

}
