package app.converters;

import android.text.TextUtils;
import app.time.GsonBase;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestion;

/**
 * Room converter of a group's questionnaire as JSON text.
 */
public class QuestionnaireConverter extends GsonBase {
    private static Type type = new TypeToken<ArrayList<ObjStateQuestion>>(){}.getType();

    /**
     * null is stored as null.
     */
    public static String serialize(ArrayList<ObjStateQuestion> value) {
        return value == null ? null : gson.toJson(value, type);
    }

    /**
     * null or "" give null.
     */
    public static ArrayList<ObjStateQuestion> deserialize(String dataAsJson) {
        if (TextUtils.isEmpty(dataAsJson))
            return null;
        return gson.fromJson(dataAsJson, type);
    }
}
