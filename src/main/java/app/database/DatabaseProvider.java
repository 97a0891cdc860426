/*
 * Keeps one Room database per data area of the app and hands out their DAOs, building each
 * database only when its DAO is first requested. Every getter is synchronized on the provider. It
 * checks its own field, builds the database with destructive migration fallback if the field is
 * null, and returns that database's DAO, so later calls reuse the same instance. clearAll goes
 * through the getters in a fixed order, which first opens any database not yet built and then asks
 * its DAO to delete.
 */
package app.database;

import android.content.Context;

import androidx.room.Room;

import app.bravara.InputStateDao;

import app.dao.CachedOperationDao;
import app.dao.ClientPaymentDao;
import app.dao.ClientPaymentStatusDao;
import app.dao.ErrorDataDao;
import app.dao.MoneyBoxDao;
import app.dao.ParkingDataDao;
import app.dao.PromoDepositDefinitionDao;
import app.dao.RentDataDao;
import app.dao.ReservationDao;
import app.dao.ServiceOrderDao;

import pl.cysavo.pda.android.alttaxishared.database.CachedOperationDatabase;
import pl.cysavo.pda.android.alttaxishared.database.CurrentRentDatabase;
import pl.cysavo.pda.android.alttaxishared.database.ErrorDatabase;
import pl.cysavo.pda.android.alttaxishared.database.MoneyBoxDatabase;
import pl.cysavo.pda.android.alttaxishared.database.ParkingDatabase;
import pl.cysavo.pda.android.alttaxishared.database.PaymentDataDatabase;
import pl.cysavo.pda.android.alttaxishared.database.PaymentStatusDatabase;
import pl.cysavo.pda.android.alttaxishared.database.PromoDepositDefinitionDatabase;
import pl.cysavo.pda.android.alttaxishared.database.ReservationDatabase;
import pl.cysavo.pda.android.alttaxishared.database.ServiceOrderDatabase;
import pl.cysavo.pda.android.shared.database.InputStateDatabase;

/**
 * The caching lives in instance fields, so a second provider would build its own Room instances
 * for the same database names instead of sharing these.
 */
public final class DatabaseProvider {

    private final Context context;

    /**
     * Each database field stays null until its getter's first call and is never reset afterwards.
     * All reads and writes of these fields happen inside synchronized getters, so two threads
     * cannot build the same database twice.
     */
    private ReservationDatabase reservationDatabase;

    private PaymentStatusDatabase paymentStatusDatabase;

    private PaymentDataDatabase paymentDataDatabase;

    private MoneyBoxDatabase moneyBoxDatabase;

    private ServiceOrderDatabase serviceOrderDatabase;

    private ParkingDatabase parkingDatabase;

    private PromoDepositDefinitionDatabase promoDepositDefinitionDatabase;

    private CurrentRentDatabase currentRentDatabase;

    private InputStateDatabase inputStateDatabase;

    private CachedOperationDatabase cachedOperationDatabase;

    private ErrorDatabase errorDatabase;

    /**
     * Only stores the context; no database is opened until a getter is called.
     */
    public DatabaseProvider(Context context) {
        this.context = context;
    }

    /**
     * Calls the delete method of ten DAOs, using deleteAll for the error DAO. The promo deposit
     * definition DAO is not called, so its rows stay. The method itself is not synchronized, so
     * another thread may write between two deletes. An exception from one delete skips all later
     * ones. No builder enables main-thread queries, so Room's main-thread check still applies to
     * these calls.
     */
    public final void clearAll() {
        getReservationDao().delete();
        getPaymentStatusDao().delete();
        getPaymentDataDao().delete();
        getMoneyBoxDao().delete();
        getServiceOrderDao().delete();
        getParkingDao().delete();
        getCurrentRentDao().delete();
        getInputStateDao().delete();
        getCachedOperationDao().delete();
        getErrorDao().deleteAll();
    }

