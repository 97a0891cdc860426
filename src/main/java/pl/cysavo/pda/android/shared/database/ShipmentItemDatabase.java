/*
 * Abstract Room database exposing one DAO accessor, implemented by ShipmentItemDatabase_Impl.
 */
package pl.cysavo.pda.android.shared.database;

import androidx.room.RoomDatabase;

import app.bravara.ShipmentItemDao;

public abstract class ShipmentItemDatabase extends RoomDatabase {
    public abstract ShipmentItemDao getShipmentItemDao();
}
