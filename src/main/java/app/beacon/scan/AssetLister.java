/*
 * Lists the entries of one assets directory as paths prefixed by the directory. An IOException
 * yields null rather than an empty list.
 */
package app.beacon.scan;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.util.ArrayList;

public class AssetLister {

    public static ArrayList<String> listAssets(Context context, String directory) {
        ArrayList<String> result = new ArrayList<>();
        try {
            AssetManager as = context.getAssets();
            String[] list = as.list(directory);
            for (String s : list) {
                // For example, directory "fonts" and entry "a.ttf" give "fonts/a.ttf".
                result.add(directory + "/" + s);
            }
        } catch (IOException e) {
            return null;
        }

        return result;
    }
}
