package pl.cysavo.pda.android.shared.database;

import androidx.room.RoomDatabase;

import app.bravara.CompanyDataDao;

/**
 * Room database of the ClientSimpleCompanyData table; CompanyDatabase_Impl implements the DAO getter.
 */
public abstract class CompanyDatabase extends RoomDatabase {
    public abstract CompanyDataDao getCompanyDao();
}
