/*
 * Exercises two CacheStore instances on the same application, each naming a table, with the same
 * key, to show that the tables are independent and that a put replaces the earlier value.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The Room cache behind the parking icons and the company images: CacheDatabase and its DAO. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CacheStoreTest {

    @Test
    public void entriesAreKeptPerTableAndReplaced() {
        CacheStore<String> icons = new CacheStore<>(RuntimeEnvironment.getApplication(), "parkingImage", String.class, true);
        CacheStore<String> images = new CacheStore<>(RuntimeEnvironment.getApplication(), "companyImage", String.class, true);

        icons.put("Klucz_ikony_7", "first");
        // A second put under the same key overwrites the first, as the assertion on "second"
        // shows.
        icons.put("Klucz_ikony_7", "second");
        // The same key in the other table is a separate entry.
        images.put("Klucz_ikony_7", "other table");

        assertEquals("second", icons.get("Klucz_ikony_7"));
        assertEquals("other table", images.get("Klucz_ikony_7"));

        // Removing the key from one table leaves the other table's entry as it was.
        icons.remove("Klucz_ikony_7");
        assertNull(icons.get("Klucz_ikony_7"));
        assertEquals("other table", images.get("Klucz_ikony_7"));

        // clear empties only this store's table.
        images.clear();
        assertNull(images.get("Klucz_ikony_7"));
    }
}
