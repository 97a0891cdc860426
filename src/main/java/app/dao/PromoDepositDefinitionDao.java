/*
 * Declares access to PromoDepositDefinitionData rows: an observable load, and a batch insert in
 * the Java form of a Kotlin suspending function that takes a Continuation.
 */
package app.dao;

import androidx.lifecycle.LiveData;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import pl.cysavo.pda.android.alttaxishared.data.PromoDepositDefinitionData;

public interface PromoDepositDefinitionDao {
    LiveData<List<PromoDepositDefinitionData>> load();

    Object insertAll(
        List<? extends PromoDepositDefinitionData> promoDepositDefinitions,
        Continuation<? super Unit> continuation
    );
}
