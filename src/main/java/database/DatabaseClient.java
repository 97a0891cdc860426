/*
 * Opens each Room database lazily, on the first call of its DAO getter, and keeps it open for
 * later calls. Every getter and setCacheEnabled share the instance lock, so two threads can't open
 * the same database twice and the cache flag can't change while a database is being opened. The
 * flag is read only at the moment a database is opened. Switching it affects only databases not
 * opened yet, and those already open stay file-backed or in-memory as they were. No database is
 * closed here.
 */
package database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.bravara.BravaRaDao;
import app.bravara.ClientGroupDataDao;
import app.bravara.ClientUserDao;
import app.bravara.ComboStartupParamsDao;
import app.bravara.CompanyDataDao;
import app.bravara.ConfigDataDao;
import app.bravara.EventDao;
import app.bravara.ObjDao;
import app.bravara.ShipmentItemDao;
import app.onlinedata.OnlineDataSource;

import pl.cysavo.pda.android.shared.database.CompanyDatabase;
import pl.cysavo.pda.android.shared.database.ConfigDatabase;
import pl.cysavo.pda.android.shared.database.EventDatabase;
import pl.cysavo.pda.android.shared.database.GroupDatabase;
import pl.cysavo.pda.android.shared.database.ObjDatabase;
import pl.cysavo.pda.android.shared.database.RecDatabase;
import pl.cysavo.pda.android.shared.database.ShipmentItemDatabase;
import pl.cysavo.pda.android.shared.database.StartupDatabase;
import pl.cysavo.pda.android.shared.database.UserDatabase;
import pl.cysavo.tools.onlineinfo.database.OnlineDataInfoDatabase;

/**
 * Holds the Room databases of the combo data (objects, records, events, user, startup params,
 * groups, companies, shipment items, server configs and load times) and hands out their DAOs.
 * Each database is opened on the first call of its getter, in its own file.
 */
public final class DatabaseClient {

    /**
     * Given to every Room builder; held for the lifetime of this client.
     */
    private final Context context;

    // With the cache off, databases opened from then on live in memory only.
    private boolean cacheEnabled = true;

    /**
     * Each database field is null until its getter first runs and is never reset afterwards.
     */
    private StartupDatabase startupDatabase;

    private UserDatabase userDatabase;

    private RecDatabase recDatabase;

    private ObjDatabase objDatabase;

    private EventDatabase eventDatabase;

    private GroupDatabase groupDatabase;

    private CompanyDatabase companyDatabase;

    private ShipmentItemDatabase shipmentItemDatabase;

    private ConfigDatabase configDatabase;

    private OnlineDataInfoDatabase onlineDataInfoDatabase;

    public DatabaseClient(Context context) {
        this.context = context;
    }

    /**
     * Synchronized with the getters, so a change never lands while open is building a database.
     */
    public synchronized void setCacheEnabled(boolean enabled) {
        this.cacheEnabled = enabled;
    }

    /**
     * Called only from the synchronized getters, so cacheEnabled is read under the same lock that
     * setCacheEnabled takes. The name is the database file name and is not used for in-memory
     * builds.
     */
    private <T extends RoomDatabase> T open(Class<T> databaseClass, String name) {
        RoomDatabase.Builder<T> builder = cacheEnabled
                ? Room.databaseBuilder(context, databaseClass, name)
                : Room.inMemoryDatabaseBuilder(context, databaseClass);
        // When the stored schema version differs and no migration is registered, Room drops and
        // recreates the tables, so the cached data is lost instead of the open failing.
        return builder.fallbackToDestructiveMigration().build();
    }

    public synchronized ComboStartupParamsDao getStartupDao() {
        // Example: with the cache on, the first call creates the file-backed database Startup;
        // after setCacheEnabled(false), later calls still return the DAO of that same file-backed
        // database.
        if (startupDatabase == null) {
            startupDatabase = open(StartupDatabase.class, "Startup");
        }
        return startupDatabase.getStartupDao();
    }

    public synchronized ClientUserDao getUserDao() {
        if (userDatabase == null) {
            userDatabase = open(UserDatabase.class, "User");
        }
        return userDatabase.getClientUserDataDao();
    }

    public synchronized BravaRaDao getRecDao() {
        if (recDatabase == null) {
            recDatabase = open(RecDatabase.class, "Rec");
        }
        return recDatabase.getBravaRaDao();
    }

    public synchronized ObjDao getObjDao() {
        if (objDatabase == null) {
            objDatabase = open(ObjDatabase.class, "Obj");
        }
        return objDatabase.getObjDao();
    }

    public synchronized EventDao getEventDao() {
        if (eventDatabase == null) {
            eventDatabase = open(EventDatabase.class, "Event");
        }
        return eventDatabase.getEventDao();
    }

    public synchronized ClientGroupDataDao getGroupDao() {
        if (groupDatabase == null) {
            groupDatabase = open(GroupDatabase.class, "Group");
        }
        return groupDatabase.getGroupDao();
    }

    public synchronized CompanyDataDao getCompanyDao() {
        if (companyDatabase == null) {
            companyDatabase = open(CompanyDatabase.class, "Company");
        }
        return companyDatabase.getCompanyDao();
    }

    public synchronized ShipmentItemDao getShipmentDao() {
        if (shipmentItemDatabase == null) {
            shipmentItemDatabase = open(ShipmentItemDatabase.class, "ShipmentItem");
        }
        return shipmentItemDatabase.getShipmentItemDao();
    }

    public synchronized ConfigDataDao getConfigDao() {
        if (configDatabase == null) {
            configDatabase = open(ConfigDatabase.class, "Config");
        }
        return configDatabase.getConfigDao();
    }

    public synchronized OnlineDataSource getOnlineDataSource() {
        // Unlike the other getters, this one hands out its DAO typed as OnlineDataSource.
        if (onlineDataInfoDatabase == null) {
            onlineDataInfoDatabase = open(OnlineDataInfoDatabase.class, "OnlineDataInfo");
        }
        return onlineDataInfoDatabase.getOnlineDataInfoDao();
    }
}
