/*
 * Abstract Room database whose single method hands out the PromoDepositDefinitionDao for its data.
 */
package pl.cysavo.pda.android.alttaxishared.database;

import androidx.room.RoomDatabase;

import app.dao.PromoDepositDefinitionDao;

public abstract class PromoDepositDefinitionDatabase extends RoomDatabase {
    public abstract PromoDepositDefinitionDao getPromoDepositDefinitionDao();
}
