package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO of the CoffeeData table; CoffeeDao_Impl implements it.
 */
public interface CoffeeDao {
    // @Insert(onConflict = REPLACE)
    void save(CoffeeData coffeeData);

    // @Insert(onConflict = REPLACE)
    void save(ArrayList<CoffeeData> coffeesData);

    // SELECT * FROM coffeedata
    LiveData<List<CoffeeData>> load();

    // SELECT COUNT(*) FROM coffeedata
    int dataCount();

    // SELECT COUNT(*) FROM coffeedata WHERE last_update < :maxDate
    int getStaleDataCount(long maxDate);
}
