package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The object's condition as the user reported it: one ConditionState a question type.
 */
public class ObjStateData implements Serializable {
    public HashMap<Integer, ConditionState> ConditionStates;

    public ConditionState getConditionState(int type) {
        return ConditionStates != null ? ConditionStates.get(type) : null;
    }

    public void setConditionState(int type, ConditionState conditionState) {
        if (ConditionStates == null)
            ConditionStates = new HashMap<>();
        ConditionStates.put(type, conditionState);
    }

    /**
     * A copy whose condition states carry no photo data (Photos); the photo files (PhotoPaths)
     * stay, so the photos can be read again.
     */
    public static ObjStateData getCopyWithoutPhotoData(ObjStateData objStateData) {
        if (objStateData == null)
            return null;
        ObjStateData copy = new ObjStateData();
        if (objStateData.ConditionStates != null) {
            copy.ConditionStates = new HashMap<>();
            for (Map.Entry<Integer, ConditionState> entry : objStateData.ConditionStates.entrySet()) {
                ConditionState state = entry.getValue() != null ? new ConditionState(entry.getValue()) : null;
                if (state != null)
                    state.Photos = null;
                copy.ConditionStates.put(entry.getKey(), state);
            }
        }
        return copy;
    }
}
