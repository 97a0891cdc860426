package app.dao;

import androidx.lifecycle.LiveData;

import java.util.List;

import pl.cysavo.pda.android.alttaxishared.data.MoneyBox;

public interface MoneyBoxDao {

	void insertAll(List<? extends MoneyBox> boxes);

	// Removes every money box whose id is not in the given list.
	void deleteExcept(List<Long> ids);

	/**
	 * Emits every box ordered by MoneyBoxId ascending; an empty table emits an empty list.
	 */
	LiveData<List<MoneyBox>> load();

	void delete();
}
