/*
 * Converts a list of ReservationDataAdditionalService to and from unencrypted JSON with GsonBase's
 * shared gson.
 */
package app.converters;

import app.time.GsonBase;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import pl.cysavo.pda.android.alttaxishared.data.ReservationDataAdditionalService;

public class ReservationAdditionalServiceListConverter extends GsonBase {

   public static ArrayList<ReservationDataAdditionalService> parseAdditionalServices(String dataAsJson) {
      // The anonymous TypeToken keeps the element type that erasure drops, so Gson builds the
      // right objects; a fresh one is created on each call.
      Type listType = new TypeToken<ArrayList<ReservationDataAdditionalService>>(){}.getType();
      return gson.fromJson(dataAsJson, listType);
   }

   public static String toJson(ArrayList<ReservationDataAdditionalService> additionalServiceConfigs) {
      return gson.toJson(additionalServiceConfigs);
   }
}
