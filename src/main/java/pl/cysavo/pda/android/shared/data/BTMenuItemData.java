/*
 * Menu entry that pairs a Bluetooth service record with its object data, a fixed icon and the
 * object's name as its label.
 */
package pl.cysavo.pda.android.shared.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import app.res.DrawableIds;

public class BTMenuItemData {

    public BTCarControlServiceData BTData;
    public ClientObjDataExtended ObjData;
    public int ImgResId;
    public String Text;
    public String NfcCommand;

    public BTMenuItemData() {
    }

    /**
     * Builds entries in list order, one for each service whose ObjId is a key in the map; services
     * without a key are skipped and NfcCommand is left unset. A key mapped to null would fail when
     * reading ObjName.
     */
    public static ArrayList<BTMenuItemData> GetMenuItemData(Context context, ArrayList<BTCarControlServiceData> btDataList, HashMap<Integer, ClientObjDataExtended> objDataMap) {
        ArrayList<BTMenuItemData> result = new ArrayList<BTMenuItemData>();

        for (BTCarControlServiceData btServiceData : btDataList) {
            if (objDataMap.containsKey(btServiceData.ObjId)) {
                ClientObjDataExtended ObjData = objDataMap.get(btServiceData.ObjId);
                BTMenuItemData btData = new BTMenuItemData();
                btData.BTData = btServiceData;
                btData.ObjData = ObjData;
                btData.ImgResId = DrawableIds.btMenuItemIcon;
                btData.Text = ObjData.ObjName;
                result.add(btData);
            }
        }

        return result;
    }
}
