/*
 * Turns a JSON status reply into a MakeCoffeeStatusResponseData object. parseBTResponse returns
 * Object and delegates to the typed parser.
 */
package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

import org.slf4j.Logger;

import app.base2.BaseApplication;
import json.JsonHelper;

public class MakeCoffeeStatusResponseParser {

    private static Logger log = BaseApplication.getInstance().getLogger();

    public Object parseBTResponse(final String btResponseString) {
        return this.parseBTResponseData(btResponseString);
    }

    public MakeCoffeeStatusResponseData parseBTResponseData(final String btResponseString) {
        return JsonHelper.fromJson(btResponseString, MakeCoffeeStatusResponseData.class);
    }

}
