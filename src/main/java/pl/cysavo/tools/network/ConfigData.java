/*
 * Serializable holder of a company name and a map of named service addresses, read through
 * key-specific getters. Each getter returns null when the map is null or lacks its key.
 * changeBaseAddress rewrites every stored value by text replacement.
 */
package pl.cysavo.tools.network;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ConfigData implements Serializable
{
    public static final String RULES_WEB_API_ADDRESS_KEY = "RulesWebApiAddress",
            SHIPMENTS_WEB_API_ADDRESS_KEY = "ShipmentsWebApiAddress",
            CLIENT_WEB_API_ADDRESS_KEY = "ClientWebApiAddress",
            AUTHENTICATION_API_ADDRESS_KEY = "AuthenticationApiAddress",
            DRIVER_API_ADDRESS_KEY = "DriverApiAddress";

    /**
     * Keys are the *_KEY constants above; the map may be null, which every method here checks
     * before use.
     */
    public HashMap<String, String> Addresses;
    public String CompanyName;

    /**
     * Replaces {@code from} with {@code to} in every stored address.
     */
    public void changeBaseAddress(String from, String to)
    {
        if (Addresses != null)
        {
            // Iterates a copy of the key set so the puts below do not run over the live key view.
            ArrayList<String> keys = new ArrayList<>(Addresses.keySet());

            for (String key : keys)
            {
                // String.replace changes every occurrence: replacing "A" with "B" turns "xAyA"
                // into "xByB".
                String value = Addresses.get(key).replace(from, to);
                Addresses.put(key, value);
            }
        }
    }

    public String getShipmentsWebApiAddress()
    {
        return (Addresses != null && Addresses.containsKey(SHIPMENTS_WEB_API_ADDRESS_KEY)) ? Addresses.get(SHIPMENTS_WEB_API_ADDRESS_KEY) : null;
    }

    public String getRulesWebApiAddress()
    {
        return (Addresses != null && Addresses.containsKey(RULES_WEB_API_ADDRESS_KEY)) ? Addresses.get(RULES_WEB_API_ADDRESS_KEY) : null;
    }

    public String getClientWebApiAddress()
    {
        return (Addresses != null && Addresses.containsKey(CLIENT_WEB_API_ADDRESS_KEY)) ? Addresses.get(CLIENT_WEB_API_ADDRESS_KEY) : null;
    }

    public void setClientWebApiAddress(String value)
    {
        // With a null map this does nothing, so the value is not stored and the getter keeps
        // returning null.
        if (Addresses != null)
        {
            Addresses.remove(CLIENT_WEB_API_ADDRESS_KEY);
            Addresses.put(CLIENT_WEB_API_ADDRESS_KEY, value);
        }
    }

    public String getAuthenticationApiAddress()
    {
        return (Addresses != null && Addresses.containsKey(AUTHENTICATION_API_ADDRESS_KEY)) ? Addresses.get(AUTHENTICATION_API_ADDRESS_KEY) : null;
    }

    public String getDriverApiAddress()
    {
        return (Addresses != null && Addresses.containsKey(DRIVER_API_ADDRESS_KEY)) ? Addresses.get(DRIVER_API_ADDRESS_KEY) : null;
    }
}
