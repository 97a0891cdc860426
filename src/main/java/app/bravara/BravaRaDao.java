/*
 * Declares storage operations for BravaRaData records: bulk insert, a suspending upsert, full and
 * id-based deletes, listing stored ids, counting, and a direct or LiveData read.
 * DefaultImpls.deleteInvalidByIds uses loadObjIds and deleteByIds to remove each stored record
 * whose id is absent from a keep-list.
 */
package app.bravara;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;

import pl.garbevio.m.comboclientmobile.model.BravaRaData;

public interface BravaRaDao {
        void insertAll(List<? extends BravaRaData> clientRecs);

        /**
         * Kotlin suspend function as seen from Java: the caller passes a Continuation, and the
         * Object result may be a suspension marker rather than a finished value.
         */
        Object upsertClientRecs(List<? extends BravaRaData> clientRecs, Continuation<? super Unit> $completion);

        void delete();

        void deleteByIds(List<Integer> objIds);

        void deleteInvalidByIds(List<Integer> objIds);

        List<Integer> loadObjIds();

        long count();

        List<BravaRaData> get();

        LiveData<List<BravaRaData>> load();

        /**
         * Method bodies kept as static helpers that take the DAO as their first argument.
         */
        final class DefaultImpls {
            // Deletes stored records whose ObjId is not in objIds, at most 999 ids per call
            public static void deleteInvalidByIds(BravaRaDao dao, List<Integer> objIds) {
                List<Integer> loadObjIds = dao.loadObjIds();
                // An empty table ends the call with no deletes, while an empty objIds keeps
                // nothing, so every stored id is deleted.
                if (!loadObjIds.isEmpty()) {
                    HashSet hashSet = new HashSet(objIds);
                    ArrayList arrayList = new ArrayList();
                    Iterator<Integer> it = loadObjIds.iterator();
                    while (it.hasNext()) {
                        Object next = it.next();
                        if (!hashSet.contains((Integer) next)) {
                            arrayList.add(next);
                        }
                    }
                    // Batches of at most 999 stay within SQLite's long-standing default limit on
                    // bound parameters; 2500 stale ids become calls with 999, 999 and 502.
                    Iterator<List> it2 = CollectionsKt.chunked(arrayList, 999).iterator();
                    while (it2.hasNext()) {
                        dao.deleteByIds(it2.next());
                    }
                }
            }
        }

}
