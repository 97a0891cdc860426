/*
 * Contract for recording, per data type, when data was last loaded. It offers reads by type or as
 * LiveData, blocking and suspending inserts, and a full clear. The helpers in Defaults create an
 * ObjEvent with the current time, or with an earlier time for expiry, and pass it to the insert
 * methods. This lets implementations forward setLoadedNow, setExpiry and markLoaded to them.
 */
package app.onlinedata;

import androidx.lifecycle.LiveData;

import app.onlinedata.model.ObjEvent;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public interface OnlineDataSource {

    ObjEvent get(ObjEvent.DataType dataType);

    LiveData<ObjEvent> observe(ObjEvent.DataType dataType);

    void insertBlocking(ObjEvent entry);

    Object insertSuspend(ObjEvent entry, Continuation<? super Unit> continuation);

    void clear();

    /**
     * Domyslne implementacje metod pomocniczych, wywolywane przez klasy implementujace interfejs.
     */
    final class Defaults {
        public static void markLoaded(OnlineDataSource self, ObjEvent.DataType dataType)
        {
            // The blocking variant stores the current time through insertBlocking on the caller's
            // thread.
            self.insertBlocking(new ObjEvent(dataType, org.joda.time.DateTime.now()));
        }

        public static Object setLoadedNow(OnlineDataSource self, ObjEvent.DataType dataType,
                                                              Continuation<? super Unit> continuation)
        {
            final Object res = self.insertSuspend(new ObjEvent(dataType, org.joda.time.DateTime.now()), continuation);
            // COROUTINE_SUSPENDED is passed through so the caller suspends; any finished result is
            // replaced by Unit.
            return res == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? res : Unit.INSTANCE;
        }

        public static Object setExpiry(OnlineDataSource self,
                                                            ObjEvent.DataType dataType,
                                                            Continuation<? super Unit> continuation)
        {
            // Stores a time 2102400000 ms (about 24 days) before now, so the data counts as not loaded.
            final Object res = self.insertSuspend(
                new ObjEvent(dataType, org.joda.time.DateTime.now().minusMillis(2102400000)),
                continuation);
            return res == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? res : Unit.INSTANCE;

        }
    }

    Object setLoadedNow(ObjEvent.DataType dataType, Continuation<? super Unit> continuation);

    Object setExpiry(ObjEvent.DataType dataType, Continuation<? super Unit> continuation);

    void markLoaded(ObjEvent.DataType dataType);
}
