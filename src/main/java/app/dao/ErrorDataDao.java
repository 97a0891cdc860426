package app.dao;

import androidx.lifecycle.LiveData;

import m5.v_2;

import p5.d_2;

import pl.cysavo.pda.android.alttaxishared.data.ErrorData;

public interface ErrorDataDao {

	Object insert(ErrorData errorData, d_2<? super v_2> continuation);

	void deleteAll();

	/**
	 * Emits the first ErrorData row, or null when the table is empty.
	 */
	LiveData<ErrorData> load();
}
