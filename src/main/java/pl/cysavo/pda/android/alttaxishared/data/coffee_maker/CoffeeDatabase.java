/*
 * Room database type that exposes the coffee DAO.
 */
package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

import androidx.room.RoomDatabase;

public abstract class CoffeeDatabase extends RoomDatabase {
    public abstract CoffeeDao userDao();
}
