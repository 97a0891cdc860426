/*
 * Reads a JSON text and keeps its CurrentRents entry as a RentDataList, parsed through JsonHelper,
 * or an empty list when the key is absent.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import json.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SelneRiaExtendedData {

    public RentDataList currentRentData;

    // -----=====| CONSTRUCTORS |=====------------------------------------------

    public SelneRiaExtendedData(String json) {

        // A null text returns early, and malformed JSON is caught and only printed; in both cases
        // currentRentData stays null, so callers cannot count on the empty-list default.
        if (json == null) {
            return;
        }

        try {

            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject.has("CurrentRents")) {
                currentRentData = JsonHelper.fromJson(jsonObject.getString("CurrentRents"), RentDataList.class);
            } else {
                currentRentData = new RentDataList();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
