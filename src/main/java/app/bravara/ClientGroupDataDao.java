/*
 * Declares storage operations for ClientSimpleGroupData: batch insert, clearing, deletion by id
 * list, a blocking read of all rows and an observable LiveData read.
 */
package app.bravara;

import androidx.lifecycle.LiveData;

import java.util.List;

import pl.garbevio.m.comboclientmobile.model.ClientSimpleGroupData;

/**
 * グループデータdaoインターフェース
 */
public interface ClientGroupDataDao {
    void insert(List<? extends ClientSimpleGroupData> data);

    void deleteAll();

    void deleteByIds(List<Integer> clietIdList);

    List<ClientSimpleGroupData> get();

    LiveData<List<ClientSimpleGroupData>> load();
}