    /**
     * This pattern is shared by every getter. The null check and the build run under the
     * provider's lock, so concurrent first calls create only one database.
     * fallbackToDestructiveMigration makes Room drop and recreate the tables when the stored
     * schema version has no migration path, so cached rows are lost rather than the open failing.
     */
    public final synchronized CachedOperationDao getCachedOperationDao() {
        if (this.cachedOperationDatabase == null) {
            this.cachedOperationDatabase = Room.databaseBuilder(this.context, CachedOperationDatabase.class, "CachedOperation")
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return this.cachedOperationDatabase.cachedOperationDao();
    }

    public final synchronized RentDataDao getCurrentRentDao() {
        if (this.currentRentDatabase == null) {
            this.currentRentDatabase = Room.databaseBuilder(this.context, CurrentRentDatabase.class, "CurrentRent")
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return this.currentRentDatabase.currentRentDao();
    }

    public final synchronized ErrorDataDao getErrorDao() {
        if (this.errorDatabase == null) {
            this.errorDatabase = Room.databaseBuilder(this.context, ErrorDatabase.class, "ErrorData")
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return this.errorDatabase.getErrorDao();
    }

    public final synchronized InputStateDao getInputStateDao() {
        if (this.inputStateDatabase == null) {
            this.inputStateDatabase = Room.databaseBuilder(this.context, InputStateDatabase.class, "InputState")
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return this.inputStateDatabase.getInputStateDao();
    }

    public final synchronized MoneyBoxDao getMoneyBoxDao() {
        if (this.moneyBoxDatabase == null) {
            this.moneyBoxDatabase = Room.databaseBuilder(this.context, MoneyBoxDatabase.class, "MoneyBox")
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return this.moneyBoxDatabase.getMoneyBoxDao();
    }

    public final synchronized ParkingDataDao getParkingDao() {
        if (this.parkingDatabase == null) {
                this.parkingDatabase = Room.databaseBuilder(this.context, ParkingDatabase.class, "Parking")
                        .fallbackToDestructiveMigration()
                        .build();
            }
            return this.parkingDatabase.getParkingDao();
    }

    public final synchronized ClientPaymentDao getPaymentDataDao() {
        if (this.paymentDataDatabase == null) {
            this.paymentDataDatabase = Room.databaseBuilder(this.context, PaymentDataDatabase.class, "PaymentData")
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return this.paymentDataDatabase.getPaymentDataDao();
    }

    public final synchronized ClientPaymentStatusDao getPaymentStatusDao() {
        if (this.paymentStatusDatabase == null) {
            this.paymentStatusDatabase = Room.databaseBuilder(this.context, PaymentStatusDatabase.class, "PaymentStatus")
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return this.paymentStatusDatabase.getPaymentStatusDao();
    }

    public final synchronized PromoDepositDefinitionDao getPromoDepositDefinitionDao() {
        if (this.promoDepositDefinitionDatabase == null) {
            this.promoDepositDefinitionDatabase = Room.databaseBuilder(this.context, PromoDepositDefinitionDatabase.class, "PromoDepositDefinition")
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return this.promoDepositDefinitionDatabase.getPromoDepositDefinitionDao();
    }

    /**
     * The name passed to the builder is the database file name, here the plural Reservations.
     * Changing it would open a new, empty database and leave the old file behind.
     */
    public final synchronized ReservationDao getReservationDao() {
        if (this.reservationDatabase == null) {
            this.reservationDatabase = Room.databaseBuilder(this.context, ReservationDatabase.class, "Reservations")
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return this.reservationDatabase.getReservationDao();
    }

    public final synchronized ServiceOrderDao getServiceOrderDao() {
        if (this.serviceOrderDatabase == null) {
            this.serviceOrderDatabase = Room.databaseBuilder(this.context, ServiceOrderDatabase.class, "ServiceOrder")
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return this.serviceOrderDatabase.getServiceOrderDao();
    }

}
