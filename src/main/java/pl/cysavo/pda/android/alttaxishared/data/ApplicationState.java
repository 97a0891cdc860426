package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * What the app reports about its state (labelled values and a screenshot as base64 PNG).
 */
public class ApplicationState implements Serializable {
    public HashMap<String, String> Data;
    public String ScreenShot;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (Data != null)
            for (Map.Entry<String, String> entry : Data.entrySet())
                sb.append(entry.getKey()).append(": ").append(entry.getValue()).append("\n");
        return sb.toString();
    }
}
