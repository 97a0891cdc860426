/*
 * Converts a list of ServiceProblem to and from unencrypted JSON with GsonBase's shared gson,
 * mapping absent values to null in both directions.
 */
package app.converters;

import android.text.TextUtils;

import app.time.GsonBase;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import pl.cysavo.pda.android.alttaxishared.data.ServiceProblem;

public class ServiceProblemListConverter extends GsonBase {
    private static Type listType = new TypeToken<ArrayList<ServiceProblem>>(){}.getType();

    public static ArrayList<ServiceProblem> parseServiceProblems(String dataAsJson) {
        // Null and empty strings both give null, so the null that toJson returns for a null list
        // reads back as null.
        if (TextUtils.isEmpty(dataAsJson)) {
            return null;
        }
        else {
            return gson.fromJson(dataAsJson, listType);
        }
    }

    public static String toJson(ArrayList<ServiceProblem> problemConfigs) {
        if (problemConfigs == null) {
            return null;
        }
        else {
            return gson.toJson(problemConfigs);
        }
    }
}
