/*
 * Converts ClientShipmentDynamicFare to and from unencrypted JSON with the shared gson from
 * GsonBase.
 */
package app.converters;

import app.time.GsonBase;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import pl.cysavo.pda.android.alttaxishared.data.ClientShipmentDynamicFare;

public class ClientShipmentDynamicFareConverter extends GsonBase {

   private static Type fareType = new TypeToken<ClientShipmentDynamicFare>(){}.getType();

   public static ClientShipmentDynamicFare parseFare(String dataAsJson) {
      // Gson returns null for null or empty input instead of throwing.
      return (ClientShipmentDynamicFare)gson.fromJson(dataAsJson, fareType);
   }

   public static String toJson(ClientShipmentDynamicFare fare) {
      return gson.toJson(fare);
   }
}
