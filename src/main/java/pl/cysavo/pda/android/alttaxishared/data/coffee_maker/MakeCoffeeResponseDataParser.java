/*
 * Turns a JSON reply string into a MakeCoffeeResponseData object through JsonHelper. It offers two
 * entry points: an untyped one that returns Object and a typed one that it delegates to.
 */
package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

import org.slf4j.Logger;

import app.base2.BaseApplication;
import json.JsonHelper;

public class MakeCoffeeResponseDataParser {

    private static Logger log = BaseApplication.getInstance().getLogger();

    //region (Constructors) (Public)

    public MakeCoffeeResponseDataParser() {
    }

    //endregion

    //region (Methods) (Public)

    public Object parseBTResponse(final String btResponseString) {
        // Returns the typed result as a plain Object for callers that only need Object.
        return this.parseBTResponseData(btResponseString);
    }

    public MakeCoffeeResponseData parseBTResponseData(final String btResponseString) {
        return JsonHelper.fromJson(btResponseString, MakeCoffeeResponseData.class);
    }

    //endregion

}
