/*
 * Gives every subclass one shared Gson instance, taken from JsonHelper.
 */
package app.time;

import com.google.gson.Gson;

import json.JsonHelper;

public abstract class GsonBase {
    protected static Gson gson = JsonHelper.gson;
}
