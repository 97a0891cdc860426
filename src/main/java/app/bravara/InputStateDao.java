/*
 * Declares storage for three kinds of input state (API, BT and object), each with clearing,
 * inserting or replacing, deleting by an id list and a LiveData load, plus a lookup of one object
 * state by ObjId. DefaultImpls builds on these calls: delete and deleteByShipmentId apply to all
 * three groups, insertApiStates inserts item by item through the field-level insert, and
 * insertBtStates turns BT states into object states merged with already stored ones.
 */
package app.bravara;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import pl.cysavo.pda.android.shared.data.ApiInputStateData;
import pl.cysavo.pda.android.shared.data.BTInputStateData;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;

public interface InputStateDao {
        void delete();

        void deleteByShipmentId(List<Integer> pShipmentIds);

        void clearApiStates();

        /**
         * Field-level insert used by DefaultImpls.insertApiStates once per record.
         */
        void insertApiState(int pObjId, long pRecId, boolean pLowFuel, boolean pChargerNotPluggedIn);

        void insertApiStates(List<? extends ApiInputStateData> pApiState);

        void replaceApiStates(List<? extends ApiInputStateData> pApiState);

        void deleteApiByIds(List<Integer> pShipmentIds);

        LiveData<List<ApiInputStateData>> loadApiStates();

        void clearBtStates();

        void insertBtState(BTInputStateData pBtState);

        void insertBtStates(List<? extends BTInputStateData> pBtState);

        void deleteBtByIds(List<Integer> pShipmentIds);

        LiveData<List<BTInputStateData>> loadBtStates();

        void clearObjStates();

        void replaceObjStates(List<? extends ObjInputStateData> pObjState);

        void deleteObjByIds(List<Integer> pShipmentIds);

        LiveData<List<ObjInputStateData>> loadObjStates();

        ObjInputStateData get(int pObjId);

        final class DefaultImpls {
            /**
             * Clears API, then BT, then object states as three separate calls; if one throws, the
             * later groups are left untouched.
             */
            public static void delete(InputStateDao dao) {
                dao.clearApiStates();
                dao.clearBtStates();
                dao.clearObjStates();
            }

            /**
             * Passes the same id list unchanged to each group's delete, in the order API, BT,
             * object.
             */
            public static void deleteByShipmentId(InputStateDao dao, List<Integer> shipmentIds) {
                dao.deleteApiByIds(shipmentIds);
                dao.deleteBtByIds(shipmentIds);
                dao.deleteObjByIds(shipmentIds);
            }

            // Stores BT states as object states, keeping RecId and flags of an already stored state
            public static void insertBtStates(InputStateDao dao, List<? extends BTInputStateData> btState) {
                // For a List this sizes the buffer to btState's size; 10 is used only for
                // iterables without a known size.
                ArrayList<ObjInputStateData> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(btState, 10));
                for (BTInputStateData data : btState) {
                    ObjInputStateData objState = new ObjInputStateData(data);
                    // One lookup per BT state, so N incoming states cost N reads before the single
                    // write.
                    ObjInputStateData stored = dao.get(data.ObjId);
                    // With no stored state, the new object keeps whatever the
                    // ObjInputStateData(BTInputStateData) constructor set.
                    if (stored != null) {
                        // For example, if ObjId 7 is stored with RecId 42 and IsLowFuel true, an
                        // incoming BT state for ObjId 7 is written with RecId 42 and IsLowFuel
                        // true, and the rest comes from the BT data.
                        objState.RecId = stored.RecId;
                        objState.IsLowFuel = stored.IsLowFuel;
                        objState.IsChargerNotPluggedInButRequired = stored.IsChargerNotPluggedInButRequired;
                    }
                    list.add(objState);
                }
                // The whole merged list is written in one replace call; an empty btState still
                // calls it with an empty list.
                dao.replaceObjStates(list);
            }

            public static void insertApiStates(InputStateDao dao, List<? extends ApiInputStateData> apiState) {
                // One insert call per item with its four fields; an empty list makes no calls.
                for (ApiInputStateData data : apiState) {
                    dao.insertApiState(data.ObjId, data.RecId, data.IsLowFuel, data.IsChargerNotPluggedInButRequired);
                }
            }
        }

}
