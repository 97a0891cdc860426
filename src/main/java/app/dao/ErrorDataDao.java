/*
 * Room data-access contract for ErrorData: a suspending insert, a delete of all rows, and an
 * observable load.
 */
package app.dao;

import androidx.lifecycle.LiveData;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import pl.cysavo.pda.android.alttaxishared.data.ErrorData;

public interface ErrorDataDao {

	Object insert(ErrorData errorData, Continuation<? super Unit> continuation);

	void deleteAll();

	LiveData<ErrorData> load();
}
