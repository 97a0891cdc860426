package config;

import android.content.Context;

import org.slf4j.Logger;

/**
 * Reads the application's configuration values. A value is the string resource named by its key
 * (for example "selector_api_address"); a key without such a resource gives null and is logged.
 */
public class ConfigReader {

    public static String getString(Context context, Logger logger, String key) {
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        if (id == 0) {
            if (logger != null) logger.error("ConfigReader; no config value: " + key);
            return null;
        }
        return context.getString(id);
    }
}
