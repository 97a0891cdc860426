/*
 * Provides the list of coffee entries as LiveData. When a DAO is present, each load also queues a
 * background refresh on the executor. The refresh writes the built-in default list through the DAO
 * when the table is empty or holds rows counted as stale against a threshold of one day before
 * class load. Without a DAO, callers get a fixed in-memory list built from the same defaults.
 * findCoffee reads the current LiveData value and looks up one coffee by its type value.
 */
package app.coffee;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.res.DrawableIds;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.Executor;

import org.joda.time.DateTime;

import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeDao;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeData;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeType;

import source.CoffeeSource;

public final class CoffeeRepository {

  public final static Companion companion = new Companion();
  /**
   * Computed once when the class loads, so every refresh in this process compares against the same
   * value, in epoch seconds like the coffees' Last_update, which is an int.
   */
  private final static long staleThreshold;

  static {
    // Example: a class loaded at epoch second 1,700,086,400 gets a threshold of 1,700,000,000.
    DateTime dt = new DateTime();
    dt = dt.minusDays(1);
    Date date = dt.toDate();

    staleThreshold = date.getTime() / 1000;
  }

  private final CoffeeDao dao;
  private final Executor executor;
  private final CoffeeSource dataSource;

  public CoffeeRepository(CoffeeSource dataSource, Executor executor, CoffeeDao dao) {
    this.dataSource = dataSource;
    this.executor = executor;
    this.dao = dao;
  }

  /**
   * A new list is built on every call. Each entry stamps the current epoch seconds cast to int, so
   * freshly saved defaults are newer than the threshold.
   */
  private ArrayList<CoffeeData> buildDefaultCoffees() {
    ArrayList<CoffeeData> coffees = new ArrayList<>();

    coffees.add(new CoffeeData(CoffeeType.Espresso.getValue(),  "Espresso",  8.0, "Dobra, prawdziwie ekspresowa kawa - 2 łyki i po sprawie", "asdfassda123", (int) (new Date().getTime() / 1000), DrawableIds.espresso));
    coffees.add(new CoffeeData(CoffeeType.Ristretto.getValue(),  "Ristretto",  8.0, "Ristretto - nazywane również \"corto\" to bardziej intensywna, mniejsza pojemnościowo kawa o objętości około 15 ml", "asdfassda123", (int) (new Date().getTime() / 1000), DrawableIds.ristretto));
    coffees.add(new CoffeeData(CoffeeType.Doppio.getValue(),  "Doppio",  8.0, "Dwie porcje kawy podane w jednym kubku. Kawa doppio to idealna propozycja na rozpoczęcie intensywnego dnia", "asdfassda123", (int) (new Date().getTime() / 1000), DrawableIds.doppio));
    coffees.add(new CoffeeData(CoffeeType.Lungo.getValue(),  "Lungo",  8.5, "Lungo powstaje przez trzy razy dłuższy czas parzenia niż espresso", "asdfassda123", (int) (new Date().getTime() / 1000), DrawableIds.lungo));
    coffees.add(new CoffeeData(CoffeeType.Americano.getValue(),  "Americano",  7.0, "Americano to nic innego, jak czarna kawa powstała z połączenia wody i espresso", "asdfassda123", (int) (new Date().getTime() / 1000), DrawableIds.americano));
    coffees.add(new CoffeeData(CoffeeType.EspressoMacchiato.getValue(),  "Espresso Macchiato",  8.0, "Porcja kawy espresso z niewielkim dodatkiem spienionego mleka", "asdfassda123", (int) (new Date().getTime() / 1000), DrawableIds.espresso_macchiato));
    coffees.add(new CoffeeData(CoffeeType.Cappuccino.getValue(),  "Cappuccino",  9.0, "Ten specjał kawowy przygotowuje się na bazie espresso i odpowiednio spienionego mleka", "asdfassda123", (int) (new Date().getTime() / 1000), DrawableIds.cappuccino));
    coffees.add(new CoffeeData(CoffeeType.Latte.getValue(),  "Latte Macchiato ",  9.0, "Trójwarstwowa wersja kawy latte - połączenie spienionego mleka z porcją kawy", "asdfassda123", (int) (new Date().getTime() / 1000), DrawableIds.latte));
    coffees.add(new CoffeeData(CoffeeType.Moccachino.getValue(),  "Marocchino / Mocha",  9.0, "Przepyszna mieszanka intensywnego, natychmiast stawiającego na nogi, tradycyjnego espresso i wykwintnego deseru", "asdfassda123", (int) (new Date().getTime() / 1000), DrawableIds.mocha));
    coffees.add(new CoffeeData(CoffeeType.Chocco.getValue(),  "Czekolada z wodą",  9.0, "Wspaniała gorzka czekolada", "asdfassda123", (int) (new Date().getTime() / 1000), DrawableIds.chocolate));
    coffees.add(new CoffeeData(CoffeeType.ChoccoMilk.getValue(),  "Czekolada mleczna",  9.0, "Pyszna czekolada mleczna", "asdfassda123", (int) (new Date().getTime() / 1000), DrawableIds.milk_chocolate));

    return coffees;
  }

  /**
   * Runs on the executor thread. It saves the full default list whenever the DAO reports no rows
   * or a positive stale count.
   */
  private static final void refreshCoffees(CoffeeRepository repository) {
    CoffeeDao dao = repository.dao;

    if (dao.dataCount() == 0 || repository.dao.getStaleDataCount(CoffeeRepository.staleThreshold) > 0) {
      repository.dao.save(repository.buildDefaultCoffees());
    }
  }

  /**
   * The refresh is queued before the DAO LiveData is returned, so observers may first see the old
   * rows and later the saved defaults.
   */
  public final LiveData<List<CoffeeData>> loadCoffees() {
    if (this.dao != null) {
      this.scheduleRefresh();
      return this.dao.load();
    }

    return new MutableLiveData<>(this.buildDefaultCoffees());
  }

  /**
   * Every call also schedules a refresh through loadCoffees. It returns null while the LiveData
   * has no value yet, and throws when no entry matches the type.
   */
  public final CoffeeData findCoffee(CoffeeType coffeeType) {
    List<CoffeeData> coffees = loadCoffees().getValue();

    if (coffees == null) {
      return null;
    }

    for (CoffeeData element : coffees) {
      if (element.getCoffeeType() == coffeeType.getValue()) {
        return element;
      }
    }

    throw new NoSuchElementException("Collection contains no element matching the predicate.");
  }

  /**
   * The lambda captures this repository, so refreshCoffees uses this instance's DAO.
   */
  private final void scheduleRefresh() {
    Executor executor = this.executor;

    executor.execute(() -> CoffeeRepository.refreshCoffees(CoffeeRepository.this));
  }

  public static final class Companion {
    private Companion() {
    }
  }
}
